package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's CompoundTag: named values, read back as they were put; absent ones read as empty. */
public class CompoundTag {

    private final Map<String, Object> mValues = new HashMap<>();

    public boolean contains(String key) {
        return mValues.containsKey(key);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public long getLong(String key) {
        // A value put with putInt reads as 0 here, whereas the game's CompoundTag reads any
        // numeric tag as a long.
        return mValues.get(key) instanceof Long value ? value : 0L;
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public int getInt(String key) {
        return mValues.get(key) instanceof Integer value ? value : 0;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return mValues.get(key) instanceof String value ? value : "";
    }

    public void put(String key, CompoundTag value) {
        mValues.put(key, value);
    }

    public CompoundTag getCompound(String key) {
        return mValues.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }
}
