/*
 * Connects a feed ad loader to the host app. loadAd checks the config, registers for the
 * activity's lifecycle and starts a loader that reports back through the AdEventCallback methods.
 * Each callback logs a statistic name, and queues an event record on ThreadPool2. The flags
 * clicked, exposed and visibilityReported let click, exposure and 30%-visible records through once
 * per ad until reset clears them. For ad type 1, showAd puts the ad view in the config's container
 * and adds layout and scroll listeners that run checkExposure; loading blocks those checks from
 * loadAd until onLoadSuccess or onAdFail.
 */
package app.adfeed

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.ad.feed.callback.AdEventCallback
import app.ads.util.StatisticLogger
import app.ads.util.task.ThreadPool2
import ad.base.util.AdCodeUtil
import app.lifecycle.ActivityTracker
import app.receiver.PackageChangeReceiver
import app.report.ErrorMessages
import app.report.EventInsertTask
import app.util.AdUtils
import com.rj.adsdk.adfeed.callback.RjAdFeedCallback
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import kotlin.contracts.ExperimentalContracts

@ExperimentalContracts
open class FeedAdController :AdEventCallback,ActivityTracker.ActivityListener {


    /**
     * Replaced by each loadAd that passes its checks, with this as its event callback; null until
     * then, so every use goes through a safe call.
     */
    var loader:app.ad.feed.loader.FeedAdController?=null
    var callback:RjAdFeedCallback?=null
    /**
     * Built from adPos in loadAd before the activity and adPos checks, so a load that fails those
     * checks still keeps it; sent with every EventInsertTask.
     */
    var adKey:String?=null

    /**
     * Both listeners are kept so showAd can remove the previous pair before adding new ones, and
     * so a listener can remove itself when checkExposure returns true.
     */
    private var layoutListener:ViewTreeObserver.OnGlobalLayoutListener?=null
    private var scrollListener:ViewTreeObserver.OnScrollChangedListener?=null
    /**
     * exposed, visibilityReported and clicked make their events one-shot per ad; reset clears all
     * three.
     */
    private var exposed:Boolean=false
    private var visibilityReported:Boolean=false
    private var clicked:Boolean=false
    var config:RjAdFeedConfig?=null
    /**
     * Set at the end of each pass through checkExposure, so the expiry check runs only on the
     * first pass after the container was unmeasured, off screen, hidden or detached, each of which
     * clears it.
     */
    private var reloading:Boolean=false
    /**
     * Follows the ad view's window attachment through the listener added in showAd; true makes
     * checkExposure treat the ad as not visible.
     */
    private var detached:Boolean=false
    private var loading:Boolean=false
    /**
     * Last fallback for the statistic name prefix, used when neither the loader's strategy nor the
     * loader gives a statisticEvent.
     */
    open val channelName:String="信息流"

    /**
     * Registered in loadAd through ActivityTracker; forwards resume and pause to the current ad if
     * one exists.
     */
    override fun onResumed() {
       loader?.currentFeedAd?.onResume()
    }

    override fun onPaused() {
        loader?.currentFeedAd?.onPause()
    }


    /**
     * Runs on every global layout and scroll change of the container after showAd. Returns true
     * only when it has started a reload for an expired ad, which tells the calling listener to
     * remove itself.
     */
    private fun checkExposure(container:View, code:Int,data:String?,channel:String?):Boolean{
        if(loading){
            return false
        }
        val height=container.measuredHeight
        if(height<=0){
            reloading=false
            return false
        }
        val visibleRect=Rect()
        // getGlobalVisibleRect returns false when no part of the container is on screen.
        val visible=container.getGlobalVisibleRect(visibleRect)
        if(visible.not()|| detached||container.isShown.not()){
            reloading=false
            return false
        }
        // Example: a container 400 px tall whose visible rect runs from 100 to 250 shows 150 px;
        // 150 >= 120, so event type 10 is queued, once until reset.
        val visibleHeight=visibleRect.bottom-visibleRect.top
        //当不小于30%才认为可见
        if(visibleHeight>=height*0.3f){
            //上报展现30%
            if(visibilityReported.not()){
                visibilityReported=true
                reportEvent(code,data, 10,channel)
                reportStatistic(code,"-展示30%")
            }
        }

        //广告过期后，重新加载广告
        if(reloading.not()){
            val loader=loader
            val folder=loader?.currentFeedAd
            // reset releases the expired ad and loadAd builds a new loader from the saved config;
            // loadAd sets loading, so later passes return early until the new ad loads or fails.
            if(folder?.isExpired()==true){
                reportStatistic(-1,"-信息流广告重新加载")
                reset()
                loadAd(config)
                reloading=true
                return true
            }
        }
        reloading=true
        return false
    }

