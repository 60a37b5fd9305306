/*
 * Shows an error screen with a title, a message and a Try again button. The two strings are set by
 * newInstance and copied into their views once, in onViewCreated. The button goes to the home
 * activity's retry when the activity reports a positive retry count. Otherwise it reloads the host
 * fragment, but only while the network is available.
 */
package com.brabetor.ltq.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.epg.isNetworkAvailable
import com.brabetor.ltq.ViewIds
import your.solutiontv.apk.R

class ErrorFragment : BaseEpgFragment() {

    /**
     * Filled only by newInstance and read once when the view is created.
     */
    private var errorTitle: String = ""

    private var errorMessage: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(ViewIds.txtErrorTitle).text = errorTitle

        view.findViewById<TextView>(ViewIds.txtErrorMessage).text = errorMessage

        view.findViewById<Button>(ViewIds.btnTryAgain).setOnClickListener {

            // Retry through the activity if it has something to retry, else reload when online
            if ((getHomeActivity()?.getRetryCount() ?: 0) > 0) {
                // A null activity makes the count 0, so this branch is never reached without an
                // activity.
                getHomeActivity()?.retry()
            } else {
                // With no network the click does nothing, and the error screen stays as it is.
                if ((context)?.isNetworkAvailable() == true) {
                    getHostFragment()?.reload()
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    companion object {

        /**
         * Both strings must be set before the view is created, since onViewCreated reads them only
         * once.
         */
        fun newInstance(errorTitle: String, errorMessage: String): ErrorFragment {
            return ErrorFragment().apply {
                this.errorTitle = errorTitle

                this.errorMessage = errorMessage
            }
        }
    }
}
