/*
 * Plays a rewarded video described by an AdHytech.VideoSnippet passed in the launching Intent,
 * shows its countdown, floating bar and end card, and reports events through
 * RewardVideoManager.current's event listener. start() packs the extras. onCreate reads them,
 * stops with code 309 when the snippet is missing, and otherwise calls initViews, which makes this
 * activity the video view's prepared, progress, completion and error listener and starts playback.
 * Each progress tick updates the countdown and fires timed impression URLs once each. Completion
 * or error swaps in the end card, and the close button, or back after completion, finishes with a
 * duration check.
 */
package com.rj.adsdk.advideo.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.SystemClock
import android.util.SparseBooleanArray
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.rj.adsdk.R
import com.rj.adsdk.entity.AdHytech
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener
import kotlin.contracts.ExperimentalContracts
import kotlin.math.roundToInt
import org.json.JSONObject
import ad.tracking.AdParamsBuilder.ReportCallback
import app.download.DownloadCallback
import app.ads.util.JsonUtils
import app.ad.strategy.listener.RewardVideoAd.RewardVideoManager
import ad.video.VideoAd
import app.net.api.ApiService
import app.report.ErrorMessages
import app.util.AdUtils

class HyVideoActivity : Activity(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, View.OnTouchListener, HyVideoView.ProgressListener, RjAdLimitClickListener {
    private var rootLayout: FrameLayout? = null
    private var videoView: HyVideoView? = null
    private var progressBar: ProgressBar? = null
    private var thumbnailView: ImageView? = null
    private var muteCheckBox: CheckBox? = null
    private var countDownLayout: FrameLayout? = null
    private var leftTimeText: TextView? = null
    private var playProgress: VideoCountdownProgress? = null
    private var floatingLayout: RelativeLayout? = null
    private var floatingIcon: ImageView? = null
    private var floatingTitle: TextView? = null
    private var actionText: TextView? = null
    private var completeLayout: FrameLayout? = null
    private var dialogIcon: ImageView? = null
    private var dialogTitle: TextView? = null
    private var dialogAction: TextView? = null
    private var closeView: ImageView? = null
    private var adId: String? = null
    private var videoSnippet: AdHytech.VideoSnippet? = null
    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock. finishWithReport compares it with the
     * current elapsedRealtime, so the caller must take it from the same clock.
     */
    private var videoPlayTime: Long = 0
    /**
     * In seconds; finishWithReport multiplies it by 1000 to compare it with elapsed milliseconds.
     * It is 0 when the extra is absent.
     */
    private var durationLimit = 0

    // Impression steps already reported, keyed by their time in seconds.
    private val playedImpSteps = SparseBooleanArray()
    private var snippetKey: String? = null

    // These floats are to track the user's touches.
    private var downX = 0f
    private var downY = 0f
    private var upX = 0f
    private var upY = 0f
    /**
     * Must run after onCreate has set videoSnippet, because the video path, images, titles and
     * button texts all come from it. The root and end-card views each get the touch listener,
     * which records coordinates, and a RjAdLimitClickHelper that routes clicks to onClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        rootLayout = findViewById(R.id.rjad_fl_hytech_video_root)
        rootLayout?.setOnTouchListener(this)
        rootLayout?.setOnClickListener(RjAdLimitClickHelper(this))
        videoView = findViewById(R.id.rjad_mobad_video_view)
        progressBar = findViewById(R.id.rjad_progress_bar)
        muteCheckBox = findViewById(R.id.rjad_cb_mute_volume)
        closeView = findViewById(R.id.rjad_iv_close)
        closeView?.setOnClickListener(RjAdLimitClickHelper(this))
        floatingLayout = findViewById(R.id.rjad_fl_floating_layout)
        floatingIcon = findViewById(R.id.rjad_iv_floating)
        floatingTitle = findViewById(R.id.rjad_tv_floating_title)
        actionText = findViewById(R.id.rjad_tv_action)
        thumbnailView = findViewById(R.id.rjad_iv_video_thumbnail)
        countDownLayout = findViewById(R.id.rjad_fl_time_count_down)
        leftTimeText = findViewById(R.id.rjad_tv_left_time)
        playProgress = findViewById(R.id.rjad_play_progress)
        completeLayout = findViewById(R.id.rjad_fl_play_complete)
        completeLayout?.setOnTouchListener(this)
        completeLayout?.setOnClickListener(RjAdLimitClickHelper(this))
        dialogIcon = findViewById(R.id.rjad_iv_dialog_icon)
        dialogTitle = findViewById(R.id.rjad_tv_dialog_title)
        dialogAction = findViewById(R.id.rjad_tv_dialog_action)
        videoView?.apply {
            setMOnPreparedListener(this@HyVideoActivity)
            setMOnProgressChangeListener(this@HyVideoActivity)
            setMOnCompletionListener(this@HyVideoActivity)
            setMOnErrorListener(this@HyVideoActivity)
            setVideoPath(videoSnippet?.url)
            start()
        }
        muteCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            videoView?.setVolumeMute(isChecked)
        }
        AdUtils.loadImage(
            this,
            videoSnippet?.video_logo, floatingIcon, null, RequestOptions()
                .placeholder(R.drawable.rjad_ad_icon_default)
                .error(R.drawable.rjad_ad_icon_default)
        )
        AdUtils.loadImage(
            this,
            videoSnippet?.video_logo, dialogIcon, null, RequestOptions()
                .placeholder(R.drawable.rjad_ad_icon_default)
                .error(R.drawable.rjad_ad_icon_default)
        )
        floatingTitle?.text = videoSnippet?.title
        dialogTitle?.text = videoSnippet?.title
        AdUtils.loadImage(this, videoSnippet?.logo_url, thumbnailView, null)
        thumbnailView?.apply {
            // Rescales the thumbnail height to the video's aspect ratio from the view's current
            // layout width. For example, a 720 px wide view with a 1280x720 video gets 720 * 720 /
            // 1280 = 405 px. This is skipped when the snippet width is missing or 0.
            if ((videoSnippet?.width?:0) > 0) {
                val params = layoutParams
                if (null != params) {
                    val snippetHeight = videoSnippet?.height?:0
                    val snippetWidth = videoSnippet?.width?:0
                    if (snippetWidth != 0) {
                        params.height =
                            (params.width * snippetHeight * 1f / snippetWidth).roundToInt()
                    }
                }
                layoutParams = params
            }
        }
        // Uses the download wording only when ext carries download info and its package is not
        // installed. In every other case, including a null ext, the buttons say open.
        if (videoSnippet?.ext?.let {
                it.hasDownloadInfo() && !AdUtils.isPackageInstalled(it.apppackage)
            } == true) {
            actionText?.text = "下载"
            dialogAction?.text = "点击下载"
        } else {
            actionText?.text = "打开"
            dialogAction?.text = "点击打开"
        }
    }

    @ExperimentalContracts
    private fun finishWithReport() {
        // passed is true when at most durationLimit seconds have gone by since videoPlayTime. With
        // a limit of 30, 29,500 ms elapsed gives true and 30,001 ms gives false.
        val passed =
            SystemClock.elapsedRealtime() - videoPlayTime <= durationLimit * 1000L
        RewardVideoManager.current?.eventListener?.reportSuccessWithFlag(
            3,
            adId,
            passed
        )
        finish()
    }

    @ExperimentalContracts
    override fun onBackPressed() {
        // Back does nothing until playback has completed, because super.onBackPressed is never
        // called. After completion it finishes through the same report as the close button.
        if (videoView?.isPlaybackCompleted == true)
            finishWithReport()
    }

    @ExperimentalContracts
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rjad_fl_hytech_video_root, R.id.rjad_fl_play_complete -> {
                // Passes the tapped view's measured size and the last down and up coordinates from
                // onTouch. A success with paths is reported with a JSON message holding
                // packageName and reportUrls, or with null if building the JSON throws. A plain
                // success goes through reportStart, and onFailed does nothing.
                videoSnippet?.dealClickAction(
                    this, view.measuredHeight, view.measuredWidth, downX, downY, upX, upY,
                    object : DownloadCallback {
                        override fun onFailed(packageName: String?) {}
                        override fun onSuccessWithPaths(packageName: String?, paths: List<String>?) {
                            RewardVideoManager.current?.eventListener?.reportSuccessWithMessage(
                                3,
                                adId,
                                try {
                                    JSONObject()
                                        .apply {
                                            put("packageName", packageName)
                                            put("reportUrls", JsonUtils.toJson(paths))
                                        }
                                        .toString()
                                } catch (ignored: Throwable) {
                                    null
                                }
                            )
                        }

                        override fun onSuccess(packageName: String?) {
                            RewardVideoManager.current?.eventListener?.reportStart(
                                3,
                                adId
                            )
                        }
                    }
                )
                // Sent on every click on the root or the end card, right after dealClickAction is
                // called, whatever the download callback reports later.
                RewardVideoManager.current?.eventListener?.reportFailureWithMessage(
                    3, adId, snippetKey
                )
            }
            R.id.rjad_iv_close -> {
                finishWithReport()
            }
        }
    }

    @ExperimentalContracts
    override fun onCompletion(mp: MediaPlayer?) {
        if (null != playProgress) {
            // Fills the countdown ring to the same seconds value that onPrepared set as its max.
            playProgress!!.progress = (videoSnippet?.duration?:0)
        }
        muteCheckBox?.visibility = View.GONE
        countDownLayout?.visibility = View.GONE
        completeLayout?.visibility = View.VISIBLE
        floatingLayout?.visibility = View.GONE
        RewardVideoManager.current?.eventListener?.reportEnd(
            3,
            adId
        )
        // Passing the full duration in milliseconds fires every impression step that has not fired
        // yet and whose time is at or below the duration.
        fireVideoImps(1000 * (videoSnippet?.duration?:0))
    }

    @ExperimentalContracts
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rjad_activity_hy_video)
        intent?.apply {
            adId = getStringExtra(RJAD_KEY_AD_ID)
            videoSnippet = getParcelableExtra(RJAD_KEY_VIDEO_SNIPPET)
            videoPlayTime = getLongExtra(RJAD_KEY_VIDEO_PLAY_TIME, 0)
            durationLimit = getIntExtra(RJAD_KEY_VIDEO_DURATION_LIMIT, 0)
        }
        // With no snippet there is nothing to show. The code reports code 309 with its message and
        // finishes, and return keeps initViews from running on null data.
        val snippet = videoSnippet ?: kotlin.run {
            RewardVideoManager.current?.eventListener?.reportFailureWithCode(
                3, adId, 309, ErrorMessages.messages[309]
            )
            finish()
            return
        }
        snippetKey = VideoAd.encodePrice(snippet)
        initViews()
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (null != videoView) {
            videoView!!.release()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (null != videoView) {
            videoView!!.pause()
        }
    }

    @ExperimentalContracts
    override fun onPrepared(mp: MediaPlayer?) {
        progressBar?.visibility = View.GONE
        thumbnailView?.visibility = View.GONE
        muteCheckBox?.visibility = View.VISIBLE
        countDownLayout?.visibility = View.VISIBLE
        floatingLayout?.visibility = View.VISIBLE
        // Duration is in seconds here. It serves as the first countdown value and as the ring max,
        // which matches onProgressChanged dividing millisecond progress by 1000.
        leftTimeText?.text = (videoSnippet?.duration?:0).toString()
        playProgress?.setMax(videoSnippet?.duration?:0)
        RewardVideoManager.current?.eventListener?.reportStartWithMessage(
            3,
            adId,
            snippetKey
        )
        // Each non-null URL in imp is requested on every onPrepared call, and ReportCallback
        // handles the response.
        videoSnippet?.imp?.takeIf {
            it.isNotEmpty()
        }?.forEach {
            it?.run {
                ApiService.instance.api.fetchConfig(this).enqueue(ReportCallback())
            }
        }
    }

    private fun fireVideoImps(millis: Int) {
        videoSnippet?.video_imp?.forEach {
            // A step fires when the whole seconds played reach its time and it has not fired
            // before. At 15,500 ms, steps with time up to 15 fire, and playedImpSteps stops them
            // from repeating on later ticks or at completion.
            if (null != it && millis / 1000 >= it.time && !playedImpSteps[it.time]) {
                playedImpSteps.put(it.time, true)
                it.imp_url?.takeIf { urls ->
                    urls.isNotEmpty()
                }?.forEach { imp ->
                    imp?.run {
                        ApiService.instance.api.fetchConfig(this).enqueue(ReportCallback())
                    }
                }
            }
        }
    }

    override fun onProgressChanged(progress: Int) {
        playProgress?.progress = progress / 1000
        // The elvis operator binds looser than division, so this is duration minus elapsed
        // seconds, or 0 when duration is null. For example, duration 30 and progress 12,400 give
        // 30 − 12 = 18. A negative result is clamped to 0.
        val leftSeconds =
            (videoSnippet?.duration?:progress / 1000) - progress / 1000
        val leftStrValue = leftSeconds.coerceAtLeast(0).toString()
        leftTimeText?.text = leftStrValue
        fireVideoImps(progress)
    }

    /**
     * Shows the end card in place of the countdown, mute box and floating bar, like onCompletion,
     * but sends no end report and fires no impressions.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        muteCheckBox?.visibility = View.GONE
        countDownLayout?.visibility = View.GONE
        completeLayout?.visibility = View.VISIBLE
        floatingLayout?.visibility = View.GONE
        return false
    }

    public override fun onResume() {
        super.onResume()
        // Playback restarts here after a pause. Because onResume also follows onCreate, start is
        // called again just after initViews' own start.
        if (null != videoView) {
            videoView!!.start()
        }
    }

    /**
     * Returns false so the event is not consumed and the view's click listener still fires. The
     * root and the end card share these fields, so they hold the points from whichever view was
     * touched last.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                upX = event.x
                upY = event.y
            }
        }
        return false
    }

    companion object {
        const val RJAD_KEY_AD_ID = "key_ad_id"
        const val RJAD_KEY_VIDEO_SNIPPET = "key_video_snippet"
        const val RJAD_KEY_VIDEO_DURATION_LIMIT = "key_video_duration_limit"
        const val RJAD_KEY_VIDEO_PLAY_TIME = "key_video_play_time"

        /**
         * Does nothing when activity is null. The snippet travels as a Parcelable extra that
         * onCreate reads back; durationLimit is in seconds and playTime must be an elapsedRealtime
         * value.
         */
        fun start(activity: Activity?, adId: String?, videoSnippet: AdHytech.VideoSnippet, playTime: Long, durationLimit: Int) {
            activity?.startActivity(
                Intent(activity, HyVideoActivity::class.java)
                    .putExtra(RJAD_KEY_AD_ID, adId)
                    .putExtra(RJAD_KEY_VIDEO_SNIPPET, videoSnippet)
                    .putExtra(RJAD_KEY_VIDEO_PLAY_TIME, playTime)
                    .putExtra(RJAD_KEY_VIDEO_DURATION_LIMIT, durationLimit)
            )
        }
    }
}
