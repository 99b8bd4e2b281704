/*
 * Holds one server's connection settings and last known state, and converts it to and from the two
 * forms the app stores and passes it in: ContentValues keyed by provider column names, and a
 * Parcel. writeToParcel and the Parcel constructor must keep exactly the same field order and
 * types, because the reader takes values back by position. Two servers count as equal when their
 * IP strings and ports match, whatever their ids or other fields. A null connection type is stored
 * and parcelled as ordinal 0, so it comes back as the first ConnectionType constant rather than
 * null.
 */
package de.dalnevex.rustdroid.ui.serverlist.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import de.dalnevex.rustdroid.service.server.provider.ServerContract;

import peltelin.regam.entity.ConnectionType;

/**
 * The server model class. This is used to keep the data
 * of a server inside the app.
 */
public class Server implements Parcelable, ServerContract.Server {
    private static final String TAG = Server.class.getSimpleName();

    /**
     * Rebuilds servers from parcels through the Parcel constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Server createFromParcel(Parcel source) {
            return new Server(source);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    private String mGeoIp;
    private String mIp;
    private String mMap;
    private String mName;
    private String mRconPassword;
    private String mProxyHash;

    private int mConnectedPlayers;
    private int mMaxPlayers;
    private int mPort;
    private int mStatus;

    private long mId;

    private float mServerTime;

    /**
     * Airdrop and proxy flags start off false; the other booleans take Java's false default.
     */
    private boolean mAirdropActivated = false;
    private boolean mOutdatedProtocolReminded;
    private boolean mProxyActivated = false;
    private boolean mLegacy;

    private ConnectionType mConnectionType;
    private String mChatRegex;

    /**
     * New servers start as not connected; every other field keeps its Java default, including a
     * null connection type.
     */
    public Server() { mStatus = STATUS_NOT_CONNECTED; }

