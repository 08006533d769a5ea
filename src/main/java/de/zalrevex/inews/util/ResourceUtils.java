/*
 * Keeps two mirrored lookup tables between sound resource ids and their entry names, filled lazily
 * from SoundResources when ids or names are first requested.
 */
package de.zalrevex.inews.util;

import android.content.res.Resources;

import java.util.Hashtable;
import java.util.Set;

public class ResourceUtils {
    static final int[] SoundResources = new int[]{

    };
    static final Hashtable<Integer,String> htSoundResId2Name = new Hashtable<Integer, String>();
    static final Hashtable<String,Integer> htSoundName2ResId = new Hashtable<String, Integer>();

    public static int getSoundResIdByName(String szSoundName) {
        // A missing entry, for unknown names and before init has filled the map, yields 0
        // (no resource).
        Integer resId = htSoundName2ResId.get(szSoundName);
        return resId != null ? resId : 0;
    }
    public static Set<Integer> getSoundResourceIds(Resources rs) {
        // The unlocked emptiness check is a fast path; init repeats it under the class lock so
        // concurrent callers fill the maps only once.
        if(htSoundResId2Name.isEmpty()){
            init(rs);
        }
        return htSoundResId2Name.keySet();
    }
    public static Set<String> getSoundResourceNames(Resources rs) {
        if(htSoundResId2Name.isEmpty()){
            init(rs);
        }
        return htSoundName2ResId.keySet();
    }

    private static void init(Resources rs) {
        synchronized (ResourceUtils.class) {
            if(htSoundResId2Name.isEmpty()){
                for(int i=0 ; i< SoundResources.length ; i++){
                    // getResourceEntryName yields the bare entry name, without package or type,
                    // which is the key getSoundResIdByName looks up.
                    htSoundResId2Name.put(SoundResources[i], rs.getResourceEntryName(SoundResources[i]));
                    htSoundName2ResId.put(rs.getResourceEntryName(SoundResources[i]), SoundResources[i]);
                }
            }
        }
    }
}
