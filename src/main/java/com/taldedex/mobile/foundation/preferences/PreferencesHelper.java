/*
 * Reads and writes single values in one named private SharedPreferences file, picking the typed
 * getter or putter from the requested class or the value's runtime type. Types with no native
 * store go through Serializer as a string, and each put commits at once.
 */
package com.taldedex.mobile.foundation.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.foundation.util.Serializer;

/**
 * Helper class to manage shared preferences.
 */
public final class PreferencesHelper {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public PreferencesHelper(Context context, String prefName) {
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * In the typed branches, defaultValue must be a non-null value of the requested kind, because
     * it is cast or unboxed before the lookup.
     */
    public final Object getValue(String key, Class<?> type, Object defaultValue) {
        Object obj;
        if (type == Boolean.class) {
            obj = prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (type == Integer.class || type == Byte.class) {
            obj = prefs.getInt(key, ((Number) defaultValue).intValue());
            // Narrowing keeps only the low 8 bits, so a stored 300 reads back as 44.
            if (type == Byte.class) {
                // stored as an int by putValue
                obj = ((Integer) obj).byteValue();
            }
        } else if (type == Long.class) {
            obj = prefs.getLong(key, (Long) defaultValue);
        } else if (type == Float.class) {
            obj = prefs.getFloat(key, ((Number) defaultValue).floatValue());
        } else if (type == String.class) {
            obj = prefs.getString(key, (String) defaultValue);
        } else {
            String str = prefs.getString(key, null);
            if (str != null) {
                // Any other type is read as a string and rebuilt by Serializer; a missing key
                // returns defaultValue unchanged.
                return Serializer.deserialize(str, type);
            }
            return defaultValue;
        }
        return ConversionUtils.castIfInstance(obj, type);
    }

    public final void putValue(String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Byte) {
            // Bytes are widened and stored as ints, which matches the getInt read used for Byte.
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, Serializer.serialize(value));
        }
        // Commits synchronously on every call, using the single editor created in the constructor.
        editor.commit();
    }
}
