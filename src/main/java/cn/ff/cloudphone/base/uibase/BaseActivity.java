/*
 * Base class for the app's activities. onCreate registers with EventBus and reports app start to
 * the push agent. onPostCreate branches on AppStatusTracker's mode: it either calls the subclass's
 * onAppStatusReady or starts another activity. It keeps Rx Disposables, optionally under a string
 * key, and onDestroy disposes them, unregisters from EventBus and disposes the permission request.
 * onPause and onResume forward to StatisticsManager, and a sticky network event shows or hides a
 * no-network mask.
 */
package cn.ff.cloudphone.base.uibase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.app.AppStatusTracker;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.MaskUtils;
import cn.ff.cloudphone.base.util.Util;
import cn.ff.cloudphone.core.eventdef.NetWorkChangEvent;
import cn.ff.cloudphone.product.oem.StartActivity;
import cn.ff.cloudphone.product.oem.main.MainActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.elvishew.xlog.XLog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.message.PushAgent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

	private Disposable permissionSubscription;

	/**
	 * A subclass can clear this through setEventBusEnabled before super.onCreate to skip
	 * registration. onCreate also clears it when registration throws EventBusException, so
	 * onDestroy then skips unregister.
	 */
	private boolean eventBusEnabled = true;


	/**
	 * Null until onCreate, after which it posts to the main thread.
	 */
	protected Handler handler = null;

	/**
	 * Keys may repeat. Entries added without a key carry "".
	 */
	private ArrayList<DisposableInfo> disposables = new ArrayList<>();


	public static BaseActivity fromFragment(Fragment fragment) {
		return fromActivity(fragment.getActivity());
	}
	public static BaseActivity fromView(View v) {
		return fromActivity(ActivityUtils.getActivityByContext(v.getContext()));
	}
	/**
	 * Returns null for a null activity or for any activity that is not a BaseActivity.
	 */
	public static BaseActivity fromActivity(Activity activity) {
		if (activity instanceof BaseActivity)
			return (BaseActivity) activity;
		else
			return null;
	}

	//init
	@CallSuper
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(getMainLooper());
		if (eventBusEnabled) {
			try {
				EventBus.getDefault().register(this);
			} catch (Exception ex) {
				// Only EventBusException clears the flag. Other failures are just logged, and
				// onDestroy will still call unregister.
				if(ex instanceof EventBusException) {
					this.eventBusEnabled = false;
				}
				XLog.e(Util.getStackTraceString(ex));
			}
		} else {
			XLog.d("%s  EventBus Disabled", toString());
		}

		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Mode 2 calls onAppStatusReady, 3 starts StartActivity and -1 starts MainActivity. Modes
		// 0 and 1, and any other value, do nothing.
		switch (AppStatusTracker.getInstance().getMode()) {
			case 2:
				onAppStatusReady();
				break;
			case 0:
			case 1:
				break;
			case 3:
				startLaunchActivity();
				break;
			case -1:
				startMainActivity();
				break;
		}
	}

	protected void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("key_home_action", 1);
		this.startActivity(intent);
	}

	protected void startLaunchActivity() {
		Intent intent = new Intent(this, StartActivity.class);
		intent.putExtra("key_home_action", 3);
		this.startActivity(intent);
	}

	protected abstract void onAppStatusReady();

	protected boolean getEventBusEnabled() {
		return eventBusEnabled;
	}

	protected void setEventBusEnabled(boolean enable) {
		this.eventBusEnabled = enable;
	}

	@CallSuper
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tracked subscriptions are disposed before EventBus unregistration and before the
		// permission subscription.
		disposeAllSubscriptions();
		if (eventBusEnabled) {
			EventBus.getDefault().unregister(this);
		}

		if (permissionSubscription != null) {
			permissionSubscription.dispose();
		}
	}

	@CallSuper
	@Override
	protected void onStart() {
		super.onStart();
	}
	@CallSuper
	@Override
	protected void onStop() {
		super.onStop();
	}

	@CallSuper
	@Override
	protected void onPause() {
		super.onPause();
		StatisticsManager.getInstance().onPause(this);
	}

	@CallSuper
	@Override
	protected void onResume() {
		super.onResume();
		StatisticsManager.getInstance().onResume(this);
	}

	public void addSubscription(Disposable disposable) {
		// Entries with the empty key cannot be removed by key, since removeSubscription(String)
		// returns false for an empty key. They go only by reference or through
		// disposeAllSubscriptions.
		addSubscription("", disposable);
	}

	public void addSubscription(String key, Disposable disposable) {
		this.disposables.add(new DisposableInfo(key, disposable));
	}

	public boolean removeSubscription(String key) {
		boolean removed = false;
		if (TextUtils.isEmpty(key))
			return removed;
		// Walks backwards so that removing by index does not skip entries, and removes every
		// match. For keys a, b, a it removes index 2, then index 0, and returns true.
		for (int i = disposables.size() - 1; i >= 0; i--) {
			DisposableInfo disposableInfo = disposables.get(i);
			if (disposableInfo.key.equals(key)) {
				disposeSubscription(disposableInfo.disposable);
				this.disposables.remove(i);
				removed = true;
			}
		}
		return removed;
	}
	
	public boolean removeSubscription(Disposable disposable) {
		// Matches by reference and stops at the first hit from the end, so a Disposable added
		// twice loses only its later entry.
		for (int i = disposables.size() - 1; i >= 0; i--) {
			DisposableInfo disposableInfo = disposables.get(i);
			if (disposableInfo.disposable == disposable) {
				disposeSubscription(disposableInfo.disposable);
				this.disposables.remove(i);
				return true;
			}
		}
		return false;
	}

	public void disposeAllSubscriptions() {
		for (DisposableInfo map : this.disposables) {
			disposeSubscription(map.disposable);
		}
		// The list is cleared after each Disposable is disposed, so a later call finds nothing to
		// dispose.
		this.disposables.clear();
	}

	private void disposeSubscription(Disposable disposable) {
		if (!disposable.isDisposed())
			disposable.dispose();
	}

	public void requestPermissions() {
		// Each call replaces the stored subscription, and onDestroy disposes whichever one was
		// stored last.
		permissionSubscription = new RxPermissions(this).
				requestEach(  android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.INTERNET,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						// Subclasses see every permission result through this hook before the
						// logging below.
						onPermissionResult(permission);
						if (permission.granted) {
							// permission granted
						}else{
							if (permission.shouldShowRequestPermissionRationale) {
								// Denied permission without ask never again
								XLog.i(permission.name + " is denied. More info should be provided.");
							} else {
								// Denied permission with ask never again
                                // Need to go to the settings
                                XLog.i(permission.name + " is denied.");
							}
						}
					}
				});
	}

	protected void onPermissionResult(Permission permission) {}

	protected int getColor2(@ColorRes int res) {
		return getResources().getColor(res);
	}

	private class DisposableInfo {
		String key;
		Disposable disposable;

		DisposableInfo(String key, Disposable disposable) {
			this.key = key;
			this.disposable = disposable;
		}
	}

	/**
	 * Because the event is sticky, registering in onCreate delivers the last posted event at once,
	 * so a new activity shows the mask if the network is already down. It runs on the main thread.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onNetWorkChangEvent(NetWorkChangEvent event) {
		if (!event.isConnected()) {
			MaskUtils.showMask(BaseActivity.this, R.layout.layout_toast_no_available_network_tip);
		} else {
			MaskUtils.hideMask(BaseActivity.this);
		}
	}
}
