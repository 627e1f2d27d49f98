// Stand-in for the unserved KProgressHUD library: only the members this app calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress HUD: a dark rounded box in the middle of a dimmed screen holding a spinner (or a
 * progress bar for the determinate styles), a label and a details label. Setters chain; show() shows.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private String detailsLabel;
    private boolean cancellable;
    private float dimAmount;
    private int maxProgress = 100;
    private int progress;
    private Dialog dialog;
    private ProgressBar progressBar;

    public KProgressHUD(Context context) {
        this.context = context;
    }

    /** A new HUD for the context (an Activity). */
    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        return this;
    }

    /** Whether Back closes the HUD. */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** Spin speed factor of the indeterminate spinner (the platform spinner has one speed). */
    public KProgressHUD setAnimationSpeed(int animationSpeed) {
        // The argument is ignored here. The library uses it to change how fast its spinner turns.
        return this;
    }

    /** How much the screen behind is dimmed, 0 to 1. */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
        return this;
    }

    /** Sets the progress of a determinate style. */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /** Shows the HUD. */
    public KProgressHUD show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(buildContent());
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(dimAmount);
                window.setGravity(Gravity.CENTER);
            }
        }
        dialog.setCancelable(cancellable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private LinearLayout buildContent() {
        int pad = dp(16);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(100));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B0000000"));
        background.setCornerRadius(dp(10));
        box.setBackground(background);

        if (style == Style.SPIN_INDETERMINATE) {
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
        } else {
            // The library draws a pie for PIE_DETERMINATE and a ring for ANNULAR_DETERMINATE. This
            // stub shows the same horizontal bar for every determinate style.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
        }
        box.addView(progressBar, new LinearLayout.LayoutParams(
                style == Style.SPIN_INDETERMINATE ? dp(40) : dp(100), dp(40)));
        addLabel(box, label, 14);
        addLabel(box, detailsLabel, 12);
        return box;
    }

    private void addLabel(LinearLayout box, String text, int sp) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(8), 0, 0);
        box.addView(view);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
