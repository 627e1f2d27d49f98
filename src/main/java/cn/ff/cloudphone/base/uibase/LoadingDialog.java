/*
 * Fixed-size loading dialog. Its content is set in the constructor, and on creation the window is
 * centered at 200 by 200 dp. The optional hint message is then written into the layout's hint
 * text.
 */
package cn.ff.cloudphone.base.uibase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ff.cloudphone.R;

import com.blankj.utilcode.util.ConvertUtils;

public class LoadingDialog extends Dialog {
    private String message;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_layout);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_layout);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        updateHint();
    }

    private void updateHint() {
        // With no message, as with the one-argument constructor, the layout's own hint text is
        // kept.
        if (message != null) {
            TextView hint = (TextView) findViewById(R.id.tv_loading_hint);
            hint.setText(message);
        }
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window == null)
            return;
        // Removing the window background drawable leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // dp2px converts using the screen density; for example, 200 dp becomes 600 px at density
        // 3.0.
        attributes.width = ConvertUtils.dp2px(200.0F);
        attributes.height = ConvertUtils.dp2px(200.0F);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }
}
