package com.brabetor.ltq.view

import android.content.Context
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import your.solutiontv.apk.R

/**
 * A PopupMenu in the app's popup style, anchored to the view that opened it.
 */
class ContextPopupMenu(context: Context?, anchor: View) :
    PopupMenu(ContextThemeWrapper(context ?: anchor.context, R.style.AppTheme_PopupMenu), anchor)
