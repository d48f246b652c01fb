/*
 * Dismisses the dialog that was clicked, whichever button was pressed.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.DialogInterface

object AlertDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
