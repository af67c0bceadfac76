/*
 * Converts between byte arrays and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/'
 * alphabet with '=' padding. The static initializer fills two lookup tables once, and both methods
 * share them. encode writes four characters for every three input bytes and pads the last group.
 * decode strips whitespace, checks every character against DECODE_TABLE and accepts padding only
 * in the final quadruplet. Both methods return null for null input, and decode also returns null
 * for malformed text instead of throwing.
 */
package com.welsara.kk.vip;

public final class Base64 {
    private static char PAD_CHAR = '=';
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet; with
     * only 128 slots, callers must reject codes of 128 and above before indexing, as isBase64Char
     * does.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    /**
     * Inverse of DECODE_TABLE: the index is the 6-bit value and the entry is the output character.
     */
    private static char[] ENCODE_TABLE = new char[64];

    public static byte[] decode(String str) {
        byte[] result = null;
        if (str == null) {
            return null;
        }
        // toCharArray returns a fresh array, so compacting it in place below leaves str untouched.
        char[] toCharArray = str.toCharArray();
        int length;
        if (toCharArray != null) {
            int charCount = toCharArray.length;
            length = 0;
            // Moves every non-whitespace character to the front; length ends as their count and
            // anything past it is stale and ignored; only space, CR, LF and tab are dropped, other
            // stray characters fail validation later.
            for (int i3 = 0; i3 < charCount; i3++) {
                char c = toCharArray[i3];
                boolean isWhitespace = c == ' ' || c == '\r' || c == '\n' || c == '\t';
                if (!isWhitespace) {
                    toCharArray[length] = toCharArray[i3];
                    length++;
                }
            }
        } else {
            length = 0;
        }
        // Four characters per group, e.g. "QUJD" passes while "QUJ" gives null.
        if (length % 4 != 0) {
            return null;
        }
        int i4 = length / 4;
        // Empty or whitespace-only input decodes to an empty array.
        if (i4 == 0) {
            return new byte[0];
        }
        // Sized for full groups; a padded last group is trimmed by copying into a shorter array.
        byte[] bArr = new byte[(i4 * 3)];
        int i5 = 0;
        int i6 = 0;
        int i = 0;
        // Every group except the last must be four alphabet characters; '=' is not in the table,
        // so padding here returns null.
        for (; i5 < i4 - 1; i5++) {
            int i7 = i6 + 1;
            char c2 = toCharArray[i6];
            if (!isBase64Char(c2)) {
                return null;
            }
            i6 = i7 + 1;
            char c3 = toCharArray[i7];
            if (!isBase64Char(c3)) {
                return null;
            }
            i7 = i6 + 1;
            char c4 = toCharArray[i6];
            if (!isBase64Char(c4)) {
                return null;
            }
            i6 = i7 + 1;
            char c5 = toCharArray[i7];
            if (!isBase64Char(c5)) {
                return null;
            }
            // Worked example for "TWFu": T=19, W=22, F=5, u=46 give 19<<2|22>>4 = 77,
            // (22&15)<<4|5>>2 = 97, and (5<<6|46) cast to byte = 110, i.e. "Man".
            bArr[i] = (byte) ((DECODE_TABLE[c2] << 2) | (DECODE_TABLE[c3] >> 4));
            bArr[i + 1] = (byte) (((DECODE_TABLE[c3] & 15) << 4) | ((DECODE_TABLE[c4] >> 2) & 15));
            bArr[i + 2] = (byte) ((DECODE_TABLE[c4] << 6) | DECODE_TABLE[c5]);
            i += 3;
        }
        // The last quadruplet may carry padding
        int i8 = i6 + 1;
        char c6 = toCharArray[i6];
        // If either of the first two characters of the last group is not an alphabet character,
        // both checks fail and the method returns the still-null result.
        if (isBase64Char(c6)) {
            i6 = i8 + 1;
            char c7 = toCharArray[i8];
            if (isBase64Char(c7)) {
                byte b1 = DECODE_TABLE[c6];
                byte b = DECODE_TABLE[c7];
                char c8 = toCharArray[i6];
                char c9 = toCharArray[i6 + 1];
                if (isBase64Char(c8) && isBase64Char(c9)) {
                    byte b3 = DECODE_TABLE[c8];
                    byte b4 = DECODE_TABLE[c9];
                    bArr[i] = (byte) ((b1 << 2) | (b >> 4));
                    bArr[i + 1] = (byte) (((b & 15) << 4) | ((b3 >> 2) & 15));
                    bArr[i + 2] = (byte) (b4 | (b3 << 6));
                    return bArr;
                }
                // "xx==" carries one byte; the low 4 bits of the second value must be zero, e.g.
                // "QQ==" has Q=16, 16&15=0, giving 16<<2|16>>4 = 65. Here i equals i5*3 because
                // the loop ran i5 = i4-1 times.
                if (isPadChar(c8) && isPadChar(c9)) {
                    if ((b & 15) != 0) {
                        return null;
                    }
                    byte[] bArr4 = new byte[((i5 * 3) + 1)];
                    System.arraycopy(bArr, 0, bArr4, 0, i5 * 3);
                    bArr4[i] = (byte) ((b1 << 2) | (b >> 4));
                    return bArr4;
                }
                // "xxx=" carries two bytes; the low 2 bits of the third value must be zero, e.g.
                // "QUI=" has 16, 20, 8 and gives 65 and (20&15)<<4|8>>2 = 66.
                if (!isPadChar(c8) && isPadChar(c9)) {
                    byte b2 = DECODE_TABLE[c8];
                    if ((b2 & 3) != 0) {
                        return null;
                    }
                    result = new byte[((i5 * 3) + 2)];
                    System.arraycopy(bArr, 0, result, 0, i5 * 3);
                    result[i] = (byte) ((b1 << 2) | (b >> 4));
                    result[i + 1] = (byte) (((b2 >> 2) & 15) | ((b & 15) << 4));
                }
            }
        }
        // Only the single-pad branch sets result; a last group like "x=x=" or "xx=x" reaches here
        // as null.
        return result;
    }

