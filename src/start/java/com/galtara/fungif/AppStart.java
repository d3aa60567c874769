/*
 * The app's own launcher activity is found through the package manager instead of a hard-coded
 * class, started, and left to run its posted work. The window is then measured and laid out at a
 * fixed 1080x1920 pixels. A depth-first walk prints titles, tabs, choices, fields, buttons and
 * texts. The same view tree is drawn into a bitmap and saved as PNG. Printing and drawing both
 * come after layout, because both need the sizes and positions that layout sets.
 */
package com.galtara.fungif;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import host.MediaStoreProvider;
import host.StorageDocumentsProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, which stands for the device, and prints what the
 * screen shows; target/start.png holds a picture of it. Run with: mvn test -Dtest=AppStart
 * (the test suite leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // These are the same providers and authorities that Host.freshDevice registers, so the
        // app's media and document queries resolve in this process.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(StorageDocumentsProvider.class, StorageDocumentsProvider.AUTHORITY);

        // setPackage limits the lookup to this app, so only its own launcher entry can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo;
        // Class.forName returns Class<?>, so the cast is unchecked; the manifest entry must name
        // an Activity subclass.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.name);
        // setup takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Draining the main looper runs messages the activity posted while starting, such as
        // fragment work, before the tree is read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // 1080x1920 px is the configured 360x640 dp at xxhdpi's factor of 3: 360*3 = 1080 and
        // 640*3 = 1920.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        print(decor);

        // The bitmap matches the layout size, so the whole window is drawn with no scaling.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project root when
        // Maven runs the test; try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
    }

    /**
     * Toolbars, tab layouts and spinners print one summary line and return without visiting their
     * children, which would only print the same text again.
     */
    private static void print(View view) {
        // The pager lays the other tab out beside the screen: only what is on screen is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // EditText and Button both extend TextView, so they must be checked before the general
        // TextView case or they would print as plain "Text".
        if (view instanceof Toolbar) {
            System.out.println("Title: " + ((Toolbar) view).getTitle());
            return;
        } else if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            }
            return;
        } else if (view instanceof Spinner) {
            System.out.println("  Choice: " + ((Spinner) view).getSelectedItem());
            return;
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            // An empty field prints its hint instead, in the form "(empty; hint: ...)".
            System.out.println("  Field: " + (field.length() > 0 ? field.getText() : "(empty; hint: " + field.getHint() + ")"));
        } else if (view instanceof Button) {
            System.out.println("  Button: " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  Text: " + ((TextView) view).getText());
        }
        // Children are visited in index order after the view itself, so output follows the tree
        // from top to bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
