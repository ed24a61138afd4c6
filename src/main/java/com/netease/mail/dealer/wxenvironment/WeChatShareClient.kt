/*
 * Sends WeChat requests through one IWXAPI handle: login, launching a mini program, and sharing
 * web pages, mini-program cards, a single image or several images. The web page, mini-program and
 * single-image shares download any image on an RxJava io thread. They then build a WXMediaMessage
 * on the main thread, send it, and register the caller's callback in WXCallbackRegistry under the
 * request's transaction string. Multiple images go around the SDK: each file is downloaded into a
 * fresh cache folder, the files are zipped into one list, and the list is handed to WeChat's own
 * activities with an ACTION_SEND_MULTIPLE intent. Instances come from getInstance, which builds
 * one shared client from WxEnvironmentConfig.
 */
package com.netease.mail.dealer.wxenvironment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import com.netease.mail.dealer.fundamental.download.DownloadServices
import com.netease.mail.dealer.fundamental.log.LogManager
import com.netease.mail.dealer.fundamental.util.AppUtils
import com.netease.mail.dealer.fundamental.util.BitmapUtils
import com.netease.mail.dealer.fundamental.util.FileUtils
import com.netease.mail.dealer.fundamental.util.UIUtil
import com.netease.mail.dealer.wxenvironment.callback.LoadCallback
import com.netease.mail.dealer.wxenvironment.model.ImageCaption
import com.netease.mail.dealer.wxenvironment.model.ImageList
import com.netease.mail.dealer.wxenvironment.model.MiniData
import com.netease.mail.dealer.wxenvironment.model.ShareDestination
import com.netease.mail.dealer.wxenvironment.model.ShareInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.LinkedList
import java.util.UUID

/**
 * 微信分享客户端
 */
