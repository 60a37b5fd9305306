/*
 * Shows a sports event schedule in a WebView. onViewCreated enables JavaScript and wide-viewport
 * layout, builds a widget URL tinted with the user's default theme colour, hands that URL to a
 * SportsWebViewClient and loads that client's SPORTS_PAGE. Back presses step through the page
 * history before falling back to the base fragment.
 */
package com.brabetor.ltq.apps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.fragment.BaseEpgFragment
import kotlinx.android.synthetic.main.fragment_sports_schedule.*
import your.solutiontv.apk.R

class SportsScheduleFragment : BaseEpgFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sports_schedule, container, false)
    }


    /**
     * Maps a theme name, ignoring case, to a six-digit hex colour without '#'. Unknown names fall
     * back to blue; for example, "Gray" gives "555555".
     */
    private fun colorToHex(color : String) : String {
        var hex = ""
        when (color.toLowerCase()) {
            "blue" -> hex = "0000ff"
            "red" -> hex = "ff0000"
            "green" -> hex = "00ff00"
            "black" -> hex = "000000"
            "gray" -> hex = "555555"
            "orange" -> hex = "CF4800"
            "purple" -> hex = "7403BD"
            else -> hex = "0000ff"
        }
        return  hex;
    }

    override fun handleBackPressed(): Boolean {
        // Returns true to consume the back press while the WebView has pages to go back to.
        if(webView.canGoBack()){
            webView.goBack()
            return true
        }
        return super.handleBackPressed()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        // Wide viewport together with overview mode lets the page scale to fit the view's width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        var prefs = PreferenceStore(context)
        val color = colorToHex(prefs.getDefaultTheme())

        // The theme colour fills the first two custom_colors slots and white fills the third, so
        // theme "red" gives custom_colors=ff0000,ff0000,ffffff.
        val url = "https://www.tvsportguide.com/widget/YOUR_WIDGET_ID?heading=Events&border_color=custom&autoscroll=0&custom_colors="+color+","+color+",ffffff"
        webView.webViewClient = SportsWebViewClient(url)
        WebChromeClient()
        webView.loadUrl(SportsWebViewClient.SPORTS_PAGE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
