package cz.galrirex.inewshd;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id of this installation: made once at random and kept in the preferences, so every
 * later call, from the activity or from a background job, gives the same id.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(PREFS_DEVICE_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
                }
                uuid = UUID.fromString(id);
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
