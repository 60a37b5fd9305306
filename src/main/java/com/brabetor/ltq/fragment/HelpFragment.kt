package com.brabetor.ltq.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import your.solutiontv.apk.R

/**
 * A page of help text about using the app with a remote control.
 */
class HelpFragment : BaseEpgFragment() {

    /**
     * Only inflates the layout; keys and back fall to BaseEpgFragment's defaults, which never
     * consume back.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }
}