class WeChatShareClient internal constructor(private val context: Context,
                                             appId: String,
                                             private var defaultThumb: Bitmap?) {


    private val logTag = "WeChatClient"

    private val api = WXAPIFactory.createWXAPI(context, appId)
    private val scope: String = "snsapi_userinfo"

    /**
     * Registers the appId with WeChat as soon as the client exists, before any send method can
     * run.
     */
    init {
        api.registerApp(appId)
    }

    /**
     * 方便主动处理分享结果回调
     */
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) {
        // Passes an intent that WeChat delivered back to the app into the SDK, which calls the
        // given handler with the decoded request or response.
        api.handleIntent(intent, handler)
    }

    /**
     * 微信登录
     */
    fun login(callback: ((BaseResp) -> Unit)?) {
        val req = SendAuth.Req();
        // The state is attempt_login_ followed by a random UUID and the current millisecond time,
        // with no separator, so two logins in the same millisecond still differ.
        val state = "attempt_login_${UUID.randomUUID()}${System.currentTimeMillis()}"
        req.scope = scope
        req.state = state;
        // A transaction is set only when there is a callback, and the callback is registered under
        // it before sendReq runs.
        if (callback != null) {
            req.transaction = createTransaction()
            WXCallbackRegistry.registerCallback(req.transaction, callback)
        }
        // Unlike the share methods, login sends without checking isWeChatInstalled.
        api.sendReq(req);
    }

    /**
     * 分享多张图片到目的地
     * @param destination 分享目的地
     * @param imageList 要分享的图片列表
     */
    fun shareMultipleImages(destination: ShareDestination,
                            imageList: ImageList,
                            callback: LoadCallback?) {
        // Without WeChat the user sees a toast and the callback gets only onFailure; onStart is
        // never called on this path.
        if (!isWeChatInstalled()) {
            val tip = AppUtils.getString(R.string.wx_un_install_wx_tip)
            UIUtil.showToast(tip)
            callback?.onFailure()
            return
        }
        val downloadTasks = LinkedList<Observable<File>>()
        // Each call gets its own folder under the cache dir, named after the current millisecond
        // time, so files from earlier shares are not overwritten by name.
        val dir = FileUtils.getCacheDir() + System.currentTimeMillis() + File.separator
        File(dir).mkdirs()
        imageList.imgs.forEach {
            // The file name is the absolute hash of the URL plus .png, so an identical URL listed
            // twice maps to the same path.
            val path = dir + Math.abs(it.hashCode()) + ".png"
            // Each download subscribes on the io scheduler and writes its body to disk in map, so
            // the writes also run off the main thread.
            val task =  DownloadServices.service.download(it)
                    .subscribeOn(Schedulers.io())
                    .map(FileSaveMapper(path))
            downloadTasks.add(task)
        }

        //汇总当前所有下载任务
        Observable.zip(downloadTasks, FileCollector)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<List<File>> {
                    //所有图片下载完成后直接调用系统分享流程
                    callback?.onStart()
                    // onStart above fires only after every file is on disk; the intent targets
                    // WeChat's activities directly.
                    val intent = Intent()
                    // CIRCLE opens the timeline composer; every other destination opens the chat
                    // share screen.
                    intent.component = if (destination == ShareDestination.CIRCLE) ComponentName(
                            "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
                    else ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.type = "image/*"
                    val uris = ArrayList<Uri>()
                    for (file in it) {
                        // Files with no share Uri are skipped, so the list may hold fewer entries
                        // than imgs.
                        val uri = FileUtils.getShareUri(context, file, api)
                        if (uri != null) {
                            uris.add(uri)
                            // Each Uri is granted to the WeChat package through the application
                            // context, on top of the grant flags set on the intent below.
                            AppUtils.getApplicationContext().grantUriPermission("com.tencent.mm", uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    if (!TextUtils.isEmpty(imageList.text)) {
                        // The caption is attached under the Kdescription extra only when it is
                        // non-empty.
                        intent.putExtra("Kdescription", imageList.text);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    // Any exception from startActivity, such as ActivityNotFoundException when the
                    // target activity is missing, becomes onFailure instead of a crash.
                    try {
                        context.startActivity(intent)
                        callback?.onSuccess()
                    } catch (ex: Exception) {
                        callback?.onFailure()
                    }
                }, Consumer<Throwable> {
                    // Download and write errors are logged with their stack and reported as
                    // onFailure.
                    LogManager.warnWithStack(logTag, it)
                    callback?.onFailure()
                })
    }

    /**
     * 发送带图片描述的图片消息
     */
    fun shareSingleImage(destination: ShareDestination,
                         imageCaption: ImageCaption,
                         callback: LoadCallback?) {
        if (!isWeChatInstalled()) {
            val tip = AppUtils.getString(R.string.wx_un_install_wx_tip)
            UIUtil.showToast(tip)
            callback?.onFailure()
            return
        }
        // As on the multi-image path, the image goes into a fresh folder, and RandomFileSaveMapper
        // chooses the file name.
        val dir = FileUtils.getCacheDir() + System.currentTimeMillis() + File.separator
        File(dir).mkdirs()
        // subscribeOn comes after map here but still moves the whole chain, download and write,
        // onto the io scheduler.
        DownloadServices.service.download(imageCaption.img)
                .map(RandomFileSaveMapper(dir))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<File> {
                    callback?.onStart()
                    // The saved file is decoded for the thumbnail. If decoding gives null,
                    // defaultThumb is used, and if that is also null no thumbnail is set.
                    val thumb = BitmapUtils.decodeFile(it)
                    val path = FileUtils.getShareFilePath(context, it, api)
                    // The caption is passed as both title and description; buildImageMessage sends
                    // the request and returns the fresh transaction it generated.
                    val transaction = buildImageMessage(destination, imageCaption.description,
                            imageCaption.description, path, thumb ?: defaultThumb)
                    if (null != callback ) {
                        // The LoadCallback is adapted so that the BaseResp is reduced to onSuccess
                        // or onFailure by its errCode.
                        WXCallbackRegistry.registerCallback(transaction) {
                            // ERR_OK means success. Any other code is reported as failure.
                            if (BaseResp.ErrCode.ERR_OK == it.errCode) {
                                callback.onSuccess()
                            } else {
                                callback.onFailure()
                            }
                        }
                    }
                }, Consumer<Throwable> {
                    LogManager.warnWithStack(logTag, it)
                    callback?.onFailure()
                })
    }

    /**
     * 分享一段WebPage至目的地
     */
    fun share(destination: ShareDestination,
              shareInfo: ShareInfo,
              callback: ((BaseResp) -> Unit)?) {
        // Unlike the other share methods, this path reports no failure when WeChat is missing; the
        // callback is simply never registered.
        if (!isWeChatInstalled()) {
            val tip = AppUtils.getString(R.string.wx_un_install_wx_tip)
            UIUtil.showToast(tip)
            return
        }
        // Mini-program data is used only for PROGRAM and only when extraData has a MINI_DATA_KEY
        // entry; a value of any other type makes the cast throw.
        val miniData = if (destination == ShareDestination.PROGRAM && shareInfo.extraData?.get("MINI_DATA_KEY") != null)
            shareInfo.extraData!!["MINI_DATA_KEY"] as MiniData else null
        if (miniData != null) {
            // 当forLaunch为true时，代表不需要分享而只是启动微信小程序应用，这时忽略其他参数
            if (miniData.forLaunch) {
                // A launch request carries no transaction and registers no callback, so the
                // caller's callback is never invoked on this path.
                val launchReq = WXLaunchMiniProgram.Req()
                launchReq.userName = miniData.appId // 小程序原始id
                launchReq.path = miniData.path // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                // The preview build in a debug app, otherwise the release build.
                launchReq.miniprogramType = if (WxEnvironmentConfig.isDebug) WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW else WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
                api.sendReq(launchReq)
            } else {
                // The HD image is decoded by ThumbnailLargeMapper. The card is sent whether the
                // download succeeds or fails; on failure it uses defaultThumb.
                DownloadServices.service.download(miniData.hdImgUrl)
                        .map(ThumbnailLargeMapper)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Bitmap>{
                            val transaction = buildMiniProgramMessage(destination, shareInfo.title, shareInfo.desc,
                                    shareInfo.link, it?: defaultThumb, miniData, shareInfo.transaction?: createTransaction())
                            callback?.let { WXCallbackRegistry.registerCallback(transaction, it) }
                        }, Consumer<Throwable>{
                            val transaction = buildMiniProgramMessage(destination, shareInfo.title, shareInfo.desc,
                                    shareInfo.link, defaultThumb, miniData, shareInfo.transaction?: createTransaction())
                            callback?.let { WXCallbackRegistry.registerCallback(transaction, it) }
                        })
            }
        } else if (shareInfo.imgUrl != null) {
            // A web page with an image URL gets its thumbnail from ThumbnailSmallMapper; a failed
            // download still shares the page, with defaultThumb.
            DownloadServices.service.download(shareInfo.imgUrl)
                    .map(ThumbnailSmallMapper)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Bitmap>{
                        val transaction = buildWebpageMessage(destination, shareInfo.title, shareInfo.desc,
                                shareInfo.link, it?: defaultThumb, shareInfo.transaction?: createTransaction())
                        callback?.let { WXCallbackRegistry.registerCallback(transaction,it) }
                    }, Consumer<Throwable>{
                        val transaction = buildWebpageMessage(destination, shareInfo.title, shareInfo.desc,
                                shareInfo.link, defaultThumb, shareInfo.transaction?: createTransaction())
                        callback?.let { WXCallbackRegistry.registerCallback(transaction,it) }
                    })
        } else {
            // With no image URL, the page is sent at once on the calling thread, with
            // defaultThumb.
            val transaction = buildWebpageMessage(destination, shareInfo.title, shareInfo.desc,
                    shareInfo.link, defaultThumb, shareInfo.transaction?: createTransaction())
            callback?.let { WXCallbackRegistry.registerCallback(transaction, it) }
        }
    }

    /**
     * 发送微信小程序消息
     */
    private fun buildMiniProgramMessage(destination: ShareDestination,
                                         title: String?,
                                         desc: String?,
                                         webpageUrl: String?,
                                         bitmap: Bitmap?,
                                         miniData: MiniData?,
                                         transaction: String): String {

        // With no mini-program data, the request falls back to a plain web page share with the
        // same fields.
        if (null == miniData) {
           return buildWebpageMessage(destination, title, desc, webpageUrl, bitmap, transaction)
        }
        val mediaObject = WXMiniProgramObject()
        mediaObject.webpageUrl = webpageUrl // 兼容低版本的网页链接
        mediaObject.miniprogramType = if (WxEnvironmentConfig.isDebug) WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW else WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
        mediaObject.userName = miniData.appId // 小程序原始id
        mediaObject.path = miniData.path // 小程序页面路径
        return sendMessage(destination, desc, bitmap, title, mediaObject, transaction)
    }

    /**
     * 发送一段网页内容到目的地
     */
    private fun buildWebpageMessage(destination: ShareDestination,
                                   title: String?,
                                   desc: String?,
                                   webpageUrl: String?,
                                   bitmap: Bitmap?,
                                   transaction: String): String {
        // Only the URL goes into the media object; title, description and thumbnail are set on the
        // message in sendMessage.
        val mediaObject = WXWebpageObject()
        mediaObject.webpageUrl = webpageUrl
        return sendMessage(destination, desc, bitmap, title, mediaObject, transaction)
    }

    /**
     * 发送一张图片到目的地
     */
    private fun buildImageMessage(destination: ShareDestination,
                                  title: String,
                                  description: String,
                                  imagePath: String,
                                  bitmap: Bitmap?,
                                  transaction: String = createTransaction()): String {
        //生成图片Obj
        val imageObject = WXImageObject()
        // The image travels by the local path from FileUtils.getShareFilePath, not by its bytes.
        imageObject.imagePath = imagePath
        return sendMessage(destination, description, bitmap, title, imageObject, transaction)
    }

    /**
     * Every build method ends here. It wraps the media object in a message, sends it, and returns
     * the transaction that callers register callbacks under.
     */
    private fun sendMessage(destination: ShareDestination,
                          description: String?,
                          bitmap: Bitmap?,
                          title: String?,
                          mediaObject: WXMediaMessage.IMediaObject,
                          transaction: String): String {
        //生成消息体
        val media = WXMediaMessage()
        media.title = title
        media.description = description
        media.mediaObject = mediaObject
        // A null bitmap leaves the message without a thumbnail.
        if (bitmap != null) {
            media.setThumbImage(bitmap)
        }
        //生成发送请求
        val request = SendMessageToWX.Req()
        request.transaction = transaction
        request.message = media
        // CIRCLE goes to the timeline; every other destination, PROGRAM included, goes to a chat
        // session.
        request.scene = if (destination == ShareDestination.CIRCLE)
            SendMessageToWX.Req.WXSceneTimeline
        else
            SendMessageToWX.Req.WXSceneSession
        //发送请求
        LogManager.info(logTag, " send Request, transaction is ${request.transaction}")
        api.sendReq(request)
        return request.transaction
    }

    /**
     * Each request gets a random UUID string as its transaction, which keeps registry entries
     * apart.
     */
    private fun createTransaction() = UUID.randomUUID().toString()


    /**
     * All three share methods check this first; login does not.
     */
    fun isWeChatInstalled(): Boolean{
        return api.isWXAppInstalled
    }


    companion object {
        /**
         * The single shared client; it is set only inside the synchronized getInstance, so two
         * threads cannot create two clients.
         */
        private var instance: WeChatShareClient? = null

        @Synchronized
        fun getInstance(): WeChatShareClient {
            // The application context keeps the shared client from holding an activity.
            // shareBitmap is read only on the first call, so later changes to it do not reach an
            // existing client.
            if (instance == null) {
                // wxAppId is passed as the app id. A null value throws here and no instance
                // is stored.
                instance = WeChatShareClient(AppUtils.getApplicationContext(),
                        WxEnvironmentConfig.wxAppId!!,
                        WxEnvironmentConfig.shareBitmap)
            }
            return instance!!
        }
    }
}
