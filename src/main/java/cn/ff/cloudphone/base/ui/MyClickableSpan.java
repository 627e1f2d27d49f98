package cn.ff.cloudphone.base.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span drawn in the given colour, without the link underline. Subclasses override
 * onClick.
 */
public class MyClickableSpan extends ClickableSpan {
    private final int color;

    public MyClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}
