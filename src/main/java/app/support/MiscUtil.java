/*
 * Small static helpers: an array copy, conversion between an int and four little-endian bytes,
 * finding a caller on the stack, and splitting a string on delimiters.
 */
package app.support;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MiscUtil {
    static void copyArray(Object obj, int i, Object obj2, int i2, int i3) {
        System.arraycopy(obj, i, obj2, i2, i3);
    }

    /**
     * Reads the bytes as little-endian, so bArr[0] is the lowest byte. For example, {1,0,0,0}
     * gives 1 and {0,1,0,0} gives 256. Only the first four bytes are read, and a shorter array
     * throws.
     */
    public static int bytesToInt(byte[] bArr) {
        return (bArr[3] & 255) << 24 | (bArr[0] & 255) | ((bArr[1] & 255) << 8) | ((bArr[2] & 255) << 16);
    }

    /**
     * Walks the stack from the innermost frame outward and stops at the first frame outside
     * android that follows at least one android frame. It returns the class and method of the
     * frame just before that one, which is the outermost android frame of that run. If no such
     * frame exists, it returns an empty array.
     */
    public static String[] getCallerInfo() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        boolean z = false;
        for (int i = 0; i < stackTrace.length; i++) {
            String className = stackTrace[i].getClassName();
            if (className.startsWith("android")) {
                z = true;
            }
            if (!className.startsWith("android") && z) {
                return new String[]{stackTrace[i - 1].getClassName(), stackTrace[i - 1].getMethodName()};
            }
        }
        return new String[0];
    }

    /**
     * StringTokenizer treats each character of str2 as a separate delimiter and drops empty
     * tokens, so "a,,b" split on "," gives [a, b].
     */
    public static List splitString(String str, String str2) {
        ArrayList arrayList = new ArrayList();
        StringTokenizer stringTokenizer = new StringTokenizer(str, str2);
        while (stringTokenizer.hasMoreTokens()) {
            arrayList.add(stringTokenizer.nextToken());
        }
        return arrayList;
    }

    /**
     * The inverse of bytesToInt: the lowest byte goes first.
     */
    public static byte[] intToBytes(int i) {
        return new byte[]{(byte) (i & 255), (byte) ((i >> 8) & 255), (byte) ((i >> 16) & 255), (byte) ((i >> 24) & 255)};
    }
}