    /**
     * Shared by checkExposure, onClose and onDestroyed. Releases the current ad and clears the
     * one-shot flags; loader, config and listeners are left as they are.
     */
    protected open fun reset(){
        loader?.currentFeedAd?.release()
        visibilityReported=false
        exposed=false
        clicked=false
    }

    /**
     * For ad type 1 the container is emptied and hidden; if that container is null the method
     * returns before callback.onAdClose runs.
     */
    override fun onClose(code: Int,data: String?,channel:String?) {
        reportStatistic(code,"-关闭")
        reset()
            val config=config
            if(config?.getAdType()==1){
                val container=config.container
                if(container==null)return
                container.removeAllViews()
                container.visibility=View.GONE
            }
        callback?.onAdClose()
    }

    /**
     * The prefix is chosen in order: the loader strategy's statisticEvent, then the loader's
     * statisticEvent, then channelName. The source name for code and the step name are appended,
     * and the joined string is logged.
     */
    fun reportStatistic(code: Int, name:String){
        var channelName:String?=null
        val loader=loader
        if(loader!=null){
            val adStrategy=loader.strategy?.adStrategy
             channelName=adStrategy?.statisticEvent
            if(channelName==null) channelName=loader.statisticEvent
        }
        if(channelName==null)channelName=this.channelName
        val type= AdCodeUtil.sourceName(code)
        StatisticLogger.instance.logEvent("$channelName$type$name")
    }

     /**
      * Saves config and its callback, then checks the container, whether the activity is alive,
      * and adPos > 0. A failed check logs its error message and calls onAdFail with 1001, 1004 or
      * 1002. Event type 1 is queued only after the container check passes. A null config returns
      * without changing anything.
      */
     @ExperimentalContracts
    fun loadAd(config: RjAdFeedConfig?){
       config?:return
        this.config=config
        this.callback=config.callback
        if(config.container==null){
            reportStatistic(-1,"-失败${ErrorMessages.messages[1001]}-${config.adPos}")
            callback?.onAdFail(1001)
            return
        }
         val adKey= AdCodeUtil.buildKey(config.adPos)
         this.adKey=adKey
         reportEvent(-1, null, 1,null)

         val activity=config.activity
         if(!AdUtils.isActivityAlive(activity)){
             reportStatistic(-1,"-失败${ErrorMessages.messages[1004]}-${config.adPos}")
             callback?.onAdFail(1004)
             return
         }
         if(config.adPos<=0){
             reportStatistic(-1,"-失败${ErrorMessages.messages[1002]}-${config.adPos}")
             callback?.onAdFail(1002)
             return
         }
         ActivityTracker.addListener(activity,this)
        this.loader= app.ad.feed.loader.FeedAdController(adKey,config,this)
        loader?.requestAds(false)
        // Set after requestAds; checkExposure ignores all calls until onLoadSuccess or onAdFail
        // clears it.
        loading=true
    }

    /**
     * Runs the insert on ThreadPool2 so callers don't wait. adPos falls back to 0 without a config
     * and adRuleId to 0 without a loader. Types used here: 1 load start, 4 request, 5 load
     * success, 6 show, 7 exposure, 8 click, 9 no data, 10 visible 30%.
     */
    fun reportEvent(code: Int, data: String?,type:Int,channel: String?){
        //code 为 9 时不上报
        if(code== 9)return
        val task=EventInsertTask(adKey,config?.adPos?:0,loader?.adRuleId?:0,code,data,type,channel)
        ThreadPool2.execute(task)
    }

