/*
 * Checks that changes made on the settings screen reach the rest of the app: the theme, the output
 * folder and the file name rule. Settings is opened from MainActivity's toolbar, so the same
 * request intent can be given to a SettingsActivity built by Robolectric and later fed back to
 * MainActivity as a result. Preferences are changed either through the preference objects on the
 * screen, or by writing the default SharedPreferences directly and then calling main.getPreference
 * to reread them.
 */
package com.galtara.fungif;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens Settings from the main screen's menu and hands back the request. */
    private static Intent openSettings(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // Settings is started for a result, so the request comes from the started-for-result
        // record; the same intent is later handed to receiveResult.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * The screen is a platform PreferenceFragment placed in android.R.id.content, so it is found
     * through the platform fragment manager rather than the support one.
     */
    private static PreferenceFragment screen(SettingsActivity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void choosingDarkGivesTheRestartToastAndTheNextStartIsInNightMode() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = openSettings(main.get());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, request).setup();
        ((ListPreference) screen(settings.get()).findPreference("themePref")).setValue("dark");
        // Up must finish the settings screen; the controller then runs pause, stop and destroy so
        // its lifecycle completes.
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();

        // The restart toast is expected even though the result is RESULT_CANCELED with no data.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("New theme will take effect when the app is restarted.", ShadowToast.getTextOfLatestToast());

        // Night mode is checked only on a newly built MainActivity, as the toast says the theme
        // applies on restart.
        main.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                next.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void conversionsAndTheOutputScreenFollowTheFolderAndNameSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openSettings(main)).setup().get();
        ((EditTextPreference) screen(settings).findPreference("settings_text")).setText("/Download/Clips/");
        ((ListPreference) screen(settings).findPreference("settings_list")).setValue("2");
        // Folder /Download/Clips/ and name rule 2 were set on the screen before it finishes.
        settings.finish();

        FragmentCreateGIF fragment = main.staticFragmentCreateGIF;
        // Host.pick feeds a video to the first button's pick request; the third button then starts
        // the conversion.
        Host.pick(main, fragment.view.findViewById(R.id.button1), Host.video("Movies/clip.mp4", "160x120"));
        fragment.view.findViewById(R.id.button3).performClick();

        File folder = Host.external("Download/Clips");
        // The conversion runs in the background, so the test waits until the folder holds exactly
        // one non-empty file and Host.ffmpegDone reports true.
        Host.waitFor(() -> folder.list() != null && folder.list().length == 1 && folder.listFiles()[0].length() > 0
                && Host.ffmpegDone());
        String name = folder.list()[0];
        // Rule 2 appends an underscore and ten digits to the source name, then .gif is added.
        assertTrue(name, name.matches("clip_\\d{10}\\.gif"));

        // A new output screen lists the configured folder, so its only row must be the new file.
        OutputFileActivity output = Robolectric.buildActivity(OutputFileActivity.class).setup().get();
        ListView list = output.findViewById(R.id.lvOutputFiles);
        assertEquals(1, list.getCount());
        assertEquals(name, ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    @Test
    public void anOutputFolderOutsideDownloadIsReset() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A folder outside /Download/ is reset to /Download/GIF/ in the stored preference and in
        // subFolder, with a toast.
        preferences.edit().putString("settings_text", "/Movies/Clips/").commit();
        main.getPreference();
        assertEquals("/Download/GIF/", preferences.getString("settings_text", ""));
        assertEquals("GIF", main.subFolder);
        assertEquals("Output folder must be /Download/<enter your sub folder name>/.", ShadowToast.getTextOfLatestToast());

        // /Dl/ is rejected too, and settingText1 falls back to the default.
        preferences.edit().putString("settings_text", "/Dl/").commit();
        main.getPreference();
        assertEquals("/Download/GIF/", main.settingText1);

        // Surrounding spaces are trimmed and the /Download/ prefix and trailing slash dropped, so
        // subFolder keeps the nested path My/Clips.
        preferences.edit().putString("settings_text", " /Download/My/Clips/ ").commit();
        main.getPreference();
        assertEquals("My/Clips", main.subFolder);
    }

    @Test
    public void theNameRuleKeepsTheNameAddsRandomCharactersOrADateStamp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default rule returns the name unchanged.
        main.getPreference();
        assertEquals("clip", main.createFileName("clip"));
        preferences.edit().putString("settings_list", "2").commit();
        main.getPreference();
        assertTrue(main.createFileName("clip").matches("clip_\\d{10}"));
        preferences.edit().putString("settings_list", "1").commit();
        main.getPreference();
        String random = main.createFileName("clip");
        // Rule 1 appends ten lowercase letters or digits; since clip has none, stripping
        // non-digits leaves only suffix digits, and at least two are required.
        assertTrue(random, random.matches("clip_[0-9a-z]{10}") && random.replaceAll("\\D", "").length() >= 2);
    }
}
