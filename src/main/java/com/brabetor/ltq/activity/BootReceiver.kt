package com.brabetor.ltq.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brabetor.ltq.data.PreferenceStore

/**
 * Starts the app when the device has booted, if "start on boot" is set in the general settings.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED || !PreferenceStore(context).getAutoStart()) return
        context.startActivity(Intent(context, VideoSplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
