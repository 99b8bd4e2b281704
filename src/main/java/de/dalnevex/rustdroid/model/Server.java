/*
 * Stores the settings of one server connection as a Sugar ORM record and passes it between Android
 * components as a Parcelable. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them: id, a string array, an int array, the status, then the two airdrop
 * longs. Fields marked @Ignore are not persisted. Of them, connectedPlayers and status still
 * travel in the parcel, while geoIP is left null after unparceling. Two servers count as equal
 * when IP and port match, whatever their ids.
 */
package de.dalnevex.rustdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import de.dalnevex.rustdroid.network.server.GeoIP;

import java.util.Comparator;
import java.util.List;

/**
 * Settings for a server connection
 */
public class Server extends SugarRecord<Server> implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public Server createFromParcel(Parcel parcel)
		{
			return new Server(parcel);
		}
		
		@Override
		public Server[] newArray(int i)
		{
			return new Server[i];
		}
	};
	/**
	 * Sorts by the ORM id. Both ids must be set, as with records loaded from the database.
	 */
	public static final Comparator<Server> ID_ORDER = new Comparator<Server>()
	{
		@Override
		public int compare(Server object1, Server object2)
		{
			return object1.id.compareTo(object2.id);
		}
	};
	public String ip;
	public String name;
	public String rconPassword;
	
	public int port;
	
	@Ignore
	public int connectedPlayers;
	public int maxPlayers;
	
	public long lastAirdrop = 0;
	/**
	 * The product is 900000 milliseconds, which is a default delay of 15 minutes.
	 */
	public long airdropDelayTime = 15 * 60 * 1000; // minutes, seconds, milliseconds
	
	@Ignore
	public Status status = Status.UNKNOWN;
	
	@Ignore
	public GeoIP geoIP;
	
	public Server()
	{
	}
	
	public Server(Parcel in)
	{
		id = in.readLong();
		
		// The array length must match the three strings written in writeToParcel, or Parcel
		// rejects the read.
		String[] strings = new String[3];
		in.readStringArray(strings);
		ip = strings[0];
		name = strings[1];
		rconPassword = strings[2];
		
		// As with the strings, the length must stay at three to match the written int array.
		int[] ints = new int[3];
		in.readIntArray(ints);
		port = ints[0];
		connectedPlayers = ints[1];
		maxPlayers = ints[2];
		
		this.status = (Status) in.readSerializable();
		
		lastAirdrop = in.readLong();
		airdropDelayTime = in.readLong();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(id);
		
		String[] strings = { ip, name, rconPassword };
		dest.writeStringArray(strings);
		
		int[] ints = { port, connectedPlayers, maxPlayers };
		dest.writeIntArray(ints);
		
		dest.writeSerializable(status);
		
		dest.writeLong(lastAirdrop);
		dest.writeLong(airdropDelayTime);
	}
	
	@Override
	public String toString()
	{
		return "Server: " + name + " IP: " + ip + ":" + port;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean ret = false;
		// Only ip and port are compared, so an unsaved copy equals its stored record.
		if (o != null && o instanceof Server) {
			Server s = (Server) o;
			if (s.ip.equals(ip) && s.port == port) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * The port is bound as a string because Sugar's where arguments are strings. Any stored row
	 * with the same ip and port counts as a match.
	 */
	public static boolean alreadyContains(String ip, int port)
	{
		List<Server> servers = Server.find(Server.class, "ip = ? and port = ?", ip, String.valueOf(port));
		return !servers.isEmpty();
	}
	
	public static List<Server> getAll()
	{
		// A null where clause puts no filter on the query, so every stored server is loaded.
		return find(Server.class, null);
	}
	
	public enum Status
	{
		ONLINE,
		UNKNOWN,
		WRONG_RCON
	}
}
