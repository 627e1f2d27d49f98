/*
 * Custom title bar view that inflates its layout into itself, binds the title TextView with
 * ButterKnife, and reads the title text and background from the CommonTitleBarAttr XML attributes.
 */
package cn.ff.cloudphone.base.uibase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;

class CommonTitleBar extends RelativeLayout {
    @BindView(R.id.title_text)
    TextView mTitleTextView;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.ctrl_common_title_bar, this, true);
        // Binding has to follow inflation so the title view exists when it is looked up.
        ButterKnife.bind(this);
        // The indexes are positions within the CommonTitleBarAttr styleable: 0 is read as the
        // background and 1 as the title.
        TypedArray ty = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBarAttr);
        String titleStr = ty.getString(1);
        Drawable bgDrawable = ty.getDrawable(0);
        // 先尝试获取它的背景 drawable，如果它的背景是图片，用 color 就取不到值，如果它的背景是颜色取不到 drawable，所以在取不到的情况渲染背景颜色
        if (bgDrawable == null) {
            int bgColor = ty.getColor(0, 0);
            // A color is applied only when the value read is greater than zero, so the default 0
            // leaves the background as it is.
            if (bgColor > 0) {
                setBackgroundColor(bgColor);
            }
        } else {
            setBackground(bgDrawable);
        }
        mTitleTextView.setText(titleStr);
        // Recycled after its last read, as TypedArray requires.
        ty.recycle();
    }
}