    public static String encode(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        // Counting bits makes length % 24 equal 0, 8 or 16 for zero, one or two leftover bytes.
        int length = bArr.length * 8;
        if (length == 0) {
            return "";
        }
        int i;
        int i2 = length % 24;
        int i3 = length / 24;
        // Output is four characters per started 3-byte group, e.g. 4 bytes give 32 bits, i3=1,
        // i2=8, so 8 characters.
        char[] cArr = new char[((i2 != 0 ? i3 + 1 : i3) * 4)];
        byte b;
        byte b2;
        byte b3;
        byte b4;
        byte b5;
        byte b6;
        int i4;
        int i5;
        int i6 = 0;
        int i7 = 0;
        for (i = 0; i < i3; i++) {
            b = bArr[i6];
            i6++;
            b2 = bArr[i6];
            i6++;
            b3 = bArr[i6];
            i6++;
            // Shifts of negative bytes drop the sign-extended high bits
            if ((b2 & Byte.MIN_VALUE) == 0) {
                // For b2 = -1 (0xFF), b2>>4 is still -1; XOR with 0xf0 and the byte cast leave
                // 0x0F = 15, a valid top-nibble value.
                b6 = (byte) (b2 >> 4);
            } else {
                b6 = (byte) ((b2 >> 4) ^ 0xf0);
            }
            if ((b & Byte.MIN_VALUE) == 0) {
                b4 = (byte) (b >> 2);
            } else {
                b4 = (byte) ((b >> 2) ^ 0xc0);
            }
            if ((b3 & Byte.MIN_VALUE) == 0) {
                b5 = (byte) (b3 >> 6);
            } else {
                b5 = (byte) ((b3 >> 6) ^ 0xfc);
            }
            // The four characters take the top 6 bits of b, the low 2 of b with the top 4 of b2,
            // the low 4 of b2 with the top 2 of b3, and the low 6 of b3.
            int i8 = i7 + 1;
            cArr[i7] = ENCODE_TABLE[b4];
            i7 = i8 + 1;
            cArr[i8] = ENCODE_TABLE[((b & 3) << 4) | b6];
            i8 = i7 + 1;
            cArr[i7] = ENCODE_TABLE[((b2 & 15) << 2) | b5];
            i7 = i8 + 1;
            cArr[i8] = ENCODE_TABLE[b3 & 63];
        }
        // One leftover byte becomes two characters and "==", its low 2 bits shifted into the high
        // end of the second index.
        if (i2 == 8) {
            b = bArr[i6];
            b4 = (byte) (b & 3);
            if ((b & Byte.MIN_VALUE) == 0) {
                b3 = (byte) (b >> 2);
            } else {
                b3 = (byte) ((b >> 2) ^ 0xc0);
            }
            i4 = i7 + 1;
            cArr[i7] = ENCODE_TABLE[b3];
            i5 = i4 + 1;
            cArr[i4] = ENCODE_TABLE[b4 << 4];
            i7 = i5 + 1;
            cArr[i5] = PAD_CHAR;
            cArr[i7] = PAD_CHAR;
        } else if (i2 == 16) {
            // Two leftover bytes become three characters and a single '=', with the low 4 bits of
            // the second byte shifted into the third index.
            b = bArr[i6];
            i6++;
            b2 = bArr[i6];
            b4 = (byte) (b2 & 15);
            b3 = (byte) (b & 3);
            if ((b & Byte.MIN_VALUE) == 0) {
                b = (byte) (b >> 2);
            } else {
                b = (byte) ((b >> 2) ^ 0xc0);
            }
            if ((b2 & Byte.MIN_VALUE) == 0) {
                b2 = (byte) (b2 >> 4);
            } else {
                b2 = (byte) ((b2 >> 4) ^ 0xf0);
            }
            i4 = i7 + 1;
            cArr[i7] = ENCODE_TABLE[b];
            i7 = i4 + 1;
            cArr[i4] = ENCODE_TABLE[b2 | (b3 << 4)];
            i4 = i7 + 1;
            cArr[i7] = ENCODE_TABLE[b4 << 2];
            cArr[i4] = PAD_CHAR;
        }
        return new String(cArr);
    }