    /**
     * Only ad type 1 is placed in the container; other types skip straight to onAdLoad. A null
     * container reports 1001 and returns without onAdLoad.
     */
    @ExperimentalContracts
    override fun showAd(code: Int, data: String?,view: View, channel: String?) {
        //如果是信息流广告，将其添加到容器中进行展示
        val config=config
        if(config?.getAdType()==1){
            val container=config.container
            if(container==null) {
                reportStatistic(code,"-失败${ErrorMessages.messages[1001]}")
                callback?.onAdFail(1001)
                return
            }
            // A view can have only one parent, so it is taken off any earlier parent before
            // addView; the cast expects that parent to be a ViewGroup.
            if(view.parent!=null){
                (view.parent as ViewGroup).removeView(view)
            }
            container.removeAllViews()
            container.addView(view)
            container.visibility=View.VISIBLE
            //判断曝光
            if(layoutListener!=null){
                container.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
            layoutListener=object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                 if(checkExposure(container,code, data,channel)){
                     container.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                     layoutListener=null
                 }
                }
            }
            container.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            //判断滑动事件
            if (scrollListener !=null){
                container.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            }
            scrollListener=object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    if(checkExposure(container,code, data,channel)){
                        container.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
                        scrollListener=null
                    }
                }

            }
            container.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            // Each showAd adds another attach listener to the view; detached takes the value from
            // the latest attach or detach event.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View?) {
                    detached=false
                }

                override fun onViewDetachedFromWindow(v: View?) {
                    detached=true
                }

            })
            // The show is reported as soon as the view is placed, before any visibility check.
            reportShow(code, data, channel)
        }
        callback?.onAdLoad()
    }

    /** The ad's show, logged and stored (event 6); the interstitial reports it when its dialog shows. */
    fun reportShow(code: Int, data: String?, channel: String?) {
        reportStatistic(code,"-展示")
        reportEvent(code, data,6,channel)
    }

    /**
     * The channel name is resolved in the same order as in reportStatistic. The !! cannot fail
     * because the last fallback, the channelName property, is non-null.
     */
    override fun onDownloadComplete(code: Int, data: String?, channel: String?) {
       reportStatistic(code,"-下载完成")
        //记录安装包下载完成信息
        val  packageChangeReceiver = PackageChangeReceiver.reporter
        var channelName:String?=null
        val loader=loader
        if(loader!=null){
            val adStrategy=loader.strategy?.adStrategy
            channelName=adStrategy?.statisticEvent
            if(channelName==null)channelName=loader.statisticEvent
        }
        if(channelName==null)channelName=this.channelName
        packageChangeReceiver.reportInstall(config?.adPos?:0,code, data, channel, channelName!!)
    }

    /**
     * Releases the ad and clears the flags when the host activity is destroyed; loader and config
     * stay set.
     */
    override fun onDestroyed() {
        reset()
    }

    /**
     * A non-negative result is appended: result 2 gives "-成功-2", while -1 gives "-成功". Clearing
     * loading lets checkExposure run again.
     */
    override fun onLoadSuccess(code: Int, data: String?, result: Int, channel: String?) {
        if(result>=0) reportStatistic(code,"-成功-$result")
        else reportStatistic(code,"-成功")
        reportEvent(code, data,5,channel)
        loading=false
    }

    override fun onRequest(code: Int, data: String?) {
        reportStatistic(code,"-请求")
        reportEvent(code, data,4,null)
    }

    /**
     * Only true is reported, with code -1 and type 9; false does nothing.
     */
    override fun onNoDataResult(boolean: Boolean) {
       if(boolean){
           reportStatistic(-1,"-失败-全部无数据")
           reportEvent(-1,null,9,null)
       }
    }

    /**
     * The statistic and onAdClick fire on every click; event type 8 only on the first.
     */
    override fun onClick(code: Int, data: String?, channel: String?) {
        reportStatistic(code,"-点击")
        //每个广告仅上送一次
        if(clicked.not()) {
            clicked = true
            reportEvent(code, data, 8, channel)
        }
        callback?.onAdClick()
    }

    override fun onDownloadStart(code: Int, data: String?, channel: String?) {
        reportStatistic(code,"-开始下载")
    }

    /**
     * Statistic and event type 7 go out only on the first exposure per ad; onAdExpose fires every
     * time.
     */
    override fun onExpose(code: Int, data: String?, channel: String?) {
        if(exposed.not()) {
            exposed = true
            reportStatistic(code, "-曝光")
            reportEvent(code, data,7,channel)
        }
        callback?.onAdExpose()
    }

    /**
     * Clears loading so exposure checks resume; no statistic is logged here.
     */
    override fun onAdFail(code: Int) {
        loading=false
        callback?.onAdFail(code)
    }

}
