package com.zalsavel.trumpet.Fragments

import android.content.DialogInterface

internal object AlertDismissListener : DialogInterface.OnClickListener{

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (ex.
     *               [DialogInterface.BUTTON1]) or the position
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Every button dismisses, whatever which is, so positive and negative buttons behave
        // alike.
        dialog.dismiss()
    }

}
