/*
 * Backs the upload grid: each cell shows an app's label and icon, and tapping the icon passes that
 * cell's ItemData to the OnItemClickCallback given at construction. getItems creates the list on
 * first use and hands out the live list, which the owner fills directly and must follow with a
 * notify call. The cell width is taken once, as a quarter of the screen width, when the adapter is
 * built.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ff.cloudphone.R;

import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OemUploadListAdapter extends RecyclerView.Adapter<OemUploadListAdapter.AppItemHolder> {
    private List<ItemData> items;
    private OnItemClickCallback callback;
    /**
     * Computed once; for example a 1080 px wide screen gives 270, and a later width change does
     * not update it.
     */
    private final int itemWidth;

    public OemUploadListAdapter(OnItemClickCallback callback) {
        this.callback = callback;
        itemWidth = ScreenUtils.getScreenWidth() / 4;
    }

    /**
     * Creating the list on first use means getItemCount and callers never see null; callers get
     * the live list, not a copy.
     */
    public List<ItemData> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        return items;
    }

    @NonNull
    @Override
    public AppItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_oem_upload_list, parent, false), itemWidth);
    }

    @Override
    public void onBindViewHolder(@NonNull AppItemHolder holder, int position) {
        // Reads the field directly; getItemCount has already created the list before any bind.
        ItemData data = items.get(position);
        holder.name.setText(data.label);
        try {
            PackageManager mPackageManager = holder.itemView.getContext().getPackageManager();
            // The icon is fetched again by package name rather than taken from ItemData.icon. If
            // the package is gone, the icon stored in ItemData is shown instead.
            Drawable drawable = mPackageManager.getApplicationIcon(data.packageName);
            holder.icon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.icon.setImageDrawable(data.icon);
        }
        // The listener is set on the icon only, so taps on the label do nothing; a fresh listener
        // on each bind keeps recycled holders reporting the item they now show.
        holder.icon.setOnClickListener(new OnItemClickListener(data, callback));
    }

    /**
     * Captures the item at bind time, so a click reports the app the holder showed when bound.
     */
    public class OnItemClickListener implements View.OnClickListener {
        private ItemData data;
        private OnItemClickCallback callback;

        public OnItemClickListener(ItemData data, OnItemClickCallback callback) {
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            callback.onItemClick(data);
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public static class AppItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public AppItemHolder(@NonNull View itemView, int itemWidth) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_app_icon);
            name = itemView.findViewById(R.id.tv_app_name);

        }
    }

    public static class ItemData {
        public String label; //app的名字，中文的，例如微信
        public Drawable icon; //app的图标
        public String packageName; //应用的包名，唯一标识
        public String sourcePath; // 源文件安装的路径
    }

    public interface OnItemClickCallback {
        void onItemClick(OemUploadListAdapter.ItemData data);
    }
}
