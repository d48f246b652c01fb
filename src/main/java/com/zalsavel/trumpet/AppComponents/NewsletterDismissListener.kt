/*
 * Dismisses the dialog on click; the button index is not consulted.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.DialogInterface

object NewsletterDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
