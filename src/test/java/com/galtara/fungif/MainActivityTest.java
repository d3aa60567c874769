/*
 * Drives MainActivity under Robolectric and checks what a user sees and what it starts: the two
 * tabs over their fragments, the launch counter behind the rate prompt, the toolbar and drawer
 * items, emptying the output folder, the drawer hiding the banner, and the rating fallbacks. Each
 * test runs after Host.freshDevice and builds a new activity through start(). Menu items are fired
 * with performIdentifierAction, and the intents they start are popped from the activity's shadow
 * in the order they were started. Host.idle follows dialog clicks so that posted work has finished
 * before the assertions run.
 */
package com.galtara.fungif;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Default shared preferences of the test application, read to check the launch counter kept
     * under settings_rating.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() creates, starts and resumes the activity, so onCreate, the pager and the menus
     * already exist when a test looks at it.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pops the next started intent, requires a view action and returns its data URI as text; each
     * call consumes one intent, so calls must follow the order in which the items were fired.
     */
    private static String nextLink(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Pops the next started intent and returns the class of its explicit component; an intent with
     * no component would make this throw.
     */
    private static String nextActivity(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsBothTabsOverTheirFragmentsAndTheBanner() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("VIDEO to GIF", tabs.getTabAt(0).getText());
        assertEquals("GIF to VIDEO", tabs.getTabAt(1).getText());
        // Both pager pages must be the same fragment instances the activity holds in its fields,
        // and the second page must already be attached after setup.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.viewPager.getAdapter();
        assertSame(activity.staticFragmentCreateGIF, pages.getItem(0));
        assertSame(activity.staticFragmentConvert, pages.getItem(1));
        assertTrue(activity.staticFragmentConvert.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // A single launch on a fresh device leaves the counter at 1.
        assertEquals(1, preferences.getInt("settings_rating", 0));
    }

    @Test
    public void theThirteenthLaunchShowsTheRatePromptOnce() {
        // Seeding 11 makes the next two launches the 12th and 13th; only the 13th shows the
        // prompt, after which the counter is stored as 100, so a later launch shows nothing new.
        preferences.edit().putInt("settings_rating", 11).commit();
        start();
        assertEquals(12, preferences.getInt("settings_rating", 0));
        // The 12th launch shows no dialog at all.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        start();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate App", prompt.getTitleView().getText().toString());
        assertEquals(100, preferences.getInt("settings_rating", 0));

        // The shown-dialog list still holds only the earlier prompt, so this launch added none.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void optionsMenuOpensItsScreensLinksAndAbout() {
        MainActivity activity = start();
        // Items are fired on the toolbar's menu directly, without opening the overflow.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(SettingsActivity.class.getName(), nextActivity(activity));
        menu.performIdentifierAction(R.id.menu_outputFiles, 0);
        assertEquals(OutputFileActivity.class.getName(), nextActivity(activity));
        menu.performIdentifierAction(R.id.menu_convertOnline, 0);
        assertEquals("https://www.gifmaker.example/video/", nextLink(activity));
        menu.performIdentifierAction(R.id.menu_faq, 0);
        assertEquals("https://www.gifmaker.example/app/mp42gif/faq/", nextLink(activity));

        menu.performIdentifierAction(R.id.menu_aboutApp, 0);
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("About", about.getTitleView().getText().toString());
        assertTrue(about.getContentView().getText().toString().contains("turns videos into GIF"));

        // Rate from the toolbar raises a platform AlertDialog rather than a MaterialDialog, so its
        // title is read through ShadowAlertDialog.
        menu.performIdentifierAction(R.id.menu_rateApp, 0);
        assertEquals("Rate App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void drawerItemsOpenLinksScreensAndTheRateDialog() {
        MainActivity activity = start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_convert, 0);
        assertEquals("https://www.gifmaker.example/video/mp4-to-gif/", nextLink(activity));
        menu.performIdentifierAction(R.id.nav_cut, 0);
        assertEquals("https://www.gifmaker.example/video/gif-to-mp4/", nextLink(activity));
        menu.performIdentifierAction(R.id.nav_moreapps, 0);
        assertEquals("https://www.gifmaker.example/app/", nextLink(activity));
        menu.performIdentifierAction(R.id.nav_listfolder, 0);
        assertEquals(OutputFileActivity.class.getName(), nextActivity(activity));
        menu.performIdentifierAction(R.id.nav_rateapp, 0);
        assertEquals("Rate App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void emptyOutputFolderDeletesItsFilesAfterOkOnly() throws Exception {
        // One file at the top and one in a subfolder, so the check covers files nested below the
        // output folder.
        File gif = Host.text("Download/GIF/a.gif", "GIF89a");
        File nested = Host.text("Download/GIF/old/b.gif", "GIF89a");
        MainActivity activity = start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        menu.performIdentifierAction(R.id.nav_emptyfolder, 0);
        // Cancel must leave both files; Host.idle lets any posted deletion run before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(gif.exists() && nested.exists());

        menu.performIdentifierAction(R.id.nav_emptyfolder, 0);
        // OK removes both the top file and the nested one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(gif.exists() || nested.exists());
    }

    /** The drawer slides as the window is drawn, frame after frame. */
    private static void slide(MainActivity activity) {
        // Forty steps of 25 ms move the main looper on by one second in all, and the decor view is
        // drawn into an off-screen bitmap after each step so the drawer animation advances; the
        // bitmap takes the window's size, so the window must already be laid out with a nonzero
        // size.
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(canvas);
        }
    }

    @Test
    public void drawerHidesTheBannerAndBackClosesItFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(activity);
        // The banner is checked only after the slide, once the drawer is fully open.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // Back with the drawer open must close the drawer without finishing the activity, and the
        // banner returns.
        activity.onBackPressed();
        slide(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void rateAppOpensTheStoreWhenTheReviewFlowFailsAndOneStarTheFeedbackLink() {
        MainActivity activity = start();
        // With the review flow failing, the positive button must end in a view intent for the
        // store's market link.
        activity.newRateApp();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("market://details?id=com.galtara.fungif", nextLink(activity));

        activity.newRateApp();
        // The neutral button leads to the feedback page instead of the store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertEquals("https://www.appvendor.example/review.php?app=MP4-TO-GIF-CONVERTER", nextLink(activity));

        // checkActivities(true) makes Robolectric refuse to start intents that no installed
        // component handles, so the market link from the MaterialDialog prompt fails and the
        // activity must show its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.ask4Rating();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
