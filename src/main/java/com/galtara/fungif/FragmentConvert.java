/*
 * Lets the user build a queue of media files, set a target format and optional FFmpeg options, and
 * start one FFmpeg run per queued file. Files enter the queue from a multi-select content picker
 * or from a picked folder, can be reordered in ItemDragActivity, and are added through
 * addStringtoArrary, which drops duplicates and refreshes the buttons and the count label. Each
 * spinner writes its choice into a matching EditText, and startConversion reads those EditTexts on
 * an AsyncTask worker thread to build the argument list for each file. Below Android R the output
 * is a File under MainActivity.settingText1, shared through a FileProvider; on R and above it is a
 * MediaStore entry under Downloads. onCreateView must have bound the views before conversion
 * starts, because startConversion reads the EditTexts directly.
 */
package com.galtara.fungif;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Many public fields (sourceFile, targetFile, parameterStr, sourceFileNoEx) are reassigned for
 * each file inside startConversion, so after a run they hold the values of the last file
 * processed.
 */
public class FragmentConvert extends Fragment  {
    //请求状态码
    private static final int REQUEST_IMAGE = 2;
    public static final int FILE_ALBUM_REQUEST_CODE = 3;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: button1 uses
     * FILE_CHOOSER_REQUEST_CODE, button4 uses CHOOSER_FOLDER_ANDROID_Q_CODE and button2 uses
     * REQUEST_CHANGE_POSITION.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 4;
    public static final int CHOOSER_FOLDER_ANDROID_Q_CODE = 17;
    private static final int REQUEST_CHANGE_POSITION = 14;
    String currentFileName;
    String currentFile;
    int maxProgress =100 ;
    String filename;
    String path;
    public String sourceFile;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private TextView textview1;
    /**
     * Filled alongside imagesUri in addStringtoArrary and replaced by the list ItemDragActivity
     * returns; the "N video files" label reads its size.
     */
    ArrayList<String> mSelectPath;
    public ProgressDialog progressDialog ;
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;
    private Spinner spinner4;
    private Spinner spinner5;
    private EditText edittext1;
    private EditText edittext2;
    private EditText edittext3;
    private EditText edittext4;
    private EditText edittext5;
    String fileOpenAfterConversion;
    LayoutInflater publicInFlater;
    public String ffmpegStr;
    public String parameterStr;
    public String sourceFileNoEx;
    String sourceFileNoDir;
    public String targetFile;
    public String randomName;
    Boolean parentSettingSwith2=true;
    View view;
    /**
     * Default folder text shown in the post-conversion toast; startConversion overwrites it with
     * mainActivity.settingText1 before each run.
     */
    String settingText1= "/Download/GIF/";


    /**
     * Ordered queue of source URI strings; conversions are issued in this order, and
     * addStringtoArrary keeps it free of duplicates.
     */
    public ArrayList<String> imagesUri;

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row the content resolver returns, e.g.
     * "clip.mov". If there is no row, the default name stays; if anything throws, the cursor is
     * closed and the default is returned.
     */
    public  String getFileNameFromUri(String uri) {
        String fileName = "unknown_file_name.mp4";
        Cursor returnCursor = null;
        try {
            Uri returnUri = Uri.parse(uri);
            returnCursor = getActivity().getContentResolver().query(returnUri, null, null, null, null, null);
            if (returnCursor != null && returnCursor.moveToFirst()) {
                fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            returnCursor.close();
        } catch (Throwable e) {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return fileName;
    }
    /**
     *根据path获取文件名(不包含后缀)
     * @param path
     * @return
     */
    public String getFileName(String path){
        // Returns the text between the last '/' and the last '.', e.g. "/a/b/clip.mp4" gives
        // "clip"; if either character is missing, or the path is null or empty, it returns "video"
        // followed by ten random digits.
        if(path!=null && path.length()>0){
            int start=path.lastIndexOf("/");
            int end=path.lastIndexOf(".");
            if(start!=-1 && end!=-1){
                return path.substring(start+1,end);
            }else{
                return ("video" + createRandom(true, 10));
            }
        }
        return ("video" + createRandom(true, 10));
    }

    /**
     * java获取文件名 不带扩展名
     * @param filePath  文件路径，位置位于全路径的最后
     * @return 去掉类型的文件名
     */
    public static String getFileNameNoEx(String filePath){
        if ((filePath != null) && (filePath.length() > 0)){
            // Cuts at the last dot, so "clip.final.mp4" gives "clip.final"; a name without a dot
            // comes back unchanged, and null or empty input gets a random "video…" name.
            int dotLoc = filePath.lastIndexOf('.');
            if((dotLoc > -1) && (dotLoc < (filePath.length()))){
                return filePath.substring(0 , dotLoc);
            } else{
                return filePath;
            }
        } else {
            return ("video" + createRandom(true, 10));
        }
    }
    //去掉后缀名，保留扩展名
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            // "a.mp4" gives "mp4"; "a." or a name with no dot gives "", and null input is returned
            // as null.
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
            filename = "";
        }
        return filename;
    }

