package de.dalnevex.rustdroid.view.dialog;

import android.content.DialogInterface;

import java.io.Serializable;

/**
 * Callback to handle the results of a dialog fragment.
 */
public interface YesNoCallback extends Serializable {
    /**
     * Called when the user interacts with the dialog fragment.
     *
     * @param dialog The dialog involved.
     * @param yesOrNo The users answer.
     */
    void onConfirmation(DialogInterface dialog, boolean yesOrNo);
}
