/*
 * Renders a SurfaceTexture's frames on a GL surface. surfaceCreated compiles and links the shader
 * pair, looks up the attribute and uniform slots, and creates the external texture whose id
 * getTextureId returns. drawFrame then reads the SurfaceTexture's transform for each frame, clears
 * to black and draws a four-vertex strip that samples that texture. Positions and texture
 * coordinates sit interleaved in one buffer, and both attributes read it with a shared stride.
 */
package com.garretix.sdk.player.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.garretix.sdk.common.MyLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the external (OES) texture that a SurfaceTexture fills over the whole viewport with
 * OpenGL ES 2.0. All methods run on the GL thread.
 */
public class TextureRender {
    private static final String TAG = "qcsdk";

    /**
     * uSTMatrix maps the quad's u,v into the SurfaceTexture's crop and orientation before
     * sampling.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * samplerExternalOES needs the extension directive first; a plain sampler2D cannot read an
     * external texture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // x, y, z, u, v for a strip of two triangles covering the viewport
    private static final float[] VERTICES = {
            -1.0f, -1.0f, 0, 0.f, 0.f,
            1.0f, -1.0f, 0, 1.f, 0.f,
            -1.0f, 1.0f, 0, 0.f, 1.f,
            1.0f, 1.0f, 0, 1.f, 1.f,
    };
    /**
     * Five floats of 4 bytes each, which is the byte distance from one vertex to the next.
     */
    private static final int STRIDE = 5 * 4;

    private final FloatBuffer vertices;
    private final float[] stMatrix = new float[16];
    private int program;
    /**
     * Stays -1 until surfaceCreated generates a texture name.
     */
    private int textureId = -1;
    private int uSTMatrixHandle;
    private int aPositionHandle;
    private int aTextureHandle;

    public TextureRender() {
        // A direct buffer in native order, because glVertexAttribPointer reads memory outside the
        // Java heap; 20 floats take 80 bytes.
        vertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // After put the position sits at the end, so it is rewound to 0 before GL reads the
        // buffer.
        vertices.put(VERTICES).position(0);
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Builds the program and the texture; call again whenever the GL surface is created anew.
     */
    public void surfaceCreated() {
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uSTMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Each call makes a new texture name, so read the id again after every surfaceCreated.
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures allow only nearest or linear filtering and clamp-to-edge wrapping,
        // with no mipmaps.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Draws the texture's latest image, transformed as the SurfaceTexture says.
     */
    public void drawFrame(SurfaceTexture surfaceTexture) {
        // Reads the transform of whichever frame was last latched; this method latches no new
        // image itself.
        surfaceTexture.getTransformMatrix(stMatrix);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        vertices.position(0);
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        // Both attributes share one buffer: position 0 starts the x,y,z triple, position 3 skips
        // to u,v, and the 20-byte stride steps to the next vertex.
        vertices.position(3);
        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(aTextureHandle);

        GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, stMatrix, 0);
        // Four strip vertices make two triangles, (-1,-1),(1,-1),(-1,1) and (1,-1),(-1,1),(1,1),
        // which together cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // When compilation fails, the shader is logged and deleted, and 0 is returned in place of
        // its id.
        if (compiled[0] == 0) {
            MyLog.e(TAG, "compile shader " + type + " failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A link failure is only logged; the program id is returned either way.
        if (linked[0] != GLES20.GL_TRUE) {
            MyLog.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }
}
