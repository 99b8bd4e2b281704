/*
 * Defines the bundle key both detail fragments use for the server id.
 */
package de.dalnevex.rustdroid.ui.serverdetail.fragment;

/**
 * Server detail fragment
 */
public interface ServerDetailFragment
{
	public static final String EXTRA_SERVER = "server";
}
