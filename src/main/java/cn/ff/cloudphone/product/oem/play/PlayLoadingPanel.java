/*
 * Loading indicator with an icon, a pulsing cover image and a text line, inflated from
 * ctrl_oem_play_loading and bound with ButterKnife. startLoadingAnimation waits 250 ms, then swaps
 * the icon for the cover and fades the cover in and out without end. stopLoadingAnimation removes
 * a pending start, changes the animator's repeat count and hides all three views. Text can come
 * from LoadingPanel attributes at construction or from the setters later.
 */
package cn.ff.cloudphone.product.oem.play;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;

public class PlayLoadingPanel extends RelativeLayout
{
    @BindView(R.id.tv_loading_content)
    TextView  m_loadingContent;
    @BindView(R.id.iv_loading)
    ImageView m_loadImage;
    @BindView(R.id.v_anim_cover)
    ImageView m_loadCover;

    /**
     * Null until the delayed start runs; each run creates a new animator.
     */
    private ObjectAnimator animator;
    /**
     * Kept so stopLoadingAnimation can remove a start that is still waiting in the queue.
     */
    private Runnable pendingStart;

    public PlayLoadingPanel(Context context) {
        this(context, null);
    }

    public PlayLoadingPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ctrl_oem_play_loading, this, true);

        ButterKnife.bind(this);

        // Attributes are read by index: 2 is the text and 0 the icon size. Empty text or a size of
        // zero leaves the layout's defaults in place.
        if (attrs != null) {
            TypedArray sets = context.obtainStyledAttributes(attrs, R.styleable.LoadingPanel);
            CharSequence loading_content = sets.getText(2);
            int
                    loading_icon_size =
                    sets.getDimensionPixelSize(0, 0);
            sets.recycle();

            if (!TextUtils.isEmpty(loading_content)) {
                m_loadingContent.setText(loading_content);
            }

            if (loading_icon_size > 0) {
                m_loadImage.getLayoutParams().width = loading_icon_size;
                m_loadImage.getLayoutParams().height = loading_icon_size;
            }
        }
    }

    public void setLoadingImages(@DrawableRes int loadImage, @DrawableRes int loadCover) {
        m_loadImage.setImageResource(loadImage);
        m_loadCover.setImageResource(loadCover);
    }

    public void startLoadingAnimation() {
        postDelayed(pendingStart = new Runnable()
        {
            @Override
            public void run() {
                m_loadCover.setVisibility(View.VISIBLE);
                m_loadImage.setVisibility(View.GONE);
                m_loadingContent.setVisibility(View.VISIBLE);

                // Alpha goes from 0 to 1 and back to 0 over each 2000 ms cycle at a linear rate.
                // REVERSE plays each repeat backwards, which looks the same for this symmetric
                // path.
                animator = ObjectAnimator.ofFloat(m_loadCover, "alpha", 0.0F, 1.0F, 0.0F);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(2000);
                animator.start();
            }
        }, 250L);
    }

    public void stopLoadingAnimation() {
        // A start still waiting for its 250 ms does not run.
        removeCallbacks(pendingStart);
        if (animator != null) {
            // Replaces the infinite repeat count with 1 rather than cancelling the animator.
            animator.setRepeatCount(1);
        }
        m_loadImage.setVisibility(View.GONE);
        m_loadCover.setVisibility(View.GONE);
        m_loadingContent.setVisibility(View.GONE);
    }

    public void setLoadingText(CharSequence text) {
        m_loadingContent.setText(text);
    }

    public void setLoadingSubText(CharSequence text) {
        // Looked up on each call because it has no bound field; the view is made visible before
        // its text is set.
        TextView view = (TextView) findViewById(R.id.tv_loading_sub_content);
        view.setVisibility(VISIBLE);
        view.setText(text);
    }
}
