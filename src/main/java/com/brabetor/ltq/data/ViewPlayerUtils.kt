/*
 * Extension helpers for the player screens: visibility toggles that return the view for chaining,
 * checks for installed apps and files, playback launching, dialogs, toasts, duration text and
 * width animations. Each open(...) first calls getMediaPlayers. If the selected player name
 * matches an installed external app, the stream URL goes to that app through openWith. Otherwise
 * an in-app player activity starts with a "paths" list of title/URL pairs and an integer "type"
 * that tells the activity which case it came from. The external-app branches depend on the fixed
 * index order of getMediaPlayers. openWith depends on callers having checked that the package is
 * installed.
 */
package com.brabetor.ltq.data

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brabetor.ltq.activity.LivePlayerActivity
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.dialog.MessageDialogFragment
import com.brabetor.ltq.dialog.SubtitleTrackDialog
import com.brabetor.ltq.model.AppInfo
import com.brabetor.ltq.model.ItemHolder
import app.model.Channel
import app.model.EpgEntry
import app.model.Episode
import app.model.ServerInfo
import app.model.UserInfo
import app.player.MediaPlayer2
import your.solutiontv.apk.R
import java.io.File

/**
 * Function references that let callers pass these actions as plain lambdas; the bold one is
 * visible only in this file.
 */
val scaleViewAction: (View, Boolean, Float) -> Unit = ScaleViewAction::scaleView
private val boldTextAction = BoldTextAction::setBold
fun View.invisible(): View {
    visibility = View.INVISIBLE
    return this
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.visible(): View {
    visibility = View.VISIBLE
    return this
}

fun View.gone(): View {
    visibility = View.GONE
    return this
}

/**
 * A package counts as installed only if it has a launch intent, so installed apps without a
 * launcher activity return false.
 */
fun Context.isAppInstalled(pkgName: String): Boolean {
    return packageManager?.getLaunchIntentForPackage(pkgName) != null
}

/**
 * Returns true only for an existing regular file, so directories give false; any exception thrown
 * while checking, such as a security error, also gives false.
 */
fun String.isValidFile(): Boolean {
    return try {
        val file = File(this)
        file.exists() && file.isFile
    } catch (t: Throwable) {
        false
    }
}

/**
 * Falls back to the in-app players when the selection is neither "VLC" nor "MX" or when that app
 * is not installed. In that case only the "movie" and "live" stream types start anything, and any
 * other streamType does nothing.
 */
fun Channel.open(context: Context, selectedPlayer: String, user: UserInfo, serverInfo: ServerInfo) {
    val players = context.getMediaPlayers()
    if (selectedPlayer == "VLC" && context.isAppInstalled(players[1].packageName)) {
        context.openWith(buildStreamUrl(user, serverInfo), players[1].packageName)
    } else if(selectedPlayer == "MX" && context.isAppInstalled(players[0].packageName)){
        context.openWith(buildStreamUrl(user, serverInfo), players[0].packageName)
    } else {
        when (streamType) {
            "movie" -> context.startActivity(Intent(context, VodPlayerActivity::class.java).apply {
                putExtra("type", 0)
                // The movie player receives a one-item list of the channel name and its URL, while
                // the live player receives only the stream id and builds the URL itself.
                putExtra("paths", arrayListOf(name to buildStreamUrl(user, serverInfo)))
            })
            "live" -> context.startActivity(Intent(context, LivePlayerActivity::class.java).apply {
                putExtra("stream", streamId)
            })
        }
    }
}

/**
 * The external app gets only the episode at index. The in-app player gets every episode's title
 * and URL plus the start index, so it can move through the whole list. An index outside the list
 * throws in the external branches before anything is launched.
 */
fun List<Episode>.open(context: Context, selectedPlayer: String, user: UserInfo, serverInfo: ServerInfo, index : Int ) {
    val players = context.getMediaPlayers()
    if (selectedPlayer == "VLC" && context.isAppInstalled(players[1].packageName)) {
        context.openWith(this[index].buildSeriesUrl(user, serverInfo), players[1].packageName)
    } else if(selectedPlayer == "MX" && context.isAppInstalled(players[0].packageName)){
        context.openWith(this[index].buildSeriesUrl(user, serverInfo), players[0].packageName)
    } else {
        val paths = arrayListOf<Pair<String, String>>()
        forEach { paths.add(Pair(it.title, it.buildSeriesUrl(user, serverInfo))) }
        context.startActivity(Intent(context, VodPlayerActivity::class.java).apply {
            putExtra("type", 1)
            putExtra("paths", paths)
            putExtra("currentIndex", index)
        })
    }
}

/**
 * Timeshift entries take the same external-app route as channels; the in-app route has two cases,
 * chosen by playLocal.
 */
fun EpgEntry.open(
    context: Context,
    selectedPlayer: String = "",
    user: UserInfo,
    serverInfo: ServerInfo,
    playLocal : Boolean,
    channel: Channel? = null,
    extension : String = "ts"
) {

    val players = context.getMediaPlayers()
    if (selectedPlayer == "VLC" && context.isAppInstalled(players[1].packageName)) {
        context.openWith(buildTimeshiftUrl(serverInfo, user, channel,extension)!!,players[1].packageName)
    } else if (selectedPlayer == "MX" && context.isAppInstalled(players[0].packageName)){
        context.openWith(buildTimeshiftUrl(serverInfo,user, channel,extension)!!,players[0].packageName)
    } else {
        // With playLocal set, the path passed is the entry's download path (type 2); otherwise it
        // is the timeshift URL built from the server, user, optional channel and extension (type
        // 3).
        if(playLocal) {
            context.startActivity(Intent(context, VodPlayerActivity::class.java).apply {
                putExtra("paths", arrayListOf(title to getDownloadPathOrNull()))
                putExtra("type", 2)
            })
        } else {
            context.startActivity(Intent(context, VodPlayerActivity::class.java).apply {
                putExtra("paths", arrayListOf(title to buildTimeshiftUrl(serverInfo,user, channel,extension)))
                putExtra("type", 3)
            })
        }
    }
}


/**
 * Builds, but does not show, a long toast with a custom icon, title and message view pinned to the
 * top-end corner; callers must call show() on the result.
 */
fun createStatusToast(context: Context, title: String, msg: String, iconRes : Int) : Toast {
    val toast = Toast(context)
    val view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null, false)
    view.findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
    view.findViewById<TextView>(R.id.title).apply {
        text = title
    }
    view.findViewById<TextView>(R.id.message).apply {
        text = msg
    }
    toast.setGravity(Gravity.TOP or Gravity.END,0,0)
    toast.view = view
    toast.duration = Toast.LENGTH_LONG
    return toast
}

