package de.dalnevex.rustdroid.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import de.dalnevex.rustdroid.R;

/**
 * A yes no dialog.
 */
public class ConfirmationDialogFragment extends DialogFragment {
    /*
     ===============================================================================================
     CONSTANTS
     ===============================================================================================
     */
    private static final String TAG = ConfirmationDialogFragment.class.getCanonicalName();
    /**
     * The keys must match what onCreateDialog reads back; the title key's value is used as it
     * stands.
     */
    public static final String EXTRA_CALLBACK = "callback";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "mTitle";
    /*
    ===============================================================================================
    FIELDS
    ===============================================================================================
    */
    private YesNoCallback mCallback;
    private String mMessage;
    private String mTitle;

    /**
     * Create a dialog with yes no buttons. After the user clicks one of the buttons the callback
     * will be called with a boolean parameter reflecting the users choice.
     *
     * @param callback The callback to call.
     * @param title    The title of the dialog.
     * @param message  The message of the dialog.
     * @return The dialog fragment.
     */
    public static ConfirmationDialogFragment create(final YesNoCallback callback, final String title, final String message) {
        final Bundle args = new Bundle();
        // The callback travels inside the arguments bundle, which is why YesNoCallback extends
        // Serializable.
        args.putSerializable(EXTRA_CALLBACK, callback);
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_TITLE, title);

        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Create a dialog with yes no buttons. After the user clicks one of the buttons the callback
     * will be called with a boolean parameter reflecting the users choice.
     *
     * @param callback The callback to call.
     * @param message  The message of the dialog.
     * @return The dialog fragment.
     */
    public static ConfirmationDialogFragment create(final YesNoCallback callback, final String message) {
        // A null title means the title check later skips setTitle.
        return create(callback, null, message);
    }

    /*
    ===============================================================================================
    VIEW METHODS
    ===============================================================================================
    */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Non-null only when the fragment was built through create(); a plain constructor leaves
        // the arguments unset.
        Bundle args = getArguments();

        // set callback method
        mCallback = (YesNoCallback) args.getSerializable(EXTRA_CALLBACK);

        // set message
        mMessage = args.getString(EXTRA_MESSAGE);

        // set mTitle
        mTitle = args.getString(EXTRA_TITLE);

        // Release the callback: it holds its caller and cannot be saved with the state. Message
        // and title stay, so a dialog recreated from the saved state shows them again, without a
        // callback.
        args.remove(EXTRA_CALLBACK);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The callback has been removed from the bundle by now, so the listeners read the field.
        builder.setMessage(mMessage)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    // Positive button reports true.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User chose to continue
                        if (mCallback != null) {
                            mCallback.onConfirmation(dialog, true);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Negative button reports false. A cancel via back or an outside touch calls
                    // neither listener.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        if (mCallback != null) {
                            mCallback.onConfirmation(dialog, false);
                        }
                    }
                });

        // isEmpty covers both null and "", so neither case produces a title.
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the callback so the fragment no longer references it after destruction.
        mCallback = null;
    }
}
