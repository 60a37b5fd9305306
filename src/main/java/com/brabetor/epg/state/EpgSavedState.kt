package com.brabetor.epg.state

import android.os.Parcelable
import android.view.View
import app.model.EpgEntry

class EpgSavedState : View.BaseSavedState {
    var programme: EpgEntry? = null


    constructor(superState: Parcelable) : super(superState)
}