/**
 * Setting the package makes the intent explicit, so only that app may handle it. If that app has
 * no matching activity, startActivity throws, which is why callers check isAppInstalled first.
 */
fun Context.openWith(url : String, packageName : String){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(Uri.parse(url), "video/*")
    intent.`package` = packageName
    startActivity(intent)
}

/**
 * Uses the child fragment manager, so the dialog is tied to this fragment's lifecycle. Cancel just
 * dismisses it.
 */
fun Fragment.showAppInstallationDialog(appItem: AppInfo) {
    MessageDialogFragment.Builder(childFragmentManager).apply {
        title("Install ${appItem.name}")
        setCancelable(true)
        message("${appItem.name} not installed on your device. \nDo you want to install ${appItem.name}?")
        withButton2("Cancel", DismissDialogAction::dismissDialog)
        // Dismisses first and then opens installationUrl with a view intent. If no app can open it
        // or the URL is rejected, the error is logged and a toast is shown instead of crashing.
        withButton1("Install") { di, _ ->
            di?.dismiss()
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appItem.installationUrl)))
            } catch (t : Throwable){
                t.printStackTrace()
                createStatusToast(context!!,"INFO", "App cannot be installed", R.drawable.ic_info).show()
            }
        }
    }.show()
}

/**
 * A local file is exposed through a FileProvider content URI with a read grant, so the target app
 * can read a file it has no direct access to. getUriForFile throws if the file lies outside the
 * provider's configured paths.
 */
fun Context.openFileWith(file: File, packageName: String){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(FileProvider.getUriForFile(this,"com.sampleapp.core",file), "video/*")
    intent.`package` = packageName
    startActivity(intent)
}

// MX Player is always at index 0 and VLC at index 1; callers rely on these positions.
fun Context.getMediaPlayers(url : String = ""): List<AppInfo> {
    val players = arrayListOf<AppInfo>()
    if (isAppInstalled("com.mxtech.videoplayer.pro"))
        players.add(
            AppInfo(
                1,
                "MX Player",
                "",
                "com.mxtech.videoplayer.pro",
                "https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.pro",
                ""
            )
        )
    else {
        players.add(
            AppInfo(
                1,
                "MX Player",
                "",
                "com.mxtech.videoplayer.ad",
                "https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad",
                ""
            )
        )
    }

    players.add(
        AppInfo(
            2,
            "VLC Player",
            "",
            "org.videolan.vlc",
            "https://play.google.com/store/apps/details?id=org.videolan.vlc",
            ""
        )
    )
    if (packageName == "com.sampleapp.debug") {
        players.add(
            AppInfo(
                2,
                "MPV",
                "",
                "is.xyz.mpv",
                "https://play.google.com/store/apps/details?id=is.xyz.mpv",
                ""
            )
        )
    }
    return players
}

