package de.dalnevex.rustdroid.fragment.server.edit;

/**
 * Notified when the airdrop time of the entry at a list position changes.
 */
public interface AirdropChangeCallback
{
	void airdropTimeChanged(int position, int newTime);
}
