/*
 * Turns a Uri into a path on disk. A file Uri returns its own path. Any other Uri is asked for its
 * display name, and its bytes are streamed into the app's cache folder under that name.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a readable file path for a picked document. A content Uri is copied into the cache
 * folder under its display name; null when it cannot be read.
 */
public class FilePathResolver {

    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Used as the name when the provider returns no cursor or no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // new File(name).getName() keeps only the last path part, so "a/b.pdf" becomes
        // cacheDir/b.pdf. A later file with the same name overwrites it.
        File file = new File(context.getCacheDir(), new File(name).getName());
        // try-with-resources closes both streams. Any failure returns null, including a null input
        // stream, which fails on the first read.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks. read returns -1 at the end of the stream, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
