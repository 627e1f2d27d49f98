/*
 * Row of small indicator images that tracks a ViewPager's position. setTabCount grows or shrinks
 * the row to match the page count. Page scroll callbacks move the highlight by swapping the layout
 * params and background of the old and new current image. The active and inactive layout params
 * are created only while images are being added. Since highlighting needs a non-empty row, those
 * params always exist by the time they are used.
 */
package cn.ff.cloudphone.base.uibase;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ff.cloudphone.R;

import java.util.ArrayList;

public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * -1 means no tab is highlighted yet, so the first setCurrentTab has no previous image to
     * reset.
     */
    private int currentTab = -1;
    private ViewPager viewPager;
    private ArrayList<ImageView> tabViews = new ArrayList<>();
    /**
     * Each params object is shared by every image in the same state. Both carry the same height
     * and left margin and differ only in width.
     */
    private LinearLayout.LayoutParams activeParams;
    private LinearLayout.LayoutParams inactiveParams;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
    }


    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
    }

    public void setTabCount(int count) {
        // Growing adds only the missing images; for example, going from 2 to 5 adds three inactive
        // ones, and existing images keep their state. Both params objects are rebuilt from the
        // dimension resources each time the row grows.
        if (tabViews.size() < count) {
            int size = count - tabViews.size();

            int width1 = getResources().getDimensionPixelSize(R.dimen.desktop_tab_indicator_icon_width_active);
            int width2 = getResources().getDimensionPixelSize(R.dimen.desktop_tab_indicator_icon_width_inactive);
            int height = getResources().getDimensionPixelSize(R.dimen.desktop_tab_indicator_icon_height);
            int leftMargin = getResources().getDimensionPixelOffset(R.dimen.desktop_tab_indicator_margin);

            activeParams = new LinearLayout.LayoutParams(width1, height);
            activeParams.leftMargin = leftMargin;
            inactiveParams = new LinearLayout.LayoutParams(width2, height);
            inactiveParams.leftMargin = leftMargin;
            for (int i = 0; i < size; ++i) {
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.tab_indicator_bkg_inactive);
                addView(imageView, inactiveParams);
                tabViews.add(imageView);
            }
        } else if (tabViews.size() > count) {
            int size = tabViews.size() - count;
            int lastIndex = tabViews.size() - 1;
            for (int i = 0; i < size; ++i) {
                removeViewAt(lastIndex - i);
                tabViews.remove(lastIndex - i);
            }
        }
    }

    private void setCurrentTab(int index) {
        // Ignores a repeat of the current index, an empty row, and any index at or past the end.
        if (currentTab != index && !tabViews.isEmpty() && index < tabViews.size()) {
            // Resets the previous image only if it still exists, since shrinking may have removed
            // it.
            if (currentTab >= 0 && currentTab < tabViews.size()) {
                tabViews.get(currentTab).setLayoutParams(inactiveParams);
                tabViews.get(currentTab).setBackgroundResource(R.drawable.tab_indicator_bkg_inactive);
            }

            currentTab = index;
            tabViews.get(currentTab).setLayoutParams(activeParams);
            tabViews.get(currentTab).setBackgroundResource(R.drawable.tab_indicator_bkg_active);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // position is the index of the leftmost page on screen, so the highlight follows it while
        // dragging. setCurrentTab filters out repeated calls for the same position.
        setCurrentTab(position);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getCurrentTab(int index) {
        return currentTab;
    }
}
