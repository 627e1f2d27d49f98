/*
 * Shows a dialog anchored to the bottom of the screen with a local app's icon and name, and on tap
 * sends that app to a cloud device and installs it there. The flow first calls preUploadApp. If
 * the server already has the app, it calls installApp at once. Otherwise it uploads the icon and
 * then the APK through the shared Uploader singleton, chaining one callback to the next, and
 * installs when the APK upload finishes. Progress and results are written into the tv_progress
 * view. The dialog is made non-cancelable while work runs and cancelable again when a branch ends.
 * onDestroy clears Uploader's callbacks so none outlive the fragment.
 */
package cn.ff.cloudphone.product.oem;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;
import cn.ff.cloudphone.product.oem.upload.Uploader;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

import java.io.File;
import java.text.DecimalFormat;

public class BottomPopupDialog extends DialogFragment {

    /**
     * onCreate fills these from the arguments, with "" when a key is missing. They stay null only
     * if the fragment has no arguments at all.
     */
    private String deviceId;
    private String appName;
    private String packageName;
    private String filePath;

    /**
     * These are set only on the upload branch, from the pre-upload response, before any upload
     * starts. The later Uploader callbacks read them, and they are meaningless on the branch where
     * the app already exists.
     */
    private String remoteApkPath;
    private String remoteIconPath;

