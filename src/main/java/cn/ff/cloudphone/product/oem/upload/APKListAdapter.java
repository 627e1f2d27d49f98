/*
 * Binds FileElement items into grid cells that show an app name and icon. Only elements marked
 * installed are filled in; the others leave the cell views as they were.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.pm.ApplicationInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ff.cloudphone.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class APKListAdapter extends BaseQuickAdapter<FileElement, BaseViewHolder>{

    public APKListAdapter(int layoutResId, @Nullable List<FileElement> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileElement fileElement) {
        if(fileElement.isInstalled()){
            ApplicationInfo app = fileElement.getAppInfo();
            // Pointing the source dirs at the element's file makes loadLabel and loadIcon read
            // from that APK. This changes the element's own ApplicationInfo in place.
            if(!TextUtils.isEmpty(fileElement.getPath())){
                app.sourceDir = fileElement.getPath();
                app.publicSourceDir = fileElement.getPath();
            }
            // A stored name takes priority; otherwise the label is loaded through the package
            // manager.
            if(fileElement.getName() != null){
                holder.setText(R.id.tv_apk_explore_name, fileElement.getName());
            }else{
                holder.setText(R.id.tv_apk_explore_name, app.loadLabel(mContext.getPackageManager()).toString());
            }
            holder.setImageDrawable(R.id.iv_apk_explore_icon, app.loadIcon(mContext.getPackageManager()));
        }
    }
}
