/*
 * Checks OutputFileActivity's listing of the output folder and the actions offered when a row is
 * tapped: open, delete, rename, share and copy. setUp writes two GIFs, a subfolder holding a
 * video, a text file and an empty GIF, then sets modification times so that the expected order is
 * fixed. Only the two non-empty GIFs and the subfolder are expected as rows. Tests tap rows with
 * performItemClick, pick an action by index from the AlertDialog, and read the outcome from
 * started intents, the file system and the latest toast.
 */
package com.galtara.fungif;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutputFileActivityTest {

    /**
     * older and newer are the GIFs whose times fix the sort order; the activity and its list are
     * rebuilt by setUp for each test.
     */
    private File older;
    private File newer;
    private OutputFileActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        older = Host.text("Download/GIF/older.gif", "GIF89a older");
        newer = Host.text("Download/GIF/newer.gif", "GIF89a newer");
        // getParentFile turns the written video into the inner folder, whose time is set below.
        File folder = Host.text("Download/GIF/inner/deep.mp4", "video").getParentFile();
        // The text file and the zero-byte GIF are expected to be left out, as the count of three
        // rows shows.
        Host.text("Download/GIF/notes.txt", "left out");
        Host.text("Download/GIF/empty.gif", "");
        // Epoch milliseconds with older < folder < newer, so newest first gives newer.gif, inner/,
        // older.gif.
        older.setLastModified(1_000_000_000_000L);
        folder.setLastModified(1_500_000_000_000L);
        newer.setLastModified(1_600_000_000_000L);
        activity = Robolectric.buildActivity(OutputFileActivity.class).setup().get();
        list = activity.findViewById(R.id.lvOutputFiles);
    }

    /**
     * Asks the adapter to build the row at that position and returns its text; this relies on the
     * row view being a TextView.
     */
    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Taps a row, then picks one of the file actions. */
    private void action(int position, int item) {
        list.performItemClick(null, position, 0);
        // Action indices used by the tests: 0 open, 1 delete, 2 rename, 3 share, 4 copy to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.idle();
    }

    /**
     * Reads all bytes behind a URI through the content resolver, so a URI handed to another app
     * can be compared with the file on disk.
     */
    private static byte[] read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void listsNewestFirstAndOpensFoldersInPlace() {
        assertEquals(3, list.getCount());
        assertEquals("newer.gif", row(0));
        assertEquals("inner/", row(1));
        assertEquals("older.gif", row(2));

        // Tapping the folder row replaces the rows with that folder's contents in the same list.
        list.performItemClick(null, 1, 0);
        assertEquals(1, list.getCount());
        assertEquals("deep.mp4", row(0));
    }

    @Test
    public void aFolderGoneSinceTheListingOpensEmpty() {
        // The folder is removed after the listing was built, so its row is still there to tap.
        File inner = Host.external("Download/GIF/inner");
        assertTrue(new File(inner, "deep.mp4").delete() && inner.delete());
        list.performItemClick(null, 1, 0);
        // Else the three old rows stay on screen over an empty list, and a tap on one throws.
        assertEquals(0, list.getCount());
    }

    @Test
    public void openStartsAViewerOfTheFilesType() throws Exception {
        action(0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        // The viewer gets a URI whose bytes match the newest GIF.
        assertArrayEquals(Files.readAllBytes(newer.toPath()), read(view.getData()));

        // Inside inner/, the only row is deep.mp4, and its viewer type is expected as a video
        // wildcard.
        list.performItemClick(null, 1, 0);
        action(0, 0);
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void deleteRemovesTheFileAfterOkOnly() {
        action(0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(newer.exists());

        action(0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(newer.exists());
        // After the deletion the list is rebuilt with two rows left.
        assertEquals(2, list.getCount());
        assertEquals("File is deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameAddsGifToABareNameAndRefusesAnEmptyOne() {
        action(2, 2);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An empty name must disable the OK button.
        dialog.getInputEditText().setText("");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        // A name without an extension is expected to come out as clip.gif in the same folder.
        dialog.getInputEditText().setText("clip");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(older.exists());
        assertTrue(Host.external("Download/GIF/clip.gif").exists());
        assertEquals("File is renamed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsTheChooserWithTheFile() throws Exception {
        action(0, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // The stream extra carries a URI to the file's bytes, and those bytes must match the file.
        assertArrayEquals(Files.readAllBytes(newer.toPath()), read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void copyToWritesTheSameBytesIntoTheSavedDocument() throws Exception {
        action(0, 4);
        // An empty document is made first; the intent Host.answer returns is checked as the
        // create-document request, and the answered document must then hold the GIF's bytes.
        File copy = Host.text("Documents/copy.gif", "");
        Intent save = Host.answer(activity, new Intent().setData(Host.contentUri(copy)));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("newer.gif", save.getStringExtra(Intent.EXTRA_TITLE));
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("File is copied.", ShadowToast.getTextOfLatestToast());
    }
}
