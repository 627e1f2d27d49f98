/*
 * Shows a two-button confirm dialog whose look and callbacks come from an AlertParams object
 * filled in through Builder. Builder.create hands the params to the dialog, and onCreate reads
 * them twice. First, setupWindow sizes and places the window before setContentView inflates the
 * layout. Then setupViews fills the texts and icon and wires the buttons. Each button dismisses
 * the dialog and then calls the matching OnclickListener method, if a listener is set.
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

public class SimpleConfirmDialog extends AppCompatDialog {
	/**
	 * Stays null until setParams runs, and onCreate reads it without a check, so the dialog has to
	 * come from Builder.create before it is shown.
	 */
	private AlertParams params = null;

	private SimpleConfirmDialog(Context context) {
		super(context);
	}

	private SimpleConfirmDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	private SimpleConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setParams(AlertParams params) {
		this.params = params;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		setContentView(R.layout.dialog_center_tip_with_two_button_side_by_side);
		setupViews();
	}
	
	private void setupViews() {
		Button btnCancel = (Button) findViewById(R.id.btn_negative);
		Button btnOK = (Button) findViewById(R.id.btn_positive);
		ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);

		btnCancel.setText(params.negativeText);
		btnOK.setText(params.positiveText);
		tvTitle.setText(params.title);
		// -1 is the no-icon default. The icon view is only ever made visible here, never hidden.
		if (params.iconRes != -1) {
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(params.iconRes);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The dialog is dismissed before the negative callback, so the listener runs with
                // the dialog already closing.
                dismiss();
                if (params.listener != null) {
                    params.listener.onNegativeClick(v);
                }
			}
		});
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
		// requestFeature has to run before setContentView, which is why onCreate calls setupWindow
		// first.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = params.width;
		attributes.height = params.height;
		attributes.gravity = params.gravity;

		window.setAttributes(attributes);
		// A transparent window background leaves only the layout's own drawing visible, with no
		// theme frame around it.
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	public static class AlertParams {
		/**
		 * Defaults are centred and wrap-content in both directions, with no icon and an empty
		 * title. Button texts stay null unless they are set.
		 */
		private int gravity = Gravity.CENTER;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private String negativeText;
		private String positiveText;
		private CharSequence title = "";
		private int iconRes = -1;
		private OnclickListener listener;
	}

	public static class Builder {
		private Context context;
		/**
		 * Each create call makes a new dialog, but all of them share this builder's one params
		 * object. Setter calls made after create still change a dialog that has not been shown
		 * yet, because onCreate reads the params only at first show.
		 */
		private SimpleConfirmDialog dialog = null;
		private AlertParams params;

		public Builder(Context context) {
			this.context = context;
			params = new AlertParams();
		};

		public SimpleConfirmDialog create() {
			dialog = new SimpleConfirmDialog(context);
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

		public Builder setNegativeText(String negativeText) {
			params.negativeText = negativeText;
			return this;
		}
		
	}
	
	/**
	 * Both methods run after dismiss, and v is the button that was clicked.
	 */
	public interface OnclickListener {
        void onPositiveClick(View v);
        void onNegativeClick(View v);
    }
}
