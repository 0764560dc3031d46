/*
 * Converts an object to a Base64 string with Java serialization and back again, returning an empty
 * string or null instead of throwing.
 */
package com.taldedex.mobile.foundation.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class Serializer {
    public static Object deserialize(String str, Class dataType) {
        try {
            byte[] all = Base64Codec.decode(str);
            ByteArrayInputStream bais = new ByteArrayInputStream(all);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            // Any decoding or class-loading failure, or an object of a type other than dataType,
            // yields null.
            return ConversionUtils.castIfInstance(obj, dataType);
        }
        catch(Exception e) {
            return null;
        }
    }

    public static String serialize(Object data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(data);
        }
        catch(IOException e) {
            // An object that cannot be serialized ends here and yields an empty string.
            return "";
        }

        return Base64Codec.encode(out.toByteArray());
    }
}