/**
 * Copies each subtitle track's title and index into ItemHolders. When the player or its selected
 * track is null, the dialog preselects 0.
 */
fun showSubtitleTrackDialog(player: MediaPlayer2?, supportFragmentManager: FragmentManager) {
    val subtitlesTrackList = player?.subtitlesTrackList
    val items = arrayListOf<ItemHolder>()
    subtitlesTrackList?.forEach {
        val item = ItemHolder()
        item.setTitle(it.title)
        item.setIndex(it.index)
        items.add(item)
    }
    val dialog = SubtitleTrackDialog.newInstance(items,player?.selectedTrack ?: 0) {
        // The choice with index 0 calls prepare() on the player; every other choice selects that
        // subtitle track by its index.
        if (it.index == 0) {
            player?.prepare()
        } else player?.setSubtitleTrack(it.index)
    }
    dialog.show(supportFragmentManager, null)
}

/**
 * Splits milliseconds into zero-padded hours, minutes and seconds, for example 3723500 gives
 * 01:02:03. Hours are not wrapped, so 100 hours prints as 100:00:00, and leftover milliseconds are
 * dropped.
 */
fun formatDuration(millis: Long): String {
    val seconds = (millis / 1000) % 60
    val minutes = (millis / (1000 * 60)) % 60
    val hours = millis / (1000 * 60 * 60)
    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}

/**
 * Walks up the parent chain one ViewGroup at a time and returns true at the first level that is
 * the target or holds the current view as a direct child. It returns false once a parent is not a
 * ViewGroup, for example at the root.
 */
fun View.isChildOf(view: ViewGroup): Boolean {
    if (this == view) return true
    else if (view.indexOfChild(this) > -1) return true
    else if (parent is ViewGroup) {
        return (parent as ViewGroup).isChildOf(view)
    }
    return false
}

/**
 * Shrinks the view's width from its current value to 0 while growing paddingView's left padding
 * from 0 to the same width, so neighbouring content slides over smoothly. Both animations run
 * together for 200 ms.
 */
fun View.hideWithWidthAnimation(paddingView: View?) {
    val animators: MutableList<Animator> = mutableListOf()
    val animator = ValueAnimator.ofInt(width, 0)
    paddingView?.let { paddingControlView ->
        val paddingAnimator = ValueAnimator.ofInt(0, width)
        paddingAnimator.addUpdateListener {
            val padding = it.animatedValue as Int
            paddingControlView.setPadding(
                padding,
                paddingControlView.paddingTop,
                paddingControlView.paddingRight,
                paddingControlView.paddingBottom
            )
        }
        animators.add(paddingAnimator)
    }
    animator.addListener(object : Animator.AnimatorListener {
        // onAnimationEnd also fires after a cancel, so the view ends up GONE even if the animation
        // is interrupted.
        override fun onAnimationEnd(animation: Animator?) {
            gone()
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    })
    // Writes each animated width into the layout params and re-assigns them, so the new width is
    // applied on every frame.
    animator.addUpdateListener {
        val value = it.animatedValue as Int
        val params = layoutParams
        params.width = value
        layoutParams = params
        requestLayout()
    }
    animators.add(animator)

    AnimatorSet().apply {
        duration = 200
        playTogether(animators)
    }.start()

}

/**
 * The reverse of hideWithWidthAnimation: the width grows from 0 to the given width while
 * paddingView's left padding shrinks from that width to 0. The given width is used instead of the
 * current one, which is 0 for a GONE view.
 */
fun View.showWithWidthAnimation(width: Int, paddingView: View?, onEnd : ((Unit) -> Unit)?) {
    val animators: MutableList<Animator> = mutableListOf()
    val animator = ValueAnimator.ofInt(0, width)
    paddingView?.let { paddingControlView ->
        val paddingAnimator = ValueAnimator.ofInt(width, 0)
        paddingAnimator.addUpdateListener {
            val padding = it.animatedValue as Int
            paddingControlView.setPadding(
                padding,
                paddingControlView.paddingTop,
                paddingControlView.paddingRight,
                paddingControlView.paddingBottom
            )
        }
        animators.add(paddingAnimator)
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
            // The callback runs once the width animation ends, including after a cancel; the Unit
            // argument carries no data.
            onEnd?.invoke(Unit)
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationRepeat(animation: Animator?) {
        }

        // The view becomes visible only when the animation starts, so it never appears at its full
        // old width before shrinking to 0.
        override fun onAnimationStart(animation: Animator?) {
            visible()
        }
    })
    animator.addUpdateListener {
        val params = layoutParams
        val value = it.animatedValue as Int
        params.width = value
        layoutParams = params
        requestLayout()
    }
    animators.add(animator)

    AnimatorSet().apply {
        duration = 200
        playTogether(animators)
    }.start()

}
