/*
 * Builds a toast around a custom view with a chosen duration, gravity and offsets, and shows it.
 * Every constructor chains into the full one, and the layout-resource variant inflates the view
 * first. addView and setStyle change the held view and should be called before show. Each show
 * creates a new Toast on the main thread, posting there when called from another thread, and
 * getToast returns the most recent one.
 */
package cn.ff.cloudphone.base.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;

public class MyToastUtils {
    private Context context;
    /**
     * Set only by prepareToast, so it stays null until a show has run on the main thread, and each
     * show replaces it.
     */
    private Toast toast;
    private final View view;
    private final int duration;
    private final int gravity;
    private final int xOffset;
    private final int yOffset;
    private LinearLayout toastLayout;

    public MyToastUtils(Context context, View view, int duration, int gravity, int xOffset, int yOffset) {
        this.context = context;
        this.view = view;
        this.duration = duration;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Creates a fresh Toast on every call instead of reusing one, then applies the stored
     * settings; it is reached only from show's main-thread paths.
     */
    private void prepareToast() {
        toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setView(view);
        toast.setDuration(duration);
    }

    public MyToastUtils(Context context, @LayoutRes int layoutRes, int duration, int gravity, int xOffset, int yOffset) {
        // Inflating with a null parent means the root element's layout_ attributes from the XML
        // are not applied.
        this(context, LayoutInflater.from(context).inflate(layoutRes, null), duration, gravity, xOffset, yOffset);
    }

    public MyToastUtils(Context context, View view, int duration) {
        // Defaults to centred placement with no offset.
        this(context, view, duration, Gravity.CENTER, 0, 0);
    }

    public MyToastUtils(Context context, View view) {
        this(context, view, Toast.LENGTH_SHORT);
    }

    /**
     * The held view must be a LinearLayout or the cast throws ClassCastException; the child is
     * inserted at index among its children and appears on the next show.
     */
    public MyToastUtils addView(View child, int index) {
        toastLayout = (LinearLayout) view;
        toastLayout.addView(child, index);
        return this;
    }

    /**
     * Looks up the TextView with the given id inside the held view and sets its background
     * drawable and text colour; with a null view nothing changes. Returns this for chaining.
     */
    public MyToastUtils setStyle(int textColor, int drawableRes, int editTextResId) {
        if (view != null) {
            TextView tv = (TextView) view.findViewById(editTextResId);
            tv.setBackgroundResource(drawableRes);
            tv.setTextColor(textColor);
        }
        return this;
    }

    /**
     * Off the main thread this returns before the toast is built, so getToast called right after
     * may still give the previous toast or null.
     */
    public MyToastUtils show() {
        if (ThreadUtils.isMainThread()) {
            prepareToast();
            toast.show();
        } else {
            // a worker thread has no looper to show a toast on, so the main thread shows it
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareToast();
                    toast.show();
                }
            });
        }

        return this;
    }

    public Toast getToast() {
        return toast;
    }
}
