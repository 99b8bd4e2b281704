/*
 * Holds an array of strings passed in and hands it back unchanged.
 */
package de.dalnevex.rustdroid.model;

public class HandlerConsolePayload
{
	protected String[] data;
	
	public HandlerConsolePayload(String[] data)
	{
		this.data = data;
	}
	
	public String[] getData()
	{
		return data;
	}
}
