package com.brabetor.ltq.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import api.ContentRepository
import app.epg.AppSettings
import app.model.Channel
import com.brabetor.gmediaplayer.ijk.IJKVideoView
import com.brabetor.gmediaplayer.ijk.IjkVideoViewPlayer
import com.brabetor.ltq.data.PreferenceStore
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_multi_screen.*
import your.solutiontv.apk.R

/**
 * "numOfScreens" players (2, 4 or 6) side by side; choosing a screen (OK or a tap) asks for a
 * live channel and plays it there.
 */
class MultiScreenPlayerAcivity : BaseActivity() {

    private class Screen(val video: IJKVideoView, val label: TextView) {
        val player = IjkVideoViewPlayer()
        var channel: Channel? = null
    }

    private val prefs by lazy { PreferenceStore(this) }
    private val screens = ArrayList<Screen>()
    private var channels: List<Channel> = emptyList()
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_screen)
        val count = intent.getIntExtra("numOfScreens", 2)
        val columns = if (count > 4) 3 else 2
        var row: LinearLayout? = null
        for (index in 0 until count) {
            if (index % columns == 0) {
                row = LinearLayout(this)
                multiGrid.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            }
            val cell = LayoutInflater.from(this).inflate(R.layout.multi_screen_cell, row, false)
            row?.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            val screen = Screen(cell.requireViewById(R.id.cellVideo), cell.requireViewById(R.id.cellLabel))
            screens.add(screen)
            cell.setOnClickListener { chooseChannel(screen) }
            if (index == 0) cell.requestFocus()
        }
        disposable = ContentRepository.getLiveStreamsFlow()
            .subscribe({ channels = it }, { it.printStackTrace() })
    }

    override fun onResume() {
        super.onResume()
        screens.forEach { play(it) }
    }

    override fun onPause() {
        screens.forEach { it.player.release() }
        super.onPause()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun chooseChannel(screen: Screen) {
        val list = channels
        AlertDialog.Builder(this)
            .setTitle("Choose a channel")
            .setItems(list.map { it.name ?: "" }.toTypedArray()) { _, which ->
                screen.channel = list[which]
                play(screen)
            }
            .show()
    }

    private fun play(screen: Screen) {
        val channel = screen.channel ?: return
        screen.label.text = channel.name
        screen.player.setVideoView(screen.video)
        screen.player.setDataSource(prefs.streamSource(
            channel.buildStreamUrl(AppSettings.getUserInfo(), AppSettings.serverInfo, prefs.getStreamFormat())))
        screen.player.play()
    }
}
