/*
 * Click listener that only dismisses its dialog and ignores which button fired.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.DialogInterface

object ExitDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
