/*
 * Supplies one BuyPhoneFragment page per plan category in the list. Each page gets a copy of the
 * shared arguments, plus that category's id, normal flag and name.
 */
package cn.ff.cloudphone.product.oem.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.ff.cloudphone.product.oem.net.IOemPayClient;

import java.util.List;

public class BuyPhonefragmentPagerAdapter extends FragmentPagerAdapter {
    private List<IOemPayClient.Category> categories;
    private Bundle baseArguments;

    public BuyPhonefragmentPagerAdapter(FragmentManager fm, List<IOemPayClient.Category> categories,
            Bundle baseArguments) {
        super(fm);
        this.categories = categories;
        this.baseArguments = baseArguments;

    }

    @Override
    public Fragment getItem(int position) {
        // The clone keeps each page's puts from landing in the shared base bundle, so pages do not
        // overwrite each other's "ID" and flags.
        Bundle bundle = (Bundle) baseArguments.clone();

        bundle.putInt("ID", categories.get(position).packCateId);
        // is_normal is true only for the NORMAL category type; every other type is treated as a
        // super package.
        bundle.putBoolean("is_normal", categories.get(position).packType == IOemPayClient.Category.CategoryType.NORMAL);
        bundle.putString("xp_package_name", categories.get(position).packCateName);
        return BuyPhoneFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * 返回 POSITION_NONE，刷新时重新创建页面
     */
    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager drop its current items whenever
        // notifyDataSetChanged runs.
        return POSITION_NONE;
    }
}
