/*
 * Holds the signed-in user's account, session and auto-login data, and wraps user and payment
 * requests as RxJava Observables. Successful register, login and auto-login responses go through
 * applyLoginData, which fills the fields, hands the session pair to RequestManager, persists part
 * of the state through SettingManager and posts UserLoginEvent. Logout and a successful password
 * change go through clearSession, which blanks the session fields, persists the blanks and posts
 * UserLogoutEvent. Most request methods record a statistics event when called, another on a thrown
 * error, and one for success or business failure of the response. setCredentials should run before
 * autoLogin2, because it restores the session id and auto-login token that the auto-login request
 * sends.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.SettingManager;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.eventdef.UserLoginEvent;
import cn.ff.cloudphone.core.eventdef.UserLogoutEvent;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IPayClient;
import cn.ff.cloudphone.core.requester.interfaces.IUserClient;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录、注册、自动登录、获取验证码、重置密码；
 */
public class User {
	/**
	 * 注册，重置密码需要的操作类型
	 */
	public enum OpeType {
        /**
         * Sent to the server as ordinal(), so Register is 0 and ResetPsw is 1; reordering these
         * constants changes the value on the wire.
         */
        Register /** 注册 */,
        ResetPsw /** 重置密码 */,
    }
	
	/** 账号 */
	private String account = "";
	/** 密码 */
	private String password = "";
	/** 手机号 */
	private String phone = "";
	/** session会话id，由登录返回 */
	private String sessionId = "";
	/** session会话密钥，由登录返回 */
	private String sessionKey = "";
	/** 自动登录token，由登录返回 */
	private String autoLoginToken = "";
	/** 用户昵称 */
	private String nickname = "";
	/** 用户id */
	private long userId;
	
	/**
	 * 设置账号、密码，并从本地设置中读取已保存的会话信息
	 */
	public void setCredentials(final String account, final String password) {
        this.account = account;
        this.password = password;
        
        // Overwrites phone, sessionId, autoLoginToken and userId with the persisted values but
        // leaves sessionKey as it is, so on a new object the key stays empty.
        loadFromSettings();
        
        // Done after loading so later requests carry the restored session id together with
        // whatever key is currently in memory.
        RequestManager.getInstance().setUserInfo(sessionId, sessionKey);
    }
	