    // 生成随机字符串，至少包含两位数字
    public static String createRandom(boolean numberFlag, int length) {
        // With numberFlag true every character is a digit, so any length of two or more ends after
        // the first pass; otherwise the string is rebuilt until at least two digits appear.
        String strTable = numberFlag ? "1234567890" : "1234567890abcdefghijkmnpqrstuvwxyz";
        int len = strTable.length();
        // Stays true, and so keeps the do-while looping, until a pass counts two or more digits.
        boolean bDone = true;
        String retStr;
        do {
            retStr = "";
            int count = 0;
            for (int i = 0; i < length; i++) {
                // Math.random() is in [0,1), so floor(r * len) is always a valid index from 0 to
                // len - 1.
                double dblR = Math.random() * len;
                int intR = (int) Math.floor(dblR);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                retStr += strTable.charAt(intR);
            }
            if (count >= 2) {
                bDone = false;
            }
        } while (bDone);
        return retStr;
    }

    /**
     * Returns true if the path already exists or mkdir creates it; mkdir makes only the last path
     * component, so the call returns false when the parent folder is missing.
     */
    boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        if (!file.exists()) {
            if (file.mkdir()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the DATA column of the first row through managedQuery; it returns null when the
     * fragment has no activity or the query returns no cursor.
     */
    public String getPath(Uri uri) {
        if (getActivity() != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        }
        return null;
    }

    /**
     * Stores the string under the "info" key of the fragment arguments so it survives fragment
     * re-creation.
     */
    public static FragmentConvert newInstance(String info) {
        Bundle bundle = new Bundle();
       FragmentConvert fragmentConvert = new FragmentConvert();
        bundle.putString("info", info);
        fragmentConvert.setArguments(bundle);
        return fragmentConvert;
    }
    //select files after click buttons
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        publicInFlater=inflater;
        // Inflated with a null root, so no layout params from the container are applied to the
        // root view.
        view = inflater.inflate(R.layout.fragment_convert, null);
        button1=view.findViewById(R.id.button1);
        button2=view.findViewById(R.id.button2);
        button3=view.findViewById(R.id.button3);
        button4=view.findViewById(R.id.button4);
        button5=view.findViewById(R.id.button5);
        edittext1=view.findViewById(R.id.editText1);
        edittext2=view.findViewById(R.id.editText2);
        edittext3=view.findViewById(R.id.editText3);
        edittext4=view.findViewById(R.id.editText4);
        edittext5=view.findViewById(R.id.editText5);
        spinner1=view.findViewById(R.id.spinner1);
        spinner2=view.findViewById(R.id.spinner2);
        spinner3=view.findViewById(R.id.spinner3);
        spinner4=view.findViewById(R.id.spinner4);
        spinner5=view.findViewById(R.id.spinner5);
        textview1=view.findViewById(R.id.textView1);
        // Without a key listener, edittext1 can't be typed into; its format comes only from
        // spinner1, which its click listener opens.
        edittext1.setKeyListener(null);//不能输入,初始化imageUri
        // Fresh lists on every view creation, so a re-created view starts with an empty queue.
        imagesUri = new ArrayList<>();
        mSelectPath = new ArrayList<>();
        //spinner1 1 targetformat
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes R.array.targetformat; startConversion lowercases this
                    // text and uses it as the output extension.
                    String[] formats = getResources().getStringArray(R.array.targetformat);
                    edittext1.setText(formats[position]);
                }
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            //spinner 2 videosizetype
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // Position 0 empties the field, which makes startConversion leave out the -s
                  // option.
                  if(position==0){
                      edittext2.setText("");}
                  else{
                      String[] formats = getResources().getStringArray(R.array.videosizetype);
                      String devicesize=formats[position];
                      // Labelled sizes are cut to the bare WxH that -s expects, e.g. "1080x720
                      // (720p)" becomes "1080x720"; any other entry is copied as it is.
                      if (devicesize.equals("640x480 (480p)")){
                         devicesize="640x480";
                      }
                      else if  (devicesize.equals("1080x720 (720p)")){
                          devicesize="1080x720";
                      }
                      else if  (devicesize.equals("1920x1080 (1080p)")){
                          devicesize="1920x1080";
                      }
                      edittext2.setText(devicesize);

                  }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            //spinner 3 videobitrate
            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 empties the field, so no -b:v option is added; otherwise the
                    // array entry becomes the bitrate value.
                    if(position==0){
                        edittext3.setText("");}
                    else {
                        String[] formats = getResources().getStringArray(R.array.videobitratetype);
                        edittext3.setText(formats[position]);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            //spinner 4 -r
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 empties the field, so no -r option is added; otherwise the frame-rate
                // entry is used as is.
                if(position==0){
                    edittext4.setText("");}
                else {
                    String[] formats = getResources().getStringArray(R.array.frameratetype);
                    edittext4.setText(formats[position]);

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //spinner 5 -aspect
        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 empties the field, so no -aspect option is added; otherwise the
                // aspect entry is used as is.
                if(position==0){
                    edittext5.setText("");}
                else {
                    String[] formats = getResources().getStringArray(R.array.videoaspect);
                    edittext5.setText(formats[position]);

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
            // bt 1
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if ((mainActivity != null) && !mainActivity.isFinishing()) { ;
                        // Preferences are refreshed before the picker opens; the picker allows
                        // several openable files of any type, which return as one URI or as
                        // ClipData.
                        mainActivity.getPreference();
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);

                    }
                }
            });
            //bt 2
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current queue goes out under "mAppList"; onActivityResult reads the
                    // reordered list back under "mListView".
                    Intent intent =new Intent(getContext(), ItemDragActivity.class);
                    intent.putStringArrayListExtra("mAppList", imagesUri);
                    startActivityForResult(intent,REQUEST_CHANGE_POSITION);

                }
            });
            //bt 5
            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empties both lists and disables the reorder and clear buttons until
                    // addStringtoArrary adds a file again.
                    if (mSelectPath!= null) {
                        mSelectPath.clear();
                    }
                    imagesUri.clear();
                    button2.setEnabled(false);
                    button5.setEnabled(false);
                    textview1.setText("Source File: No file chosen.");

                }
            });
            //bt 4
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity() != null) {
                        // Asks for a whole folder; onActivityResult then queues every child whose
                        // name matches a media extension. If no activity can handle the intent,
                        // the exception is swallowed and nothing happens.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivityForResult(intent, CHOOSER_FOLDER_ANDROID_Q_CODE);
                        } catch (Exception e) {
                            // not supported
                        }
                    }
                }
            });
            //bt 3 start conversion
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below Android R both storage permissions must be granted, or a toast is
                    // shown and nothing runs; if the check itself throws, the exception is ignored
                    // and conversion goes ahead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        try
                        {
                            int nPermission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int nPermission2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (nPermission1!= PackageManager.PERMISSION_GRANTED || nPermission2!= PackageManager.PERMISSION_GRANTED)
                            {
                                Toast.makeText(getActivity(), R.string.message_no_file_access_permissions, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (Exception e){}
                    }
                    // An empty queue stops here, so startConversion always sees at least one URI
                    // when started from this button.
                    if (imagesUri.size() == 0) {
                        Toast.makeText(getActivity(),"Please select a source video file.",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A new task is created for each press, since an AsyncTask instance can be
                    // executed only once.
                    new convertAsyn().execute();
                }
            });
            //add EditText1 on click, pop up spinner1
            edittext1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner1.performClick();
                }
            });
        edittext5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner5.performClick();
            }
        });

        return view;
        }


    /**
     * doInBackground runs startConversion off the UI thread; onPostExecute runs on the UI thread
     * once startConversion returns.
     */
    public class convertAsyn extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Any exception escaping startConversion is swallowed, so onPostExecute still runs and
            // shows its toast.
            try{
            startConversion();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // settingText1 was updated by startConversion, so the toast names the folder from
                // the current preferences.
                Toast.makeText(getActivity(), "Check output files at folder "+settingText1+".",Toast.LENGTH_LONG).show();
            } catch (Exception e){}

        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the queue unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILE_CHOOSER_REQUEST_CODE:
                    // Get the Video from data
                    final Activity activity1 = getActivity();
                    if (activity1 != null) {
                        // A single pick arrives in getData(); a multiple pick leaves it null and
                        // puts the URIs in ClipData, and each one is queued in order.
                        if (data.getData() != null) {
                            // single 1
                            try {
                                addStringtoArrary(data.getData().toString());
                            } catch (Exception e) {
                            }
                        } else {
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                //multiple
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item videoItem = clipData.getItemAt(i);
                                    Uri videoURI = videoItem.getUri();
                                    addStringtoArrary(videoURI.toString());
                                }
                            }
                        }

                    }
                    break;
                case REQUEST_CHANGE_POSITION:
                    // The returned list replaces the queue completely, so its order becomes the
                    // conversion order.
                    mSelectPath = data.getStringArrayListExtra("mListView");//返回一个拖拽后的list
                    imagesUri.clear();
                    for (int i = 0; i < mSelectPath.size(); i++){
                        imagesUri.add(mSelectPath.get(i));}
                    // Reorder and clear stay enabled only while the queue has entries.
                    if (imagesUri.size() > 0){
                        button2.setEnabled(true);
                        button5.setEnabled(true);

                    }
                    else{
                        button2.setEnabled(false);
                        button5.setEnabled(false);
                    }

                    // The label uses the singular form for one file and the plural count
                    // otherwise, e.g. "Source Files: 3 video files".
                    if (imagesUri.size() == 1){
                        textview1.setText("Source Files: 1 video file");
                    }
                    else if (imagesUri.size() == 0){
                        textview1.setText("Source Files: No file chosen.");
                    }
                    else {
                        textview1.setText("Source Files: "+(Integer.toString(mSelectPath.size()))+" video files");
                    }
                    break;

                case CHOOSER_FOLDER_ANDROID_Q_CODE:
                    if (data != null) {
                        try {
                            Uri sourceuri = data.getData();
                            // Lists the direct children of the picked tree; sub-folders are not
                            // searched.
                            DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), sourceuri);
                            DocumentFile[] files = pickedDir.listFiles();

                        // 使用 contentResolver 其实可以做很多事情：如上面的读取文件数据，删除文件，重命名文件等等，有需要可自行了解
                        // contentResolver.openInputStream(...
                            for (int i=0;i<files.length;i++) {
                                String filename2=files[i].getName();
                                // Lowercased so that extensions like ".MP4" match; each test is a
                                // substring check anywhere in the name, not only at the end.
                                filename2=filename2.toLowerCase();
                                if (filename2.contains(".mp4") || filename2.contains(".avi") || filename2.contains(".flv") || filename2.contains(".mpg") || filename2.contains(".mpeg") || filename2.contains(".mkv") || filename2.contains(".wmv") || filename2.contains(".m2ts") || filename2.contains(".m2t") || filename2.contains(".mts") || filename2.contains(".ts") || filename2.contains(".webm") || filename2.contains(".3gp") || filename2.contains(".3gpp") || filename2.contains(".asf") || filename2.contains(".mov") || filename2.contains(".m4v") || filename2.contains(".rm") || filename2.contains(".vob") || filename2.contains(".ogv") || filename2.contains(".qt") || filename2.contains(".gif") || filename2.contains(".amr") || filename2.contains(".wav") || filename2.contains(".wave") || filename2.contains(".wma") || filename2.contains(".mp3") || filename2.contains(".ogg") || filename2.contains(".aac") || filename2.contains(".au") || filename2.contains(".flac") || filename2.contains(".m4a") || filename2.contains(".mka") || filename2.contains(".aiff") || filename2.contains(".opus") || filename2.contains(".ra")){
                                    addStringtoArrary((files[i].getUri()).toString());
                                }
                            }

                        } catch (Exception e) {
                            // Any failure stops the scan; files already queued before it stay in
                            // the queue.
                            return;
                        }
                    }
                    break;

            }
        }
    }
    /**
     * Runs on the AsyncTask worker thread, once per press of button3. Each URI in imagesUri
     * becomes one execFFmpegBinary call. An exception for one file is shown in a toast, and the
     * loop goes on with the next file.
     */
    private void startConversion() {
        final MainActivity mainActivity = (MainActivity) getActivity();
    if ((mainActivity != null) && !mainActivity.isFinishing()) {
        // Preferences are reloaded so that settingText1 and subFolder reflect the current settings
        // before they are read.
        mainActivity.getPreference();
        settingText1=mainActivity.settingText1;
        isFolderExists(mainActivity.settingText1);
        // Both flags are reset before the new batch is handed to execFFmpegBinary.
        mainActivity.isCancelled = false;
        mainActivity.isDismissed = false;
        // The whole queue size is added up front, including files that are skipped later as
        // duplicates or because no output URI was created.
        mainActivity.currentQueue += imagesUri.size();
        // Below Android R, collects the target paths already used in this run; a later file with
        // the same target path is skipped with continue.
        ArrayList<String> filenamelist = new ArrayList<>();
     for (int i = 0; i < imagesUri.size(); i++) {
         try {

             sourceFile = imagesUri.get(i);
             if (sourceFile != null && sourceFile != "") {
                 // The display name is looked up twice: once without its extension to build the
                 // output name, and once in full.
                 sourceFileNoEx = getFileNameNoEx(this.getFileNameFromUri(sourceFile));
                 sourceFileNoDir = this.getFileNameFromUri(sourceFile);
                 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                     // Output path = folder + createFileName(name without extension) + "." +
                     // lowercased format, e.g. folder + name + ".gif".
                     targetFile = mainActivity.settingText1 + mainActivity.createFileName(sourceFileNoEx) + "." + edittext1.getText().toString().toLowerCase();
                     if (filenamelist != null && filenamelist.size() > 0) {
                         boolean bool = false;
                         for (int j = 0; j < filenamelist.size(); j++) {
                             if (targetFile.equals(filenamelist.get(j))) {
                                 bool = true;
                                 break;
                             }
                         }
                         if (bool) {
                             continue;
                         }
                     }
                     filenamelist.add(targetFile);
                 }
                 // 添加ffmpeg 指令参数至parameterStr
                 // -s 2560x1440
                 this.parameterStr = "";
                 String parameter1 = edittext2.getText().toString().trim();
                 if (parameter1 != null && !parameter1.isEmpty()) {
                     this.parameterStr = this.parameterStr + " -s " + parameter1;
                 }
                 // -b:v 5000k
                 String parameter2 = edittext3.getText().toString().trim();
                 if (parameter2 != null && !parameter2.isEmpty()) {
                     this.parameterStr = this.parameterStr + " -b:v " + parameter2;
                 }
                 // -r 5
                 String parameter3 = edittext4.getText().toString().trim();
                 if (parameter3 != null && !parameter3.isEmpty()) {
                     this.parameterStr = this.parameterStr + " -r " + parameter3;
                 }
                 //-aspect 16:9
                 String parameter4 = edittext5.getText().toString().trim();
                 if (parameter4 != null && !parameter4.isEmpty()) {
                     this.parameterStr = this.parameterStr + " -aspect " + parameter4;
                 }

                 // The same name pattern as targetFile, used as the File name below R and as
                 // DISPLAY_NAME on R and above.
                 filename = mainActivity.createFileName(sourceFileNoEx) + "." + edittext1.getText().toString().toLowerCase();
                 Uri file1 = null;
                 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                     // The file is exposed through the FileProvider authority so that FFmpegKit
                     // can open it for writing as a content URI.
                     File f = new File(mainActivity.settingText1 + filename);
                     file1 = FileProvider.getUriForFile(this.getActivity(), "com.galtara.fungif.fileprovider", f);
                 }
                 // Android 11支持
                 else {
                     ContentResolver contentResolver = getActivity().getContentResolver();
                     ContentValues contentValues = new ContentValues();
                     // 文件名
                     contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                     // 存储路径，前提是存储空间共享目录，subFolder 为存储的子目录
                     String settingText2 = mainActivity.subFolder;
                     // With a subFolder set, the entry goes to Downloads/subFolder; without one,
                     // directly into Downloads.
                     if (settingText2 != null && !"".equals(settingText2)) {
                         if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                             contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + settingText2);
                         } else {
                             contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + settingText2);
                         }
                     } else {
                         contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                     }
                     // 保存的一些文件信息（文件名，存储路径）
                     file1 = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);

                 }
                 if (file1 != null) {
                     // Final order: "-i", input, the option tokens, then the output last, e.g.
                     // ["-i", in, "-s", "640x480", "-r", "5", out].
                     List<String> argumentsList = new LinkedList<>();// 添加ffmpeg 指令参数
                     argumentsList.add("-i");//-i
                     // FFmpegKitConfig turns the content URI into a parameter that FFmpeg can open
                     // for reading.
                     argumentsList.add(FFmpegKitConfig.getSafParameterForRead(requireContext(), Uri.parse(sourceFile)));// 添加InputFile
                     if (parameterStr != null && !parameterStr.equals("")) {
                         // parameterStr starts with a space, so splitting on " " yields empty
                         // tokens; the blank check below drops them.
                         String[] parameterStrArray1 = this.parameterStr.split(" ");
                         if (parameterStrArray1.length > 0) {
                             for (int jj = 0; jj < parameterStrArray1.length; jj++) {
                                 if (parameterStrArray1[jj] != null && !parameterStrArray1[jj].trim().equals("")) {
                                     argumentsList.add(parameterStrArray1[jj].trim());// 添加 ffmpeg argument参数选项
                                 }
                             }
                         }
                     }
                     argumentsList.add(FFmpegKitConfig.getSafParameterForWrite(requireContext(), file1));// 添加OutputFile
                     final String[] arguments = argumentsList.toArray(new String[argumentsList.size()]);
                     // One call per file, made in queue order on this worker thread.
                     mainActivity.execFFmpegBinary(arguments);
                 }
             }
         } catch (Exception e) {
             // The error toast is posted through MainActivity.addUIAction rather than shown
             // directly from this worker thread; the loop then continues with the next file.
             MainActivity.addUIAction(new Runnable() {
                 @Override
                 public void run() {
                     Toast.makeText(mainActivity, "Conversion failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                 }
             });
         }
     }
        }}

