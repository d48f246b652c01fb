/*
 * Singleton dialog listener whose whole effect is dismissing the clicked dialog.
 */
package com.zalsavel.trumpet.AppComponents

import android.content.DialogInterface

object OnClickDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
