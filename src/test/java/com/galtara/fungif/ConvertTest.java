/*
 * The convert tab of MainActivity is run under Robolectric. Inputs are made with the host's ffmpeg
 * and picked through the activity-result path, then spinners set the options and the convert
 * button starts the work. The output files under Download/GIF are checked with ffprobe. Each test
 * waits for both the outputs and Host.ffmpegDone, so no temporary SAF copies are left for the next
 * test.
 */
package com.galtara.fungif;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    private MainActivity activity;
    private FragmentConvert fragment;

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = activity.staticFragmentConvert;
        // The convert tab is pager page 1. Switching to it and idling makes it the current,
        // resumed fragment before its views are used.
        activity.viewPager.setCurrentItem(1);
        Host.idle();
    }

    private void pick(File... files) {
        Host.pick(activity, fragment.view.findViewById(R.id.button1), files);
    }

    private void select(int spinner, int position) {
        ((Spinner) fragment.view.findViewById(spinner)).setSelection(position);
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) fragment.view.findViewById(id)).getText().toString();
    }

    private static File gif(String path) throws Exception {
        // The .gif extension of the path makes ffmpeg write a GIF, encoded from a 320x240 test
        // pattern at 10 fps lasting 1 s.
        return Host.ffmpeg(path, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=1");
    }

    @Test
    public void convertsEachGifIntoAVideoOfTheChosenSize() throws Exception {
        pick(gif("Pictures/one.gif"), gif("Pictures/two.gif"));
        assertEquals("MP4", text(R.id.editText1));
        // Position 4 of the size spinner gives 160x120 for the 320x240 inputs, as probed below;
        // position 1 of spinner3 shows 500k in the bit-rate field.
        select(R.id.spinner2, 4);
        select(R.id.spinner3, 1);
        assertEquals("500k", text(R.id.editText3));
        fragment.view.findViewById(R.id.button3).performClick();

        // Each output keeps its input's base name with the new container's extension.
        File one = Host.external("Download/GIF/one.mp4");
        File two = Host.external("Download/GIF/two.mp4");
        Host.waitFor(() -> one.length() > 0 && two.length() > 0 && Host.ffmpegDone());
        for (File video : new File[]{one, two}) {
            // ffprobe prints each requested entry on its own line, so the string reads codec, then
            // width, then height.
            assertEquals("h264\n160\n120", Host.probe(video, "stream=codec_name,width,height"));
            assertEquals("mov,mp4,m4a,3gp,3g2,mj2", Host.probe(video, "format=format_name"));
        }
    }

    @Test
    public void anotherFormatGivesThatContainer() throws Exception {
        pick(gif("Pictures/one.gif"));
        fragment.view.findViewById(R.id.editText1).performClick();
        select(R.id.spinner1, 3);
        assertEquals("AVI", text(R.id.editText1));
        fragment.view.findViewById(R.id.button3).performClick();

        File avi = Host.external("Download/GIF/one.avi");
        Host.waitFor(() -> avi.length() > 0 && Host.ffmpegDone());
        assertEquals("avi", Host.probe(avi, "format=format_name"));
    }

    @Test
    public void convertWithNoFileAsksForOne() {
        // The toast appears synchronously on the click, so no idling is needed before it is read.
        fragment.view.findViewById(R.id.button3).performClick();
        assertEquals("Please select a source video file.", ShadowToast.getTextOfLatestToast());
    }
}
