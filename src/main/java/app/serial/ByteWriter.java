/*
 * Collects primitives, strings and arrays into one 4096-byte ByteBuffer in its default big-endian
 * order, then copies out only the written prefix. Strings carry a 4-byte length before their UTF-8
 * bytes. Arrays are written element by element with no count. Callers append with the put methods
 * and call toByteArray last.
 */
package app.serial;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ByteWriter {
    /**
     * The capacity is fixed, so any put past 4096 bytes throws BufferOverflowException.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(4096);

    public void putByte(byte b) {
        buffer.put(b);
    }

    public void putInt(int i) {
        buffer.putInt(i);
    }

    public void putLong(long i) {
        buffer.putLong(i);
    }

    public void putString(String s) {
        // Null and empty strings write nothing, not even a length. For example, "héllo" writes
        // length 6 and then 6 bytes, because é takes two bytes.
        if (!TextUtils.isEmpty(s)) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        }
    }

    public void putBoolean(boolean b) {
        buffer.put(b ? (byte) 1 : (byte) 0);
    }

    public void putBytes(byte[] buff) {
        if (buff != null) {
            buffer.put(buff);
        }
    }

    public void putInts(int[] buff) {
        if (buff != null) {
            for (int b : buff) {
                buffer.putInt(b);
            }
        }
    }

    public void putLongs(long[] buff) {
        if (buff != null) {
            for (long b : buff) {
                buffer.putLong(b);
            }
        }
    }

    public void putStrings(String[] ss) {
        if (ss != null) {
            for (String s : ss) {
                putString(s);
            }
        }
    }

    public byte[] toByteArray() {
        // Returns null rather than an empty array when nothing was written.
        if (buffer.position() > 0) {
            byte[] array = buffer.array();
            byte[] byteArray = new byte[buffer.position()];
            System.arraycopy(array, 0, byteArray, 0, buffer.position());
            return byteArray;
        }
        return null;
    }

}
