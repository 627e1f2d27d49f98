/*
 * A custom title bar view that inflates its own layout into itself, binds an icon and two text
 * views, then reads styled attributes to choose the back icon, a left title and a centre title
 * with their colours. Tapping the icon asks an optional OnClickCallback first, and finishes the
 * hosting activity unless the callback consumes the tap. setTitle changes the left title text
 * after construction.
 */
package cn.ff.cloudphone.product.oem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;

import com.blankj.utilcode.util.ActivityUtils;

public class OemCommonTitleBar extends ConstraintLayout {
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.title_text)
    TextView mTitleTextView;
    @BindView(R.id.tv_center_title)
    TextView mCenterTitleTextView;


    /**
     * Only calls the superclass: no layout is inflated and the bound view fields stay null, so
     * setTitle works only on instances built through the attribute-taking constructors.
     */
    public OemCommonTitleBar(Context context) {
        super(context);
    }

    public OemCommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OemCommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating into this must come before binding, since the bound ids are looked up among
        // the freshly inflated children.
        LayoutInflater.from(context).inflate(R.layout.oem_common_title_bar, this, true);
        ButterKnife.bind(this);

        // indices into R.styleable.OemCommonTitleBar
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OemCommonTitleBar);
        String title = typedArray.getString(4);

        Drawable mLeftDrawable = typedArray.getDrawable(3);
        // With no drawable at index 3, the ic_black_back resource is used.
        if (mLeftDrawable == null) {
            mIvIcon.setImageResource(R.drawable.ic_black_back);
        } else {
            mIvIcon.setImageDrawable(mLeftDrawable);
        }
        mIvIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time, so setting it after construction still takes
                // effect; a null callback or a false return falls through to finishing the
                // activity behind this view's context.
                if (clickCallback == null || !clickCallback.onBackClick()) {
                    ActivityUtils.getActivityByContext(getContext()).finish();
                }
            }
        });
        // An empty or absent title hides the view; the colour at index 5 is read only when a title
        // exists, falling back to oem_header_bar_text_color.
        if (TextUtils.isEmpty(title)) {
            mTitleTextView.setVisibility(GONE);
        } else {
            mTitleTextView.setText(title);
            mTitleTextView.setTextColor(typedArray.getColor(5, ContextCompat.getColor(context, R.color.oem_header_bar_text_color)));
        }
        String centerTitle = typedArray.getString(1);
        if (TextUtils.isEmpty(centerTitle)) {
            mCenterTitleTextView.setVisibility(GONE);
        } else {
            mCenterTitleTextView.setText(centerTitle);
            mCenterTitleTextView.setTextColor(typedArray.getColor(2, ContextCompat.getColor(context, R.color.oem_header_bar_text_color)));
        }

        // All reads, including the colour reads inside the branches, happen before this recycle.
        typedArray.recycle();
    }

    private OnClickCallback clickCallback;

    public void setOnClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public interface OnClickCallback {
        /**
         * 返回true拦截back键，false不拦截
         */
        boolean onBackClick();
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }
}
