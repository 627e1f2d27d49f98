package cn.ff.cloudphone.product.oem.main;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.ff.cloudphone.R;

import org.robolectric.shadows.ShadowDialog;

/** Test support for the main screen's device pages. */
final class MainScreen {
    private MainScreen() {
    }

    static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.device_view_pager);
    }

    /** The pager's page that shows the device, or null. */
    static DeviceView page(MainActivity main, String deviceId) {
        ViewPager pager = pager(main);
        for (int i = 0; i < pager.getChildCount(); i++) {
            DeviceView view = (DeviceView) pager.getChildAt(i);
            if (deviceId.equals(view.getDeviceId())) return view;
        }
        return null;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Presses the main button of the confirm dialog on screen (AlertDialogManager's CommonDialog). */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_main_btn_box).performClick();
    }
}
