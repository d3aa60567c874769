/*
 * Stand-in for ffmpeg-kit's FFmpegKitConfig: splits command strings and hands content URIs to
 * the ffmpeg program as plain files.
 */
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FFmpegKitConfig {

    /** Files handed out for a content URI, with the URI each written file goes back to. */
    private static final Map<String, Uri> SAF_FILES = new ConcurrentHashMap<>();
    private static Context appContext;

    /**
     * Splits on spaces; a double-quoted part stays one argument, without its quotes.
     */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inArgument = true;
            } else if (c == ' ' && !quoted) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }

    /**
     * A file holding the URI's bytes. An unreadable URI leaves it empty, so ffmpeg reports the
     * failure.
     */
    public static String getSafParameterForRead(Context context, Uri uri) {
        File file = safFile(context, uri, Uri.EMPTY);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } catch (IOException | RuntimeException ignored) {
        }
        return file.getPath();
    }

    /**
     * A file for ffmpeg to write; its bytes go into the URI when the session ends.
     */
    public static String getSafParameterForWrite(Context context, Uri uri) {
        return safFile(context, uri, uri).getPath();
    }

    /**
     * Keeps the extension of the URI's display name, so that ffmpeg picks the format.
     */
    private static File safFile(Context context, Uri uri, Uri writeTarget) {
        appContext = context.getApplicationContext();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        try {
            File file = File.createTempFile("saf", dot < 0 ? "" : name.substring(dot), context.getCacheDir());
            SAF_FILES.put(file.getPath(), writeTarget);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies each written file into its URI and deletes the files handed out for these arguments.
     */
    static void closeParameters(String[] arguments) {
        for (String argument : arguments) {
            Uri target = SAF_FILES.remove(argument);
            if (target == null) {
                continue;
            }
            File file = new File(argument);
            if (target != Uri.EMPTY && file.exists()) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = appContext.getContentResolver().openOutputStream(target)) {
                    copy(in, out);
                } catch (IOException e) {
                    android.util.Log.e("FFmpegKitConfig", "Cannot write " + target, e);
                }
            }
            file.delete();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
