/*
 * Gives a dialog a button listener that does nothing when clicked, and it ignores the fragment
 * passed to its constructor.
 */
package com.torlevio.billing.list;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

    EmptyClickListener(InoutListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
