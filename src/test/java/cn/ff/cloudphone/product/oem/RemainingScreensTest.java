/*
 * Opens screens and dialogs directly and drives them with clicks and with the main looper's clock,
 * which advance moves forward. The TestActivity test covers a top toast, a toast requested from a
 * worker thread, a spinner that blocks a second one, and a progress dialog whose bar grows over
 * time. The PlayDialog test checks its width rule and that its keys accept clicks. The buy dialog
 * test checks the order in which it asks for its two fields.
 */
package cn.ff.cloudphone.product.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.ui.MyToastUtils;
import cn.ff.cloudphone.product.oem.play.PlayActivity;
import cn.ff.cloudphone.product.oem.play.PlayDialog;
import cn.ff.cloudphone.product.oem.upload.BuyDevicesBottomDialog;
import standin.StandIn;

/** The screens that nothing in the app starts: they open and do what they hold. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {
    /**
     * Runs every main-looper task due within the given time and moves the clock to its end; 0 runs
     * only what is due now.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void testActivityShowsItsToastAndOneHudAtATime() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // button2 shows a toast at the top with a custom view.
        activity.findViewById(R.id.button2).performClick();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.TOP, toast.getGravity());
        assertTrue(toast.getView() != null);
        // the first button asks from a worker thread: the toast comes on the main thread, and the worker ends
        Thread worker = new Thread(() -> new MyToastUtils(activity, R.layout.layout_toast_no_available_network_tip,
                Toast.LENGTH_SHORT, Gravity.TOP, 0, 0).show());
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        // Runs the posted toast, so a new latest toast exists.
        advance(0);
        assertNotSame(toast, ShadowToast.getLatestToast());
        Dialog spin = ShadowDialog.getLatestDialog();
        assertTrue(spin.isShowing());
        // One second on, the spinner from above is still the latest dialog.
        advance(1000);
        // A click now must not open a second spinner.
        activity.findViewById(R.id.button3).performClick(); // ignored while the spinner shows
        assertSame(spin, ShadowDialog.getLatestDialog());
        // At 3100 ms in all, the spinner has closed.
        advance(2100);
        assertFalse(spin.isShowing());

        activity.findViewById(R.id.button4).performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        assertNotSame(spin, bar);
        // 100 + 49 * 50 = 2550 ms, after which the bar must read 50.
        advance(100 + 49 * 50);
        ProgressBar progress = findProgressBar(bar.getWindow().getDecorView());
        assertEquals(50, progress.getProgress());
        // A further 2550 ms, 5100 ms in all, by which the dialog has closed.
        advance(51 * 50);
        assertFalse(bar.isShowing());
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order. It returns
     * the first ProgressBar found, or null if there is none.
     */
    private static ProgressBar findProgressBar(android.view.View view) {
        if (view instanceof ProgressBar) return (ProgressBar) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar found = findProgressBar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void playDialogShowsItsKeysAtFourFifthsOfTheWidth() throws Exception {
        StandIn.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts PlayActivity from the host with a device id and session; next returns the
        // activity that this start created.
        PlayActivity.attachPlayActivity(host, "dev-1", "session-1");
        PlayActivity play = (PlayActivity) AppTestSupport.next(host);
        PlayDialog dialog = new PlayDialog(play);
        dialog.showWithWidth(play);
        assertTrue(dialog.isShowing());
        // Expects 80 % of the display width, truncated to int: a 320 px display gives 256.
        assertEquals((int) (play.getWindowManager().getDefaultDisplay().getWidth() * 0.8),
                dialog.getWindow().getAttributes().width);
        // performClick returns true because the key has a click listener, though nothing is sent
        // without a stream.
        assertTrue(dialog.findViewById(R.id.sys_back).performClick()); // no stream yet: the key is dropped
        assertTrue(dialog.findViewById(R.id.close).performClick());
        // Runs the debouncer's posted re-enable, so no test starts with clicks blocked.
        advance(0); // lets the click debouncer re-enable clicks
    }

    @Test
    public void buyDevicesDialogAsksForNumberThenNameBeforeConfirming() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<BuyDevicesBottomDialog> confirmed = new ArrayList<>();
        BuyDevicesBottomDialog dialog = new BuyDevicesBottomDialog(activity, new BuyDevicesBottomDialog.OnSureListener() {
            public void onSure(BuyDevicesBottomDialog d) { confirmed.add(d); }
        });
        dialog.show();
        EditText number = dialog.findViewById(R.id.et_device_number);
        EditText name = dialog.findViewById(R.id.et_device_name);
        // With an empty number, the dialog toasts the number field's hint and does not confirm.
        AppTestSupport.click(dialog.findViewById(R.id.tv_sure));
        assertEquals(number.getHint().toString(), AppTestSupport.latestToast());
        number.setText("3");
        // With a number but no name, the name hint is toasted, so the number is checked before the
        // name.
        AppTestSupport.click(dialog.findViewById(R.id.tv_sure));
        assertEquals(name.getHint().toString(), AppTestSupport.latestToast());
        assertTrue(confirmed.isEmpty());
        name.setText("office");
        // Both fields are now filled, so onSure runs exactly once.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(1, confirmed.size());
        // The number text "3" comes back parsed as the int 3.
        assertEquals(3, dialog.getDeviceNumber());
        assertEquals("office", dialog.getDeviceName());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
