/*
 * Extension functions on Activity that set an update URL, callback and other options on an
 * UpdateAppManager.Builder and return the built manager. Two variants take caller-supplied
 * download and HTTP managers plus an optional block that runs after the standard setters. The
 * defaults variant instead starts from UpdateAppManagerUtils.createBuilder(). A further extension
 * on UpdateAppManager turns a configuration block into a DownloadCallbackPoxy.
 */
package cn.ff.cloudphone.product.oem.test.ext

import android.app.Activity

import cn.ff.cloudphone.R

import com.ff.module_update.utils.UpdateAppManagerUtils
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.interf.ApkDownLoadManager
import com.vector.update_app.interf.HttpManager
import com.vector.update_app.interf.UpdateCallback
import com.vector.update_app.listener.IUpdateDialogFragmentListener

/**
 * callback_ configures a new Callback through receiver syntax, and that Callback is registered as
 * the update callback.
 */
fun Activity.updateApp(
    updateUrl_:String, downloadManager_:ApkDownLoadManager, httpManager_: HttpManager,
    callback_:Callback.()-> Unit, function: (UpdateAppManager.Builder.()->Unit)? =null
):UpdateAppManager
{
    val builder=UpdateAppManager.Builder()
        .apply {
            setActivity(this@updateApp)
            a(downloadManager_)
            setHttpManager(httpManager_)
            setUpdateUrl(updateUrl_)

            setUpdateCallback(Callback().apply(callback_))
            // Runs last, so settings made here replace the ones above; a null block is skipped.
            function?.invoke(this)
    }

    return builder.build()
}

fun Activity.updateAppWithDefaults(updateUrl_: String, callback_: UpdateCallback,
                             isPost_:Boolean=false, listener_: IUpdateDialogFragmentListener?=null): UpdateAppManager
{
   // Unlike the other variants, no download or HTTP manager is passed in here.
   return  UpdateAppManagerUtils.createBuilder()
        .apply {
            setActivity(this@updateAppWithDefaults)
            setUpdateUrl(updateUrl_)
            setUpdateCallback(callback_)
            setUpdateDialogFragmentListener(listener_)
            c(isPost_)
            a(R.color.start_bg_color)

    }.build()
}

/**
 * Same wiring as updateApp, but takes a ready UpdateCallback instead of a configuration block.
 */
fun Activity.updateAppWithCallback(updateUrl_: String, downloadManager_: ApkDownLoadManager, httpManager_: HttpManager,
                             callback_: UpdateCallback, function: (UpdateAppManager.Builder.()->Unit)? =null): UpdateAppManager
{
    val builder=UpdateAppManager.Builder()
        .apply {
        setActivity(this@updateAppWithCallback)
        a(downloadManager_)
        setHttpManager(httpManager_)
        setUpdateUrl(updateUrl_)

        setUpdateCallback(callback_)

       function?.invoke(this)
    }

    return builder.build()
}

/**
 * Builds a DownloadCallbackPoxy from init and passes it to the download overload that takes that
 * object.
 */
fun UpdateAppManager.download(init: DownloadCallbackPoxy.() -> Unit) {
    val download = DownloadCallbackPoxy().apply(init)
    download(download)
}
