/*
 * Plays an optional bundled intro video, then opens SplashActivity with a fade.
 */
package com.brabetor.ltq.activity

import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_video_splash.*
import your.solutiontv.apk.R

class VideoSplashActivity : BaseActivity() {
    val pathOfVideo: String by lazy { "android.resource://${packageName}/" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_splash)

        // getIdentifier returns 0 when no raw resource of that name exists. The video is then
        // skipped and the splash opens at once.
        val resourceId = resources.getIdentifier("ltq_intro", "raw", packageName)

        if (resourceId > 0) {
            videoView?.setOnCompletionListener{ openSplash() }
            // The numeric resource id is appended to the android.resource prefix.
            videoView?.setVideoPath(pathOfVideo + resourceId)
            videoView?.start()
        } else openSplash()
    }

    private fun openSplash(){
        startActivity(Intent(this@VideoSplashActivity, SplashActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Finishing here means back from the splash does not replay the intro.
        finish()
    }
}
