package com.galtara.fungif;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import host.StorageDocumentsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device gives the tests: its providers, files in external storage, ffmpeg.
 */
final class Host {

    /**
     * Registers the device's providers. Robolectric runs every test in one process, where
     * libraries keep static state that a freshly started app would not have: FileProvider's
     * roots (each test has its own external storage), and AppCompat's night mode with the
     * activities it would recreate. Those are emptied first.
     */
    static void freshDevice() throws Exception {
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        ((Collection<?>) staticField(AppCompatDelegate.class, "sActivityDelegates").get(null)).clear();
        staticField(AppCompatDelegate.class, "sDefaultNightMode").setInt(null, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(StorageDocumentsProvider.class, StorageDocumentsProvider.AUTHORITY);
    }

    private static Field staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static File text(String path, String text) throws Exception {
        File file = external(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Runs ffmpeg as a user would to make a test file. */
    static File ffmpeg(String path, String... arguments) throws Exception {
        File file = external(path);
        file.getParentFile().mkdirs();
        String[] command = new String[arguments.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(arguments, 0, command, 4, arguments.length);
        command[command.length - 1] = file.getPath();
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        return file;
    }

    /** A short test video of the given size. */
    static File video(String path, String size) throws Exception {
        return ffmpeg(path, "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10:duration=1");
    }

    /** A content URI with a display name, as a file picker returns it. */
    static Uri contentUri(File file) {
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.galtara.fungif.fileprovider", file);
    }

    /** Taps an "add files" button and picks these files as content URIs. */
    static void pick(Activity activity, View addButton, File... files) {
        ClipData picked = ClipData.newRawUri("", contentUri(files[0]));
        for (int i = 1; i < files.length; i++) {
            picked.addItem(new ClipData.Item(contentUri(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        addButton.performClick();
        answer(activity, result);
    }

    /** Answers the activity's last request for a result, as the picked activity would. */
    static Intent answer(Activity activity, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
        return request;
    }

    /**
     * The intent as another activity gets it: the device parcels intents between activities,
     * while Robolectric hands on the very objects.
     */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, as the device's would. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Waited a minute in vain");
    }

    /** True once every file handed to ffmpeg has gone back to its URI and been removed. */
    static boolean ffmpegDone() {
        File[] left = RuntimeEnvironment.getApplication().getCacheDir().listFiles((dir, name) -> name.startsWith("saf"));
        return left == null || left.length == 0;
    }

    /** Reads what ffprobe says of one field of the file's first video stream. */
    static String probe(File file, String entry) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath()).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return output;
    }
}
