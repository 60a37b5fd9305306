/*
 * Plays a stream URL into the host's video view and keeps playback tied to the fragment lifecycle.
 * A player is created when the view is created, released on pause and destroyed with the view. The
 * URL last passed to play is remembered so that onResume can start it again. Each play call asks
 * the host to prepare, drops the old stream, rebinds the video view, builds a data source from the
 * stored player setting, reattaches the surface and then starts playback.
 */
package com.brabetor.ltq.player

import android.os.Bundle
import android.view.View
import app.player.DataSource
import app.player.MediaPlayer2
import com.brabetor.gmediaplayer.ijk.IjkVideoViewPlayer
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.fragment.BaseEpgFragment

abstract class BasePlayerFragment : BaseEpgFragment() {

    /**
     * Created on first access, so the context is read at that time rather than when the fragment
     * is constructed.
     */
    val prefs by lazy { PreferenceStore(context) }
    private var mediaPlayer: MediaPlayer2? = null
    /**
     * Stays empty until play receives a non-blank URL, so a resume that comes before any play call
     * starts nothing.
     */
    private var url: String = ""

    private fun updateVideoView() {
        mediaPlayer?.setVideoView(hostFragment?.getVideoView())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new player is made each time the view is created, and onDestroyView releases it and
        // sets it to null, so play calls made outside that window do nothing through the safe
        // calls.
        mediaPlayer = IjkVideoViewPlayer()
        updateVideoView()
    }

    override fun onResume() {
        // Replays the remembered URL; while that URL is still empty, play returns at once.
        play(url)
        super.onResume()
    }

    override fun onPause() {
        // The player object is kept after release, so the play call from onResume reuses it.
        mediaPlayer?.release()
        super.onPause()
    }

    fun play(url: String) {
        // Blank input, whether empty or only whitespace, is ignored and does not replace the
        // remembered URL.
        if (url.isNotBlank()) {
            this.url = url
            hostFragment?.prepareForNewStream()
            // The old stream is released before the new source is set, so two streams never share
            // the video view.
            mediaPlayer?.release()

            mediaPlayer?.setVideoView(hostFragment?.getVideoView())

            mediaPlayer?.setDataSource(
                DataSource().apply {
                    setUrl(url)
                    setAutoPlay(true)
                    setConnectTimeout(3000)
                    setReconnect(true)
                    setReadTimeout(4000)
                    // Media codec decoding is turned on for "HardDecoder" and "Native"; any other
                    // stored value leaves it off.
                    var hardwareDecode =
                        prefs.getPlayerSettings() == "HardDecoder" || prefs.getPlayerSettings() == "Native"
                    setUseMediaCodec(hardwareDecode)
                    // "Native" plays through the platform's MediaPlayer, the decoder settings through ijk
                    setType(if (prefs.getPlayerSettings() == "Native") DataSource.Type.ANDROID else DataSource.Type.IJK)
                    setInfiniteBuffer(true)
                    setUserAgent("LTQ/")
                }
            )

            // The surface is reattached after the source is set and before play, so the new stream
            // has a surface to draw on.
            hostFragment?.getVideoView()?.reattachSurfaceView()

            // Play link
            mediaPlayer?.play()
        }
    }

    override fun clearViewCache() {
    }

}