/**
 * Called for each picked or folder-listed URI; null input is ignored.
 */
public void addStringtoArrary(String addstring) {
    if (addstring==null){
        return;
    }
    // An empty list is replaced with a new one; its contents stay the same.
    if (imagesUri == null || imagesUri.isEmpty()){
        imagesUri = new ArrayList<>();
    }
    if (mSelectPath == null || mSelectPath.isEmpty()){
        mSelectPath = new ArrayList<>();
    }
    // Duplicates are detected by exact string equality, so picking the same URI twice keeps one
    // entry, while an equal file reached through a different URI string is added again.
    boolean isexist = false;
    if (imagesUri.size()>0){
        for (int i=0; i<imagesUri.size();i++){
            if (addstring.equals(imagesUri.get(i))){
                isexist=true;
                break;}
        }
    }
    if (isexist){}
    else {
        // Both lists get the new entry, so mSelectPath.size() matches the queue size used in the
        // label below.
        imagesUri.add(addstring);
        mSelectPath.add(addstring);
    }

    if (imagesUri.size()>0){
        // The null checks cover calls made while the views are not bound.
        if (button2 != null) {
        button2.setEnabled( true ); }
        if (button5 != null) {
            button5.setEnabled( true );}
    }
    else{
        if (button2 != null) {
        button2.setEnabled( false);}
        if (button5 != null) {
            button5.setEnabled( false);}
    }
    if (imagesUri.size()==1){
        if (textview1 != null) {
        textview1.setText("Source Files: 1 video file");}
    }
    else if (imagesUri.size() ==0){
        if (textview1 != null) {
        textview1.setText("Source Files: No file chosen.");}
    }
    else {
        if (textview1 != null) {
        // The plural label counts mSelectPath, e.g. two distinct URIs give "Source Files: 2 video
        // files".
        textview1.setText("Source Files: "+(Integer.toString(mSelectPath.size()))+" video files");}
    }
}
}