	/**
	 * 返回隐藏中间四位的手机号
	 */
	public String getMaskedPhone() {
        String ret = this.phone;
        // Only numbers longer than seven characters are masked: "12345678901" becomes
        // "123****8901", while a value of seven or fewer characters, including an empty one, is
        // returned unchanged.
        if (ret.length() > 7) {
			ret = ret.substring(0, 3) + "****" + ret.substring(7);
		}
        return ret;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getAutoLoginToken() {
		return autoLoginToken;
	}

	/** session会话密钥（登录返回的token） */
	public String getToken() {
		// Returns the same key that applyLoginData passes to RequestManager alongside the session
		// id.
		return sessionKey;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public long getUserId() {
		return userId;
	}
	
	/**
	 * 发送验证码
	 */
	public Observable<Result> sendCaptcha2(final String mobile, final OpeType opeType) {
		// The event is recorded as soon as the method is called, even if the returned Observable
		// is never subscribed.
		StatisticsManager.getInstance().onEvent("IUSERCLIENT_SENDCAPTCHA");
		// The account set by setCredentials is sent along with the mobile number and the
		// operation's ordinal.
		return RequestManager.getInstance().getUserClient()
				.sendCaptcha(new IUserClient.SendCaptchaReq(this.account, mobile, opeType.ordinal()))
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						StatisticsManager.getInstance().onEvent("IUSERCLIENT_SENDCAPTCHA_ERROR_THROWABLE");
					}
				})
				.doOnNext(new Consumer<Result>() {
					@Override
					public void accept(Result result) throws Exception {
						// Business failures arrive here as a Result whose isSuccess is false; only
						// thrown errors reach doOnError above.
						if (result.isSuccess()) {
							StatisticsManager.getInstance().onEvent("IUSERCLIENT_SENDCAPTCHA_SUCCESS");
						} else {
							StatisticsManager.getInstance().onEvent("IUSERCLIENT_SENDCAPTCHA_ERROR_BUSINESS");
						}
					}
				})
				.compose(RxTransformer.applySchedulers())
				;
    }
	
	/**
	 * 注册
	 */
	public Observable<Result> register2(final String modelName, final String nickName, 
            final String password, final String mobile, final String captcha) {
		StatisticsManager.getInstance().onEvent("IUSERCLIENT_REGISTER");
		// The request carries the account and stored password from setCredentials, followed by the
		// nickname and this password argument.
		String _password = password;
        return RequestManager.getInstance().getUserClient()
                .register(new IUserClient.RegisterReq(this.account, this.password, 
                		nickName, _password, mobile, captcha, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()))
                .compose(RxTransformer.applySchedulers())
                .doOnError(new Consumer<Throwable>() {
    				@Override
    				public void accept(Throwable throwable) throws Exception {
    					StatisticsManager.getInstance().onEvent("IUSERCLIENT_REGISTER_ERROR_THROWABLE");
    				}})
                .flatMap(new Function<IUserClient.RegisterResp, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(IUserClient.RegisterResp resp) throws Exception {
                        if (resp.isSuccess()) {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_REGISTER_SUCCESS");
                            // On success the mobile argument becomes the stored phone, and the
                            // response's session values are applied, which persists them and posts
                            // UserLoginEvent.
                            applyLoginData(mobile, resp.uid, resp.ticket, resp.token, resp.registerTime, 
                            		resp.customToken);
                        } else {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_REGISTER_ERROR_BUSINESS");
                        }
                        // The response is re-emitted as a Result whether or not it succeeded, so
                        // subscribers must check isSuccess themselves.
                        return Observable.just((Result) resp);
                    }
                })
                .compose(RequestManager.errorHandler());
    }
	
	/**
	 * 重置密码
	 */
	public Observable<Result> resetPassword(final String modelName,
            final String password, final String mobile, final String captcha) {
        // Leaves the stored session and settings untouched and records no statistics, whatever the
        // result.
        return RequestManager.getInstance().getUserClient()
                .resetPsw(new IUserClient.ResetPswReq(this.account, modelName, password, mobile, captcha))
                .compose(RxTransformer.applySchedulers())
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result.isSuccess()) {
                        }
                    }
                })
                ;
    }
	
	/**
     * 登录获取session
     */
    public Observable<Result> login2(final String modelName, final String password) {
    	StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGIN");
    	String _password = password;
    	
        // Sends the account from setCredentials with the password argument, not the stored
        // password field, plus the screen size.
        return RequestManager.getInstance().getUserClient()
                .login(new IUserClient.LoginReq(this.account, modelName, _password, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()))
                .compose(RxTransformer.applySchedulers())
                .doOnError(new Consumer<Throwable>() {
    				@Override
    				public void accept(Throwable throwable) throws Exception {
    					StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGIN_ERROR_THROWABLE");
    				}
                	})
                .flatMap(new Function<IUserClient.LoginResp, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(IUserClient.LoginResp resp) throws Exception {
                        if (resp.isSuccess()) {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGIN_SUCCESS");
                            
                            // applyLoginData posts UserLoginEvent.
                            applyLoginData(resp.userName, resp.uid, resp.ticket, resp.token, resp.registerTime, 
                            		resp.customToken);
                        } else {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGIN_ERROR_BUSINESS");
                        }
                        return Observable.just((Result) resp);
                    }
                });
    }

    /**
     * 自动登录
     */
    public Observable<Result> autoLogin2() {
    	StatisticsManager.getInstance().onEvent("IUSERCLIENT_AUTOLOGIN");

    	// The session id and auto-login token come from loadFromSettings or an earlier login;
    	// isAutoLoginReady reports whether the token and phone are present.
    	return RequestManager.getInstance()
                .getUserClient()
                .autoLogin(new IUserClient.AutoLoginReq(this.sessionId, this.autoLoginToken, 
                		ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()))
                .compose(RxTransformer.applySchedulers())
                .doOnError(new Consumer<Throwable>() {
    				@Override
    				public void accept(Throwable throwable) throws Exception {
    					StatisticsManager.getInstance().onEvent("IUSERCLIENT_AUTOLOGIN_ERROR_THROWABLE");
    				}
                	})
                .flatMap(new Function<IUserClient.AutoLoginResp, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(IUserClient.AutoLoginResp resp) throws Exception {
                        if (resp.isSuccess()) {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_AUTOLOGIN_SUCCESS");
                        	
                            // Unlike register2, the stored phone is taken from the response's
                            // userName.
                            applyLoginData(resp.userName, resp.uid, resp.ticket, resp.token, resp.registerTime, 
                            		resp.customToken);
                        } else {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_AUTOLOGIN_ERROR_BUSINESS");
                        }
                        return Observable.just((Result) resp);
                    }
                });
    }
    
    /**
     * 修改密码
     */
    public Observable<Result> changePassword(final String oldPassword, final String newPassword) {
        // Records no statistics; a successful change clears the local session, which posts
        // UserLogoutEvent and empties the auto-login token, so isAutoLoginReady then returns
        // false.
        return RequestManager.getInstance()
                .getUserClient().changePsw(new IUserClient.ChangePswReq(oldPassword, newPassword))
                .compose(RxTransformer.applySchedulers())
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result.isSuccess()) {
                            clearSession();
                        }
                    }
                })
                ;
    }
    
    /**
     * 注销，无论结果如何都清除本地会话
     */
    public Observable<Result> logout2() {
    	StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGOUT");
    	
        return RequestManager.getInstance()
                .getUserClient()
                .logout()
                .compose(RxTransformer.applySchedulers())
                .doOnError(new Consumer<Throwable>() {
    				@Override
    				public void accept(Throwable throwable) throws Exception {
    					StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGOUT_ERROR_THROWABLE");
    				}
                	})
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result.isSuccess()) {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGOUT_SUCCESS");
                        } else {
                        	StatisticsManager.getInstance().onEvent("IUSERCLIENT_LOGOUT_ERROR_BUSINESS");
                        }
                        // Runs for both success and business failure; a thrown error bypasses
                        // doOnNext, so in that case the local session is kept.
                        clearSession();
                    }
                });
    }
    
    /**
     * 向服务器申请支付
     */
    public Observable<IPayClient.GenPayResp> genPay2(String packId, String deviceId, int payType, 
    		int orderType, float packAmount, String selectedCount, int count) {
    	// Fields are assigned exactly as written here: channel from packId, orderType from
    	// payType, packId from orderType and deviceName from selectedCount.
    	IPayClient.GenPayReq request = new IPayClient.GenPayReq();
    	request.deviceId = deviceId;
    	request.channel = packId;
        request.orderType = payType;
        request.packId = orderType;
        // The uid is read through the user held by XPhoneManager rather than from this object's
        // field.
        request.uid = XPhoneManager.getInstance().getUser().getSessionId();
        request.packAmount = packAmount;
        request.deviceName = selectedCount;
        request.deviceCount = count;
        
    	StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENPAY");
    	
        return RequestManager.getInstance()
                .getPayClient().genPay(request)
                .doOnError(new Consumer<Throwable>() {
        			@Override
        			public void accept(Throwable throwable) throws Exception {
        				StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENPAY_ERROR_THROWABLE");
        			}
        		})
                .doOnNext(new Consumer<IPayClient.GenPayResp>() {
        			@Override
        			public void accept(IPayClient.GenPayResp locResp) throws Exception {
        				// A null response is counted as a business error just like an unsuccessful
        				// one.
        				if ((locResp != null) && locResp.isSuccess()) {
        					StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENPAY_SUCCESS");
                        } else {
                        	StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENPAY_ERROR_BUSINESS");
                        }
        			}
        		})
                .compose(RxTransformer.applySchedulers());
    }
    
    /**
     * 向服务器申请VPN支付
     */
    public Observable<IPayClient.GenPayResp> genVpnPay(String packId, String deviceId, int payType, 
    		float packAmount, int bandwidth) {
    	// Unlike genPay2, the event is recorded before the request object is built.
    	StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENVPNPAY");
    	
    	IPayClient.GenVPNPayReq request = new IPayClient.GenVPNPayReq();
    	request.deviceId = deviceId;
    	request.channel = packId;
    	request.uid = XPhoneManager.getInstance().getUser().getSessionId();
    	request.orderType = payType;
    	request.packAmount = packAmount;
    	request.bandwidth = bandwidth;
        
        return RequestManager.getInstance()
        		.getPayClient().genVPNPay(request)
        		.doOnError(new Consumer<Throwable>() {
        			@Override
        			public void accept(Throwable throwable) throws Exception {
        				StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENVPNPAY_ERROR_THROWABLE");
        			}
        		})
        		.doOnNext(new Consumer<IPayClient.GenPayResp>() {
        			@Override
        			public void accept(IPayClient.GenPayResp locResp) throws Exception {
        				if ((locResp != null) && locResp.isSuccess()) {
        					StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENVPNPAY_SUCCESS");
                        } else {
                        	StatisticsManager.getInstance().onEvent("IPAYCLIENT_GENVPNPAY_ERROR_BUSINESS");
                        }
        			}
        		})
        		.compose(RxTransformer.applySchedulers());
    }
    
    /**
     * 查询支付结果
     */
    public Observable<IPayClient.CheckPayResultResp> checkPayResult2(String oriOrderId) {
        // Records no statistics; it only applies the shared schedulers to the client's Observable.
        return RequestManager.getInstance()
                .getPayClient().checkPayResult(oriOrderId) //校验支付结果
                .compose(RxTransformer.applySchedulers());
    }
    
    /**
     * 是否可以自动登录
     */
    public boolean isAutoLoginReady() {
        // After clearSession the phone is kept but the token is emptied, so this returns false
        // until the next successful login.
        return !StringUtils.isEmpty(this.phone)
                && !StringUtils.isEmpty(this.autoLoginToken);
    }
    
    /**
     * sessionId和sessionKey均存在
     */
    public boolean isSessionValid() {
        // sessionKey is never read from settings, so it becomes non-empty only through
        // applyLoginData.
        return !StringUtils.isEmpty(this.sessionId) 
        		&& !StringUtils.isEmpty(this.sessionKey);
    }

    /**
     * Callers pass response fields in this order: uid becomes sessionId, ticket becomes
     * autoLoginToken, token becomes sessionKey, registerTime becomes userId and customToken
     * becomes nickname.
     */
    private void applyLoginData(String phone, String sessionId, String autoLoginToken, String key, 
    		long userId, String customToken) {
    	this.phone = phone;
    	this.sessionId = sessionId;
    	this.sessionKey = key;
    	this.autoLoginToken = autoLoginToken;
    	this.userId = userId;
    	
    	this.nickname = customToken;
        
        // RequestManager and settings are updated before the event is posted, so listeners that
        // react by issuing requests find the new session already in place.
        RequestManager.getInstance().setUserInfo(sessionId, sessionKey);
        saveToSettings();
        
        EventBus.getDefault().post(new UserLoginEvent());
    }

    /**
     * Persists four fields under differently named settings: phone as user name, sessionId as user
     * id, autoLoginToken as ticket and userId as register time; sessionKey and nickname are not
     * saved.
     */
    private void saveToSettings() {
    	SettingManager.getInstance().setUserName(this.phone);
    	SettingManager.getInstance().setUserId(this.sessionId);
    	SettingManager.getInstance().setUserTicket(this.autoLoginToken);
    	SettingManager.getInstance().setUserRegisterTime(this.userId);
    }
    
    /**
     * Reads back the same four settings written by saveToSettings, in the same pairing.
     */
    private void loadFromSettings() {
    	this.phone = SettingManager.getInstance().getUserName();
    	this.sessionId = SettingManager.getInstance().getUserId();
    	this.autoLoginToken = SettingManager.getInstance().getUserTicket();
    	this.userId = SettingManager.getInstance().getUserRegisterTime();
    }
    
    /**
     * 由设备标识生成设备码，最多保留18位并加上"XUID"前缀
     */
    private String generateDeviceId() {
        String mDeviceId24 = "";
        // Hashes the Android ID with a fixed key string into an MD5 hex digest.
        mDeviceId24 = EncryptUtils.encryptMD5ToString(DeviceUtils.getAndroidID(), "YOUR_DEVICE_ID_KEY");
        // An MD5 hex digest has 32 characters, so it is cut to its first 18 and prefixed with
        // "XUID", giving 22 characters.
        mDeviceId24 = "XUID" + (mDeviceId24.length() > 18 ? mDeviceId24.substring(0, 18) : mDeviceId24);

        return mDeviceId24;
    }
    
    /**
     * Clears only the session fields and keeps phone and nickname; persisting the blanks means a
     * later setCredentials loads an empty session, and UserLogoutEvent is posted last.
     */
    public void clearSession() {
    	this.sessionId = "";
    	this.sessionKey = "";
    	this.autoLoginToken = "";
    	this.userId = 0;
    	
    	saveToSettings();
    	
        EventBus.getDefault().post(new UserLogoutEvent());
    }
    
    public Observable<Result> unusedResult() {
		return null;
    }
    
}
