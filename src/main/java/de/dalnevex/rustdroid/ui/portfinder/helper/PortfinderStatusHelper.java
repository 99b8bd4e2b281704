/*
 * Maps a probe status string to a localized label from the application's resources: CONNECTED,
 * TIMEOUT and FAILED each have their own string, and any other value gives an empty string.
 */
package de.dalnevex.rustdroid.ui.portfinder.helper;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.ui.portfinder.viewmodel.PortfinderDataViewModel;

public class PortfinderStatusHelper {
    private final String input;

    public PortfinderStatusHelper(String input) {
        this.input = input;
    }

    public String get() {
        // The input must not be null, since equals is called on it.
        if (input.equals(PortfinderDataViewModel.PORT_STATUS_CONNECTED)) {
            return RustDroidApplication.getContext().getResources().getString(R.string.portfinder_status_server_available);
        } else if (input.equals(PortfinderDataViewModel.PORT_STATUS_TIMEOUT)) {
            return RustDroidApplication.getContext().getResources().getString(R.string.portfinder_status_server_timeout);
        } else if (input.equals(PortfinderDataViewModel.PORT_STATUS_FAILED)) {
            return RustDroidApplication.getContext().getResources().getString(R.string.portfinder_status_server_connection_failed);
        }

        return "";
    }
}
