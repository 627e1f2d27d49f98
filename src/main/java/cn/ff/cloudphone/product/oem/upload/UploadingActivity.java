/*
 * Shows one app's icon, name and version, then uploads the app to the current cloud device and
 * asks that device to install it. Once the app status is ready, uploadApp sends a pre-upload
 * request. If the server already has the app, the screen jumps straight to MainActivity. Otherwise
 * it uploads the icon, then the APK, then calls installApp, each step started from the previous
 * step's success callback. Uploader is a shared singleton, and mUploadCallback holds the most
 * recently registered stage callback so cancle can unregister it. The cancel button's label
 * doubles as state: showRetry sets the label that cancle checks to choose between retrying and
 * leaving.
 */
package cn.ff.cloudphone.product.oem.upload;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;
import cn.ff.cloudphone.product.oem.OemCommonTitleBar;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

import java.io.File;
import java.text.DecimalFormat;

public class UploadingActivity extends BaseActivity {

    @BindView(R.id.iv_uploading_icon)
    public ImageView ivIcon;

    @BindView(R.id.iv_uploading_name)
    public TextView tvName;

    @BindView(R.id.tv_uploading_version)
    public TextView tvVersion;

    @BindView(R.id.tv_uploading_progress)
    public TextView tvProcess;

    @BindView(R.id.bt_cancel)
    public TextView btCancel;

    @BindView(R.id.progress_uploading)
    public ProgressBar progressBar;

    @BindView(R.id.oct)
    OemCommonTitleBar mOemCommonTitleBar;

