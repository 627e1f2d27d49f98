/*
 * Lays an inflated layout over a window's decor view as a mask and takes it off again. A static
 * WeakHashMap records, for each window, the mask view it last received, so hide can find that view
 * later. Adding and removing both run on the main thread; when called elsewhere, the work is
 * posted to the activity's UI thread or to the window's decor view.
 */
package cn.ff.cloudphone.base.util;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.WeakHashMap;

//mask into Activity window or dialog window
public class MaskTool {
    private static final String TAG = "MaskTool";

    /**
     * Weak keys let an entry disappear once its window is no longer referenced elsewhere, so the
     * map does not keep closed windows alive.
     */
    private static WeakHashMap<Window, View> masks = new WeakHashMap<>();

    public static synchronized void show(Activity activity, int resId) {
        if (isMainThread()) {
            addMask(activity, resId);
        } else {
            // runOnUiThread queues the add on the main thread, so this call returns before the
            // mask exists.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addMask(activity, resId);
                }
            });
        }
    }

    public static synchronized void show(final Window window, @LayoutRes int layoutId) {
        if (isMainThread()) {
            addMask(window, layoutId);
        } else {
            // Posting to the decor view runs the add on the main thread's message queue.
            window.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    addMask(window, layoutId);
                }
            });
        }
    }

    private static void addMask(Activity activity, @LayoutRes int layoutId) {
        final Window window = activity.getWindow();
        addMask(window, layoutId);
    }

    /**
     * The mask is added as the decor view's last child, so it draws over the content already
     * there.
     */
    private static void addMask(final Window window, @LayoutRes int layoutId) {
        View view = window.getLayoutInflater().inflate(layoutId, null);
        masks.put(window, view);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(view);
    }

    public static synchronized void hide(Activity activity) {
        // Goes through hide(Window), which picks the thread to remove on.
        final Window window = activity.getWindow();
        hide(window);
    }

    public static synchronized void hide(final Window window) {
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

    private static void removeMask(Window window) {
        // The entry is taken out of the map here, so a later hide finds nothing to remove.
        View view = masks.remove(window);
        if (view != null) {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // A failing removal is printed, not rethrown, so hide itself does not throw.
            try {
                decorView.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isMainThread() {
        // True only when the calling thread's looper is the main looper; a thread with no looper
        // gets null and counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
