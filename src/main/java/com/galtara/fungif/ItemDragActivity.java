/*
 * Shows a list of media URI strings handed in by the calling screen and lets the user play,
 * reorder, sort, delete or inspect each entry. mAppList is the one shared state: the adapter reads
 * it, and the drag, delete and sort handlers change it in place before asking the adapter to
 * redraw. Display names and sizes come from content-resolver queries on each URI, both for the
 * rows and inside the sort comparators. When the user leaves by back or up, the current order is
 * returned to the caller as the activity result.
 */
package com.galtara.fungif;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registers itself as every list callback in initUiAndListener, so all list events arrive at the
 * methods below.
 */
public class ItemDragActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        AbsListView.OnScrollListener,
        SlideAndDragListView.OnDragDropListener,
        SlideAndDragListView.OnSlideListener,
        SlideAndDragListView.OnMenuItemClickListener,
        SlideAndDragListView.OnItemDeleteListener {
    /**
     * Request code used when opening the media info screen from the swipe menu.
     */
    private static final int REQUEST_MEDIA_INFO = 30;
    private static final String TAG = "ItemDragActivity";
    private SlideAndDragListView mListView;
    private Toast mToast;

    public ArrayList<String> mAppArrayList;
    /**
     * Entries shown in the list, one URI string per row; its order is what the caller gets back.
     */
    public ArrayList<String> mAppList;

    /**
     * Entry captured when a drag starts, written into the drop slot when the drag ends.
     */
    private String mDraggedEntity = "";

    /**
     * Queries the URI and reads the display-name column of the first row; any failure in parsing,
     * querying or reading lands in the catch, so the default name is returned.
     */
    public String getFileNameFromUri(String inputUri) {
        String gotFileName = "unknown_file_name.mp4";
        Cursor returnCursor = null;
        try {
            Uri uri = Uri.parse(inputUri);
            returnCursor = getContentResolver().query(uri, null, null, null, null, null);

            // moveToFirst is false on an empty cursor, which leaves the default name in place.
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                gotFileName = returnCursor.getString(nameIndex);
            }

            // The cursor is closed here on the normal path, and in the catch if an exception is
            // thrown after the query.
            if (returnCursor != null && !returnCursor.isClosed()){
                returnCursor.close();
            }
        } catch (Throwable t) {
            if (returnCursor != null && !returnCursor.isClosed()){
                returnCursor.close();
            }
        }
        return gotFileName;
    }

    /**
     * Reads the size column of the first row as text and converts it to a Long, so an unknown
     * size, an empty cursor or a failed query all give 0.
     */
    public Long getFileSizeFromUri(String inputUri) {
        String gotFileSize = "0";
        Cursor returnCursor = null;
        try {
            Uri uri = Uri.parse(inputUri);
            returnCursor = getContentResolver().query(uri, null, null, null, null, null);

            if (returnCursor != null && returnCursor.moveToFirst()) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                // A null size column keeps the "0" default, for example when the provider does not
                // know the length.
                if (!returnCursor.isNull(sizeIndex))
                {
                    gotFileSize = returnCursor.getString(sizeIndex);
                }
            }

            if (returnCursor != null && !returnCursor.isClosed()){
                returnCursor.close();
            }
        } catch (Throwable t) {
            if (returnCursor != null && !returnCursor.isClosed()){
                returnCursor.close();
            }
        }
        // For example, a size column of "1048576" becomes 1048576L.
        return Long.valueOf(gotFileSize);
    }

    /**
     * Sort codes dispatched by performSortOperation; the options menu only uses the name, size and
     * number codes.
     */
    private static final int NAME_ASC = 0;
    private static final int NAME_DESC = 1;
    private static final int DATE_ASC = 2;
    private static final int DATE_DESC = 3;
    private static final int SIZE_ASC = 4;
    private static final int SIZE_DESC = 5;
    private static final int NUMBER_ASC = 6;
    private static final int NUMBER_DESC = 7;

    /**
     * Sorts the given list in place by the chosen key; a code outside 0 to 7 leaves the list
     * unchanged.
     */
    public void performSortOperation(int sortType, ArrayList<String> mAppList) {
        switch (sortType) {
            case NAME_ASC:
                sortByNameAsc(mAppList);
                break;
            case NAME_DESC:
                sortByNameDesc(mAppList);
                break;
            case NUMBER_ASC:
                sortByNumberAsc(mAppList);
                break;
            case NUMBER_DESC:
                sortByNumberDesc(mAppList);
                break;
            case DATE_ASC:
                sortByDateAsc(mAppList);
                break;
            case DATE_DESC:
                sortByDateDesc(mAppList);
                break;
            case SIZE_ASC:
                sortBySizeAsc(mAppList);
                break;
            case SIZE_DESC:
                sortBySizeDesc(mAppList);
                break;
        }
    }


    // Builds a number from all digits in the string; over-long digit runs are squeezed into the long range
    private static long getNumberFromStr(String key){
        // Null or empty input, or a name with no digits, ends at the return of 0 below.
        if(key!=null && !key.equals("")){
            String num_str = "";
            for(int m=0;m<key.length();m++){
                if(key.charAt(m) >= '0' && key.charAt(m) <= '9'){
                    num_str+=key.charAt(m);
                }
            }
            // All digits are joined before leading zeros are stripped, so "clip_007_v2.mp4" gives
            // "00724", then "724", and the digit in the extension counts too.
            num_str = num_str.replaceAll("^(0+)","");
            if(num_str!=null && !num_str.equals("")){
                try{
                    long max_len_of_long = 19;
                    // Runs longer than 19 digits are replaced by a fixed 10-digit prefix, the run
                    // length and the run's first seven digits.
                    if(num_str.length() > max_len_of_long){
                        int orig_len_num = num_str.length();
                        // Capping the length at 84 keeps it two digits, so the rebuilt string is
                        // always 19 digits long.
                        if(orig_len_num > 84){
                            orig_len_num = 84;
                        }
                        String truncated_str = num_str.substring(0,7);
                        // With a shared prefix, a longer digit run compares greater than a shorter
                        // over-long one; equal lengths are then ordered by their first seven
                        // digits.
                        num_str = "9223372036"+String.valueOf(orig_len_num)+truncated_str;
                    } else if(num_str.length() == max_len_of_long) {
                        String truncated_str = num_str.substring(0,12);
                        if(Long.parseLong(truncated_str) > Long.parseLong("922337203619")){
                            num_str = "9223372036190000000";
                        }
                    }
                    // Any parse exception falls through to return 0.
                    return Long.parseLong(num_str);
                }catch (Exception e){
                    ;
                }
            }
        }
        return 0;
    }
    /**
     * Orders by display name with String.compareTo, which is case-sensitive, so "Z.mp4" sorts
     * before "a.mp4"; each comparison runs two content queries.
     */
    private void sortByNameAsc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return ItemDragActivity.this.getFileNameFromUri(p1)
                        .compareTo(ItemDragActivity.this.getFileNameFromUri(p2));
            }
        });
    }
    /**
     * Swapping p1 and p2 reverses the name order.
     */
    private void sortByNameDesc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return ItemDragActivity.this.getFileNameFromUri(p2)
                        .compareTo(ItemDragActivity.this.getFileNameFromUri(p1));
            }
        });
    }
    /**
     * Orders by the number taken from each display name; Collections.sort is stable, so names with
     * the same number keep their current relative order.
     */
    private void sortByNumberAsc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return new Long(ItemDragActivity.getNumberFromStr(ItemDragActivity.this.getFileNameFromUri(p1)))
                        .compareTo(new Long(ItemDragActivity.getNumberFromStr(ItemDragActivity.this.getFileNameFromUri(p2))));
            }
        });
    }

    /**
     * Swapping p1 and p2 reverses the number order.
     */
    private void sortByNumberDesc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return new Long(ItemDragActivity.getNumberFromStr(ItemDragActivity.this.getFileNameFromUri(p2)))
                        .compareTo(new Long(ItemDragActivity.getNumberFromStr(ItemDragActivity.this.getFileNameFromUri(p1))));
            }
        });
    }

    /**
     * Treats each string as a file path and compares File.lastModified; a path that does not name
     * an existing file reads as 0.
     */
    private void sortByDateAsc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return new Long(new File(p1).lastModified())
                        .compareTo(new Long(new File(p2).lastModified()));
            }
        });
    }

    /**
     * Swapping p1 and p2 gives newest first.
     */
    private void sortByDateDesc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return new Long(new File(p2).lastModified())
                        .compareTo(new Long(new File(p1).lastModified()));
            }
        });
    }

    /**
     * Orders by the size reported by the content provider, with unknown sizes counting as 0 and
     * therefore first.
     */
    private void sortBySizeAsc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return new Long(ItemDragActivity.this.getFileSizeFromUri(p1))
                        .compareTo(new Long(ItemDragActivity.this.getFileSizeFromUri(p2)));
            }
        });
    }

    /**
     * Swapping p1 and p2 gives largest first.
     */
    private void sortBySizeDesc(ArrayList<String> mAppList) {
        Collections.sort(mAppList, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return new Long(ItemDragActivity.this.getFileSizeFromUri(p2))
                        .compareTo(new Long(ItemDragActivity.this.getFileSizeFromUri(p1)));
            }
        });
    }
    /**
     * Hands the URI to any app that can view video; any exception, such as when no app handles the
     * intent, is dropped and nothing happens.
     */
    private void openVideoFile(String inputUri) {
        try {
            Uri uri_playvideoactivity = Uri.parse(inputUri);

            Intent mediaintent = new Intent(Intent.ACTION_VIEW);

            mediaintent.addCategory(Intent.CATEGORY_DEFAULT);
            // Without the read grant, the receiving app could not open a content URI owned by
            // another provider.
            mediaintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mediaintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mediaintent.setDataAndType(uri_playvideoactivity, "video/*");
            startActivity(mediaintent);
        } catch(Exception e0) {
        }
    }

    /**
     * Returns the text after the last slash, for example "/sdcard/a/b.mp4" gives "b.mp4"; a string
     * with no slash gives "".
     */
    public String getFileName(String imagePath) {
        String fileName = "";
        int lastIndexOfSlash = imagePath.lastIndexOf("/");
        int length = imagePath.length();
        if (lastIndexOfSlash != -1 && length != -1) {
            fileName = imagePath.substring(lastIndexOfSlash + 1, length);
        }

        return fileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The layout must be set before initUiAndListener looks up the list view, initData must
        // fill mAppList before the adapter counts rows, and initMenu must build mMenu before it is
        // attached.
        setContentView(R.layout.activity_sdlv);

        initData();
        initMenu();
        initUiAndListener();
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // While the activity is closing, menu items are passed to the base class instead of
        // sorting.
        if(isFinishing()) {
            return super.onOptionsItemSelected(item);
        }

        if(id == R.id.menu_sortByNameASC2){
            performSortOperation(NAME_ASC, mAppList);
            // The list was sorted in place, so the adapter only needs to be told to rebind its
            // rows.
            mAdapter.notifyDataSetChanged();

            return true;
        } else if(id == R.id.menu_sortByNameDESC2) {
            performSortOperation(NAME_DESC, mAppList);
            mAdapter.notifyDataSetChanged();

            return true;
        } else if(id == R.id.menu_sortBySizeASC2){
            performSortOperation(SIZE_ASC, mAppList);
            mAdapter.notifyDataSetChanged();
            return true;
        }  else if(id == R.id.menu_sortBySizeDESC2) {
            performSortOperation(SIZE_DESC, mAppList);
            mAdapter.notifyDataSetChanged();
            return true;
        } else if(id == R.id.menu_sortByNumberASC2) {
            performSortOperation(NUMBER_ASC, mAppList);
            mAdapter.notifyDataSetChanged();
            return true;
        } else if(id == R.id.menu_sortByNumberDESC2) {
            performSortOperation(NUMBER_DESC, mAppList);
            mAdapter.notifyDataSetChanged();

            return true;
        } else if (id == android.R.id.home) {
            // Return the reordered list to the caller
            Intent intentMediaEditToCustom = new Intent();
            intentMediaEditToCustom.putStringArrayListExtra("mListView", mAppList);
            // The caller receives the current order under the key "mListView", the same way as on
            // back.
            setResult(RESULT_OK, intentMediaEditToCustom);
            // finish is called after setResult so that the result is delivered with this closing.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into mAppList.
        openVideoFile(mAppList.get(position));
    }

    /**
     * Does not call the base method; it sets the result and finishes, so the caller always gets
     * the current order.
     */
    @Override
    public void onBackPressed() {
        // Return the reordered list to the caller
        Intent intentMediaEditToCustom = new Intent();
        intentMediaEditToCustom.putStringArrayListExtra("mListView", mAppList);
        setResult(RESULT_OK, intentMediaEditToCustom);
        finish();
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onItemDeleteAnimationFinished(View view, int position) {
        // Positions from the list view include header rows, so with one header a deleted row at
        // position 3 removes index 2.
        mAppList.remove(position - mListView.getHeaderViewsCount());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Serves mAppList to the list view; every handler that changes the list calls
     * notifyDataSetChanged on this adapter.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the string's hash, so two identical URIs share the same id.
            return mAppList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomViewHolder customViewHolder = null;
            // Views are inflated and their children looked up only once; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                customViewHolder = new CustomViewHolder();
                convertView = LayoutInflater.from(ItemDragActivity.this).inflate(R.layout.item_custom, null);
                customViewHolder.txtName = convertView.findViewById(R.id.txt_item_edit);
                customViewHolder.txtNum = convertView.findViewById(R.id.txt_item_num);
                customViewHolder.imgLogo2 = convertView.findViewById(R.id.img_item_edit2);
                customViewHolder.imgLogo2.setOnTouchListener(mOnTouchListener);
                convertView.setTag(customViewHolder);
            }
            customViewHolder = (CustomViewHolder) convertView.getTag();
            String picName = (String) getItem(position);
            // Each bind runs a content query to turn the URI into a display name.
            picName = getFileNameFromUri(picName);
            customViewHolder.txtName.setText(picName);


            customViewHolder.imgLogo2.setImageDrawable(Utils.getDrawable(ItemDragActivity.this, R.drawable.ic_unfold_more_black_24dp));
            // The handle's tag carries the row position, which the touch listener reads to start a
            // drag.
            customViewHolder.imgLogo2.setTag(position);
            // The label is one-based, so position 0 shows "1:".
            customViewHolder.txtNum.setText((position + 1) + ":");
            customViewHolder.txtNum.setTag(position);

            return convertView;
        }

        class CustomViewHolder {
            public TextView txtName, txtNum;
            public ImageView imgLogo2;

        }

        // Touching a row's handle starts dragging that row in the list view.
        private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Object object = v.getTag();
                if (object != null && object instanceof Integer) {
                    int position = (int) object;
                    mListView.startDrag(position);
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        };
    };

    /**
     * Takes the caller's list from the "mAppList" extra, replacing the empty list created first.
     */
    public void initData() {
        mAppList = new ArrayList<String>();

        Intent intentFileEdit = getIntent();
        mAppList = intentFileEdit.getStringArrayListExtra("mAppList");

    }

    /**
     * Builds two right-side swipe buttons, each 30 pixels wider than the dimension resource; the
     * order they are added sets the button positions used in onMenuItemClick.
     */
    public void initMenu() {
        mMenu = new Menu(true);
        mMenu.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30)
                .setBackground(Utils.getDrawable(this, R.drawable.btn_left0))
                .setDirection(com.yydcdut.sdlv.MenuItem.DIRECTION_RIGHT)
                .setIcon(getResources().getDrawable(R.drawable.ic_delete_forever_white_24dp))
                .build());
        // Second button, position 1, opens the media info screen.
        mMenu.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30)
                .setBackground(Utils.getDrawable(this, R.drawable.btn_left1))
                .setDirection(com.yydcdut.sdlv.MenuItem.DIRECTION_RIGHT)
                .setIcon(getResources().getDrawable(R.drawable.ic_baseline_info_white_24))
                .build());
    }

    public void initUiAndListener() {
        mListView = findViewById(R.id.lv_edit2);
        mListView.setMenu(mMenu);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnDragDropListener(this);
        mListView.setOnSlideListener(this);
        mListView.setOnMenuItemClickListener(this);
        mListView.setOnItemDeleteListener(this);
        mListView.setOnScrollListener(this);
    }

    /**
     * Swipe menu built in initMenu and attached in initUiAndListener.
     */
    private Menu mMenu;

    @Override
    public void onSlideOpen(View view, View parentView, int position, int direction) {
    }

    @Override
    public void onSlideClose(View view, View parentView, int position, int direction) {
    }

    /**
     * Maps the pressed swipe button to an action code returned to the list view.
     */
    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        switch (direction) {
            case com.yydcdut.sdlv.MenuItem.DIRECTION_RIGHT:
                switch (buttonPosition) {
                    case 0:
                        // Button 0 hands the list view its delete code; the entry is removed from
                        // mAppList only in onItemDeleteAnimationFinished.
                        return Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP;
                    case 1:
                        try {
                            // Show the media info screen for the selected entry
                            String selectedFromList = (mAppList.get(itemPosition));
                            Intent intentEditActivity = new Intent(ItemDragActivity.this, MediaInfoActivity.class);
                            intentEditActivity.putExtra("mAppList", selectedFromList);
                            // Only the selected URI string is sent, under the key "mAppList", with
                            // the request code 30.
                            startActivityForResult(intentEditActivity, REQUEST_MEDIA_INFO);
                        }
                        catch (Exception e) {
                        }

                        // The info button leaves the row in place.
                        return Menu.ITEM_NOTHING;
                }
                break;
        }
        return Menu.ITEM_NOTHING;
    }

    @Override
    public void onDragViewStart(int position) {
        // Remembers the entry under the finger before the moves below shift the list.
        mDraggedEntity = mAppList.get(position);
    }

    @Override
    public void onDragDropViewMoved(int fromPosition, int toPosition) {
        // Each step moves one entry, so a drag from 2 to 1 removes index 2 and inserts it at 1,
        // shifting the old index 1 down to 2.
        String item = mAppList.remove(fromPosition);
        mAppList.add(toPosition, item);
    }

    @Override
    public void onDragViewDown(int position) {
        // Writes the entry captured at drag start into the slot where it was dropped.
        mAppList.set(position, mDraggedEntity);
    }


}
