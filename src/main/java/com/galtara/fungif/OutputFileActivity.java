/*
 * Lists the files in a configured output folder and lets the user open, delete, rename, share or
 * copy each one. onCreate calls getPreference, which reads the folder from the "settings_text"
 * preference or writes a default, then builds mSdcardRootPath and fills the list. updateFileItems
 * refills mFileLists in place and sorts it newest first. Tapping a directory lists its contents;
 * tapping a file opens an action menu that calls one of the handlers below. Copying is split over
 * two calls: copyFile2 saves the source path in currentFileName and onActivityResult reads it
 * back.
 */
package com.galtara.fungif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtara.fungif.adapter.FileChooserAdapter;
import com.galtara.fungif.adapter.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OutputFileActivity extends AppCompatActivity {
 	/**
 	 * Request code that onActivityResult matches to recognise the result of the save-document
 	 * picker started in copyFile2.
 	 */
 	public static final int COPY_FILE_CODE = 1;
/**
 * Folder setting. Below Android R it holds an absolute external-storage path; from R on it holds a
 * path that must start with "/Download/".
 */
public String settingText1 = "";
/**
 * Used only from Android R on, to build the listing path under external storage's Download folder.
 */
public String subFolder = "GIF";
/**
 * Source path kept between copyFile2 and onActivityResult, since the picker result carries only
 * the destination URI.
 */
public String currentFileName = "";

    /**
     * Writes the default for the running SDK into both settingText1 and preferences. commit()
     * writes synchronously, so the value is stored before the next read.
     */
    public void setDefaultFolder()
    {
        //setting default folder name
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            settingText1 = Environment.getExternalStorageDirectory().toString() + "/GIF/";
        }
        else
        {
            subFolder = "GIF";
            settingText1 = "/Download/GIF/";
        }
        SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings2.edit();
        editor.putString("settings_text", settingText1);
        editor.commit();
    }

    /**
     * Loads the folder setting and, from Android R on, makes sure it lies under /Download/,
     * deriving subFolder from it. Below R any non-blank value is kept as is.
     */
    public void getPreference()
    {

        //get previous settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        settingText1 = settings.getString("settings_text", "");// its "" by default, like other types
        settingText1 = settingText1.trim();//trim string

        //if it's blank, set to default
        if(settingText1 == null || "".equals(settingText1)) {
            setDefaultFolder();
        }
        else
        {
            //Check if root folder /Download/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // "/Download/" is exactly 10 characters, so a shorter value cannot start with it.
                // For example "/Download" (9 characters) falls back to the default.
                if (settingText1.length() < 10) {
                    setDefaultFolder();
                }
                else if (!settingText1.substring(0, 10).equals("/Download/")) {
                    settingText1 = "/Download/GIF/";
                    subFolder = "GIF";
                    SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = settings2.edit();
                    editor.putString("settings_text", settingText1);
                    editor.commit();
                    Toast.makeText(this, "Output folder must be /Download/<enter your sub folder name>/.", Toast.LENGTH_LONG).show();
                } else {
                    // Example: "/Download/GIF/" becomes "GIF", and "/Download/My/Clips/"
                    // becomes "My/Clips".
                    subFolder = settingText1.replace("/Download/", "");//get subfolder
                    subFolder = subFolder.replaceAll("/+$", "");//remove trailing /
                }
            }
        }

    }

    /**
     * Returns the text after the last "/". For example "/a/b/clip.gif" gives "clip.gif". A null or
     * empty path, a path without "/", or one ending in "/" gives "".
     */
    public String getFileNameWithExt(String fullPathName)
    {
        if(null != fullPathName && !fullPathName.equals("")) {
            int pos1 = fullPathName.lastIndexOf("/");
            if (pos1 != -1) {
                return fullPathName.substring(pos1+1);//file name with extension
            }
        }
        return "";
    }

    /**
     * Returns true if the folder already exists or was just created. mkdir creates only the last
     * level, so a missing parent makes it return false.
     */
    boolean isFolderExists(String filePath)
    {
        //if folder is not exist, create it
        File dirFile = new File(filePath);
        if(! dirFile.exists()){
            if(dirFile.mkdir()){
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    setContentView(R.layout.activity_output_list);

    //get previous settings for folder setting
    getPreference();
    //root folder of the output files
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        // The result is ignored. If creation fails, the later listing gets null from listFiles and
        // shows an empty list.
        isFolderExists(settingText1);
        mSdcardRootPath = settingText1;
    }
    else {
        // From R on, the path is built from subFolder rather than settingText1, so getPreference
        // must run first to set it.
        mSdcardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + subFolder + "/";
    }
    // show the list view for output
    lvOutputFiles = findViewById(R.id.lvOutputFiles);
    lvOutputFiles.setOnItemClickListener(mItemClickListener);
    // set adapter
    setListViewAdapter(mSdcardRootPath);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
    }
    return super.onOptionsItemSelected(item);
}

