package com.rj.adsdk.advideo.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

/**
 * VideoView that reports its playback position every second to a ProgressListener and can be
 * muted.
 */
class HyVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    VideoView(context, attrs) {

    interface ProgressListener {
        fun onProgressChanged(progress: Int)
    }

    private var player: MediaPlayer? = null
    private var mute = false
    private var progressListener: ProgressListener? = null
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null

    var isPlaybackCompleted = false
        private set

    /**
     * The task posts itself again every 1000 ms until removed, and reports the position in ms only
     * while playing.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            if (isPlaying) progressListener?.onProgressChanged(currentPosition)
            postDelayed(this, 1000)
        }
    }

    init {
        // Registered on super once; callers' listeners go through the setM setters, because a
        // plain setOnPreparedListener would replace this wrapper.
        super.setOnPreparedListener {
            player = it
            setVolumeMute(mute)
            preparedListener?.onPrepared(it)
        }
        super.setOnCompletionListener {
            isPlaybackCompleted = true
            removeCallbacks(progressTask)
            completionListener?.onCompletion(it)
        }
    }

    fun setMOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
        preparedListener = listener
    }

    fun setMOnProgressChangeListener(listener: ProgressListener?) {
        progressListener = listener
    }

    fun setMOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        completionListener = listener
    }

    fun setMOnErrorListener(listener: MediaPlayer.OnErrorListener?) {
        setOnErrorListener(listener)
    }

    override fun start() {
        // A finished video is not restarted when the activity resumes.
        if (isPlaybackCompleted) return
        super.start()
        // Removing first keeps a single task running even when start is called repeatedly.
        removeCallbacks(progressTask)
        post(progressTask)
    }

    override fun pause() {
        super.pause()
        removeCallbacks(progressTask)
    }

    fun setVolumeMute(mute: Boolean) {
        this.mute = mute
        val volume = if (mute) 0f else 1f
        // Before prepare the player is null, so only the flag is stored and the prepare listener
        // applies it; a throwing setVolume is ignored.
        try {
            player?.setVolume(volume, volume)
        } catch (_: Throwable) {
        }
    }

    fun release() {
        removeCallbacks(progressTask)
        stopPlayback()
        player = null
    }
}
