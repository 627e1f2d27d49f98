/*
 * Page-change listener that registers itself on the given ViewPager, scales the two device views
 * involved in a drag between 0.9 and 1.0, and on selection tells the device manager to switch
 * device and resets both neighbours to 0.9.
 */
package cn.ff.cloudphone.product.oem.main;

import android.support.v4.view.ViewPager;

import cn.ff.cloudphone.core.XPhoneManager;

public class DeviceTransformer implements ViewPager.OnPageChangeListener {

    private MainActivityViewPagerAdapter adapter;

    public DeviceTransformer(ViewPager viewPager, MainActivityViewPagerAdapter adapter) {
        viewPager.addOnPageChangeListener(this);
        this.adapter = adapter;
    }

    private float lastOffset;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int disPos = position;
        int nextPos = position + 1;
        float dispOffset = positionOffset;

        // Direction comes from the previous offset: a falling or unchanged offset counts as a
        // right scroll, which swaps the two indices and inverts the offset.
        boolean rightScroll = lastOffset >= positionOffset;

        if (rightScroll) { //right scroll
            disPos = position + 1;
            nextPos = position;
            dispOffset = 1 - positionOffset;
        }

        if (nextPos > adapter.getCount() - 1 || disPos > adapter.getCount() - 1) {
            return;
        }
        DeviceView disp = adapter.getDeviceView(disPos);
        if (disp != null) {
            // Scale runs from 1.0 at offset 0 down to 0.9 at offset 1; e.g. offset 0.3 gives 0.97
            // here and 0.93 for the next view.
            float offset = (float) ((double) (1.0f - dispOffset) * 0.1 + 0.9);
            disp.setScaleX(offset);
            disp.setScaleY(offset);
        }

        DeviceView next = adapter.getDeviceView(nextPos);
        if (next != null) {
            float offset = (float) ((double) dispOffset * 0.1 + 0.9);
            next.setScaleX(offset);
            next.setScaleY(offset);
        }

        lastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        XPhoneManager.getInstance().getDeviceMgr().switchDevice(position);

        // Neighbours that the adapter returns as null are skipped.
        DeviceView next = adapter.getDeviceView(position + 1);
        DeviceView prev = adapter.getDeviceView(position - 1);
        if (next != null) {
            next.setScaleX(0.9f);
            next.setScaleY(0.9f);
        }
        if (prev != null) {
            prev.setScaleX(0.9f);
            prev.setScaleY(0.9f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



}
