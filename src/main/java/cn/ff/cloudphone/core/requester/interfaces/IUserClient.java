/*
 * Declares account endpoints: registration, login by password or by uid and ticket, logout,
 * password change and reset, and captcha sending. The register, login and autoLogin replies each
 * carry uid, ticket, token and custom_token, and AutoLoginReq sends a uid and ticket, the same
 * pair those replies provide. logout posts no body at all, and changePsw sends only the old and
 * new passwords.
 */
package cn.ff.cloudphone.core.requester.interfaces;

import cn.ff.cloudphone.base.Result;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IUserClient
{
    @POST("/0/user/register") Observable<RegisterResp> register(@Body RegisterReq registerReq);

    @POST("/0/user/login") Observable<LoginResp> login(@Body LoginReq loginReq);

    @POST("/0/user/logout") Observable<Result> logout();

    @POST("/0/user/auto_login") Observable<AutoLoginResp> autoLogin(@Body AutoLoginReq autoLoginReq);

    @POST("/0/user/change_psw") Observable<Result> changePsw(@Body ChangePswReq changePswReq);

    @POST("/0/user/reset_psw") Observable<Result> resetPsw(@Body ResetPswReq resetPswReq);

    /**
     * opeType is an int chosen by the caller, and this file gives no meaning to its values.
     */
    @POST("/0/user/send_captcha") Observable<Result> sendCaptcha(@Body SendCaptchaReq sendCaptchaReq);

    /**
     * Screen width and height travel with registration, login and auto-login alike. psw is placed
     * in the body as given, with no change made in this class.
     */
    class RegisterReq
    {
        @SerializedName("business") public String business;
        @SerializedName("channel") public String channel;
        @SerializedName("user_name") public String userName;
        @SerializedName("psw") public String psw;
        @SerializedName("mobile") public String mobile;
        @SerializedName("captcha") public String captcha;
        @SerializedName("screen_width") public int screenWidth;
        @SerializedName("screen_height") public int screenHeight;


        public RegisterReq(String business, String channel, String userName, String psw, String mobile, String captcha, int screenWidth, int screenHeight)
        {
            this.business = business;
            this.channel = channel;
            this.userName = userName;
            this.psw = psw;
            this.mobile = mobile;
            this.captcha = captcha;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }
    }

    /**
     * Only the register reply includes mobile, while LoginResp and AutoLoginResp return user_name
     * instead. All three share uid, ticket, token, custom_token and register_time.
     */
    class RegisterResp extends Result
    {
        @SerializedName("register_time") public long registerTime;
        @SerializedName("uid") public String uid;
        @SerializedName("ticket") public String ticket;
        @SerializedName("token") public String token;
        @SerializedName("custom_token") public String customToken;
        @SerializedName("mobile") public String mobile;
    }


    class LoginReq
    {
        @SerializedName("business") public String business;
        @SerializedName("user_name") public String userName;
        @SerializedName("psw") public String psw;
        @SerializedName("screen_width") public int screenWidth;
        @SerializedName("screen_height") public int screenHeight;

        public LoginReq(String business, String userName, String psw, int screenWidth, int screenHeight)
        {
            this.business = business;
            this.userName = userName;
            this.psw = psw;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }
    }


    class LoginResp extends Result
    {
        @SerializedName("register_time") public long registerTime;
        @SerializedName("uid") public String uid;
        @SerializedName("user_name") public String userName;
        @SerializedName("ticket") public String ticket;
        @SerializedName("token") public String token;
        @SerializedName("custom_token") public String customToken;
    }


    /**
     * Logs in without a password: uid and ticket take the place of user name and password.
     */
    class AutoLoginReq
    {
        @SerializedName("uid") public String uid;
        @SerializedName("ticket") public String ticket;
        @SerializedName("screen_width") public int screenWidth;
        @SerializedName("screen_height") public int screenHeight;


        public AutoLoginReq(String uid, String ticket, int screenWidth, int screenHeight)
        {
            this.uid = uid;
            this.ticket = ticket;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }
    }

    /**
     * Has the same fields as LoginResp but is a separate class, so one cannot be passed where the
     * other is expected.
     */
    class AutoLoginResp extends Result
    {
        @SerializedName("register_time") public long registerTime;
        @SerializedName("uid") public String uid;
        @SerializedName("user_name") public String userName;
        @SerializedName("ticket") public String ticket;
        @SerializedName("token") public String token;
        @SerializedName("custom_token") public String customToken;
    }

    /**
     * Carries only the old and new passwords, with no uid or user name.
     */
    class ChangePswReq
    {
        @SerializedName("old_psw") public String oldPsw;
        @SerializedName("new_psw") public String newPsw;

        public ChangePswReq(String oldPsw, String newPsw)
        {
            this.oldPsw = oldPsw;
            this.newPsw = newPsw;
        }
    }

    /**
     * Unlike ChangePswReq, it sends no old password. It names the account by business, user name
     * and mobile and includes a captcha instead.
     */
    class ResetPswReq
    {
        @SerializedName("business") public String business;
        @SerializedName("user_name") public String userName;
        @SerializedName("psw") public String psw;
        @SerializedName("mobile") public String mobile;
        @SerializedName("captcha") public String captcha;

        public ResetPswReq(String business, String userName, String psw, String mobile, String captcha)
        {
            this.business = business;
            this.userName = userName;
            this.psw = psw;
            this.mobile = mobile;
            this.captcha = captcha;
        }
    }


    class SendCaptchaReq
    {
        @SerializedName("business") public String business;
        @SerializedName("mobile") public String mobile;
        @SerializedName("ope_type") public int opeType;

        public SendCaptchaReq(String business, String mobile, int opeType)
        {
            this.business = business;
            this.mobile = mobile;
            this.opeType = opeType;
        }
    }
}
