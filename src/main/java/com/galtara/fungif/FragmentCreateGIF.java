/*
 * Collects video sources picked by the user, either as single or multiple documents or by scanning
 * a chosen folder tree, lets them be reordered in ItemDragActivity, and on request builds one
 * FFmpeg command per source that turns it into a GIF. The picked URIs live in imagesUri, with
 * mSelectPath mirroring them, and both are updated by addStringtoArrary and by the reorder result
 * in onActivityResult. The form fields filled by the spinners are read again for every source
 * inside startConversion, which runs on a convertAsyn background task. Each finished command is
 * handed to MainActivity.execFFmpegBinary. onCreateView must run first, because every listener and
 * startConversion use the views it binds.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FragmentCreateGIF extends Fragment {

	View view;

	private EditText edittext1;
	private EditText edittext2;
	private EditText edittext3;
	private EditText edittext4;
	private EditText edittext5;
	private EditText edittext6;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;

	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private Spinner spinner4;
	private Spinner spinner5;
	private TextView textview1;

	/**
	 * Ordered source URI strings; startConversion walks them in this order, and addStringtoArrary
	 * keeps exact duplicates out.
	 */
	public ArrayList<String> imagesUri;

	/**
	 * Of these request codes, only FILE_CHOOSER_REQUEST_CODE, CHOOSER_FOLDER_ANDROID_Q_CODE and
	 * REQUEST_CHANGE_POSITION are dispatched in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 2;
	public static final int FILE_ALBUM_REQUEST_CODE = 3;
	public static final int FILE_CHOOSER_REQUEST_CODE = 4;
	public static final int CHOOSER_FOLDER_ANDROID_Q_CODE = 17;

	private static final int REQUEST_CHANGE_POSITION = 14;

	public static final String EXTRA_FILE_CHOOSER = "";

	/**
	 * Second copy of the source list; the reorder result from ItemDragActivity replaces it
	 * wholesale.
	 */
	ArrayList<String> mSelectPath;
	public ProgressDialog progressDialog;
	int maxProgress = 100;

	public String durationStr;
	public String paletteStr1;
	public String paletteStr2;
	public String parameterStr;
	public String parameterStr2;
	public String ffmpegStr;
	public String sourceFile;
	public String sourceFileNoEx;
	String sourceFileNoDir;
	public String sourceFileExName;
	public String randomName;
	public String targetFile;
	String filename;
	String path;
	String currentFile;
	String currentFileName;
	String fileOpenAfterConversion;
	Boolean parentSettingSwith2 = true;
	/**
	 * Output folder named in the completion toast; startConversion overwrites it with
	 * mainActivity.settingText1 before converting.
	 */
	String settingText1 = "/Download/GIF/";
	public String framerateStr;
	public Boolean highQualityBool;
	public String sourcePNGFile;
	LayoutInflater publicInFlater;

	/**
	 * Runs startConversion off the UI thread and then shows the completion toast.
	 */
	public class convertAsyn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception escaping startConversion is swallowed here, so onPostExecute still
			// runs and the folder toast appears either way.
			try {
				startConversion();
				
			} catch (Exception e) {

			}
			
			return null;

		}

		@Override
		protected void onPostExecute(String jobIsDone) {
			super.onPostExecute(jobIsDone);
			try {
				Toast.makeText(getActivity(), "Check output files at folder " + settingText1 + ".", Toast.LENGTH_LONG).show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Queries the content resolver for the DISPLAY_NAME column of the URI's first row, e.g. a
	 * picked "clip.mov" yields "clip.mov". The value stays "unknown_file_name.mp4" when there is
	 * no row, and the same fallback is returned after any Throwable.
	 */
	public String getFileNameFromUri(String fileUri) {

		String videoName = "unknown_file_name.mp4";
		Cursor returnCursor = null;

		try {
			Uri returnUri = Uri.parse(fileUri);
			returnCursor =
					getActivity().getContentResolver().query(returnUri, null, null, null, null, null);
			if (returnCursor != null) {
				int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (returnCursor.moveToFirst()) {
					videoName = returnCursor.getString(nameIndex);
				}
			}
			returnCursor.close();
		} catch (Throwable t) {
			if (returnCursor != null) {
				returnCursor.close();
			}
		}

		return videoName;
	}

	/**
	 * Returns the text between the last '/' and the last '.', e.g. "/a/b/clip.mp4" gives "clip".
	 * Null or empty input, or a path lacking either character, yields "video" plus 10 random
	 * digits.
	 */
	public String getFileName(String fileNamewithPath) {

		if (fileNamewithPath == null || fileNamewithPath.length() <= 0) {
			return ("video" + createRandom(true, 10));
		} else {
			int start = fileNamewithPath.lastIndexOf("/");
			int end = fileNamewithPath.lastIndexOf(".");

			if (start == -1 || end == -1) {
				return ("video" + createRandom(true, 10));
			} else {
				return (fileNamewithPath.substring(start + 1, end));
			}

		}
	}

	/**
	 * Cuts at the last dot, e.g. "clip.final.mp4" gives "clip.final"; a name with no dot comes
	 * back unchanged, and null or empty input gets a random "video" name.
	 */
	public static String getFileNameNoEx(String filename) {
		if (filename == null || filename.length() <= 0) {
			return ("video" + createRandom(true, 10));
		} else {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return (filename.substring(0, dot));
			}

			return filename;
		}
	}

	/**
	 * Returns the text after the last dot: "clip.mp4" gives "mp4", while "clip." or "clip" give
	 * "". Null or empty input is returned as is.
	 */
	public static String getExtensionName(String filename) {
		if (filename == null || filename.length() <= 0) {
			return filename;
		}
		String extension;
		int index = filename.lastIndexOf('.');
		if ((index > -1) && (index < (filename.length() - 1))) {
			extension = filename.substring(index + 1);
		} else {
			extension = "";
		}
		return extension;
	}

	/**
	 * Builds a string of the given length by picking characters uniformly from the table, and
	 * redraws the whole string until it holds at least two digits. With numberOnly set, every
	 * character is a digit.
	 */
	public static String createRandom(boolean numberOnly, int length) {
		String retStr = "";
		String strTable = numberOnly ? "1234567890"
				: "1234567890abcdefghijkmnpqrstuvwxyz";
		int len = strTable.length();
		boolean bDone = true;
		do {
			retStr = "";
			int count = 0;
			for (int i = 0; i < length; i++) {
				// Math.random() is below 1, so floor(random * len) always lands in 0..len-1, a
				// valid table index.
				double dblR = Math.random() * len;
				int intR = (int) Math.floor(dblR);
				char c = strTable.charAt(intR);
				if (('0' <= c) && (c <= '9')) {
					count++;
				}
				retStr += strTable.charAt(intR);
			}

			// The loop repeats while bDone is true, so clearing it here is what ends the retries.
			if (count >= 2) {
				bDone = false;
			}
		} while (bDone);

		return retStr;
	}

	/**
	 * Returns true when the folder already exists or File.mkdir creates it; mkdir makes only the
	 * last path segment, so it fails when a parent is missing.
	 */
	boolean isFolderExists(String strFolder) {
		boolean flag = true;
		File file = new File(strFolder);
		if (!file.exists()) {
			if (file.mkdir()) {
				flag = true;
			} else
				flag = false;
		}
		return flag;
	}

	/**
	 * Reads the MediaStore DATA column from the first cursor row; returns null when the fragment
	 * has no activity or the query gives no cursor.
	 */
	public String getPath(Uri uri) {

		if (getActivity() != null) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}

		}
		return null;

	}

	/**
	 * Stores the given text under "info" in the fragment arguments.
	 */
	public static FragmentCreateGIF newInstance(String info) {
		Bundle args = new Bundle();
		FragmentCreateGIF fragment = new FragmentCreateGIF();
		args.putString("info", info);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentCreateGIF() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		publicInFlater = inflater;

		view = inflater.inflate(R.layout.fragment_creategif, null);

		button1 = view.findViewById(R.id.button1);
		button2 = view.findViewById(R.id.button2);
		button3 = view.findViewById(R.id.button3);
		button4 = view.findViewById(R.id.button4);
		button5 = view.findViewById(R.id.button5);

		edittext1 = view.findViewById(R.id.editText1);
		edittext2 = view.findViewById(R.id.editText2);
		edittext3 = view.findViewById(R.id.editText3);
		edittext4 = view.findViewById(R.id.editText4);
		edittext5 = view.findViewById(R.id.editText5);
		edittext6 = view.findViewById(R.id.editText6);

		spinner2 = view.findViewById(R.id.spinner2);
		spinner3 = view.findViewById(R.id.spinner3);
		spinner4 = view.findViewById(R.id.spinner4);
		spinner5 = view.findViewById(R.id.spinner5);

		textview1 = view.findViewById(R.id.textView21);

		// With no key listener the field is read-only, so only spinner3 changes it.
		// startConversion compares its text literally with "Normal Quality" and "Highest Quality",
		// and any other text gets the default palette filter.
		edittext3.setKeyListener(null);
		edittext3.setText("High Quality");

		// Position 0 clears the size field. Other entries are copied from videosizetype, with the
		// three labelled presets cut to bare WxH, e.g. "1920x1080 (1080p)" becomes "1920x1080",
		// which later turns into "-s 1920x1080".
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				if (i == 0) {
					edittext2.setText("");
				} else {
					String[] stringArray = getResources().getStringArray(R.array.videosizetype);
					String editText2Value = stringArray[i];
					
					if (editText2Value.equals("640x480 (480p)")) {
						editText2Value = "640x480";
					} else if (editText2Value.equals("1080x720 (720p)")) {
						editText2Value = "1080x720";
					} else if (editText2Value.equals("1920x1080 (1080p)")) {
						editText2Value = "1920x1080";
					} 

					edittext2.setText(editText2Value);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Unlike the other spinners, every position including 0 is copied, so the quality
				// field is never blanked.
				String[] stringArray = getResources().getStringArray(R.array.outputquality);
				String editText3Value = stringArray[i];

				edittext3.setText(editText3Value);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				// Position 0 clears the frame rate; any other entry becomes the value passed with
				// "-r".
				if (i == 0) {
					edittext4.setText("");
				} else {
					String[] stringArray = getResources().getStringArray(R.array.frameratetype);
					String editText4Value = stringArray[i];

					edittext4.setText(editText4Value);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				// Position 0 clears the speed; any other entry becomes the multiplier in the
				// setpts filter.
				if (i == 0) {
					edittext5.setText("");
				} else {
					String[] stringArray = getResources().getStringArray(R.array.videospeed);
					String editText5Value = stringArray[i];

					edittext5.setText(editText5Value);
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		imagesUri = new ArrayList<String>(); //can't be null for initializing drag and drop
		mSelectPath = new ArrayList<>();

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Refreshes the activity's preferences, then opens a picker for any MIME type with
				// multiple selection allowed. The picks arrive in onActivityResult under
				// FILE_CHOOSER_REQUEST_CODE.
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null && !mainActivity.isFinishing()) {
					mainActivity.getPreference();

					Intent i1 = new Intent(Intent.ACTION_GET_CONTENT);
					i1.setType("*/*");
					i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i1.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					i1.addCategory(Intent.CATEGORY_OPENABLE);

					startActivityForResult(i1, FILE_CHOOSER_REQUEST_CODE);
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the current list as "mAppList"; the reordered list is expected back as
				// "mListView" under REQUEST_CHANGE_POSITION.
				Intent i = new Intent(getContext(), ItemDragActivity.class);
				i.putStringArrayListExtra("mAppList", imagesUri);
				startActivityForResult(i, REQUEST_CHANGE_POSITION);
			}
		});

		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empties both lists and disables the reorder and clear buttons, which
				// addStringtoArrary enables again on the next pick.
				if (mSelectPath != null) {
					mSelectPath.clear();
				}

				imagesUri.clear();

				button2.setEnabled(false);
				button5.setEnabled(false);

				textview1.setText("Source File: No file chosen.");

			}
		});

		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null) {
					// Lets the user pick a folder tree; onActivityResult then adds every
					// video-like file in it. An exception from starting the picker is ignored.
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try {
						startActivityForResult(intent, CHOOSER_FOLDER_ANDROID_Q_CODE);
					} catch (Exception e) {

					}
				}

			}
		});

		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {

					// Below Android 11, a denied read or write storage permission shows a message
					// and stops. An exception thrown during the check is ignored, and the click
					// goes on to convert.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

						//double check if file access permission is allowed 
						int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.READ_EXTERNAL_STORAGE);

						if (permissionCheck == PackageManager.PERMISSION_DENIED || permissionCheck2 == PackageManager.PERMISSION_DENIED) {
							Toast.makeText(getActivity(), R.string.message_no_file_access_permissions, Toast.LENGTH_LONG).show();
							return;
						}
					}

				} catch (Exception e) {

				}
				
				if (imagesUri == null || imagesUri.size() == 0) {
					Toast.makeText(getActivity(), "Please select a source video file.", Toast.LENGTH_LONG).show();
				} else {
					convertAsyn ca = new convertAsyn();
					ca.execute();
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, leave the lists untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CHOOSER_FOLDER_ANDROID_Q_CODE:
					if (data != null) {
						try {
							Uri treeUri = data.getData();

							DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), treeUri);
							DocumentFile[] files = pickedDir.listFiles();

							for (int i = 0; i < files.length; i++) {
								// The match is a substring test on the lowercased name, so
								// "CLIP.MP4" matches, and so does any name that merely contains
								// one of these endings somewhere.
								String fileName = files[i].getName().toLowerCase();
								if (fileName.contains(".mp4") || fileName.contains(".avi") || fileName.contains(".flv") || fileName.contains(".mpg") ||
										fileName.contains(".mpeg") || fileName.contains(".mkv") || fileName.contains(".wmv") || fileName.contains(".m2ts") ||
										fileName.contains(".m2t") || fileName.contains(".mts") || fileName.contains(".ts") || fileName.contains(".webm") ||
										fileName.contains(".3gp") || fileName.contains(".3gpp") || fileName.contains(".asf") || fileName.contains(".mov") ||
										fileName.contains(".m4v") || fileName.contains(".rm") || fileName.contains(".vob") || fileName.contains(".ogv") ||
										fileName.contains(".qt") || fileName.contains(".gif")) {
									addStringtoArrary(files[i].getUri().toString());
								}
							}
						} catch (Exception e) {

						}
					}
					break;
					
				case FILE_CHOOSER_REQUEST_CODE:
					if (getActivity() != null) {
						//add videos
						if (data.getData() != null) {
							try {
								addStringtoArrary(data.getData().toString());
							} catch (Exception e) {
			
							}
							//add multiple videos
						} else {
							ClipData clipData = data.getClipData();
							if (clipData == null) {
								return;
							} else {
								for (int i = 0; i < clipData.getItemCount(); i++) {
									addStringtoArrary(clipData.getItemAt(i).getUri().toString());
								}
							}
						}
					}
					break;

				case REQUEST_CHANGE_POSITION:
					// Replaces both lists with the order returned by ItemDragActivity, then
					// updates the buttons and label the same way addStringtoArrary does.
					mSelectPath = data.getStringArrayListExtra("mListView");
					
					imagesUri.clear();
					for (int i = 0; i < mSelectPath.size(); i++) {
						imagesUri.add(mSelectPath.get(i));
					}

					if (imagesUri.size() > 0) {
						button2.setEnabled(true);
						button5.setEnabled(true);
					} else {
						button2.setEnabled(false);
						button5.setEnabled(false);
					}

					if (imagesUri.size() == 1) {
						textview1.setText("Source Files: 1 video file");
					} else if (imagesUri.size() == 0) {
						textview1.setText("Source Files: No file chosen.");
					} else {
						textview1.setText("Source Files: " + Integer.toString(mSelectPath.size()) + " video files");
					}
					
					break;

			}
		}

	}

	/**
	 * For each source, assembles an FFmpeg argument array from the current form values and hands
	 * it to MainActivity.execFFmpegBinary. The activity's queue counter is raised by the full list
	 * size before the loop, including entries the loop later skips.
	 */
	private void startConversion() {
		
		MainActivity mainActivity = (MainActivity) getActivity();
		
		if (mainActivity != null && !mainActivity.isFinishing()) {
			mainActivity.getPreference();
			settingText1 = mainActivity.settingText1;
			isFolderExists(mainActivity.settingText1);

			mainActivity.isCancelled = false;
			mainActivity.isDismissed = false;
			mainActivity.currentQueue += imagesUri.size();

			ArrayList<String> targetFileArray = new ArrayList<>();

			for (int i = 0; i < imagesUri.size(); i++) {

				try {
					sourceFile = imagesUri.get(i);

					if (sourceFile == null || sourceFile == "") {
						continue;
					}

					// Both names come from the DISPLAY_NAME query, so the output name follows the
					// picked document's name, e.g. "clip.mp4" gives base "clip".
					sourceFileNoEx = getFileNameNoEx(getFileNameFromUri(sourceFile));
					sourceFileNoDir = getFileNameFromUri(sourceFile);

					// Below Android 11, the target path is folder + createFileName(base) + ".gif".
					// A later source that maps to a path already produced in this batch is
					// skipped; from Android 11 on there is no such check.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
						targetFile = mainActivity.settingText1 + mainActivity.createFileName(sourceFileNoEx) + ".gif";

						if (targetFileArray.size() > 0) {
							boolean duplicateFile = false;

							for (int k = 0; k < targetFileArray.size(); k++) {
								if (targetFile.equals(targetFileArray.get(k))) {
									duplicateFile = true;
									break;
								}
							}

							if (duplicateFile == true) {
								continue;
							} else {
								targetFileArray.add(targetFile);
							}
						} else {
							targetFileArray.add(targetFile);
						}
					}
					
					// The option strings are shared fields, so they are reset for each source, or
					// the previous source's flags would pile up.
					parameterStr = "";
					parameterStr2 = "";
					durationStr = "";
					framerateStr = "";

					paletteStr1 = "";
					paletteStr2 = "";


					//set start time
					String editText1Value = edittext1.getText().toString().trim(); 
					if (editText1Value != null && !editText1Value.isEmpty()) {
						// These go before "-i" in the command, so they act as input options; e.g.
						// start "5" and duration "3" give " -ss 5 -t 3".
						durationStr += " -ss " + editText1Value;
					}

					//set duration
					String editText6Value = edittext6.getText().toString().trim(); 
					if (editText6Value != null && !editText6Value.isEmpty()) {
						durationStr += " -t " + editText6Value;
					}

					//video size
					String editText2Value = edittext2.getText().toString().trim();
					if (editText2Value != null && !editText2Value.isEmpty()) {
						// A size such as "640x480" adds " -s 640x480" to the output options.
						parameterStr += " -s " + editText2Value;
						paletteStr1 = "scale=" + editText2Value.replace("x", ":") + ":flags=lanczos,palettegen";
						paletteStr2 = "scale=" + editText2Value.replace("x", ":") + ":flags=lanczos,paletteuse";
					} else {
						paletteStr1 = "palettegen";
						paletteStr2 = "paletteuse";
					}

					//set framerate
					String editText4Value = edittext4.getText().toString().trim();
					if (editText4Value != null && !editText4Value.isEmpty()) {
						parameterStr += " -r " + editText4Value;
						parameterStr2 = " -r " + editText4Value;
					}

					//set video speed
					String speedFilter = "";
					String editText5Value = edittext5.getText().toString().trim();
					if (editText5Value != null && !editText5Value.isEmpty()) {
						// setpts scales timestamps: a value of 0.5 gives 0.5*PTS, so playback runs
						// twice as fast. "-an" drops audio, since GIF has none. With a palette the
						// filter leads the quality -vf below, as a second -vf would replace it.
						speedFilter = "setpts=" + editText5Value + "*PTS,";
						if (edittext3.getText().toString().trim().equals("Normal Quality")) {
							parameterStr += " -filter:v setpts=" + editText5Value + "*PTS";
						}
						parameterStr += " -an";
					}

					//create gif file name
					filename = mainActivity.createFileName(sourceFileNoEx) + ".gif";

					//Create GIF file

					Uri gifCreated = null;
					
					// Below Android 11, the output is a File under the settings folder, exposed
					// through the app's FileProvider authority. From Android 11 on, a MediaStore
					// row is inserted under Downloads, or Downloads/subFolder when one is set, and
					// its content URI is the output.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
						File gifFileToWrite = new File(
							mainActivity.settingText1 + filename);
							
						gifCreated = FileProvider.getUriForFile(getActivity(), "com.galtara.fungif.fileprovider", gifFileToWrite);
						
					} else {
						ContentResolver resolver = getActivity().getContentResolver();
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
						if (mainActivity.subFolder != null && !"".equals(mainActivity.subFolder)) {
							if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
								contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + mainActivity.subFolder);
							} else {
								contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + mainActivity.subFolder);
							}
						} else {
							contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
						}
						Uri downloadUri = MediaStore.Files.getContentUri("external");
						gifCreated = resolver.insert(downloadUri, contentValues);
					}

					// A null output URI, for example from a failed MediaStore insert, skips this
					// source without an error message.
					if (gifCreated == null) {
						continue;
					} else {
						
						// Argument order is [-ss S -t D] -i <input> [-vf filter] [-s WxH -r N
						// -filter:v ... -an] <output>. For example, start 2, duration 4, "High
						// Quality", size 640x480 and speed 0.5 give -ss 2 -t 4 -i <in> -vf
						// setpts=0.5*PTS,split…paletteuse -s 640x480 -an <out>.
						List<String> cmdList = new LinkedList<>();
						
						//duration str
						if (durationStr != null && !durationStr.equals("")) {
							// The string starts with a space, so split yields empty tokens, which
							// are dropped; a user value containing spaces would also be broken
							// into separate arguments.
							String[] durationStrArray = durationStr.split(" ");
							if (durationStrArray.length > 0) {
								for (int k = 0; k < durationStrArray.length; k++) {
									if (durationStrArray[k] != null && !durationStrArray[k].trim().equals("")) {
										cmdList.add(durationStrArray[k].trim());
									}
								}
							}
						}

						cmdList.add("-i");
						
						// FFmpegKit's SAF helper turns the content URI into an input argument that
						// FFmpeg can open.
						String sourceFileSaf = FFmpegKitConfig.getSafParameterForRead(requireContext(), Uri.parse(sourceFile));
						
						cmdList.add(sourceFileSaf);
						
						String myQuality = edittext3.getText().toString().trim();
						// "Normal Quality" adds no palette filter, and its speed change comes
						// through -filter:v in parameterStr. "Highest Quality" builds a palette
						// per frame (stats_mode=single) and applies each new palette (new=1). Any
						// other quality builds one palette for the whole clip.
						if (!myQuality.equals("Normal Quality")) {
							
							if (myQuality.equals("Highest Quality")) {
								cmdList.add("-vf");
								cmdList.add("\"" + speedFilter + "split[s0][s1];[s0]palettegen=stats_mode=single[p];[s1][p]paletteuse=new=1\"");
							} else {
								cmdList.add("-vf");
								cmdList.add("\"" + speedFilter + "split[s0][s1];[s0]palettegen[p];[s1][p]paletteuse\"");
							}
						}

						//parameter str
						if (parameterStr != null && !parameterStr.equals("")) {
							String[] parameterStrArray = parameterStr.split(" ");
							if (parameterStrArray.length > 0) {
								for (int k = 0; k < parameterStrArray.length; k++) {
									if (parameterStrArray[k] != null && !parameterStrArray[k].trim().equals("")) {
										cmdList.add(parameterStrArray[k].trim());
									}
								}
							}
						}
						
						// Write-side counterpart of the SAF helper, for the GIF URI created above.
						String gifFileSafForWrite = FFmpegKitConfig.getSafParameterForWrite(requireContext(), gifCreated);
						cmdList.add(gifFileSafForWrite);
						
						String[] complexCommand = new String[cmdList.size()];
						complexCommand = cmdList.toArray(complexCommand);
						mainActivity.execFFmpegBinary(complexCommand);
						
					} //if (gifCreated == null) finished
					
				} catch (Exception e) {
					// A failure in one source shows a toast through MainActivity.addUIAction, and
					// the loop then continues with the next source.
					MainActivity.addUIAction(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mainActivity, "Conversion failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}

		}

	}

	/**
	 * Ignores null, skips a path already present by exact string match, and otherwise appends it
	 * to both lists. It then syncs the reorder and clear buttons and the count label. The views
	 * are null-checked because they exist only after onCreateView.
	 */
	public void addStringtoArrary(@Nullable String path) {
		
		if (path == null) {
			return;
		}

		// A null list is replaced by a new one; an empty list is swapped for a fresh empty list,
		// which changes nothing.
		if (imagesUri == null || imagesUri.isEmpty()) {
			imagesUri = new ArrayList<>();
		}

		if (mSelectPath == null || mSelectPath.isEmpty()) {
			mSelectPath = new ArrayList<>();
		}

		boolean duplicatedFile = false;

		if (imagesUri.size() > 0) {
			for (int j = 0; j < imagesUri.size(); j++) {
				if (path.equals(imagesUri.get(j))) {
					duplicatedFile = true;
					break;
				} 
			}
		}

		if (duplicatedFile == false) {
			imagesUri.add(path);
			mSelectPath.add(path); 
		}

		// The reorder and clear buttons are enabled only while at least one source is held.
		if (imagesUri.size() > 0) {
			if (button2 != null) {
				button2.setEnabled(true);
			}
			
			if (button5 != null) {
				button5.setEnabled(true);
			}
		} else {
			if (button2 != null) {
				button2.setEnabled(false);
			}
			
			if (button5 != null) {
				button5.setEnabled(false);
			}
		}

		// The label shows the singular for one file, the empty-state text for none, and otherwise
		// the count of held files.
		if (imagesUri.size() == 1) {
			if (textview1 != null) {
				textview1.setText("Source Files: 1 video file");
			}
		} else if (imagesUri.size() == 0) {
			if (textview1 != null) {
				textview1.setText("Source Files: No file chosen.");
			}
		} else {
			if (textview1 != null) {
				textview1.setText("Source Files: " + Integer.toString(mSelectPath.size()) + " video files");
			}
		}
		
	}

}
