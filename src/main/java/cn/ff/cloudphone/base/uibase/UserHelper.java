/*
 * Static checks and cleanup for login and registration input: phone number, six-digit verification
 * code and a password pair. Each check method returns an empty string when the input passes.
 * Otherwise it returns a Chinese message for the first rule that failed, which callers can show
 * directly.
 */
package cn.ff.cloudphone.base.uibase;

import android.text.TextUtils;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;

public class UserHelper {
    public static boolean isPhoneNumber(String number) {
        // The emptiness check runs first. isMobileSimple is the library's simple mobile-number
        // pattern.
        return !StringUtils.isEmpty(number) && RegexUtils.isMobileSimple(number);
    }

    public static boolean isVerifyCode(String code) {
        // Accepts exactly six digits: "012345" passes, while "12345" and "12a456" fail.
        return !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code) && code.length() == 6;
    }


    /**
     * Expects a non-null string. It trims, drops one leading plus, then drops a leading 86 only
     * when the string is 13 characters long. For example, " +8613800000000" becomes "13800000000",
     * while a bare 11-digit number starting with 86 is kept.
     */
    public static String normalizePhone(String phone) {
        phone = phone.trim();
        if (phone.startsWith("+"))
            phone = phone.substring(1);
        if (phone.startsWith("86") && phone.length() == 13)
            phone = phone.substring(2);
        return phone;
    }

    public static String checkPhoneError(String phone) {
        String errorMessage = "";
        if (StringUtils.isEmpty(phone)) {
            errorMessage = "请输入手机号";
            return errorMessage;
        }

        if (!UserHelper.isPhoneNumber(phone)) {
            errorMessage = "请输入正确的手机号";
            return errorMessage;
        }
        return errorMessage;
    }

    /**
     * Checks run in this order: empty, length from 6 to 16 inclusive, then equality with the
     * repeat. A 5-character password therefore reports the length message even when the two
     * entries differ.
     */
    public static String checkPassword(String password, String rePassword) {
        String errorMessage = "";
        if (StringUtils.isEmpty(password)) {
            errorMessage = "请输入密码";
            return errorMessage;
        }

        if (password.length() < 6 || password.length() > 16) {
            errorMessage = "密码应该是6~16位";
            return errorMessage;
        }
        if (!password.equals(rePassword)) {
            errorMessage = "两次密码输入不一致";
            return errorMessage;
        }
        return errorMessage;
    }

    public static String checkVerifyCodeError(String verifyCode) {
        String errorMessage = "";
        if (StringUtils.isEmpty(verifyCode)) {
            errorMessage = "请输入验证码";
            return errorMessage;
        }

        // Empty input was already handled above, so this message covers wrong length or non-digit
        // characters.
        if (!UserHelper.isVerifyCode(verifyCode)) {
            errorMessage = "验证码应该是6位数字";
            return errorMessage;
        }
        return errorMessage;
    }

    public static boolean isValid(String password) {
        return true;
    }


}
