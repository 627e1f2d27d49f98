/*
 * Lays a mask view over an Android window by adding it to the window's decor view, and removes it
 * again on hide. Each show or hide runs at once on the main thread and is otherwise posted there,
 * through runOnUiThread or the decor view's queue. A weak map from window to its mask view links
 * show and hide, so hide needs only the window.
 */
package cn.ff.cloudphone.base.util;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.WeakHashMap;

/**
 * 添加遮罩层的工具类
 * 主要方法 {@link MaskUtils#showMask(Activity, int)}
 */
public class MaskUtils {

    private static final String TAG = "MaskTool";

    /**
     * Keeps one view per window; showing again on the same window replaces the stored view, so a
     * later hide removes only the newest one.
     */
    private static WeakHashMap<Window, View> maskViews = new WeakHashMap<>();

    /**
     * The class lock covers only this dispatch; when posted, the attach runs later on the main
     * thread outside the lock.
     */
    public static synchronized void showMask(final Activity activity, final int layoutRes) {
        if (isMainThread()) {
            attachMask(activity, layoutRes);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    attachMask(activity, layoutRes);
                }
            });
        }
    }

    public static synchronized void showMask(final Activity activity, final View view) {
        if (isMainThread()) {
            attachMask(activity, view);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    attachMask(activity, view);
                }
            });
        }

    }

    public static synchronized void showMask(final Window window, @LayoutRes final int layoutRes) {
        if (isMainThread()) {
            attachMask(window, layoutRes);
        } else {
            window.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    attachMask(window, layoutRes);
                }
            });
        }

    }

    private static void attachMask(final Activity activity, @LayoutRes final int layoutRes) {
        final Window window = activity.getWindow();
        attachMask(window, layoutRes);
    }

    private static void attachMask(final Activity activity, final View view) {
        final Window window = activity.getWindow();
        addMaskView(window, view);
    }

    private static void attachMask(final Window window, @LayoutRes final int layoutRes) {
        // Inflated with no parent, so the root layout params in the XML are not applied; addView
        // then gives the view the decor view's default params.
        View view = window.getLayoutInflater().inflate(layoutRes, null);
        maskViews.put(window, view);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Added after the existing children, so it draws above the window content.
        decorView.addView(view);

    }

    private static void addMaskView(final Window window, View view) {
        maskViews.put(window, view);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(view);
    }

    public static synchronized void hideMask(final Activity activity) {
        hideMask(activity.getWindow());
    }

    public static synchronized void hideMask(final Window window) {
        if (isMainThread()) {
            removeMask(window);
        } else {
            window.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    removeMask(window);
                }
            });
        }
    }

    private static void removeMask(final Window window) {
        // The entry is taken out of the map on removal, so a second hide finds no view.
        View view = maskViews.remove(window);
        // Null when no mask was shown on this window, so the call then does nothing.
        if (view != null) {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            try {
                decorView.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isMainThread() {
        // True only on the thread whose Looper is the main one; a thread without a Looper gets
        // null and counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
