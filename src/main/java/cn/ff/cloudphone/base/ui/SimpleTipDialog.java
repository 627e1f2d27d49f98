/*
 * Shows a single-button tip dialog configured through Builder, which fills a shared AlertParams
 * object and hands it to the dialog in create. In onCreate, setupWindow first applies width,
 * height and gravity, then the tip layout is inflated and setupViews fills the title, button text
 * and optional icon. The default width is 80% of the screen width. The button dismisses the dialog
 * and then calls OnclickListener.onPositiveClick, if a listener is set.
 */
package cn.ff.cloudphone.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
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

import com.blankj.utilcode.util.ScreenUtils;

public class SimpleTipDialog extends AppCompatDialog {
	/**
	 * Null until setParams. onCreate uses it without a check, so build through Builder.create
	 * before showing.
	 */
	private AlertParams params = null;

	private SimpleTipDialog(Context context) {
		super(context);
	}

	private SimpleTipDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	private SimpleTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setParams(AlertParams params) {
		this.params = params;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window setup comes first because its requestFeature call must happen before
		// setContentView adds content.
		setupWindow();
		setContentView(R.layout.dialog_center_tip);
		setupViews();
	}
	
	private void setupViews() {
		Button btnOK = (Button) findViewById(R.id.btn_positive);
		ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);

		btnOK.setText(params.positiveText);
		tvTitle.setText(params.title);
		// -1 means no icon, and the view is only switched to visible here.
		if (params.iconRes != -1) {
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(params.iconRes);
		}

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先关闭对话框再回调
				dismiss();
				if (params.listener != null) {
					params.listener.onPositiveClick(v);
				}
			}
		});
	}
	
	protected void setupWindow() {
		Window window = this.getWindow();
		if (null == window) {
			return;
		}
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = params.width;
		attributes.height = params.height;
		attributes.gravity = params.gravity;

		window.setAttributes(attributes);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	public static class AlertParams {
        public AlertParams() {
            int screenWidth = ScreenUtils.getScreenWidth();
            // Width is the screen width in pixels times 0.8, truncated to an int. A 1080 px screen
            // gives 864, and setWidth can override it.
            width = (int) (screenWidth * 0.8);
            title = "";
            iconRes = -1;
        }
		private int gravity = Gravity.CENTER;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int width;
		private String positiveText;
		private CharSequence title ;
		private int iconRes;
		private OnclickListener listener;
	}

	public static class Builder {
		private Context context;
		private SimpleTipDialog dialog = null;
		private AlertParams params;

		public Builder(Context context) {
			this.context = context;
			params = new AlertParams();
		};

        /**
         * The new dialog keeps a reference to the builder's params, so setters called before the
         * dialog is first shown still take effect.
         */
        public SimpleTipDialog create() {
			dialog = new SimpleTipDialog(context);
			dialog.setParams(params);
			return dialog;
		}

		public Builder setGravity(int gravity) {
			params.gravity = gravity;
			return this;
		}

		public Builder setHeight(int height) {
			params.height = height;
			return this;
		}

		public Builder setWidth(int width) {
			params.width = width;
			return this;
		}

		public Builder setListener(OnclickListener listener) {
			params.listener = listener;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			params.title = title;
			return this;
		}

		public Builder setIconRes(@DrawableRes int iconRes) {
			params.iconRes = iconRes;
			return this;
		}

		public Builder setPositiveText(String positiveText) {
			params.positiveText = positiveText;
			return this;
		}
		
	}
	
	/**
	 * Called after the dialog is dismissed, with the button as v.
	 */
	public interface OnclickListener {
        void onPositiveClick(View v);
    }
}
