/*
 * Serializes one value into bytes through a fresh ByteWriter. The value may be a String, a String
 * array, or an Integer, Boolean, Long or Byte, or an int, long or byte array. The runtime type
 * chooses the writer method.
 */
package app.serial;

import java.security.InvalidParameterException;

public class Serializer {
    public static byte[] serialize(Object obj) {
        ByteWriter writer = new ByteWriter();
        if (obj == null) return null;
        if (obj instanceof String) {
            writer.putString((String) obj);
        } else if (obj instanceof String[]) {
            writer.putStrings((String[]) obj);
        } else if (obj instanceof Integer) {
            writer.putInt((int) obj);
        } else if (obj instanceof Boolean) {
            writer.putBoolean((boolean) obj);
        } else if (obj instanceof int[]) {
            writer.putInts((int[]) obj);
        } else if (obj instanceof Long) {
            writer.putLong((long) obj);
        } else if (obj instanceof long[]) {
            writer.putLongs((long[]) obj);
        } else if (obj instanceof Byte) {
            writer.putByte((byte) obj);
        } else if (obj instanceof byte[]) {
            writer.putBytes((byte[]) obj);
        } else {
            // Any other type, for example a Short or an Object[], throws
            // InvalidParameterException.
            throw new InvalidParameterException();
        }
        // Can still return null when nothing was written, as for "" or an empty array.
        return writer.toByteArray();
    }
}
