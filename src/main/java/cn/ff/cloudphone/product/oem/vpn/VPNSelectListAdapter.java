/*
 * Shows each proxy link as a chip and adds a "(默认)" suffix to the link whose id equals the stored
 * selected id. Setting a new id redraws every row, so the suffix moves to the matching link.
 */
package cn.ff.cloudphone.product.oem.vpn;

import android.support.annotation.Nullable;
import android.support.design.chip.Chip;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.product.oem.net.IOemProxyClient;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class VPNSelectListAdapter extends BaseQuickAdapter<IOemProxyClient.ProxyLink, BaseViewHolder> {

    /**
     * Starts at 0, so until it is set, a link with id 0 gets the suffix.
     */
    private int selectedId;

    public VPNSelectListAdapter(int layoutResId, @Nullable List<IOemProxyClient.ProxyLink> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IOemProxyClient.ProxyLink item) {
        Chip chip = helper.getView(R.id.chip);
        if (item.id == selectedId) {
            chip.setText(item.name + "(默认)");
        } else {
            chip.setText(item.name);
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }
}
