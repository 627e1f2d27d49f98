/*
 * An edit text that shows a tinted clear icon at its right edge while it has focus and contains
 * text. Tapping that area empties the field. The view installs itself as its own touch, focus and
 * text-change listener. Its public setOnTouchListener and setOnFocusChangeListener therefore only
 * store an outside listener, which its own handlers call afterwards. The icon is resized on each
 * measure to track the view's height.
 */
package cn.ff.cloudphone.base.uibase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.ff.cloudphone.R;

import com.blankj.utilcode.util.SizeUtils;

public class CommClearableEditText extends AppCompatEditText
		implements TextWatcher ,View.OnFocusChangeListener,View.OnTouchListener {
		private Drawable clearIcon;
		private OnFocusChangeListener focusChangeListener;
		private OnTouchListener touchListener;

		public CommClearableEditText(Context context) {
		super(context);
		initClearIcon(context);
	}

	public CommClearableEditText(Context c, AttributeSet attrs) {
		super(c, attrs);
		initClearIcon(c);
	}

	public CommClearableEditText(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		initClearIcon(c);
	}
	

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Storing the listener instead of passing it to super keeps this view's own focus handler
		// in place. That handler calls the stored listener.
		this.focusChangeListener = l;
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		this.touchListener = l;
	}
	
	
	private void initClearIcon(Context context) {
		Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_clean));
		// The icon is tinted with the current hint text colour.
		DrawableCompat.setTint(drawable, this.getCurrentHintTextColor());
		clearIcon = drawable;
		// Square bounds taken from the intrinsic height serve until the first onMeasure replaces
		// them.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		setCompoundDrawablePadding(SizeUtils.dp2px(4));
		addTextChangedListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Integer division happens before the multiply, so a height of 125 gives 12 * 4 = 48
		// rather than 50.
		int size = this.getMeasuredHeight() /10*4;
		clearIcon.setBounds(0, 0, size,size);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(v, hasFocus);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		// The hit zone is to the right of width minus right padding minus icon width. With width
		// 600, padding 20 and icon 48, that means x > 532.
		if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			// Every event in the zone is consumed, so neither the outside listener nor normal
			// cursor handling sees it, but the text is cleared only on ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setError(null);
				// This text change triggers onTextChanged with length 0, which hides the icon
				// while the field is focused.
				setText("");
			}
			return true;
		} else if (touchListener != null && touchListener.onTouch(v, event)) {
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only a focused field updates the icon here. An unfocused field keeps it hidden, as
		// onFocusChange sets.
		if (isFocused()) {
			setClearIconVisible(s.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		clearIcon.setVisible(visible, false);
		Drawable[] cur = getCompoundDrawables();
		// Only the right drawable is swapped. The left, top and bottom drawables are kept as they
		// are.
		setCompoundDrawables(cur[0], cur[1], visible ? clearIcon : null, cur[3]);
	}

}