/**
 * A single list instance is cleared and refilled by updateFileItems, and the adapter is built from
 * it in setListViewAdapter.
 */
private ArrayList<FileInfo> mFileLists;
    private ListView lvOutputFiles;
    private FileChooserAdapter mAdatper;
    private String mSdcardRootPath;
    private String mLastFilePath;

    /**
     * Directories are listed in place by reloading the same ListView. Files open the action menu,
     * and any exception thrown while building that menu is ignored.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            FileChooserAdapter _adapter = (FileChooserAdapter) parent.getAdapter();
            FileInfo file = _adapter.getItem(position);

            if (file.isDirectory()) {// Means the item is directory.
                updateFileItems(file.getFilePath());
            } else {
                try {
                    showFileActions(file.getFilePath());
                } catch (Exception e) {
                }
            }// if
        }// onItemClick
    };

    /**
     * updateFileItems must run before the adapter is created so that mFileLists is non-null. At
     * that point mAdatper is still null, so no change notification is sent.
     */
    private void setListViewAdapter(String filePath) {
        updateFileItems(filePath);
        mAdatper = new FileChooserAdapter(this, mFileLists);
        lvOutputFiles.setAdapter(mAdatper);
    }
    private void updateFileItems(String filePath) {
        mLastFilePath = filePath;
        if (mFileLists == null)
            mFileLists = new ArrayList<FileInfo>();
        // The list is emptied before each scan so entries from the previous folder do not remain.
        if (!mFileLists.isEmpty()) {
            mFileLists.clear();
        }
        File[] files = folderScan(filePath);
        // When the folder cannot be listed, it is shown as empty, and the adapter is told below.
        if (files == null)// Cannot access file(folder)
            files = new File[0];
        final int total = files.length;
        for (int i = 0; i < total; i++) {
            // Skips hidden entries, zero-length entries, and names containing ".png", ".txt" or
            // "tempfile_" anywhere. These are substring matches, so "note.txt.gif" is also
            // skipped.
            if (!files[i].isHidden() && files[i].length() != 0 && files[i].getName().indexOf(".png") == -1 && files[i].getName().indexOf(".txt") == -1 && files[i].getName().indexOf("tempfile_") == -1)
            {
                String absolutePath = files[i].getAbsolutePath();
                String fileName = files[i].getName();
                boolean isDirectory = files[i].isDirectory();
                long fileDateTime = files[i].lastModified();
                FileInfo fileInfo = new FileInfo(absolutePath, fileName,
                        isDirectory,fileDateTime);
                mFileLists.add(fileInfo);
            }
        }
        // Sort item(file|folder), newest first
        Collections.sort(mFileLists, new ItemFileNameComparator());
        if (mAdatper != null) {
            mAdatper.notifyDataSetChanged();
        }
        // Scrolls back to the top after each reload, including reloads after a delete or rename.
        lvOutputFiles.setSelection(0);
    }

    /**
     * Returns null when the path is not a directory or cannot be read. updateFileItems turns that
     * into an empty array.
     */
    private File[] folderScan(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        return files;
    }

    /**
     * Builds a key of "modified time-flag-lowercase name" for each side and compares the keys as
     * strings in reverse. For example "9000-0-b.gif" sorts before "5000-0-a.gif". At equal times a
     * directory ("-1-") comes before a file ("-0-"), and equal flags fall back to reverse name
     * order.
     */
    private class ItemFileNameComparator implements Comparator<FileInfo> {
        public int compare(FileInfo lhs, FileInfo rhs) {
            String lhsStr1;
            String rhsStr1;
            if (lhs.fileType == FileInfo.FileType.DIRECTORY)
            {
                lhsStr1 = String.valueOf(lhs.fileDatetime) + "-1-" + lhs.fileName.toLowerCase();
            }
            else
                lhsStr1 = String.valueOf(lhs.fileDatetime) + "-0-" + lhs.fileName.toLowerCase();

            if (rhs.fileType == FileInfo.FileType.DIRECTORY)
            {
                rhsStr1 = String.valueOf(rhs.fileDatetime) + "-1-" + rhs.fileName.toLowerCase();
            }
            else
                rhsStr1 = String.valueOf(rhs.fileDatetime) + "-0-" + rhs.fileName.toLowerCase();

            return rhsStr1.compareTo(lhsStr1);
        }
    }

    /**
     * Asks another app to show the file as video. The read-permission flag lets that app read the
     * content URI. NEW_TASK starts it in its own task. If no app can handle the intent,
     * startActivity throws and the catch shows a toast.
     */
    private void openVideoFile(String pathName) {
        try {
            // The authority must match the FileProvider declared for the app. Paths outside its
            // configured roots throw, and that is told to the user below.
            Uri fileURI = FileProvider.getUriForFile(this, "com.galtara.fungif.fileprovider", new File(pathName));

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            viewIntent.setDataAndType(fileURI, "video/*");
            startActivity(viewIntent);
        }
        catch (Exception e1)
        {
            Toast.makeText(this, "Unable to open the file.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same as openVideoFile but with type "image/gif", and without the default category or
     * NEW_TASK flags.
     */
    void openGIFImage(String pathName) {
        try {
            Uri fileURI = FileProvider.getUriForFile(this, "com.galtara.fungif.fileprovider", new File(pathName));

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            viewIntent.setDataAndType(fileURI, "image/gif");
            startActivity(viewIntent);
        }
        catch (Exception e1)
        {
            Toast.makeText(this, "Unable to open the file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the file through ACTION_SEND with a content URI. createChooser makes the system show
     * an app picker each time.
     */
    private void shareVideoFile(String pathName) {
            Uri fileURI = FileProvider.getUriForFile(this, "com.galtara.fungif.fileprovider", new File(pathName));

        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intentShareFile.putExtra(Intent.EXTRA_TEXT, "Check the video file attached.");
        intentShareFile.setType("video/*");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, fileURI);
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        this.startActivity(Intent.createChooser(intentShareFile, "Sharing"));

    }
    /**
     * Same as shareVideoFile but with type "image/gif" and a GIF message text.
     */
    private void shareGIFFile(String pathName) {
        Uri fileURI = FileProvider.getUriForFile(this, "com.galtara.fungif.fileprovider", new File(pathName));

        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intentShareFile.putExtra(Intent.EXTRA_TEXT, "Check the GIF file attached.");
        intentShareFile.setType("image/gif");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, fileURI);
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        this.startActivity(Intent.createChooser(intentShareFile, "Sharing"));

    }

    /**
     * Starts the system save-document screen with the source file's name suggested as the title.
     * The copy itself happens in onActivityResult once the user picks a destination.
     */
    void copyFile2(String oldPath)
    {
        currentFileName = oldPath;

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, getFileNameWithExt(oldPath));

            startActivityForResult(intent, COPY_FILE_CODE);

    }
    /**
     * Copies currentFileName into the chosen URI in 1024-byte chunks. If the user cancels,
     * resultCode is not OK and nothing happens. A missing source throws FileNotFoundException, so
     * it is reported like any other failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == COPY_FILE_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = null;

                        if (data != null) {
                            uri = data.getData();

                            ContentResolver resolver = this.getContentResolver();

                            OutputStream output = null;
                            FileInputStream in = null;
                            boolean failed = false;

                            try {
                                output = resolver.openOutputStream(uri);


                                File file = new File(currentFileName);

                                if(file.exists()) {
                                    in = new FileInputStream(file);

                                    int read;
                                    byte[] buffer = new byte[1024];
                                    while ((read = in.read(buffer)) != -1) {
                                        output.write(buffer, 0, read);
                                        // Flushes after every chunk, so written bytes reach the
                                        // destination stream before the next read.
                                        output.flush();
                                    } // end while
                                } else {
                                    throw new FileNotFoundException(currentFileName);
                                }

                            } catch (Exception ex) {
                                failed = true;
                                Toast
                                        .makeText(OutputFileActivity.this, R.string.message_failed_to_copy_file, Toast.LENGTH_LONG)
                                        .show();
                            } finally {
                                try {
                                    if (output != null) output.close();
                                    if (in != null) in.close();
                                    // The success toast runs only if nothing above threw, and
                                    // after both streams are closed. An exception while closing is
                                    // ignored, and the toast is skipped if the close throws first.
                                    if (!failed) {
                                        Toast.makeText(OutputFileActivity.this, R.string.message_file_is_copied, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                } catch (Exception ignored) {

                                }


                            } // end finally
                        } // end if
                        }
                }
            }
    }

    /**
     * Asks for confirmation, then deletes the file on OK. A file that no longer exists gets no
     * message at all.
     */
    void deleteFile2(String fileName)
{
    // set title
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder.setTitle("Delete File");

    // set dialog message
    alertDialogBuilder
            .setMessage("Are you sure you want to delete this file?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    File file = new File(fileName);
                    if (file.exists()) {
                        if (file.delete()) {
                            // After a delete the list goes back to the root output folder, even
                            // when a subfolder was being shown.
                            updateFileItems(mSdcardRootPath);
                            Toast.makeText(OutputFileActivity.this, "File is deleted.", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(OutputFileActivity.this, "Failed to delete file.", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // show it
    alertDialog.show();
}

    /**
     * Shows an input dialog prefilled with the current name, with the root folder as the dialog
     * text. The file is renamed within its own directory, and blank input is refused with a toast.
     */
    private void renameFile(String fileName)
    {
        new MaterialDialog.Builder(this)
                .title(R.string.menu_rename_file)
                .content(mSdcardRootPath)
                .positiveText(R.string.btn_ok)
                .input(
                        "", getFileNameWithExt(fileName), false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                if (input != null) {

                                    final String inputText = input.toString();

                                    if (inputText == null || inputText.equals(""))
                                    {
                                        Toast.makeText(OutputFileActivity.this, R.string.message_filename_cannot_be_blank,
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    File from = new File(fileName);
                                    String p3 = "";
                                    // Rebuilds the parent directory by joining every segment
                                    // except the last. For example "/s/GIF/a.gif" splits into "",
                                    // "s", "GIF", "a.gif" and gives "//s/GIF", which File treats
                                    // as the same directory.
                                    String[] splitString = fileName.split("/");
                                    for(int i = 0; i < splitString.length-1; i++)
                                    {
                                        p3 += "/" + splitString[i];
                                    }
                                    String newFileName = inputText;
                                    //if extension is not ok, add .gif extension
                                    if (newFileName.toLowerCase().indexOf(".mp4") != -1 || newFileName.toLowerCase().indexOf(".avi") != -1
                                            || newFileName.toLowerCase().indexOf(".mpeg") != -1 || newFileName.toLowerCase().indexOf(".mkv") != -1
                                            || newFileName.toLowerCase().indexOf(".wmv") != -1 || newFileName.toLowerCase().indexOf(".webm") != -1
                                            || newFileName.toLowerCase().indexOf(".m2ts") != -1 || newFileName.toLowerCase().indexOf(".flv") != -1
                                            || newFileName.toLowerCase().indexOf(".asf") != -1 || newFileName.toLowerCase().indexOf(".mov") != -1
                                            || newFileName.toLowerCase().indexOf(".m4v") != -1 || newFileName.toLowerCase().indexOf(".rm") != -1
                                            || newFileName.toLowerCase().indexOf(".vob") != -1 || newFileName.toLowerCase().indexOf(".swf") != -1
                                            || (newFileName.toLowerCase().indexOf(".gif") != -1))

                                    {
                                    }
                                    else{
                                        newFileName = newFileName + ".gif";
                                    }

                                    File to = new File(p3 + "/" + newFileName);

                                    // renameTo returns false rather than throwing when the rename
                                    // fails, for example if the target cannot be created.
                                    boolean success = from.renameTo(to);
                                    if (! success) {
                                        Toast.makeText(OutputFileActivity.this, R.string.message_failed_to_rename, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    else
                                    {
                                        updateFileItems(mSdcardRootPath);
                                        Toast.makeText(OutputFileActivity.this, R.string.message_file_is_renamed,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }).show();
    }
    /**
     * Shows a menu whose click index picks the action, so the order of items must match the index
     * checks below. Open and share pick GIF or video handling by whether the lowercased full path
     * contains ".gif".
     */
    void showFileActions(final String fileName)
    {
        final String[] items = {"Open File", "Delete File", "Rename File", "Share File", "Copy File to..."};

        // item list dialog box
        AlertDialog.Builder dialogIcon = new AlertDialog.Builder(this);
        dialogIcon.setTitle("Action:");
        dialogIcon.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if(item == 0) {
                        if (fileName != null) {
                            if (fileName.toLowerCase().indexOf(".gif") != -1) {
                                openGIFImage(fileName);
                            } else {
                                openVideoFile(fileName);
                            }
                        }
                    } else if(item == 1) {
                            deleteFile2(fileName);                        }
                        else if(item == 2) {
                            renameFile(fileName);
                        }
                            else if(item == 3) {
                            if (fileName != null) {
                                if (fileName.toLowerCase().indexOf(".gif") != -1) {
                                    shareGIFFile(fileName);
                                } else {
                                    shareVideoFile(fileName);
                                }
                            }
                        }
                            else if(item == 4) {
                                copyFile2(fileName);
                            }
                    }
                });

        dialogIcon.show();
    }
}
