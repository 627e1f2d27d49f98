/*
 * Shows a configurable alert-style dialog whose look and buttons come from an AlertParams object
 * filled in through the nested Builder. Builder.build creates the dialog and hands it the
 * builder's params instance. Nothing is read from that instance until onCreate. onCreate first
 * sizes and places the window with setupWindow, then inflates the common layout and applies the
 * icon, title, message and the two optional buttons. Button clicks go to the two listener
 * interfaces along with the dialog itself, so callers decide whether to dismiss. The builder
 * passes its own params reference, so setter calls made after build still apply if they run before
 * the dialog is first created.
 */
package cn.ff.cloudphone.base.uibase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ff.cloudphone.R;

/**
 * 通用的Dialog
 */
public class CommonDialog extends AppCompatDialog {
    /**
     * dialog内部对象
     */
    private AlertParams alertParams = null;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setAlertParams(AlertParams alertParams) {
        this.alertParams = alertParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because requestFeature(FEATURE_NO_TITLE) inside setupWindow
        // must come before any content is added to the window, or Android throws.
        setupWindow(this.alertParams);
        setContentView(R.layout.dialog_common);
        ConstraintLayout mainBtnBox = (ConstraintLayout) findViewById(R.id.cl_main_btn_box);
        TextView mainTextView = (TextView) findViewById(R.id.tv_main);
        ImageView btnIcon = (ImageView) findViewById(R.id.iv_btn_icon);
        ImageView icon = (ImageView) findViewById(R.id.iv_app_icon);
        TextView title = (TextView) findViewById(R.id.tv_title);
        Button subBtn = (Button) findViewById(R.id.btn_sub);
        // Any gravity other than the default BOTTOM, for example Gravity.CENTER, swaps the root
        // background to the centered-dialog cover.
        if (alertParams.gravity != Gravity.BOTTOM) {
            View view = findViewById(R.id.root_view);
            view.setBackgroundResource(R.drawable.common_center_dialog_cover_bg);
        }
        int iconRes = this.alertParams.iconRes;
        Drawable iconDrawable = this.alertParams.iconDrawable;
        if (iconRes != 0) { //如果存在就用iconRes，不存在再用iconDrawable
            icon.setImageResource(iconRes);

        } else if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        } else {
            // With neither source set (iconRes is 0 and there is no drawable), the icon is removed
            // from the layout instead of being left blank.
            icon.setVisibility(View.GONE);
        }
        title.setText(alertParams.title);
        mainTextView.setText(alertParams.message);

