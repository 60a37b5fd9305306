/*
 * Plays a YouTube trailer whose id comes from the "video" intent extra. Extraction runs on an IO
 * thread and the result arrives on the main thread. The first stream is then played in videoView.
 * The activity closes when playback ends or no stream is found, while extraction errors only reach
 * ErrorLogger. The subscription is kept so that onDestroy can dispose it before a late result
 * touches the views.
 */
package com.brabetor.ltq.activity

import android.os.Bundle
import com.commit451.youtubeextractor.Stream
import com.commit451.youtubeextractor.YouTubeExtraction
import com.commit451.youtubeextractor.YouTubeExtractor
import com.brabetor.ltq.data.createStatusToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_trailer_player.*
import your.solutiontv.apk.R

class TrailerPlayerActivity : BaseActivity() {
    /**
     * Lazy, so the intent is read only after the activity exists.
     */
    val videoId by lazy { intent.getStringExtra("video") }
    private var disposable: Disposable? = null

    /**
     * Back simply closes the player.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trailer_player)
        val extractor = YouTubeExtractor.Builder().build()
        disposable  = extractor.extract(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<YouTubeExtraction> {
                    if(!it.streams.isEmpty()){
                        // Only the first stream is used, and the cast requires it to be a
                        // VideoStream.
                        val trailer = it.streams[0] as Stream.VideoStream
                        videoView.setVideoPath(trailer.url)
                        videoView.setOnCompletionListener {
                            finish()
                        }

                        // Returning true marks the error as handled, so the completion listener
                        // does not fire and the activity stays open after the toast.
                        videoView.setOnErrorListener { _, _, _ ->
                            createStatusToast(this, "INFO", " An error occured dring playback ", R.drawable.ic_info).show()
                            true
                        }

                        videoView.start()
                    }else{
                        createStatusToast(this, "INFO", " An error occured dring playback ", R.drawable.ic_info).show()
                        finish()
                    }
                }, ErrorLogger)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }



}
