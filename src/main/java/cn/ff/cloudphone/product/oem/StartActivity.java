/*
 * Splash screen that starts the phone manager, then waits for both a minimum display time and a
 * startup chain chosen from the stored user's state: fetch cloud phones if the session is valid,
 * auto-login then fetch if auto-login is ready, otherwise nothing. When both finish, or the chain
 * fails, it opens MainActivity and finishes itself. A failed login or fetch sets needsRelogin,
 * which lets one tap on the root view rerun the wait-and-enter step.
 */
package cn.ff.cloudphone.product.oem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.app.AppStatusTracker;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.uibase.BaseActivity;
import cn.ff.cloudphone.base.util.EmptyObserver;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseActivity {


    private boolean needsRelogin = false;

    private Disposable startupDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mode is set before super.onCreate so it is already in place while the base class
        // initialises.
        AppStatusTracker.getInstance().setMode(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        XPhoneManager.getInstance().showModeToast();
        // The start result goes to an empty observer and is not awaited here.
        XPhoneManager.getInstance().start().subscribe(new EmptyObserver<>());

        View root_view = findViewById(R.id.root_view);
        root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared after restarting, so further taps do nothing until another
                // error sets it again.
                if (needsRelogin) {
                    waitAndEnter();
                    needsRelogin = false;
                }
            }
        });

        waitAndEnter();
    }

    //1800ms splash 延时最少显示时间
    private void waitAndEnter() {
        // Disposing any earlier subscription keeps only one startup chain and one pending
        // enterMain alive.
        if (startupDisposable != null) {
            startupDisposable.dispose();
        }
        // mergeDelayError completes only when both sources complete and holds a chain error until
        // the timer is done; e.g. a chain finishing in 500 ms enters at 1800 ms, one taking 3000
        // ms enters at about 3000 ms.
        Observable.mergeDelayError(
                Observable.timer(1800, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()),
                buildStartupChain()
        )
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        startupDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.d("error" + e.toString());
                        enterMain();
                    }

                    @Override
                    public void onComplete() {
                        XLog.d("onComlete");
                        enterMain();
                    }

                    @Override
                    public void onNext(Object t) {

                    }
                });
    }

    private void enterMain() {
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }

    private Observable<Result> buildStartupChain() {
        XLog.d("main activity init");

        User user = XPhoneManager.getInstance().getUser();

        // getUser is read on every call, so a rerun from the root view tap sees the current
        // session state.
        if (user.isSessionValid()) {
            //if session valid, get cloud phone
            return fetchCloudPhones();
        } else if (user.isAutoLoginReady()) {
            // concat subscribes to the fetch only after auto-login completes; an auto-login error
            // ends the chain without fetching.
            return Observable.concat(
                    autoLogin(user),
                    fetchCloudPhones()
            );
        } else {
            return Observable.just(Result.SUCCESS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops a pending timer or chain from calling enterMain after the activity
        // is gone.
        if (startupDisposable != null) {
            startupDisposable.dispose();
        }
        super.onDestroy();
    }


    private Observable<Result> autoLogin(User user) {
        return user.autoLogin2()
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object t) throws Exception {
                        onAutoLoginError((Throwable) t);
                    }

                    public void onAutoLoginError(Throwable e) throws Exception {
                        ToastUtils.showShort("自动登录失败");
                        needsRelogin = true;
                    }
                });
    }


    private Observable<Result> fetchCloudPhones() {
        return XPhoneManager.getInstance().getDeviceMgr()
                .loadDevices()
                .retry(2)
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object t) throws Exception {
                        onCloudPhoneError((Throwable)t);
                    }
                    public void onCloudPhoneError(Throwable e) throws Exception {
                        ToastUtils.showShort("获取云手机失败");
                        needsRelogin = true;
                    }
                });
    }

    @Override
    protected void onAppStatusReady() {

    }
}
