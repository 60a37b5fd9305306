package com.brabetor.ltq.activity

import android.view.View
import android.widget.TextView
import app.player.DataSource
import app.player.MediaPlayer2.PlayerState
import app.player.PlayerControls
import com.brabetor.ltq.data.PreferenceStore

/**
 * The player screens' controls: an info line (channel or title, and "Loading" while the player
 * buffers or seeks) that hides with the player's timer, and the subtitle text. Player callbacks
 * may come from a background thread, so the views are changed through post.
 */
class PlayerOverlay(private val info: TextView, private val subtitles: TextView) : PlayerControls {

    private var title = ""

    override fun onStateChanged(oldState: PlayerState, newState: PlayerState) {
        info.post {
            val loading = oldState == PlayerState.BUFFERING || oldState == PlayerState.SEEKING
            info.text = if (loading) "$title  Loading" else title
        }
    }

    override fun setFullscreen(fullscreen: Boolean) {
        info.post { info.visibility = View.VISIBLE }
    }

    override fun hideControls() {
        info.post { info.visibility = View.GONE }
    }

    override fun setTitle(value: String) {
        title = value
        info.post {
            info.text = value
            info.visibility = View.VISIBLE
        }
    }

    override fun setSubTitles(value: String) {
        subtitles.post { subtitles.text = value }
    }
}

/**
 * A stream for the app's players, set up like the guide's preview: the "Native" player setting
 * plays through the platform's MediaPlayer, the decoder settings through ijk.
 */
fun PreferenceStore.streamSource(url: String) = DataSource().apply {
    setUrl(url)
    setAutoPlay(true)
    setConnectTimeout(3000)
    setReconnect(true)
    setReadTimeout(4000)
    setUseMediaCodec(getPlayerSettings() == "HardDecoder" || getPlayerSettings() == "Native")
    setType(if (getPlayerSettings() == "Native") DataSource.Type.ANDROID else DataSource.Type.IJK)
    setInfiniteBuffer(true)
    setUserAgent("LTQ/")
}
