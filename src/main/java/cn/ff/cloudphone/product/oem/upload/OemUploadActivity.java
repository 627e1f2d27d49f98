/*
 * Shows the non-system installed apps in a four-column grid and, on a tap, opens BottomPopupDialog
 * with the target device id and the app's label, package name and installed APK path. The device
 * id comes from the EXTRA_DEVICE_ID intent extra, or from the device held by XPhoneManager when
 * that extra is empty. Setup waits for onAppStatusReady: the adapter is attached first, then a
 * background thread builds the list and swaps it into the adapter on the UI thread.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.product.oem.BottomPopupDialog;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

public class OemUploadActivity extends BaseActivity {
    /**
     * Callers must put the device id under this constant's value; the key text is what must match.
     */
    public final static String EXTRA_DEVICE_ID = "devie_id";
    @BindView(R.id.rv_app_list)
    RecyclerView mRvAppList;
    @BindView(R.id.oct)
    OemCommonTitleBar mOemCommonTitleBar;
    /**
     * Created anew by each loadAppList; onStop calls cancel on it, which stops only a startSearch
     * walk, not getInstalledApps.
     */
    PackManager packManager;

    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oem_upload);

        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = XPhoneManager.getInstance().getDevice().getDeviceId();
            XLog.d("oem upload activity.  device id param is empty. upload to current device: " + deviceId);
        } else {
            XLog.d("oem upload activity.  upload to device: " + deviceId);
        }
        // mRvAppList and mOemCommonTitleBar stay null until this bind.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAppStatusReady() {

        // Order matters: the loader thread reads the adapter and returns early if none is
        // attached, so the RecyclerView must be set up first.
        setupRecyclerView();
        loadAppList();
    }

    private void loadAppList() {

        packManager = new PackManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Label and icon loading for every app happen here, off the UI thread.
                List<ApplicationInfo> list = packManager.getInstalledApps(getPackageManager());
                // Read off the UI thread only as a presence check; the item list itself is changed
                // only inside runOnUiThread.
                OemUploadListAdapter adapter = (OemUploadListAdapter) mRvAppList.getAdapter();
                if (adapter == null) {
                    return;
                }

                final List<OemUploadListAdapter.ItemData> items = new ArrayList<OemUploadListAdapter.ItemData>();
                for (int i = 0; i < list.size(); i++) {
                    ApplicationInfo info = list.get(i);
                    OemUploadListAdapter.ItemData data = new OemUploadListAdapter.ItemData();
                    data.label = info.loadLabel(getPackageManager()).toString();
                    data.sourcePath = info.sourceDir;
                    data.packageName = info.packageName;
                    data.icon = info.loadIcon(getPackageManager());
                    items.add(data);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fetched again on the UI thread; clear, addAll and notifyDataSetChanged
                        // replace and redraw the whole grid.
                        OemUploadListAdapter adapter = (OemUploadListAdapter) mRvAppList.getAdapter();
                        if(adapter != null) {
                            adapter.getItems().clear();
                            adapter.getItems().addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        packManager.cancel();
    }

    private void setupRecyclerView() {
        // Four columns, matching the adapter's cell width of a quarter of the screen.
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 4);

        OemUploadListAdapter adapter = new OemUploadListAdapter(new OemUploadListAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(OemUploadListAdapter.ItemData data) {
                // Shown with an empty fragment tag.
                BottomPopupDialog.newInstance(deviceId, data.label, data.packageName, data.sourcePath).show(getSupportFragmentManager(), "");
            }
        });

        mRvAppList.setLayoutManager(layoutManager);
        mRvAppList.setAdapter(adapter);
    }

}
