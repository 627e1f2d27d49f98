/*
 * Keeps a ViewPager in step with a device list, with each page a DeviceView built for the device
 * at that position. setDeviceMgr swaps in the list and notifies the pager. Because getItemPosition
 * returns POSITION_NONE, every live page is then torn down and rebuilt through destroyItem and
 * instantiateItem. Live pages are cached by position so callers can fetch or refresh one.
 */
package cn.ff.cloudphone.product.oem.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.ff.cloudphone.core.datadef.CloudDeviceMgr;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;

class MainActivityViewPagerAdapter extends PagerAdapter {
    private CloudDeviceMgr deviceMgr;
    private Context context;
    /**
     * Holds only the pages the pager currently has instantiated, keyed by page position; entries
     * are added in instantiateItem and removed in destroyItem.
     */
    private HashMap<Integer, DeviceView> deviceViews = new HashMap<>();
    /**
     * Read only when a page is created, so a new mode reaches existing pages only after they are
     * rebuilt.
     */
    private int deviceViewMode;

    MainActivityViewPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Maps each live page's position back to its device through deviceMgr and refreshes every page
     * whose device id matches; deviceMgr must have been set before this is called.
     */
    void refreshDeviceView(String deviceId) {
        for (Map.Entry<Integer, DeviceView> integerDeviceViewEntry : deviceViews.entrySet()) {
            if (deviceMgr.get(integerDeviceViewEntry.getKey()).getDeviceId().equals(deviceId)) {
                integerDeviceViewEntry.getValue().refreshView();
            }
        }
    }

    void setDeviceMgr(CloudDeviceMgr deviceMgr) {
        XLog.i("main activity view pager checkUpdate data."
                + " deviceCount:%d", deviceMgr.size());

        this.deviceMgr = deviceMgr;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are zero pages until a device manager is supplied.
        int size = 0;
        if (deviceMgr != null) {
            size += deviceMgr.size();
        }
        return size;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DeviceView view = new DeviceView(context, deviceViewMode);
        deviceViews.put(position, view);
        view.selectDevice(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        deviceViews.remove(position);
        container.removeView((View) object);
    }

    // Forces every page to be recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public CloudDeviceMgr getDeviceMgr() {
        return deviceMgr;
    }

    public void setDeviceViewMode(int deviceViewMode) {
        this.deviceViewMode = deviceViewMode;
    }

    public DeviceView getDeviceView(int position) {
        return deviceViews.get(position);
    }

}
