/*
 * Dismisses the dialog if one is given; the button index is ignored.
 */
package com.brabetor.ltq.data

import android.content.DialogInterface

object DismissDialogAction{
    fun dismissDialog(di: DialogInterface?, which : Int) {
        di?.dismiss()
    }
}
