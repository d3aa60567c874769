/*
 * The create-GIF tab is driven from picking videos to finished GIFs. Spinners and fields set the
 * options, the start button runs ffmpeg, and results are checked with ffprobe, the progress dialog
 * and toasts. Other cases hide and cancel the progress dialog, feed in a file that is not a video,
 * press start with nothing picked, and add a folder through the document-tree picker before
 * clearing the list. Each conversion waits for its outputs and for Host.ffmpegDone.
 */
package com.galtara.fungif;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.StorageDocumentsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateGifTest {

    private MainActivity activity;
    private FragmentCreateGIF fragment;

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike ConvertTest, the pager is left on its initial page.
        fragment = activity.staticFragmentCreateGIF;
    }

    private void pick(File... files) {
        Host.pick(activity, fragment.view.findViewById(R.id.button1), files);
    }

    private String text(int id) {
        return ((TextView) fragment.view.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsEachPickedVideoIntoAGifOfTheChosenSizeAndRate() throws Exception {
        pick(Host.video("Movies/one.mp4", "320x240"), Host.video("Movies/two.mp4", "320x240"));
        // Two picked files give the plural label with their count.
        assertEquals("Source Files: 2 video files", text(R.id.textView21));

        ((Spinner) fragment.view.findViewById(R.id.spinner2)).setSelection(4);
        ((EditText) fragment.view.findViewById(R.id.editText4)).setText("5");
        // Spinner selections and text changes reach the fragment through the main looper, so it is
        // drained before the size field is read.
        Host.idle();
        // Position 4 of the size spinner gives 160x120 for the 320x240 sources.
        assertEquals("160x120", text(R.id.editText2));
        fragment.view.findViewById(R.id.button3).performClick();

        File one = Host.external("Download/GIF/one.gif");
        File two = Host.external("Download/GIF/two.gif");
        Host.waitFor(() -> one.length() > 0 && two.length() > 0 && Host.ffmpegDone());
        for (File gif : new File[]{one, two}) {
            // r_frame_rate "5/1" comes from the "5" typed into editText4, and the size from the
            // spinner choice.
            assertEquals("gif\n160\n120\n5/1", Host.probe(gif, "stream=codec_name,width,height,r_frame_rate"));
        }
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The progress dialog shows ffmpeg's log, whose closing summary contains "muxing overhead"
        // once a run has finished.
        assertTrue(progress.getContentView().getText().toString().contains("muxing overhead"));
        assertEquals("Check output files at folder /Download/GIF/.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startTimeDurationQualityAndSpeedShapeTheGif() throws Exception {
        // The source is a 3-second 160x120 clip, long enough that the time fields below can cut
        // it.
        pick(Host.ffmpeg("Movies/three.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=3"));
        ((EditText) fragment.view.findViewById(R.id.editText1)).setText("1");
        ((EditText) fragment.view.findViewById(R.id.editText6)).setText("1");
        ((Spinner) fragment.view.findViewById(R.id.spinner3)).setSelection(1);
        Host.idle();
        // Position 1 of spinner3 is the "Highest Quality" setting.
        assertEquals("Highest Quality", text(R.id.editText3));
        fragment.view.findViewById(R.id.button3).performClick();
        File gif = Host.external("Download/GIF/three.gif");
        Host.waitFor(() -> gif.length() > 0 && Host.ffmpegDone());
        // With both time fields set to 1, the GIF lasts exactly one second of the three-second
        // source.
        assertEquals("1.000000", Host.probe(gif, "format=duration"));

        // The old output is removed so that the wait below sees the second run's file, not the
        // first one's.
        gif.delete();
        ((Spinner) fragment.view.findViewById(R.id.spinner5)).setSelection(2);
        Host.idle();
        // Position 2 of spinner5 shows 0.5 in the speed field.
        assertEquals("0.5", text(R.id.editText5));
        fragment.view.findViewById(R.id.button3).performClick();
        Host.waitFor(() -> gif.length() > 0 && Host.ffmpegDone());
        // Twice as fast; GIF frame delays are rounded to hundredths.
        assertTrue(Double.parseDouble(Host.probe(gif, "format=duration")) < 0.8);
        // The palette stays: without it GIF's fixed colours have blue 0, 85, 170 or 255 only.
        Process frame = new ProcessBuilder("ffmpeg", "-v", "error", "-i", gif.getPath(),
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // rgb24 has 3 bytes per pixel in R, G, B order, so one 160x120 frame is 57600 bytes.
        byte[] rgb = frame.getInputStream().readAllBytes();
        boolean paletteColour = false;
        // Starting at index 2 with step 3 visits only blue bytes; one value such as 200, where 200
        // % 85 = 30, is enough to show a palette colour.
        for (int i = 2; i < rgb.length; i += 3) {
            paletteColour |= (rgb[i] & 0xff) % 85 != 0;
        }
        assertTrue(paletteColour);
    }

    private static MaterialDialog shownDialog() throws InterruptedException {
        // The dialog appears once the conversion starts, which may take several looper turns after
        // the click.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void hideKeepsTheDialogAwayAndCancelStopsLongRuns() throws Exception {
        // A 20-second 25 fps clip takes long enough that it is still running when the dialog is
        // hidden and then cancelled.
        pick(Host.ffmpeg("Movies/long.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=20"));
        ((Spinner) fragment.view.findViewById(R.id.spinner2)).setSelection(3);
        Host.idle();
        // Position 3 of the size spinner asks for 1920x1080, an upscale that makes each run slower
        // still.
        assertEquals("1920x1080", text(R.id.editText2));
        fragment.view.findViewById(R.id.button3).performClick();
        MaterialDialog progress = shownDialog();
        // The positive action hides the dialog. The loop then idles for about a second to check
        // that progress updates do not bring it back.
        progress.getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        assertFalse(progress.isShowing());

        // A second run is started and cancelled at once through the dialog's negative action.
        fragment.view.findViewById(R.id.button3).performClick();
        long cancelled = System.currentTimeMillis();
        shownDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("Conversion cancelled.", ShadowToast.getTextOfLatestToast());
        // ffmpegDone becomes true once the SAF temporary copies are gone, which marks the end of
        // the cancelled run.
        Host.waitFor(Host::ffmpegDone);
        // One whole run takes half a minute here.
        assertTrue(System.currentTimeMillis() - cancelled < 10000);
        // Checking again after the wait shows that no later toast, such as success or failure,
        // replaced the cancel message.
        assertEquals("Conversion cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoVideoGivesTheFailureToast() throws Exception {
        // The name ends in .mp4 but the content is plain text, so ffmpeg cannot read it.
        pick(Host.text("Movies/notes.mp4", "not a video"));
        fragment.view.findViewById(R.id.button3).performClick();
        // Only the prefix is compared: ffmpeg's return code 1 is fixed, while the text after it
        // varies.
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("Conversion failed. State COMPLETED and code 1: "));
    }

    @Test
    public void convertWithNoFileAsksForOne() {
        fragment.view.findViewById(R.id.button3).performClick();
        assertEquals("Please select a source video file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFolderTakesOnlyItsVideosAndClearEmptiesTheList() throws Exception {
        // The folder holds two videos and one text file; only the videos should be taken.
        Host.video("Movies/clips/a.mp4", "160x120");
        Host.video("Movies/clips/b.mkv", "160x120");
        Host.text("Movies/clips/notes.txt", "not a video");
        fragment.view.findViewById(R.id.button4).performClick();
        // Host.answer returns the request it answered, so its action can be checked to be the
        // document-tree picker.
        Intent request = Host.answer(activity, new Intent().setData(StorageDocumentsProvider.treeUri("Movies/clips")));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        assertEquals("Source Files: 2 video files", text(R.id.textView21));
        // imagesUri holds one URI per video found, so the text file is left out.
        assertEquals(2, fragment.imagesUri.size());

        fragment.view.findViewById(R.id.button5).performClick();
        // button5 empties the list, and the label falls back to the no-file text.
        assertEquals(0, fragment.imagesUri.size());
        assertEquals("Source File: No file chosen.", text(R.id.textView21));
    }
}
