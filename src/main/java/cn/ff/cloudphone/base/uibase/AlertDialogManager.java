/*
 * Keeps an app name and icon in a single eagerly created instance, and builds CommonDialog.Builder
 * objects preset from a long argument list. buildDialog only copies each argument onto a fresh
 * builder, so the caller still has to create and show the dialog. The shorter overload passes
 * subBtnShown as false.
 */
package cn.ff.cloudphone.base.uibase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.blankj.utilcode.util.StringUtils;

public class AlertDialogManager {
    private static AlertDialogManager instance = new AlertDialogManager();
    private String appName;
    private Drawable appIcon;

    public static AlertDialogManager getInstance() {
        return instance;
    }

    /**
     * Values set here take precedence over the lazy lookups below, because those only fill in a
     * name that is empty or an icon that is null.
     */
    public void setAppInfo(String appName,Drawable appIcon){
          this.appName=appName;
          this.appIcon=appIcon;
    }


    public CommonDialog.Builder buildDialog(Context context,@DrawableRes int iconRes, String title,@DrawableRes int mainBtnBgRes,@DrawableRes int btnIconRes, String content, String subBtnText, boolean subBtnShown, CommonDialog.OnClickMainBtnListener mainBtnListener, CommonDialog.OnClickSubBtnListener subBtnListener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setIconRes(iconRes);
        builder.setTitle(title);
        builder.setMainBtnBgRes(mainBtnBgRes);
        builder.setMessage(content);
        builder.setBtnIconRes(btnIconRes);
        builder.setSubBtnText(subBtnText);
        builder.setSubBtnShown(subBtnShown);
        builder.setMainBtnListener(mainBtnListener);
        builder.setSubBtnListener(subBtnListener);
        return builder;
    }

    public CommonDialog.Builder buildDialog(Context context,@DrawableRes int iconRes, String title,@DrawableRes int mainBtnBgRes,@DrawableRes int btnIconRes, String content, String subBtnText, CommonDialog.OnClickMainBtnListener mainBtnListener, CommonDialog.OnClickSubBtnListener subBtnListener) {
       return buildDialog(context,iconRes,title,mainBtnBgRes,btnIconRes,content,subBtnText,false,mainBtnListener,subBtnListener);
    }

    /**
     * If no name is stored (null or empty), it is read from the application's label resource and
     * then cached for later calls.
     */
    private String getAppName(Context context) {
        if (StringUtils.isEmpty(appName)) {
            appName=context.getResources().getString(context.getApplicationInfo().labelRes);
        }
        return appName;
    }

    /**
     * The icon is looked up through the package manager once and then cached.
     */
    private Drawable getAppIcon(Context context) {
        if (appIcon==null) {
            appIcon=context.getApplicationContext().getPackageManager().getApplicationIcon(context.getApplicationInfo());
        }
        return appIcon;

    }

}