    /**
     * The stage callback currently or most recently registered with Uploader; each stage replaces
     * it before registering the next, and cancle removes it so a closed screen stops receiving
     * upload events.
     */
    private Uploader.OnUploadCallback mUploadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading);
        ButterKnife.bind(this);
    }

    /**
     * Starts the upload here, while onCreate only inflates the layout and binds the views.
     */
    @Override
    protected void onAppStatusReady() {
        uploadApp();
    }

    /**
     * Chooses by the button's current label: the label set by showRetry reruns the whole flow from
     * the pre-upload request. Any other label (the cancel label, or the one set after a described
     * error or a started install) unregisters the active callback and closes the screen.
     */
    @OnClick(R.id.bt_cancel)
    public void cancle(){
        if(btCancel.getText().toString().equals("重试")){
            StatisticsManager.getInstance().onEvent("EVENT_UPLOAD_CLICK_RETRY");
            uploadApp();
        }else{
            StatisticsManager.getInstance().onEvent("EVENT_UPLOAD_CLICK_CANCLE");
            // Still null when no upload stage has registered a callback yet, for example while the
            // pre-upload request is pending or after it failed.
            if (mUploadCallback != null) {
                Uploader.getInstance().removeCallback(mUploadCallback);
            }
            finish();
        }
    }

    /**
     * Reads the FileElement passed under the extra key xp_aapk and the current device id, fills
     * the header views, then sends the pre-upload request; if the element carries no
     * ApplicationInfo, only the button label is reset and nothing is sent.
     */
    private void uploadApp() {
        // Reset first so that after a retry click the button behaves as cancel again while the new
        // attempt runs.
        btCancel.setText("取消");
        FileElement element = getIntent().getParcelableExtra("xp_aapk");
        String deviceId = XPhoneManager.getInstance().getDevice().getDeviceId();
        ApplicationInfo appInfo = element.getAppInfo();
        if(appInfo != null){
            // Points the ApplicationInfo at the given APK path so the icon and label loaded below
            // come from that file; with an empty path the existing source dirs are kept.
            if (!TextUtils.isEmpty(element.getPath())) {
                appInfo.sourceDir = element.getPath();
                appInfo.publicSourceDir = element.getPath();
            }

            ivIcon.setImageDrawable(appInfo.loadIcon(getPackageManager()));
            tvName.setText(element.getAppInfo().loadLabel(getPackageManager()).toString());
            // Stays 0 if the version lookup throws, and that 0 is then sent to preUploadApp while
            // the version text is left unchanged.
            int versionCode = 0;
            try {
                String versionName = getVersionName(element);
                versionCode = getVersionCode(element);
                tvVersion.setText(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appName = appInfo.loadLabel(getPackageManager()).toString();
            mOemCommonTitleBar.setTitle(getString(R.string.oem_upload_name, appName));
            // Falls back to the element path when sourceDir is null; this is the file sent later
            // in the APK stage.
            String apkPath = appInfo.sourceDir == null ? element.getPath() : appInfo.sourceDir;
            String packageName = appInfo.packageName;
            XPhoneManager.getInstance().getDeviceMgr().preUploadApp(deviceId, packageName, apkPath, versionCode).subscribe(new ObserverImpl(null) {
                @Override
                public void onNext(Object o) {
                    handleResponse((IAppClient.PreUploadResp) o);
                }

                public void handleResponse(IAppClient.PreUploadResp resp) {
                    if (resp.isSuccess()) {
                        // The server already holds this app, so no bytes are uploaded and the flow
                        // goes straight to MainActivity.
                        if (resp.exists) {
                            StatisticsManager.getInstance().onEvent("UPLOAD_FAST_SUCCESS");

                            ToastUtils.showShort("安装成功");
                            startActivity(new Intent(UploadingActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // The icon key is the key argument for the icon upload and is also
                            // passed to installApp as the icon. The APK key goes with the APK
                            // upload.
                            String iconPath = resp.app.getApkKey();
                            String appToken = resp.app.getIconKey();

                            // Upload the icon first, then the APK, then ask the cloud device to install it.
                            mUploadCallback = new Uploader.OnUploadCallback() {
                                @Override
                                public void onProgress(double num) {
                                    // Treats num as a fraction: 0.4567 sets the bar to 45, because
                                    // the cast truncates, and shows 45.67 in the text, with two
                                    // decimals from the DecimalFormat pattern.
                                    progressBar.setProgress((int) (num * 100));
                                    tvProcess.setText(String.format("正在上传图标请稍后 %s%%", new DecimalFormat("0.00").format(num * 100)));
                                }

                                @Override
                                public void onFailure(String err) {
                                    StatisticsManager.getInstance().onEvent("UPLOAD_ICON_ERROR");

                                    // Each stage unregisters itself on its final event, so
                                    // Uploader stops calling a stage that has already finished.
                                    Uploader.getInstance().removeCallback(this);
                                    XLog.i("Upload icon fail err:%s", err);
                                    tvProcess.setText("安装失败!");
                                    showRetry();
                                }

                                @Override
                                public void onSuccess(String url) {
                                    StatisticsManager.getInstance().onEvent("UPLOAD_ICON_SUCCESS");

                                    // The icon stage removes itself before the APK stage callback
                                    // is created and registered, so only one stage listens at a
                                    // time.
                                    Uploader.getInstance().removeCallback(this);
                                    mUploadCallback = new Uploader.OnUploadCallback() {
                                        @Override
                                        public void onProgress(double num) {
                                            progressBar.setProgress((int) (num * 100));
                                            tvProcess.setText(String.format("正在上传APK请稍后 %s%%", new DecimalFormat("0.00").format(num * 100)));
                                        }

                                        @Override
                                        public void onFailure(String err) {
                                            StatisticsManager.getInstance().onEvent("UPLOAD_APK_ERROR");

                                            Uploader.getInstance().removeCallback(this);
                                            XLog.i("Upload apk fail err:%s", err);
                                            tvProcess.setText("安装失败!");
                                            showRetry();
                                        }

                                        @Override
                                        public void onSuccess(String url) {
                                            StatisticsManager.getInstance().onEvent("UPLOAD_APK_SUCCESS");

                                            Uploader.getInstance().removeCallback(this);
                                            tvProcess.setText("正在安装请稍后");
                                            XLog.d("Upload apk success, start install!");

                                            // Looks the device up again by the id captured when
                                            // uploadApp started; if the device is no longer known,
                                            // the method logs and returns without touching the UI.
                                            CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().getDeviceById(deviceId);

                                            if (device == null) {
                                                XLog.d("fatal install app fail. device not found. " + deviceId);
                                                return;
                                            }

                                            // The version code sent here comes from the pre-upload
                                            // response, not from the versionCode read locally.
                                            device.getAppMgr().installApp(appToken, appName, packageName, resp.app.getVerCode()).subscribe(new ObserverImpl(UploadingActivity.this) {
                                                @Override
                                                public void onNext(Object o) {
                                                    handleResult((Result) o);
                                                }

                                                public void handleResult(Result result) {
                                                    if (result.isSuccess()) {
                                                        ToastUtils.showShort("正在安装");
                                                        tvProcess.setText("正在安装，稍后请启动云端设备查看");
                                                        btCancel.setText("知道了");
                                                        startActivity(new Intent(UploadingActivity.this, MainActivity.class));
                                                        finish();
                                                    } else {
                                                        tvProcess.setText("安装失败!");
                                                        showRetry();
                                                    }
                                                }
                                            });
                                        }
                                    };
                                    // Registered before uploadApk starts, so no progress or result
                                    // event from the APK upload is missed.
                                    Uploader.getInstance().addCallback(mUploadCallback);

                                    // iconPath holds the APK key from the pre-upload response and
                                    // goes along with the APK file.
                                    Uploader.getInstance().uploadApk(new File(apkPath), iconPath);
                                }
                            };
                            // The icon stage callback is registered before the icon is encoded, so
                            // the failure branch below has to remove it again.
                            Uploader.getInstance().addCallback(mUploadCallback);
                            // Encodes the icon as a PNG at quality 100; a null result stops the
                            // flow and offers a retry instead of uploading.
                            byte[] iconBytes = ConvertUtils.drawable2Bytes(appInfo.loadIcon(getPackageManager()), Bitmap.CompressFormat.PNG, 100);
                            if (iconBytes == null) {
                                StatisticsManager.getInstance().onEvent("UPLOAD_ANALYSIS_APK_ERROR");

                                Uploader.getInstance().removeCallback(mUploadCallback);
                                ToastUtils.showShort("解析应用失败，请重试");
                                showRetry();
                                return;
                            }
                            Uploader.getInstance().uploadIcon(iconBytes, appToken);
                        }
                    } else {
                        // A failed response with a description shows that text and sets a label
                        // other than the retry label, so the next click closes the screen. Without
                        // a description, the generic failure text and a retry are shown.
                        String errorDesc = resp.getErrorDesc();
                        if (!TextUtils.isEmpty(errorDesc)) {
                            tvProcess.setText(errorDesc);
                            btCancel.setText("知道了");
                        } else {
                            showRetry();
                            tvProcess.setText("上传失败");
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors from the preUploadApp stream land here; after the base handling, a
                    // retry is offered.
                    super.onError(e);
                    tvProcess.setText("上传失败");
                    showRetry();
                }
            });

        }
    }

    /**
     * This exact string is what cancle compares against, so the two must stay identical.
     */
    private void showRetry() {
        btCancel.setText("重试");
    }

    /**
     * With a path, the version is read from the APK archive itself; without one, it is read from
     * the installed package, and that lookup throws NameNotFoundException when the package is not
     * installed.
     */
    private String getVersionName(FileElement element) throws PackageManager.NameNotFoundException {
        if (element.getPath() != null) {
            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(element.getPath(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionName;
        } else {
            return getPackageManager().getPackageInfo(element.getAppInfo().packageName, 0).versionName;
        }
    }

    /**
     * Chooses its source the same way getVersionName does, so both values describe the same
     * package.
     */
    private int getVersionCode(FileElement element) throws PackageManager.NameNotFoundException {
        if (element.getPath() != null) {
            return getPackageManager().getPackageArchiveInfo(element.getPath(), PackageManager.GET_ACTIVITIES).versionCode;
        } else {
            // From Android P on, the long version code is cast to int, which keeps only its low 32
            // bits; earlier releases use the int versionCode field.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                return (int) getPackageManager().getPackageInfo(element.getAppInfo().packageName, 0).getLongVersionCode();
            }else {
                return getPackageManager().getPackageInfo(element.getAppInfo().packageName, 0).versionCode;
            }
        }
    }
}