    /**
     * This is the only intended way to create the dialog. The argument keys must match the strings
     * read in onCreate, which are the same values as the xp_* keys in BundleKeys.
     */
    public static BottomPopupDialog newInstance(String deviceId,String appName,String packageName,String filePath) {
        Bundle args = new Bundle();
        args.putString("xp_device_id",deviceId);
        args.putString("xp_app_name",appName);
        args.putString("xp_package_name",packageName);
        args.putString("xp_file_path",filePath);

        BottomPopupDialog fragment = new BottomPopupDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // The two-argument getString returns "" instead of null for an absent key, so later
            // calls receive empty strings rather than nulls.
            deviceId = getArguments().getString("xp_device_id","");
            appName= getArguments().getString("xp_app_name","");
            packageName = getArguments().getString("xp_package_name","");
            filePath = getArguments().getString("xp_file_path","");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so its size can be set here. The dialog takes the full
        // screen width and the height of its content.
        Window window = getDialog().getWindow();
        if(window == null){
            return;
        }
        window.setLayout(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Removing the default background drawable leaves only the inflated layout visible across
        // that width.
        getDialog().getWindow().setBackgroundDrawable(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no host activity there is nothing to inflate into, and the later getPackageManager
        // call would fail, so no view is returned.
        if(getActivity()==null){
            return null;
        }
        // A window feature must be requested before the dialog's content view is set.
        // DialogFragment sets that content after this method returns, so this point is early
        // enough.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null) {
            return null;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Bottom gravity plus matching the parent's width places the dialog as a full-width sheet
        // at the bottom of the screen.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        View v = inflater.inflate(R.layout.popup_upload, container, false);
        ImageView iconIv = (ImageView) v.findViewById(R.id.iv_app_icon);
        TextView appNameTv = (TextView) v.findViewById(R.id.tv_app_name);
        appNameTv.setText(appName);
        TextView ctrlTv = (TextView) v.findViewById(R.id.tv_ctrl);
        Button installBtn = (Button) v.findViewById(R.id.ib_install);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click can arrive after the dialog has gone, and every step below reads views
                // through getDialog().
                if(getDialog() == null){
                    return;
                }

                // Back and outside touches cannot close the dialog while the upload and install
                // run. The result branches below set it back to true.
                setCancelable(false);
                TextView ctrlTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                ctrlTv.setVisibility(View.VISIBLE);
                // With %s filled by 0 and %% producing a literal percent sign, the text starts at
                // "… 0%" before the first event arrives.
                String progressTxt = String.format("正在上传请稍后 %s%%",0);
                ctrlTv.setText(progressTxt);
                // Hiding the button stops a second tap from starting a parallel upload. It
                // reappears only when the icon cannot be read.
                installBtn.setVisibility(View.GONE);
                // The pre-upload call tells the dialog whether the server already holds this
                // package. If not, it returns the remote keys to upload to, plus the app record
                // used for install.
                XPhoneManager.getInstance().getDeviceMgr()
                        .preUploadApp(deviceId,packageName,filePath,0)
                        .subscribe(new ObserverImpl(null) {
                            @Override
                            public void onNext(Object value) {
                                IAppClient.PreUploadResp preUploadResp = (IAppClient.PreUploadResp) value;
                                if(preUploadResp.isSuccess()){
                                    // already on the server: install directly without uploading
                                    if (preUploadResp.exists) {
                                        // The device is looked up by id at this moment, not when
                                        // the dialog was created. If it is no longer known, the
                                        // user sees a failure and can close the dialog.
                                        final CloudDevice device = XPhoneManager.getInstance().getDeviceMgr().getDeviceById(deviceId);
                                        if (device == null) {
                                            XLog.d("fatal install app fail. device not found. "+ deviceId);
                                            setCancelable(true);
                                            if(getDialog() != null){
                                                ((TextView) getDialog().findViewById(R.id.tv_progress)).setText("安装失败!");
                                            }
                                            return;
                                        }
                                        // On this branch nothing is uploaded. The install uses
                                        // only the icon, name, package and version code from the
                                        // server's app record.
                                        device.getAppMgr().installApp(preUploadResp.app.getIcon(),preUploadResp.app.getAppName(),preUploadResp.app.getPackName(),preUploadResp.app.getVerCode())
                                                .subscribe(new ObserverImpl() {
                                                    @Override
                                                    public void onNext(Object value) {
                                                        Result result = (Result) value;
                                                        if(result.isSuccess()){
                                                            if(getDialog() == null){
                                                                return;
                                                            }
                                                            setCancelable(true);
                                                            TextView ctrlTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                            ctrlTv.setText("应用安装成功");

                                                            TextView sureTv = (TextView) getDialog().findViewById(R.id.tv_ctrl);
                                                            sureTv.setText("关闭");
                                                        }else {
                                                            setCancelable(true);
                                                            if(getDialog() == null){
                                                                return;
                                                            }
                                                            TextView ctrlTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                            ctrlTv.setText("安装失败!");
                                                        }

                                                    }
                                                });
                                    }else {
                                        // The server chooses both remote destinations. The icon
                                        // and APK uploads below must use these keys for the later
                                        // install to find the files.
                                        remoteApkPath = preUploadResp.app.getApkKey();
                                        remoteIconPath = preUploadResp.app.getIconKey();
                                        // Registered before uploadIcon so the first progress
                                        // events reach it. Uploader is a shared singleton, so each
                                        // callback removes itself on error or success. Otherwise
                                        // icon callbacks would also receive the APK upload's
                                        // events.
                                        final Uploader.OnUploadCallback iconCallback = new Uploader.OnUploadCallback() {
                                            @Override
                                            public void onProgress(double progress) {
                                                if(getDialog() == null){
                                                    return;
                                                }
                                                TextView progressTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                // The progress fraction is scaled to a percentage
                                                // with two decimals. For example, 0.4567 becomes
                                                // "45.67" and the text ends in "45.67%".
                                                progressTv.setText(String.format("正在上传图标请稍后 %s%%",new DecimalFormat("0.00").format(progress*100)));
                                            }

                                            @Override
                                            public void onFailure(String errMsg) {
                                                Uploader.getInstance().removeCallback(this);
                                                XLog.i("Upload icon fail err:%s",errMsg);

                                                if(getDialog() == null){
                                                    return;
                                                }
                                                setCancelable(true);
                                                TextView progressTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                progressTv.setText("安装失败!");
                                            }

                                            @Override
                                            public void onSuccess(String fileUrl) {
                                                // The APK callback is added only after this one is
                                                // removed, and before uploadApk starts, so each
                                                // upload has exactly one listener from this dialog.
                                                Uploader.getInstance().removeCallback(this);
                                                Uploader.getInstance().addCallback(new Uploader.OnUploadCallback() {
                                                    @Override
                                                    public void onProgress(double progress) {
                                                        if(getDialog() == null){
                                                            return;
                                                        }
                                                        TextView progressTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                        // This uses the same percentage formatting as the
                                                        // icon stage, with a label naming the APK stage.
                                                        progressTv.setText(String.format("正在上传APK请稍后 %s%%",new DecimalFormat("0.00").format(progress*100)));

                                                    }

                                                    @Override
                                                    public void onFailure(String errMsg) {
                                                        Uploader.getInstance().removeCallback(this);
                                                        XLog.i("Upload apk fail err:%s",errMsg);
                                                        if(getDialog() == null){
                                                            return;
                                                        }
                                                        setCancelable(true);
                                                        TextView progressTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                        progressTv.setText("安装失败!");
                                                    }

                                                    @Override
                                                    public void onSuccess(String fileUrl) {
                                                        // The callback is removed before the install starts,
                                                        // so no later Uploader event reaches it.
                                                        Uploader.getInstance().removeCallback(this);

                                                        // After the APK upload, the text switches to the
                                                        // installing state while installApp runs on the
                                                        // cloud device.
                                                        TextView progressTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                        progressTv.setText("正在安装请稍后");

                                                        XLog.d("Upload apk success, startDownload install!");
                                                        // The device is looked up again because time has
                                                        // passed since the click. If it is missing, the
                                                        // attempt ends with a log line.
                                                        final CloudDevice cloudDevice = XPhoneManager.getInstance().getDeviceMgr().getDeviceById(deviceId);
                                                        if (cloudDevice == null) {
                                                            XLog.d("fatal install app fail. device not found. "+ deviceId);
                                                            return;
                                                        }
                                                        cloudDevice.getAppMgr()
                                                                .installApp(remoteIconPath, appName, packageName, preUploadResp.app.getVerCode())
                                                                .subscribe(new ObserverImpl((BaseActivity) getActivity()) {
                                                                    @Override
                                                                    public void onNext(Object value) {
                                                                        Result result = (Result) value;
                                                                        if(result.isSuccess()){
                                                                            if(getDialog() == null){
                                                                                return;
                                                                            }
                                                                            setCancelable(true);
                                                                            TextView ctrlTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                                            ctrlTv.setText("正在安装，稍后请启动云端设备查看");

                                                                            TextView sureTv = (TextView) getDialog().findViewById(R.id.tv_ctrl);
                                                                            // Only the label changes. The click listener set in
                                                                            // onCreateView still just dismisses the dialog.
                                                                            sureTv.setText("知道了");
                                                                        }else {
                                                                            setCancelable(true);
                                                                            if(getDialog() == null){
                                                                                return;
                                                                            }
                                                                            TextView ctrlTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                                                            ctrlTv.setText("安装失败!");
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                });
                                                // upload apk
                                                Uploader.getInstance().uploadApk(new File(filePath),remoteApkPath);
                                            }
                                        };
                                        Uploader.getInstance().addCallback(iconCallback);

                                        byte[] iconBytes = null;
                                        try {
                                            if(getActivity() == null){
                                                return;
                                            }
                                            // The icon is read from the locally installed package
                                            // and encoded as PNG at quality 100. If the package is
                                            // not installed, NameNotFoundException leaves
                                            // iconBytes null, which the check below handles.
                                            iconBytes = ConvertUtils.drawable2Bytes(getActivity().getPackageManager().getApplicationIcon(packageName), Bitmap.CompressFormat.PNG, 100);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                        // If no icon could be read, nothing is uploaded. The
                                        // callback added above is removed again.
                                        if(iconBytes ==null){
                                            // icon is null
                                            Uploader.getInstance().removeCallback(iconCallback);
                                            setCancelable(true);
                                            // The UI returns to its starting state: the button is
                                            // shown again and the progress text hidden, so the
                                            // user can retry.
                                            installBtn.setVisibility(View.VISIBLE);
                                            if(getDialog() != null){
                                                getDialog().findViewById(R.id.tv_progress).setVisibility(View.GONE);
                                            }
                                            ToastUtils.showShort("解析应用失败，请重试");
                                            return;
                                        }
                                        // upload icon
                                        Uploader.getInstance().uploadIcon(iconBytes,remoteIconPath);
                                    }
                                }else {
                                    // The server rejected the pre-upload. Its error message is
                                    // shown as is, and the dialog becomes closable again.
                                    setCancelable(true);
                                    if(getDialog() == null){
                                        return;
                                    }
                                    TextView ctrlTv = (TextView) getDialog().findViewById(R.id.tv_progress);
                                    ctrlTv.setText(preUploadResp.getErrorMessage());
                                }
                            }
                        });
            }
        });

        try {
            // The header icon also comes from the local package manager. The earlier check ensures
            // getActivity() is non-null here. If the package is missing, the view keeps its layout
            // default.
            iconIv.setImageDrawable(getActivity().getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This starts as the cancel action. Later branches rename it to a close label, but its
        // action stays the same.
        ctrlTv.setText("取消");

        // 监听点击
        ctrlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing closes the dialog but does not touch Uploader. Callback cleanup
                // happens in onDestroy.
                dismiss();
            }
        });

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears callbacks on the shared Uploader instance, not just this dialog's. Callbacks
        // that refer to a destroyed fragment are then no longer called.
        Uploader.getInstance().clearCallbacks();
    }
}
