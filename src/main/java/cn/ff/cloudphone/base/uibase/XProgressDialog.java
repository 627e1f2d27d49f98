/*
 * Wraps KProgressHUD behind static factories that set up a spinning, cancellable HUD with 50% dim
 * and an optional detail line. It also declares DialogInterface so it can be passed where a dialog
 * handle is expected.
 */
package cn.ff.cloudphone.base.uibase;

import android.content.Context;
import android.content.DialogInterface;

import com.blankj.utilcode.util.StringUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

public class XProgressDialog extends KProgressHUD implements DialogInterface {

    public static XProgressDialog create(Context context) {
        return new XProgressDialog(context);
    }

    public static XProgressDialog createWithMessage(Context context, String message) {
        return createAndShow(context, message, "");
    }

    public static XProgressDialog createAndShow(Context context, String message, String submessage) {
        // The cast relies on the HUD setters and show returning the same instance that create
        // made.
        return (XProgressDialog) build(context, message, submessage).show();
    }

    public static XProgressDialog build(Context context, String message, String submessage) {
        KProgressHUD kProgressHUD = create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(message).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f);
        // A null or empty submessage skips the detail label; createWithMessage relies on this by
        // passing an empty string.
        if (!StringUtils.isEmpty(submessage)) {
            return (XProgressDialog) kProgressHUD.setDetailsLabel(submessage);
        }
        return (XProgressDialog) kProgressHUD;
    }

    public XProgressDialog(Context context) {
        super(context);
    }


    @Override
    public void cancel() {
        super.dismiss();
    }
}
