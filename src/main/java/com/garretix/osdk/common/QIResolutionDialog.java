/*
 * Builds a modal dialog with three resolution buttons and a close button, looking up its layout,
 * style, drawables and view ids by resource name through Common. A caller creates the Builder,
 * sets the three click listeners, then calls create(). create() reads the stored resolution
 * preference, gives the matching button the pressed look, and only then wires the listeners. The
 * button getters return null until create() has run.
 */
package com.garretix.osdk.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class QIResolutionDialog extends Dialog{
	/**
	 * create() uses this theme form, passing the style named Dialog.
	 */
	public QIResolutionDialog(Context context, int theme) {
		super(context, theme);
	}

	public QIResolutionDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;

		private Button firstButton;

		private Button secondButton;
		
		private Button thirdButton;
		
		private Button closeButton;
		
		public Button getCloseButton() {
			return closeButton;
		}

		public Button getFirstButton() {
			return firstButton;
		}

		public Button getSecondButton() {
			return secondButton;
		}
		
		public Button getThirdButton() {
			return thirdButton;
		}

		private android.view.View.OnClickListener firstListener;

		private android.view.View.OnClickListener secondListener;
		
		private android.view.View.OnClickListener thirdListener;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * create() copies listeners onto the buttons only when it runs, so each setter must be
		 * called before create(). A later call leaves a dialog that is already built unchanged,
		 * and a null listener leaves that button with no click handler.
		 */
		public void setFirstListener(android.view.View.OnClickListener firstListener) {
			this.firstListener = firstListener;
		}

		public void setSecondListener(android.view.View.OnClickListener secondListener) {
			this.secondListener = secondListener;
		}
		
		public void setThirdListener(android.view.View.OnClickListener thirdListener) {
			this.thirdListener = thirdListener;
		}
		
		/**
		 * Replaced on each create() call, so it holds the most recently built dialog.
		 */
		public QIResolutionDialog dialog;
		
		public QIResolutionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new QIResolutionDialog(context, Common.getStyleId(context, "Dialog"));
			View layout = inflater.inflate(context.getResources().getLayout(Common.getLayoutId(context, "resolution")), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			closeButton = (Button) layout.findViewById(Common.getViewId(context, "close"));
			// The close handler captures this local rather than the field. It therefore dismisses
			// the dialog built by this call even if create() runs again and reassigns dialog.
			final QIResolutionDialog shownDialog = dialog;
			closeButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shownDialog.dismiss();
				}
			});
			firstButton = (Button) layout.findViewById(Common.getViewId(context, "gq"));
			secondButton = (Button) layout.findViewById(Common.getViewId(context, "bq"));
			thirdButton = (Button) layout.findViewById(Common.getViewId(context, "dq"));
			
			int screenWidth = Common.getScreenWidth(context);
			int screenHeight = Common.getScreenHeight(context);
			String resolution = Common.getPreferenceString(Common.RESOLUTION_KEY,context);
			
			// 选择分辨率
			if(resolution == null || resolution.length() <= 0 || resolution.contains("d=S")) {
				secondButton.setTextAppearance(context, Common.getStyleId(context, "ButtonDownText"));
				secondButton.setBackground(context.getResources().getDrawable(Common.getDrawableId(context, "costomer_button_down_selector")));
			} else {
				if(resolution.contains("d=H")) {
					firstButton.setTextAppearance(context, Common.getStyleId(context, "ButtonDownText"));
					firstButton.setBackground(context.getResources().getDrawable(Common.getDrawableId(context, "costomer_button_down_selector")));
				} else {
					thirdButton.setTextAppearance(context, Common.getStyleId(context, "ButtonDownText"));
					thirdButton.setBackground(context.getResources().getDrawable(Common.getDrawableId(context, "costomer_button_down_selector")));
				}
			}
			
			firstButton.setOnClickListener(firstListener);
			secondButton.setOnClickListener(secondListener);
			thirdButton.setOnClickListener(thirdListener);
			dialog.setContentView(layout);

			// Taps outside the window no longer dismiss it; the close button, or the back key
			// under Dialog's default cancelable setting, still do.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