    static {
        // Every entry starts at -1 so that only the letters, digits, '+' and '/' set below decode.
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        for (int i2 = 90; i2 >= 65; i2--) {
            DECODE_TABLE[i2] = (byte) (i2 - 65);
        }
        for (int i3 = 122; i3 >= 97; i3--) {
            DECODE_TABLE[i3] = (byte) (26 + (i3 - 97));
        }
        for (int i3 = 57; i3 >= 48; i3--) {
            DECODE_TABLE[i3] = (byte) (52 + (i3 - 48));
        }
        byte[] bArr = DECODE_TABLE;
        DECODE_TABLE[43] = (byte) 62;
        bArr[47] = (byte) 63;
        for (int i4 = 0; i4 <= 25; i4++) {
            ENCODE_TABLE[i4] = (char) (65 + i4);
        }
        int i3 = 0;
        for (int i4 = 26; i4 <= 51; i4++) {
            ENCODE_TABLE[i4] = (char) (97 + i3);
            i3++;
        }
        i3 = 0;
        for (int i4 = 52; i4 <= 61; i4++) {
            ENCODE_TABLE[i4] = (char) (48 + i3);
            i3++;
        }
        char[] cArr = ENCODE_TABLE;
        ENCODE_TABLE[62] = '+';
        cArr[63] = '/';
    }

    /**
     * The range check keeps the DECODE_TABLE lookup in bounds; '=' yields false, so padding is
     * recognised separately by isPadChar.
     */
    private static boolean isBase64Char(char c) {
        return c < '\u0080' && DECODE_TABLE[c] != (byte) -1;
    }

    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }
}
