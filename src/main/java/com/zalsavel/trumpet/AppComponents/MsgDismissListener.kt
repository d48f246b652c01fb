/*
 * Shared singleton listener that dismisses a dialog when any button is clicked.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.DialogInterface

object MsgDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }

}
