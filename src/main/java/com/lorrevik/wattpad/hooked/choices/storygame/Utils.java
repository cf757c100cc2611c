/*
 * Small static helpers: the package name, reading a whole file into memory, and a test for a null
 * or empty string.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Utils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static byte[] readBytes(File file) throws IOException {
        // java.nio.file needs API 26; the manifest allows 21.
        byte[] bytes = new byte[(int) file.length()];
        // readFully throws EOFException if the file holds fewer bytes than length() reported;
        // try-with-resources closes the stream either way.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }
}
