/*
 * Dialog click listener that does nothing when a button is pressed.
 */
package com.melnolin.tool;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
