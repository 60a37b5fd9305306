package com.brabetor.ltq.apps

import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * Once the local sports page has loaded, shows the schedule widget at [widgetUrl] in it.
 */
class SportsWebViewClient(private val widgetUrl: String) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // Any other URL loaded in this view gets no script.
        if (url == SPORTS_PAGE) {
            // JSONObject.quote turns the URL into a quoted, escaped string literal, so quotes in
            // it cannot break the call.
            view.evaluateJavascript("showWidget(${JSONObject.quote(widgetUrl)});", null)
        }
    }

    companion object {
        const val SPORTS_PAGE = "file:///android_asset/sports.html"
    }
}
