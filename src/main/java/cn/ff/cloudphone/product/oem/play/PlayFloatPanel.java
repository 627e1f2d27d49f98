/*
 * Container for the play screen's float panel; only the one-argument constructor, which
 * PlayActivity uses, inflates ctrl_play_float_panel into it.
 */
package cn.ff.cloudphone.product.oem.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.ff.cloudphone.R;

public class PlayFloatPanel extends FrameLayout
{
    public PlayFloatPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public PlayFloatPanel(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PlayFloatPanel(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.ctrl_play_float_panel, this);
    }
}
