/*
 * A floating button that the user can drag. It moves by changing its margins while dragged, counts
 * a release within 5 pixels of the press as a click, and snaps to the nearest parent edge on
 * release. Its size is cached on the first press and used for the edge distances and clamping. Its
 * layout params must be MarginLayoutParams, and its parent must be a ViewGroup.
 */
package cn.ff.cloudphone.product.oem.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ff.cloudphone.R;

public class FloatButton extends RelativeLayout {
    private int touchStartX;
    private int touchStartY;
    private float rawStartX;
    private float rawStartY;
    private boolean dragging = false;

    /**
     * Zero means not measured yet; both values are filled on the first ACTION_DOWN once the view
     * has a nonzero size.
     */
    private int buttonWidth = 0;
    private int buttonHeight = 0;

    public FloatButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ctrl_oem_cloud_float_button, this);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ctrl_oem_cloud_float_button, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These coordinates are relative to this view, which moves with the finger. During a move,
        // x - touchStartX is therefore the finger's shift since the last layout, not since the
        // press.
        int x = (int)event.getX();
        int y = (int)event.getY();
        MarginLayoutParams layoutParams;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                touchStartX = x;
                touchStartY = y;
                rawStartX = event.getRawX();
                rawStartY = event.getRawY();
                if (buttonWidth == 0 || buttonHeight == 0) {
                    layoutParams = (MarginLayoutParams)getLayoutParams();
                    buttonWidth = getWidth();
                    buttonHeight = getHeight();
                }
                break;
            case MotionEvent.ACTION_UP:
                layoutParams = (MarginLayoutParams) getLayoutParams();
                int parentWidth = ((ViewGroup)getParent()).getWidth();
                int parentHeight = ((ViewGroup)getParent()).getHeight();
                int left = layoutParams.leftMargin;
                int top = layoutParams.topMargin;

                dragging = false;
                // Raw screen coordinates are used for the tap test because the local ones shift as
                // the view moves. For example, a move of 3 px right and 4 px down still counts as
                // a click, and the snap below runs in either case.
                int dx = (int) Math.abs(rawStartX - event.getRawX());
                int dy = (int) Math.abs(rawStartY - event.getRawY());
                if (dx < 5 && dy < 5) {
                    callOnClick();
                }

                // distances to the left, right, top and bottom edges of the parent
                int[] vals = {Math.abs(left),
                        Math.abs(parentWidth - left - buttonWidth),
                        Math.abs(top),
                        Math.abs(parentHeight - top - buttonHeight)};

                // Picks the smallest distance. The strict > keeps the earlier edge on a tie, so
                // left beats right and top beats bottom. Example: a 1080x1920 parent, a 100x100
                // button, left 900 and top 500 give {900, 80, 500, 1320}, so index is 1, left
                // becomes 980 and top stays 500.
                int index = 0;
                for(int i=1;i<vals.length; i++) {
                    if (vals[index] > vals[i]) {
                        index = i;
                    }
                }

                // snap to the nearest edge
                switch (index) {
                    case 0:
                        left = 0;
                        // The other axis is clamped so the button stays inside the parent as it
                        // sits on the edge.
                        top = clampY(parentHeight, top);
                        break;
                    case 1:
                        left = parentWidth - buttonWidth;
                        top = clampY(parentHeight, top);
                        break;
                    case 2:
                        top = 0;
                        left = clampX(parentWidth, left);
                        break;
                    case 3:
                        top = parentHeight - buttonHeight;
                        left = clampX(parentWidth, left);
                        break;
                }

                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;

                setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams = (MarginLayoutParams) getLayoutParams();
                // The margins add up each delta, so the button follows the finger without storing
                // a start margin.
                layoutParams.leftMargin += (x - touchStartX);
                layoutParams.topMargin += (y - touchStartY);
                setLayoutParams(layoutParams);
                break;
            default:
                // Actions not handled above go to the default handling; the handled ones return
                // true so this view keeps receiving the gesture.
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Limits a left margin to the range 0 to parentWidth - buttonWidth. For example, -20 becomes
     * 0, and with a 1080 parent and a 100 button, 1000 becomes 980.
     */
    private int clampX(int parentWidth, int pos) {
        if (pos < 0) {
            pos = 0;
        } else if (pos > (parentWidth - buttonWidth)) {
            pos = parentWidth - buttonWidth;
        }
        return pos;
    }

    /**
     * Same limit on the vertical axis: 0 to parentHeight - buttonHeight.
     */
    private int clampY(int parentHeight, int pos) {
        if (pos < 0) {
            pos = 0;
        } else if (pos > (parentHeight - buttonHeight)) {
            pos = parentHeight - buttonHeight;
        }
        return pos;
    }
}
