/*
 * Receives the dialog that was answered and whether the answer was yes.
 */
package de.dalnevex.rustdroid.utils;

import android.content.DialogInterface;

public interface YesNoCallback {
    void onConfirmation(DialogInterface dialog, boolean yes);
}
