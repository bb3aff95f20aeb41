/*
 * Parcelable description of a game to launch: identifiers, display name and icon, time limits, two
 * recovery flags and a string map of extra parameters. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them. toJsonString renders the same data as JSON, with
 * the map nested under "extInfo".
 */
package renranex.game.kit;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class GameInfo implements Parcelable {
    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor.
     */
    public static final Creator<GameInfo> CREATOR = new Creator() {
        public GameInfo createFromParcel(Parcel parcel) {
            return new GameInfo(parcel);
        }

        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
    /**
     * Key names meant for addExtParams. Nothing in this class reads them.
     */
    public static final String EXT_PARAMS_KEY_TRANS_DATA = "extTransData";
    public static final String EXT_PARAMS_KEY_VMS_MOCK_INFO = "vmsMockInfo";
    public long availableTime;
    public long backgroundTimeout;
    /**
     * Starts empty. The Parcel constructor replaces it with whatever readHashMap returns.
     */
    private HashMap<String, String> extParams = new HashMap<>();
    public long foregroundTimeout;
    public String icon;
    public String id;
    public String name;
    public String pass;
    public String pkgName;
    public boolean recoverCloudData;
    public boolean updateCloudDevice;

    public GameInfo() {
    }

    /**
     * Reads must match writeToParcel in order and type. Adding a field means changing both sides
     * in the same position. Booleans come back from single bytes, where any nonzero value is true.
     */
    public GameInfo(Parcel parcel) {
        this.pass = parcel.readString();
        this.name = parcel.readString();
        this.pkgName = parcel.readString();
        this.icon = parcel.readString();
        this.id = parcel.readString();
        this.availableTime = parcel.readLong();
        this.foregroundTimeout = parcel.readLong();
        this.backgroundTimeout = parcel.readLong();
        this.recoverCloudData = parcel.readByte() != 0;
        this.updateCloudDevice = parcel.readByte() != 0;
        this.extParams = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * A null key or value is ignored without notice. A repeated key overwrites the earlier value.
     */
    public void addExtParams(String key, String value) {
        if (key != null && value != null) {
            this.extParams.put(key, value);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers change this object.
     */
    public HashMap<String, String> getExtParams() {
        return this.extParams;
    }

    /**
     * JSONObject.put with a null value omits the key, so unset string fields are left out of the
     * JSON. If the outer block fails, the method returns "".
     */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", this.id);
            json.put("pkgName", this.pkgName);
            json.put("name", this.name);
            json.put("icon", this.icon);
            json.put("availableTime", this.availableTime);
            json.put("foregroundTimeout", this.foregroundTimeout);
            json.put("backgroundTimeout", this.backgroundTimeout);
            json.put("recoverCloudData", this.recoverCloudData);
            json.put("updateCloudDevice", this.updateCloudDevice);
            json.put("pass", this.pass);
            if (this.extParams != null) {
                // A failure building extInfo is only logged, so the other fields are still
                // returned.
                try {
                    json.put("extInfo", new JSONObject(this.extParams));
                } catch (Exception e) {
                    Logger.Error(e.getMessage());
                }
            }
            return json.toString();
        } catch (Exception e) {
            Log.e("GameInfo", e.getMessage());
            return "";
        }
    }

    public String toString() {
        return "GameInfo{pass='" + this.pass + '\'' + ", name='" + this.name + '\'' + ", pkgName='" + this.pkgName + '\'' + ", icon='" + this.icon + '\'' + ", id='" + this.id + '\'' + ", availableTime=" + this.availableTime + ", foregroundTimeout=" + this.foregroundTimeout + ", backgroundTimeout=" + this.backgroundTimeout + ", recoverCloudData=" + this.recoverCloudData + ", updateCloudDevice=" + this.updateCloudDevice + ", extInfo=" + this.extParams + '}';
    }

    /**
     * flags is not used. The write order is the contract that the Parcel constructor relies on.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.pass);
        parcel.writeString(this.name);
        parcel.writeString(this.pkgName);
        parcel.writeString(this.icon);
        parcel.writeString(this.id);
        parcel.writeLong(this.availableTime);
        parcel.writeLong(this.foregroundTimeout);
        parcel.writeLong(this.backgroundTimeout);
        // Each boolean is written as one byte, 1 or 0, to match readByte() != 0.
        parcel.writeByte(this.recoverCloudData ? (byte) 1 : 0);
        parcel.writeByte(this.updateCloudDevice ? (byte) 1 : 0);
        parcel.writeMap(this.extParams);
    }
}
