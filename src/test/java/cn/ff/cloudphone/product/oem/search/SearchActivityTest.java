package cn.ff.cloudphone.product.oem.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.R;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandIn;
import standin.State;

/** Finding a device by name from the main screen, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Test
    public void aDeviceFoundByNameBecomesTheCurrentPageAndStaysInHistory() throws Exception {
        StandIn s = AppTestSupport.standIn();
        // Three devices; the third gets the name being searched, so finding it must move the pager
        // to index 2.
        State.User user = AppTestSupport.seedUser(s, "13800005555", "secret123", 3);
        user.devices.get(2).deviceName = "Game Phone";
        AppTestSupport.saveSession(s, user);
        MainActivity main = AppTestSupport.launch();

        SearchActivity search = openSearch(main);
        ((EditText) search.findViewById(R.id.et_search_text)).setText("game");
        // Idling the main looper runs the work that the text change posted, which fills the
        // results list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = search.findViewById(R.id.rv_auto_complete);
        // Only one row: the lowercase "game" matches the renamed device despite the different
        // case.
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        returnResult(main, search);

        ViewPager pager = main.findViewById(R.id.device_view_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(user.devices.get(2).deviceId, XPhoneManager.getInstance().getDevice().getDeviceId());

        // Moves off the device first, so the pick from history has to move the pager back to 2.
        pager.setCurrentItem(0, false);
        search = openSearch(main);
        ViewGroup history = search.findViewById(R.id.fbl_his);
        assertEquals("Game Phone", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        returnResult(main, search);
        assertEquals(2, pager.getCurrentItem());
    }

    private static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.iv_nav_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Search is opened for a result, so its intent is in the for-result queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private static void returnResult(MainActivity main, SearchActivity search) throws Exception {
        ShadowActivity shadow = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Delivers the result to MainActivity; the request intent only has to name SearchActivity
        // for Robolectric to match it to the pending request.
        shadowOf(main).receiveResult(new Intent(main, SearchActivity.class), shadow.getResultCode(), shadow.getResultIntent());
        AppTestSupport.settle();
    }
}
