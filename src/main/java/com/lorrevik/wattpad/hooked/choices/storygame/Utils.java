package com.lorrevik.wattpad.hooked.choices.storygame;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Utils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }
}