        // showMainBtn defaults to true, so the main button appears unless setMainBtnShown(false)
        // is called. mainBtnBgRes and btnIconRes stay 0 if never set.
        if (alertParams.showMainBtn) {
            mainBtnBox.setBackgroundResource(alertParams.mainBtnBgRes);
            btnIcon.setImageResource(alertParams.btnIconRes);
            mainBtnBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the click do nothing, and the dialog never dismisses
                    // itself here.
                    if (alertParams.mainBtnListener != null) {
                        alertParams.mainBtnListener.onMainBtnClick(CommonDialog.this);
                    }
                }
            });
        } else {
            mainBtnBox.setVisibility(View.GONE);
        }
        // Both sub-button sizes default to -1, so only positive pixel values override the size
        // from the layout.
        if (alertParams.subBtnHeight > 0){
            subBtn.getLayoutParams().height = alertParams.subBtnHeight;
        }
        if (alertParams.subBtnWidth > 0){
            subBtn.getLayoutParams().width = alertParams.subBtnWidth;
        }
        // showSubBtn defaults to false, so the secondary button stays hidden unless
        // setSubBtnShown(true) was called.
        if (alertParams.showSubBtn) {
            subBtn.setVisibility(View.VISIBLE);
            // -1 means no background resource was given, so the layout's default background is
            // kept.
            if (alertParams.subBtnBgRes != -1) {
                subBtn.setBackgroundResource(alertParams.subBtnBgRes);
            }
            // -101 marks an unset color. Any other value is treated as a color resource id, not a
            // raw ARGB value, because it goes through Resources.getColor.
            if (alertParams.subBtnTextColor != -101) {
                subBtn.setTextColor(getContext().getResources().getColor(alertParams.subBtnTextColor));
            }
            subBtn.setText(alertParams.subBtnText);
            subBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertParams.subBtnListener != null) {
                        alertParams.subBtnListener.onSubBtnClick(CommonDialog.this);
                    }
                }
            });
        } else {
            subBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Returns early if the dialog has no window. Otherwise it removes the title bar and the decor
     * padding so the content can reach the window edges. It then applies width, height and gravity
     * from the params, which default to MATCH_PARENT wide, WRAP_CONTENT tall and placed at the
     * bottom. Last, it makes the window background transparent so the layout's own background
     * shows.
     */
    protected void setupWindow(AlertParams alert) {
        Window window = getWindow();
        if (window == null)
            return;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = alert.width;
        attributes.height = alert.height;
        attributes.gravity = alert.gravity;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    //里面所有属性由Builder设置
    public static class AlertParams {//内部属性默认值
        private String title;
        private int btnIconRes;
        private String message;
        private int mainBtnBgRes;
        private int iconRes;
        private boolean showSubBtn;
        private int subBtnBgRes = -1;
        private int subBtnTextColor = -101;
        private OnClickMainBtnListener mainBtnListener;
        private OnClickSubBtnListener subBtnListener;
        private String subBtnText;
        private Drawable iconDrawable;
        private int gravity = Gravity.BOTTOM;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int width = ViewGroup.LayoutParams.MATCH_PARENT;
        private boolean showMainBtn = true;
        private int subBtnHeight = -1;
        private int subBtnWidth = -1;
    }

    /**
     * Each setter writes into one AlertParams and returns the builder for chaining. build creates
     * a new dialog on every call, but all those dialogs share the same params object.
     */
    public static class Builder {
        private AlertParams params;
        private CommonDialog dialog = null;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            this.params = new AlertParams();
        }

        public CommonDialog build() {
            dialog = new CommonDialog(this.context);
            this.dialog.setAlertParams(this.params);
            return this.dialog;
        }

        public Builder setIconRes(@DrawableRes int iconRes) {
            this.params.iconRes = iconRes;
            return this;
        }

        public Builder setBtnIconRes(int btnIconRes) { //主按钮图片
            this.params.btnIconRes = btnIconRes;
            return this;
        }


        public Builder setTitle(String title) {
            this.params.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.params.message = message;
            return this;
        }

        public Builder setSubBtnText(String cancel) {
            this.params.subBtnText = cancel;
            return this;
        }

        public Builder setMainBtnListener(OnClickMainBtnListener listener) {
            this.params.mainBtnListener = listener;
            return this;
        }

        public Builder setSubBtnListener(OnClickSubBtnListener listener) {
            this.params.subBtnListener = listener;
            return this;
        }

        public Builder setMainBtnBgRes(int bgRes) {
            this.params.mainBtnBgRes = bgRes;
            return this;
        }

        public Builder setSubBtnBgRes(int bgRes) {
            this.params.subBtnBgRes = bgRes;
            return this;
        }

        public Builder setSubBtnTextColor(int color) {
            this.params.subBtnTextColor = color;
            return this;
        }

        public Builder setIconDrawable(Drawable iconDrawable) {
            this.params.iconDrawable = iconDrawable;
            return this;
        }

        public Builder setSubBtnShown(boolean show) {
            this.params.showSubBtn = show;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.params.gravity = gravity;
            return this;
        }

        public Builder setHeight(int height) {
            this.params.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.params.width = width;
            return this;
        }

        public Builder setMainBtnShown(boolean show) {
            this.params.showMainBtn = show;
            return this;
        }

        public Builder setSubBtnHeight(int subBtnHeight) {
            this.params.subBtnHeight = subBtnHeight;
            return this;
        }

        public Builder setSubBtnWidth(int subBtnWidth) {
            this.params.subBtnWidth = subBtnWidth;
            return this;
        }
    }

    /**
     * Receives the dialog so the handler can dismiss it itself.
     */
    public interface OnClickMainBtnListener {
        void onMainBtnClick(Dialog dialog);
    }

    public interface OnClickSubBtnListener {

        void onSubBtnClick(Dialog dialog);
    }
}
