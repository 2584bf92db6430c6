/*
 * Maps CJK characters to a pinyin spelling held as a char array. loadDictionary parses the asset
 * pinyin.txt into a fresh HashMap and swaps it into the static pinyinMap only after the whole file
 * is read, so a failed load leaves the previous map in place. getPinyin then looks characters up
 * in that map. Until a load succeeds the map is empty, and every character maps to itself.
 */
package com.melnolin.framework.ui.pinyin;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PinyinDictionary {

    /**
     * Stored reading that marks a character with no known pinyin; getPinyin compares readings
     * against it.
     */
    private static final char[]                   unknownPinyin  = { 'n', 'o', 'n', 'e', '0' };
    private static HashMap<Character, char[]>     pinyinMap      = new HashMap<Character, char[]>();

    /**
     * Parses digit codes into a char, most significant digit first, shifting each digit left by
     * four times its distance from the end. Codes below 'A' keep their low four bits ('4' is 0x34,
     * giving 4), and letters subtract 55 ('E' is 69, giving 14), so "4E00" gives 0x4E00.
     */
    private static char hexToChar(int[] bytes) {
        int last = bytes.length - 1;
        int result = 0;
        for ( int i = 0; i < bytes.length; i++ ) {
            if ( bytes[i] < 65 ) {
                // 0-9
                result |= (bytes[i] & 0x0F) << ((last - i) << 2);
            } else {
                result |= (bytes[i] - 55) << ((last - i) << 2);
            }
        }
        return (char) result;
    }

    /**
     * Rounds n up to a power of two by copying the highest set bit into every lower bit and adding
     * one: 20 becomes 19 = 10011, then 11111, then 32. An exact power such as 16 stays 16 because
     * of the initial decrement.
     */
    private static int nextPowerOfTwo(int n) {
        n -= 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;
        return n + 1;
    }

    /**
     * Read and load the pinyin.txt file from the asset directory, then
     * build the table.
     * 
     * @param context
     *            The context whose assets hold the data.
     * @return True if loaded successfully.
     */
    public static boolean loadDictionary(Context context) {
        int maxCount = 20903;
        int hashSize = nextPowerOfTwo(maxCount);
        // Doubles the capacity when the expected count would reach three quarters of it, which is
        // HashMap's default load factor, so the map does not resize while loading.
        if ( maxCount - 1 >= ((hashSize >> 1) + (hashSize >> 2)) ) hashSize <<= 1;
        HashMap<Character, char[]> cachedPinyinMap = new HashMap<Character, char[]>(hashSize);

        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getAssets().open("pinyin.txt");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            int b;

            // Each line is expected to start with four hex digits, followed by a parenthesised,
            // comma-separated list of readings; only the first reading is kept.
            int[] bytes = new int[4];
            int break1 = 0;
            char[] pinyin = new char[10];
            boolean charRead = true;
            while ( (b = bufferedReader.read()) != -1 ) {
                // The very first character starts the first code, so it and the next three are
                // read as that code, once only.
                if ( charRead ) {
                    charRead = false;
                    bytes[0] = b;
                    bytes[1] = bufferedReader.read();
                    bytes[2] = bufferedReader.read();
                    bytes[3] = bufferedReader.read();
                }

                // A newline means the next four characters are the next code.
                if ( b == 10 ) {
                    bytes[0] = bufferedReader.read();
                    bytes[1] = bufferedReader.read();
                    bytes[2] = bufferedReader.read();
                    bytes[3] = bufferedReader.read();
                } else if ( b == '(' ) {
                    // Copies characters up to the first comma or closing parenthesis into the
                    // scratch buffer and stores a right-sized copy; the outer loop then skips the
                    // remaining readings until the next newline.
                    break1 = 0;
                    while ( true ) {
                        b = bufferedReader.read();
                        if ( b == ',' || b == ')' ) break;
                        pinyin[break1++] = (char) b;
                    }

                    char[] pinyinTemp = new char[break1];
                    System.arraycopy(pinyin, 0, pinyinTemp, 0, break1);
                    cachedPinyinMap.put(hexToChar(bytes), pinyinTemp);
                }
            }
        } catch (IOException e ) {
            e.printStackTrace();
            return false;
        } finally {
            if ( bufferedReader != null ) {
                try {
                    bufferedReader.close();
                } catch (IOException e ) {
                    e.printStackTrace();
                }
            }
            if ( inputStream != null ) {
                try {
                    inputStream.close();
                } catch (IOException e ) {
                    e.printStackTrace();
                }
            }
        }

        // The new map is published only after a complete read.
        pinyinMap = cachedPinyinMap;
        return true;
    }

    public static char[] getPinyin(char c) {
        // outside the CJK range (and not U+3007): return the character itself
        if ( c < (char) 0x4E00 && c != (char) 0x3007 ) return new char[] { c };

        if ( c > (char) 0x9FA5 ) { return new char[] { c }; }

        char[] pinyin = pinyinMap.get(c);

        if ( pinyin == null ) { return new char[] { c }; }

        if ( pinyin.length == unknownPinyin.length ) {
            boolean unknown = true;
            for ( int i = 0; i < pinyin.length; i++ ) {
                if ( pinyin[i] != unknownPinyin[i] ) {
                    unknown = false;
                    break;
                }
            }

            // The marker reading returns 'z', 'z' and then the character, which string order
            // places after readings that start with a lower letter.
            if ( unknown ) { return new char[] { 'z', 'z', c }; }
        }
        // The array held in the map is returned itself, so changes made by the caller alter the
        // stored reading.
        return pinyin;
    }
}
