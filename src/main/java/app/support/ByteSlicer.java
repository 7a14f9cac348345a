/*
 * Cuts fixed regions out of a byte frame of length n: one leading byte, then a payload, then a
 * 4-byte checksum, then a tail of i bytes, then a 4-byte trailer. For example, with n = 20 and i =
 * 3, the payload is bytes 1 to 8, the checksum 9 to 12, the tail 13 to 15 and the trailer 16 to
 * 19.
 */
package app.support;

public class ByteSlicer {
    public static byte[] extractPayload(byte[] bArr, int i) {
        // The payload length is n - i - 9. A frame shorter than i + 9 bytes makes this negative
        // and throws NegativeArraySizeException.
        byte[] bArr2 = new byte[(bArr.length - i) - 9];
        MiscUtil.copyArray(bArr, 1, bArr2, 0, (bArr.length - i) - 9);
        return bArr2;
    }

    public static byte[] extractChecksum(byte[] bArr, int i) {
        byte[] bArr2 = new byte[4];
        MiscUtil.copyArray(bArr, (bArr.length - i) - 8, bArr2, 0, 4);
        return bArr2;
    }

    public static byte[] extractTail(byte[] bArr, int i) {
        byte[] bArr2 = new byte[i];
        MiscUtil.copyArray(bArr, (bArr.length - i) - 4, bArr2, 0, i);
        return bArr2;
    }

    public static byte[] extractTrailer(byte[] bArr) {
        byte[] bArr2 = new byte[4];
        MiscUtil.copyArray(bArr, bArr.length - 4, bArr2, 0, 4);
        return bArr2;
    }

    public static byte[] extractFirstByte(byte[] bArr) {
        return new byte[]{bArr[0]};
    }
}
