/*
 * Lists APKs in two collapsible four-column grids, installed and not installed, and lets the user
 * pick one to upload. Once BaseActivity reports the app ready, the grids are built and the two
 * scans are chained: the installed scan runs first, and its result starts the second scan. The
 * loading overlay spins from onStart until the second scan returns a list. Tapping an item opens a
 * confirm dialog that starts UploadingActivity with the element as an extra. onDestroy stops the
 * animator and both tasks.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.app.ThisApplication;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.uibase.CommonDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public class APKUploadActivity extends BaseActivity {

    @BindView(R.id.tv_install_number)
    TextView tvInstallNumber;
    @BindView(R.id.tv_uninstall_number)
    TextView tvUninstallNumber;

    @BindView(R.id.recyclerview_installed)
    RecyclerView instllrecyclerView;
    @BindView(R.id.recyclerview_uninstall)
    RecyclerView uninstllrecyclerView;
    @BindView(R.id.rl_top_uninstall)
    View rlUninstall;
    @BindView(R.id.rl_top_installed)
    View rlInstalled;

    @BindView(R.id.iv_install_arrow)
    public ImageView ivInstallArrow;
    @BindView(R.id.iv_uninstall_arrow)
    public ImageView ivUnInstallArrow;

    @BindView(R.id.rl_loading)
    public ViewGroup rlLoading;
    @BindView(R.id.iv_loading)
    public ImageView ivLoading;

    private APKListAdapter installAdapter;
    private APKListAdapter uninstallAdapter;

    private LoadFilesListTask installTask;
    private LoadFilesListTask uninstallTask;
    private ObjectAnimator loadingAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oem_apk_upload);
        ButterKnife.bind(this);
    }
    @Override
    protected void onAppStatusReady() {
        // initRecyclerViews must come before setListeners, which dereferences both adapters. Scan
        // results arrive later on callbacks, so loading between them is fine.
        initRecyclerViews();
        loadFileLists();
        setListeners();
    }

    private void setListeners() {
        uninstallAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StatisticsManager.getInstance().onEvent("APK_UNINSTALL_LIST_ITEM_CLICK");
                // Position indexes the adapter's current data, which the scan callbacks replace.
                FileElement fElement = uninstallAdapter.getData().get(position);
                showApkDialog(fElement,false);
            }
        });
        installAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StatisticsManager.getInstance().onEvent("APK_INSTALL_LIST_ITEM_CLICK");
                FileElement fElement = installAdapter.getData().get(position);
                showApkDialog(fElement,true);
            }
        });

        rlUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each header toggles its grid between GONE and VISIBLE, with an up arrow when the
                // grid is open.
                if(uninstllrecyclerView.getVisibility()==View.GONE){
                    uninstllrecyclerView.setVisibility(View.VISIBLE);
                    ivUnInstallArrow.setImageResource(R.drawable.ic_up_arrow);
                }else{
                    uninstllrecyclerView.setVisibility(View.GONE);
                    ivUnInstallArrow.setImageResource(R.drawable.ic_down_arrow);
                }
            }
        });
        rlInstalled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(instllrecyclerView.getVisibility()== View.GONE){
                    instllrecyclerView.setVisibility(View.VISIBLE);
                    ivInstallArrow.setImageResource(R.drawable.ic_up_arrow);

                }else{
                    instllrecyclerView.setVisibility(View.GONE);
                    ivInstallArrow.setImageResource(R.drawable.ic_down_arrow);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so startLoadingAnimation cancels any earlier animator before
        // creating one.
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        if(loadingAnimator != null){
            loadingAnimator.cancel();
        }
        // One turn of 0→360 degrees takes 1000 ms and repeats without end. The linear interpolator
        // keeps the speed constant across the wrap.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivLoading, "rotation", 0f,360f);
        loadingAnimator = animator;
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
    }
    private void hideLoading(){
        // Only the container is hidden; the animator keeps running until onDestroy cancels it.
        rlLoading.setVisibility(View.GONE);
    }
    private void initRecyclerViews() {
        instllrecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        // A null list leaves the adapter starting empty until setNewData fills it.
        installAdapter = new APKListAdapter(R.layout.dapter_item_apk_list,null);
        instllrecyclerView.setAdapter(installAdapter);
        uninstllrecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        uninstallAdapter = new APKListAdapter(R.layout.dapter_item_apk_list,null);
        uninstllrecyclerView.setAdapter(uninstallAdapter);
    }

    private void loadFileLists(){
        // Counts show the scanning text as a placeholder until each scan reports its size.
        tvInstallNumber.setText(getString(R.string.oem_installed,getString(R.string.oem_scaning)));
        tvUninstallNumber.setText(getString(R.string.oem_uninstall,getString(R.string.oem_scaning)));
        // Both scans start from the root of external storage, with OpenMode selecting which kind
        // of entry is collected.
        installTask = new LoadFilesListTask(ThisApplication.getInstance(), Environment.getExternalStorageDirectory().getPath(), LoadFilesListTask.OpenMode.APK_INSTALL, new LoadFilesListTask.OnAsyncTaskFinished<FileElement>() {

            // Per-item results are ignored here; the installed grid is filled once from the final
            // list.
            @Override
            public void onItem(FileElement message) {

            }

            @Override
            public void onItems(ArrayList<FileElement> elements) {
                installAdapter.setNewData(elements);
                if(elements!=null){
                    tvInstallNumber.setText(getString(R.string.oem_installed,String.valueOf(elements.size())));
                }
                // the uninstalled scan starts only after the installed list is loaded
                uninstallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        uninstallTask = new LoadFilesListTask(ThisApplication.getInstance(), Environment.getExternalStorageDirectory().getPath(), LoadFilesListTask.OpenMode.APK_UNNSTALL, new LoadFilesListTask.OnAsyncTaskFinished<FileElement>() {

            @Override
            public void onItem(FileElement message) {
                // Items appear one by one as found; the final onItems then replaces them with the
                // complete list.
                uninstallAdapter.addData(message);
            }

            @Override
            public void onItems(ArrayList<FileElement> elements) {
                uninstallAdapter.setNewData(elements);
                // Hides the overlay only on a non-null list; a null result leaves it showing.
                if(elements!=null){
                    tvUninstallNumber.setText(getString(R.string.oem_uninstall,String.valueOf(elements.size())));
                    hideLoading();
                }
            }
        });
        installTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showApkDialog(FileElement fileElement, boolean isInstalled){
        ApplicationInfo app = fileElement.getAppInfo();
        // An installed app is titled by its label. Any other entry uses its stored name followed
        // by a version label, for example the name plus "v1.2" when getVersionName returns "1.2".
        String name = app.loadLabel(getPackageManager()).toString();
        if(!isInstalled){
            String versionName = "版本号：v" + getVersionName(fileElement);
            name = fileElement.getName()+versionName;
        }

        // Setting the source dirs makes loadIcon take the icon from the archive file.
        if(!TextUtils.isEmpty(fileElement.getPath())){
            app.sourceDir = fileElement.getPath();
            app.publicSourceDir = fileElement.getPath();
        }
        new CommonDialog.Builder(
                APKUploadActivity.this)
                .setIconDrawable(app.loadIcon(getPackageManager()))
                .setTitle(name)
                .setSubBtnBgRes(R.drawable.shape_solid_corners24_color_primary)
                .setMainBtnBgRes(R.drawable.shape_solid_corners24_color_primary)
                .setMessage(getString(R.string.oem_upload))
                .setSubBtnText(getString(R.string.cancle))
                .setSubBtnShown(true)
                .setMainBtnListener(new CommonDialog.OnClickMainBtnListener() {
                    @Override
                    public void onMainBtnClick(Dialog dialog) {
                        StatisticsManager.getInstance().onEvent("EVENT_APK_CLICK_UPLOAD");
                        Intent intent = new Intent(APKUploadActivity.this,UploadingActivity.class);
                        // The element travels as a Parcelable, so UploadingActivity receives a
                        // copy rebuilt from the parcel.
                        intent.putExtra("xp_aapk",fileElement);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setSubBtnListener(new CommonDialog.OnClickSubBtnListener() {
                    @Override
                    public void onSubBtnClick(Dialog dialog) {
                        StatisticsManager.getInstance().onEvent("EVENT_APK_CLICK_CANCLE");
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * An element with a file path is read as an archive; one without is looked up as an installed
     * package. Any exception returns "", including getPackageArchiveInfo returning null for an
     * unparsable file.
     */
    private String getVersionName(FileElement fileElement){
        try{
            String versionName;
            if(fileElement.getPath()!=null){
                PackageInfo info = getPackageManager().getPackageArchiveInfo(fileElement.getPath(), PackageManager.GET_ACTIVITIES);
                versionName = info.versionName;
            }else{
                PackageInfo info = getPackageManager().getPackageInfo(fileElement.getAppInfo().packageName, 0);
                versionName = info.versionName;
            }

            return versionName;
        }catch (Exception e){}
        return "";
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled with interruption allowed, and references are dropped only for tasks
        // not already cancelled.
        super.onDestroy();
        if(loadingAnimator != null){
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        if(installTask != null && !installTask.isCancelled()){
            installTask.cancel(true);
            installTask = null;
        }
        if(uninstallTask != null && !uninstallTask.isCancelled()){
            uninstallTask.cancel(true);
            uninstallTask = null;
        }
    }
}
