/*
 * Exercises three groups of base widgets inside one Robolectric activity: the title bar reading
 * its XML attributes, the clearable edit text whose clear icon follows focus and text, and the
 * dialogs and toast helper. Each test builds its widget directly and drives it with plain view
 * calls or synthetic touch events. It then reads the visible state back through views or
 * Robolectric's shadows, touching a widget field only for the title bar's text view.
 */
package cn.ff.cloudphone.base.uibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.ui.MyToastUtils;

/** The base widgets show as they are set out. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own activity,
     * already moved through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void titleBarTakesItsTitleAndBackgroundFromItsAttributes() {
        // The attribute set is built in code, so the constructor has to read ctb_title and
        // ctb_background from the AttributeSet it is given.
        CommonTitleBar bar = new CommonTitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctb_title, "Orders").addAttribute(R.attr.ctb_background, "#ff3366").build());
        assertEquals("Orders", ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
        // "#ff3366" has no alpha digits, so Android's color parsing makes it opaque: 0xffff3366.
        assertEquals(0xffff3366, ((ColorDrawable) bar.getBackground()).getColor());
        bar.setTitle("Devices");
        // Reads the same view through the field, showing that setTitle writes to the view that the
        // attribute filled.
        assertEquals("Devices", bar.mTitleTextView.getText().toString());
    }

    @Test
    public void clearableEditTextShowsItsIconWhileFocusedWithTextAndClearsOnTap() {
        CommClearableEditText edit = new CommClearableEditText(activity);
        activity.setContentView(edit);
        edit.setText("abc");
        // Index 2 of getCompoundDrawables is the right-hand drawable; with text but no focus it
        // stays null.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        assertTrue(edit.getCompoundDrawables()[2] != null);
        // A manual layout gives the view a 400 by 80 pixel box, so the touch below lands at real
        // coordinates.
        edit.layout(0, 0, 400, 80);
        long now = SystemClock.uptimeMillis();
        // x = 398 lies 2 pixels from the right edge, on the clear icon's side; down and up share
        // one time, so the pair reads as a tap.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 398, 40, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 398, 40, 0));
        assertEquals("", edit.getText().toString());
        // The text is now empty, so the icon goes although the view keeps focus.
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void dialogsAndToastShow() {
        // createAndShow both builds and shows the dialog, so the shadow already reports it as the
        // latest dialog.
        XProgressDialog hud = XProgressDialog.createAndShow(activity, "Loading", "please wait");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        hud.cancel();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        LoadingDialog loading = new LoadingDialog(activity, "Saving");
        loading.show();
        assertEquals("Saving", ((TextView) loading.findViewById(R.id.tv_loading_hint)).getText().toString());
        // The window width is set in dp; ConvertUtils turns 200 dp into pixels with the same
        // display density the dialog uses.
        assertEquals(ConvertUtils.dp2px(200), loading.getWindow().getAttributes().width);

        View view = new TextView(activity);
        new MyToastUtils(activity, view).show();
        Toast toast = ShadowToast.getLatestToast();
        assertSame(view, toast.getView());
        assertEquals(Gravity.CENTER, toast.getGravity());
        // Drains the main looper so the toast's queued work runs inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
