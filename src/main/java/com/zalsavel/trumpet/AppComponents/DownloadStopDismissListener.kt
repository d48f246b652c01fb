/*
 * Closes the clicked dialog on any button press; the dialog must be non-null.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.DialogInterface

object DownloadStopDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }

}