    public Server(Parcel src) {
        // This initial status is overwritten by the two status reads below.
        mStatus = STATUS_NOT_CONNECTED;
        // Reads the strings written as one array in the order IP, name, RCON password;
        // readStringArray fills the array passed in, so its length must match the three values
        // written.
        String[] strings = new String[3];
        src.readStringArray(strings);
        mIp = strings[0];
        mName = strings[1];
        mRconPassword = strings[2];

        mId = src.readLong();

        int[] ints = new int[3];
        src.readIntArray(ints);
        mPort = ints[0];
        mConnectedPlayers = ints[1];
        mMaxPlayers = ints[2];

        // Status appears twice in the layout, once after the int array and once after the boolean
        // array; both reads must stay so that later fields line up, and the second value is the
        // one kept.
        mStatus = src.readInt();
        boolean[] booleans = new boolean[3];
        src.readBooleanArray(booleans);
        mAirdropActivated = booleans[0];
        mProxyActivated = booleans[1];
        mOutdatedProtocolReminded = booleans[2];

        mStatus = src.readInt();
        mGeoIp = src.readString();
        mMap = src.readString();
        mServerTime = src.readFloat();
        mProxyHash = src.readString();

        // Legacy comes back from a single byte, and any non-zero value means true.
        mLegacy = src.readByte() != 0;

        // Maps the stored ordinal back to a constant; an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException, and reordering ConnectionType changes which constant an
        // ordinal maps to.
        mConnectionType = ConnectionType.values()[src.readInt()];

        mChatRegex = src.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof Server) {
                Server objectServer = (Server) obj;
                // Only IP and port decide equality: the same IP on ports 28015 and 28016 gives
                // unequal servers, while the same IP and port with different ids gives equal ones.
                if (objectServer.getIp().equals(mIp)
                        && objectServer.getPort() == mPort) {
                    return true;
                }
            }
        }
        return false;
    }
    public String getChatRegex() {
        return mChatRegex;
    }
    public int getConnectedPlayers() {
        return mConnectedPlayers;
    }

    public ConnectionType getConnectionType() {
        return mConnectionType;
    }

    /**
     * Builds a provider row using literal column names, with the id included under _id.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("_id", mId);
        cv.put("ip", mIp);
        cv.put("port", mPort);
        cv.put("name", mName);
        cv.put("rconpassword", mRconPassword);
        cv.put("maxplayers", mMaxPlayers);
        cv.put("connectedplayers", mConnectedPlayers);
        cv.put("airdropactivated", mAirdropActivated);
        cv.put("proxyactivated", mProxyActivated);
        cv.put("outdated_protocol_reminded", mOutdatedProtocolReminded);
        cv.put("status", mStatus);
        cv.put("geo", mGeoIp);
        cv.put("map", mMap);
        // Legacy goes in as 1 or 0, while the other flags go in as booleans.
        cv.put("legacy", mLegacy ? 1 : 0);
        cv.put("server_time", mServerTime);
        cv.put("proxy_hash", mProxyHash);
        // A null connection type is written as 0, the first constant's ordinal.
        cv.put("connection_type", mConnectionType == null ? 0 : mConnectionType.ordinal());
        cv.put("chat_regex", mChatRegex);
        return cv;
    }

    public String getGeoIp() {
        return mGeoIp;
    }

    @Override
    public Long getId() {
        return mId;
    }

    public String getIp() {
        return mIp;
    }

    public String getMap() {
        return mMap;
    }

    public int getMaxPlayers() {
        return mMaxPlayers;
    }

    public String getName() {
        return mName;
    }

    public boolean getOutdatedProtocolReminded() {
        return mOutdatedProtocolReminded;
    }

    public int getPort() {
        return mPort;
    }

    public String getProxyHash() {
        return mProxyHash;
    }

    public String getRconPassword() {
        return mRconPassword;
    }

    public float getServerTime() {
        return mServerTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isAirdropActivated() {
        return mAirdropActivated;
    }

    public boolean isLegacy() {
        return mLegacy;
    }

    public boolean isProxyActivated() {
        return mProxyActivated;
    }

    public void setAirdropActivated(boolean airdropActivated) {
        mAirdropActivated = airdropActivated;
    }

    public void setChatRegex(String chatRegex) {
        mChatRegex = chatRegex;
    }

    public void setConnectedPlayers(int connectedPlayers) {
        mConnectedPlayers = connectedPlayers;
    }

    public void setConnectionType(ConnectionType connectionType) {
        mConnectionType = connectionType;
    }

    public void setGeoIp(String geoIp) {
        mGeoIp = geoIp;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setId(Long id) {
        mId = id;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public void setIsOutdatedProtocolReminded(boolean outdatedProtocolReminded) {
        mOutdatedProtocolReminded = outdatedProtocolReminded;
    }

    public void setIsProxyActivated(boolean proxyActivated) {
        mProxyActivated = proxyActivated;
    }

    public void setLegacy(boolean legacy) {
        mLegacy = legacy;
    }

    public void setMap(String map) {
        mMap = map;
    }

    public void setMaxPlayers(int maxPlayers) {
        mMaxPlayers = maxPlayers;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setProxyHash(String proxyHash) {
        mProxyHash = proxyHash;
    }

    public void setRconPassword(String rconPassword) {
        mRconPassword = rconPassword;
    }

    public void setServerTime(float serverTime) {
        mServerTime = serverTime;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        // Shows only the name, IP and port; the RCON password is left out.
        return "Server: "+mName+" IP: "+mIp+":"+mPort;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] strings = new String[3];
        strings[0] = mIp;
        strings[1] = mName;
        strings[2] = mRconPassword;
        dest.writeStringArray(strings);

        dest.writeLong(mId);

        int[] ints = new int[3];
        ints[0] = mPort;
        ints[1] = mConnectedPlayers;
        ints[2] = mMaxPlayers;
        dest.writeIntArray(ints);
        dest.writeInt(mStatus);

        boolean[] booleans = new boolean[3];
        booleans[0] = mAirdropActivated;
        booleans[1] = mProxyActivated;
        booleans[2] = mOutdatedProtocolReminded;
        dest.writeBooleanArray(booleans);
        // Status is written a second time because the reader expects a second status int at this
        // point.
        dest.writeInt(mStatus);

        dest.writeString(mGeoIp);
        dest.writeString(mMap);
        dest.writeFloat(mServerTime);
        dest.writeString(mProxyHash);

        // Legacy is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mLegacy ? 1 : 0));
        // Writes the ordinal that the constructor uses as an index into ConnectionType.values().
        dest.writeInt(mConnectionType != null ? mConnectionType.ordinal() : 0);
        dest.writeString(mChatRegex);
    }
}
