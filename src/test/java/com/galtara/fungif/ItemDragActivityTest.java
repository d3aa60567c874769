/*
 * The reorder screen is opened from the create-GIF tab and checked end to end. setUp fills the tab
 * with three small files under content URIs, taps the button that starts ItemDragActivity for a
 * result, and builds that activity from the parcelled request. Tests drive the
 * SlideAndDragListView with synthesized touch events, menu clicks and item clicks. They read
 * either the rows as shown or the list the tab gets back when back() replays the result into
 * MainActivity. uris keeps the original order, so expected lists are written as indexes into it.
 */
package com.galtara.fungif;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yydcdut.sdlv.SlideAndDragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemDragActivityTest {

    /**
     * Index 0, 1 and 2 hold clip10, clip2 and clip1, in the order they were added.
     */
    private final List<String> uris = new ArrayList<>();
    private MainActivity main;
    private FragmentCreateGIF tab;
    private Intent request;
    private ItemDragActivity activity;
    private SlideAndDragListView list;

    /** From a tab holding clip10 (3 bytes), clip2 (1 byte) and clip1 (2 bytes), opens the reorder screen. */
    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = main.staticFragmentCreateGIF;
        // The byte lengths 3, 1 and 2 drive the size sorts, and the numbers 10, 2 and 1 in the
        // names drive the number sorts; by plain string order the names run clip1, clip10, clip2.
        for (String[] file : new String[][]{{"clip10.mp4", "abc"}, {"clip2.mp4", "a"}, {"clip1.mp4", "ab"}}) {
            uris.add(Host.contentUri(Host.text("Movies/" + file[0], file[1])).toString());
            // Entries go straight into the tab's list, without going through the picker.
            tab.addStringtoArrary(uris.get(uris.size() - 1));
        }
        tab.view.findViewById(R.id.button2).performClick();
        // The request is kept so that back() can deliver the result to the same request.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Host.delivered passes a parcelled copy, so the activity cannot share objects with the
        // tab the way a device never would.
        activity = Robolectric.buildActivity(ItemDragActivity.class, Host.delivered(request)).setup().get();
        list = activity.findViewById(R.id.lv_edit2);
    }

    /** The row as the activity made it, beside its two menu buttons. */
    private ViewGroup item(int position) {
        // getChildAt counts children that are shown, so position is the on-screen index.
        return (ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(2);
    }

    /** The text of the row's number and name, as shown. */
    private String row(int position) {
        ViewGroup item = item(position);
        return ((TextView) item.getChildAt(0)).getText() + " " + ((TextView) item.getChildAt(1)).getText();
    }

    /**
     * Event coordinates are relative to the list. The view's window offset minus the list's, plus
     * x and y, gives the point inside the view; a view at y 300 in a list at y 200 with y 10 gives
     * 110.
     */
    private void touch(int action, View view, float x, float y) {
        int[] from = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(from);
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Sending the event to the list lets the library's own touch handling decide between
        // slide, drag and scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] - from[0] + x, at[1] - from[1] + y, 0));
        Host.idle();
    }

    /** Goes Back and hands the returned list to the tab, as the app does. */
    private List<String> back() {
        // The result code and intent that the activity sets as it goes Back are read from its
        // shadow.
        activity.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(),
                Host.delivered(shadowOf(activity).getResultIntent()));
        Host.idle();
        return tab.imagesUri;
    }

    @Test
    public void showsTheNumberedNamesAndDraggingAHandleReordersWhatBackReturns() {
        assertEquals("1: clip10.mp4", row(0));
        // Row numbers start at 1 and follow the list order.
        assertEquals("3: clip1.mp4", row(2));

        View handle = item(2).findViewById(R.id.img_item_edit2);
        // Pressing on the third row's handle starts a drag; moving over row 1 and then row 0 and
        // releasing there moves clip1 to the top.
        touch(MotionEvent.ACTION_DOWN, handle, 10, 10);
        touch(MotionEvent.ACTION_MOVE, list.getChildAt(1), 10, 10);
        touch(MotionEvent.ACTION_MOVE, list.getChildAt(0), 10, 10);
        touch(MotionEvent.ACTION_UP, list.getChildAt(0), 10, 10);
        assertEquals("1: clip1.mp4", row(0));
        assertEquals("2: clip10.mp4", row(1));

        // After the drag the tab gets clip1, clip10, clip2, which are indexes 2, 0 and 1.
        assertEquals(Arrays.asList(uris.get(2), uris.get(0), uris.get(1)), back());
    }

    @Test
    public void slidingARowShowsDeleteWhichRemovesItFromWhatBackReturns() {
        ViewGroup second = (ViewGroup) list.getChildAt(1);
        // The wrapper's first child is the delete button, hidden until the row is slid.
        assertEquals(View.GONE, second.getChildAt(0).getVisibility());
        // The move is 100 px across with only 2 px down, so the list reads it as a sideways slide
        // rather than a scroll or a drag.
        touch(MotionEvent.ACTION_DOWN, second, 100, 10);
        touch(MotionEvent.ACTION_MOVE, second, 200, 12);
        touch(MotionEvent.ACTION_UP, second, 200, 12);
        // The child is fetched again because the list may have re-laid out its rows after the
        // slide.
        second = (ViewGroup) list.getChildAt(1);
        assertEquals(View.VISIBLE, second.getChildAt(0).getVisibility());

        second.getChildAt(0).performClick();
        Host.idle();
        assertEquals(2, list.getCount());
        // The second row, clip2 at index 1, is gone, and the others keep their order.
        assertEquals(Arrays.asList(uris.get(0), uris.get(2)), back());
    }

    @Test
    public void mediaInfoShowsTheVideosDurationAndPictureSize() throws Exception {
        String video = Host.contentUri(Host.video("Movies/clip.mp4", "160x120")).toString();
        // Only the activity's list is changed, so the probed file is a real 1 s 160x120 clip while
        // the other entries stay text files.
        activity.mAppList.set(0, video);
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        touch(MotionEvent.ACTION_DOWN, first, 100, 10);
        touch(MotionEvent.ACTION_MOVE, first, 200, 12);
        touch(MotionEvent.ACTION_UP, first, 200, 12);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();

        // The media-info screen gets the row's URI string in the "mAppList" extra.
        Intent infoRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(video, infoRequest.getStringExtra("mAppList"));
        MediaInfoActivity info = Robolectric.buildActivity(MediaInfoActivity.class, Host.delivered(infoRequest)).setup().get();
        String text = ((TextView) info.findViewById(R.id.textMediaInfo)).getText().toString();
        // The full text serves as the failure message, so a mismatch shows what was actually
        // displayed.
        assertEquals(text, true, text.contains("Name: clip.mp4") && text.contains("Duration: 1.000000 s")
                && text.contains("video, h264, 160x120"));
    }

    @Test
    public void tappingARowOpensItInAViewer() {
        // Tapping row 1 should open clip2 with a generic video type.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uris.get(1), view.getDataString());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void eachSortOrdersByNameSizeOrTheNumberInTheName() {
        // Each entry is a menu id followed by the expected order as indexes into uris. For
        // example, size ascending is 1 byte, 2 bytes, 3 bytes, which gives 1, 2, 0.
        int[][] sorts = {
                {R.id.menu_sortByNameASC2, 2, 0, 1}, {R.id.menu_sortByNameDESC2, 1, 0, 2},
                {R.id.menu_sortBySizeASC2, 1, 2, 0}, {R.id.menu_sortBySizeDESC2, 0, 2, 1},
                {R.id.menu_sortByNumberASC2, 2, 1, 0}, {R.id.menu_sortByNumberDESC2, 0, 1, 2}};
        // The sorts run one after another on the same list; every key is distinct, so each result
        // does not depend on the order the previous sort left behind.
        for (int[] sort : sorts) {
            shadowOf(activity).clickMenuItem(sort[0]);
            assertEquals(Arrays.asList(uris.get(sort[1]), uris.get(sort[2]), uris.get(sort[3])), activity.mAppList);
        }
    }
}
