package de.dalnevex.rustdroid.fragment.server.edit;

/**
 * Notified when the airdrop delay is changed to the given minutes and seconds.
 */
public interface AirdropChangeCallback
{
	void airdropTimeChanged(int minutes, int seconds);
}
