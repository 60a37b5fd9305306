/*
 * Saves a view's state together with one optional programme, flattening the EpgEntry field by
 * field into a Parcel and rebuilding it on restore through CREATOR. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order after the superclass state.
 */
package com.brabetor.epg.state

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.model.EpgEntry

class EpgSavedState : View.BaseSavedState {
    var programme: EpgEntry? = null


    constructor(superState: Parcelable) : super(superState)

    /**
     * The programme is written as its stored fields and read back as an unmanaged copy.
     */
    private constructor(source: Parcel) : super(source) {
        // Reads the presence flag written by writeToParcel; 0 leaves programme null.
        if (source.readInt() == 1) {
            // Fields are read in write order, and a null id, start, end or description comes back
            // as empty text.
            programme = EpgEntry(
                id = source.readString() ?: "",
                title = source.readString(),
                start = source.readString() ?: "",
                end = source.readString() ?: "",
                description = source.readString() ?: "",
                channelId = source.readString(),
                startTimestamp = source.readLong(),
                stopTimestamp = source.readLong(),
                downloadPath = source.readString(),
                catchupDays = source.readInt()
            )
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        val entry = programme
        // 1 marks a programme followed by its fields, and 0 marks none.
        out.writeInt(if (entry != null) 1 else 0)
        if (entry != null) {
            out.writeString(entry.entryId)
            out.writeString(entry.title)
            out.writeString(entry.startTime)
            out.writeString(entry.endTime)
            out.writeString(entry.description)
            out.writeString(entry.channelId)
            out.writeLong(entry.startTimestamp)
            out.writeLong(entry.stopTimestamp)
            out.writeString(entry.downloadPath)
            out.writeInt(entry.catchupDays)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<EpgSavedState> {
            override fun createFromParcel(source: Parcel) = EpgSavedState(source)

            override fun newArray(size: Int) = arrayOfNulls<EpgSavedState>(size)
        }
    }
}
