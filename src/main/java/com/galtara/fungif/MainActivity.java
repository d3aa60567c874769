/*
 * Runs the app's main screen: two conversion tabs (video to GIF and GIF to video) in a ViewPager,
 * a navigation drawer, an options menu, an ad banner and a launch-counted rating prompt.
 * getPreference loads the output-folder and file-naming settings that createFileName, the drawer's
 * empty-folder action and the fragments depend on; on Android 11 and later it forces the folder
 * under /Download/. execFFmpegBinary runs one FFmpeg command asynchronously. Each log line is
 * posted to the main thread through addUIAction, stored in log and shown by updateProgressDialog.
 * The progress dialog from initUI can hide itself or cancel FFmpeg; cancelling sets isCancelled,
 * which makes later execFFmpegBinary calls return at once.
 */
package com.galtara.fungif;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    MenuItem prevMenuItem;
    ViewPager viewPager;
    private TabLayout mTabLayout;

    public static final String EXTRA_FILE_CHOOSER = "";
    public static final int FILE_CHOOSER_REQUEST_CODE = 2;
    public static final int FILE_ALBUM_REQUEST_CODE = 3;

    public static final int SET_OPTIONS_REQUEST_CODE = 9;

    public String randomName;
    public String sourceFile;
    public String sourceFileNoEx;
    public String sourceFileNoDir;
    public String targetFile;
    public String ffmpegStr;
    public String parameterStr;

    /**
     * themePref1 holds the theme read in onCreate (Android 10+) or by getPreference just before
     * Settings opens; themePref2 holds the theme read after Settings returns, and onActivityResult
     * compares the two.
     */
    public String themePref1 = "default";
    public String themePref2 = "default";

    /**
     * settingText1 is the output folder path, settingList1 picks the naming mode used by
     * createFileName, and settingSwith mirrors the "settings_switch" preference, which defaults to
     * true.
     */
    public String settingText1 = "";
    public String settingList1 = "";
    public Boolean settingSwith = true;

    public Boolean isCancelled;
    /**
     * The chained assignment sets both flags to false. initUI resets them, and the progress
     * dialog's buttons set them; execFFmpegBinary refuses to run while isCancelled is true.
     */
    public Boolean isDismissed = isCancelled = false;

    /**
     * The cancel button of the progress dialog resets this to 0.
     */
    public int currentQueue = 0;

    /**
     * Both fragments are created in onCreate before setupViewPager adds them to the adapter, so
     * they must be non-null by then.
     */
    public FragmentCreateGIF staticFragmentCreateGIF = null;
    public FragmentConvert staticFragmentConvert = null;

    /**
     * Folder name below /Download/ on Android 11 and later; getPreference derives it from
     * settingText1, and the empty-folder action builds its path from it.
     */
    public String subFolder = "GIF";

    /**
     * Launch counter stored as "settings_rating": below 12 it grows by one per launch, 12 to 99
     * triggers the rating prompt, and 100 (written by cancelRating) turns the prompt off for good.
     */
    public Integer countBeforeRating = 0;

    /**
     * Resets the output folder and saves it synchronously with commit. Below Android 11 the value
     * is an absolute path under external storage ending in "/GIF/"; from Android 11 it is the
     * relative "/Download/GIF/", and subFolder becomes "GIF".
     */
    public void setDefaultFolder() {
        String folder = Environment.getExternalStorageDirectory().toString() + "/GIF/";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            subFolder = "GIF";
            folder = "/Download/GIF/";
        }

        settingText1 = folder;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("settings_text", folder);
        editor.commit();
    }

    /**
     * Loads the theme, folder, naming mode and switch from default shared preferences. A blank
     * folder, after trimming, falls back to setDefaultFolder. On Android 11 and later the folder
     * must start with "/Download/": a value such as "/sdcard/GIF/" is replaced by "/Download/GIF/"
     * and saved, with a toast, while a valid value only updates subFolder.
     */
    public void getPreference() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        themePref1 = sp.getString("themePref", "default");
        settingText1 = sp.getString("settings_text", "").trim();
        settingList1 = sp.getString("settings_list", "0");
        settingSwith = sp.getBoolean("settings_switch", true);

        if ((settingText1 == null) || ("".equals(settingText1))) {
            setDefaultFolder();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // "/Download/" is ten characters long, so any shorter value cannot start with it
                // and is reset to the default.
                if (settingText1.length() < 10) {
                    setDefaultFolder();
                } else {
                    // The first ten characters are compared with "/Download/", so
                    // "/Download/Clips/" passes and "/download/Clips/" does not, because the
                    // comparison is case-sensitive.
                    String tmpstr = settingText1.substring(0, 10);
                    if (!tmpstr.equals("/Download/")) {
                        settingText1 = "/Download/GIF/";
                        subFolder = "GIF";
                        SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = sp2.edit();
                        editor.putString("settings_text", settingText1);
                        editor.commit();
                        Toast.makeText(this, "Output folder must be /Download/<enter your sub folder name>/.", Toast.LENGTH_LONG).show();
                    } else {
                        // Both replacements give the folder name: "/Download/My/Clips/" becomes
                        // "My/Clips/", then "My/Clips".
                        subFolder = settingText1.replace("/Download/", "");
                        subFolder = subFolder.replaceAll("/+$", "");
                    }

                }
            }
        }
    }

    /**
     * Builds the output base name from the naming mode in settingList1: "0" keeps the name, "2"
     * adds "_" and a ten-digit time stamp, and any other value adds "_" and ten random characters.
     * For example, "clip" in mode "1" becomes "clip_" followed by ten letters and digits.
     */
    public String createFileName(String fileName) {
        String fn = "";
        if (settingList1.equals("0")) {
            fn = fileName;
        } else if (settingList1.equals("2")) {
            fn = fileName + "_" + createDatetimeStr();
        } else {
            fn = fileName + "_" + createRandom(false, 10);
        }
        return fn;
    }

    /**
     * The pattern MMddHHmmss gives month, day, hour, minute and second as ten digits with no year,
     * in the device's default time zone.
     */
    public static String createDatetimeStr() {

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        return sdf.format(d);
    }

    /**
     * Draws numChars characters at random from the chosen alphabet and repeats the whole draw
     * until at least two are digits. The mixed alphabet has 34 characters: ten digits and 24
     * lowercase letters, with 'l' and 'o' left out. With arabicNumeralsOnly every character is a
     * digit, so any request of two or more characters is accepted on the first draw.
     */
    public static String createRandom(boolean arabicNumeralsOnly, int numChars) {

        String characters;
        if (arabicNumeralsOnly) {
            characters = "1234567890";
        } else {
            characters = "1234567890abcdefghijkmnpqrstuvwxyz";
        }

        int max = characters.length();
        String output;

        boolean b = true;
        // Repeat until the result holds at least two digits
        do {
            output = "";
            int numericChars = 0;
            int pos;
            char c;

            for (int i = 0; i < numChars; i++) {
                // Math.random() is in [0, 1), so with max 34 the floored index runs from 0 to 33
                // and never goes past the end of the alphabet.
                pos = (int) Math.floor(Math.random() * max);
                c = characters.charAt(pos);
                if ((c >= '0') && (c <= '9')) {
                    numericChars = numericChars + 1;
                }
                output = output + characters.charAt(pos);
            }
            if (numericChars >= 2) {
                b = false;
            }
        } while (b);
        return output;
    }

    /**
     * Returns true only when something exists at the path. Any exception thrown while building or
     * checking the File, for example a null path, gives false.
     */
    public boolean isFileExists(String sd) {

        boolean rstStr = false;
        try {

            File f = new File(sd);
            if (f.exists()) {
                rstStr = true;
            }

        } catch (Exception err) {
            return false;
        }
        return rstStr;
    }

    /**
     * Returns true when the path already exists or mkdir creates it. mkdir creates only the last
     * path element, so this gives false when a parent folder is missing.
     */
    boolean isFolderExists(String foldername) {
        File f = new File(foldername);
        if (!f.exists()) {

            if (f.mkdir()) { // directory is created;

                return true;

            } else {
                // you cannot create directory for some reason;
                return false;
            }
        } else {
            return true;

        }

    }

    /**
     * Overrides Context.deleteFile so that it takes a full file path rather than a private app
     * file name. Directories and missing paths give false without anything being deleted.
     */
    @Override
    public boolean deleteFile(String sFile) {
        File file = new File(sFile);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Walks the tree depth-first and deletes every file at every level, but leaves sDir and its
     * subfolders in place. Each call comes before "&& result", so a failed deletion does not skip
     * the rest. The method returns true only if every file deletion succeeded, and false when sDir
     * is missing or is not a directory.
     */
    public boolean deleteDirectory(String sDir) {
        File dir = new File(sDir);
        if (dir.exists() && dir.isDirectory()) {
            boolean result = true;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) {
                    //Delete file
                    result = deleteFile(fileList[i].getAbsolutePath()) && result;
                } else {
                    //Recursive deletion
                    result = deleteDirectory(fileList[i].getAbsolutePath()) && result;
                }
            }
            if (!result) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private AdView mAdView;

    /**
     * The night mode is set before super.onCreate so that the activity is created in the chosen
     * light or dark mode. A "default" preference leaves the system setting alone. Below Android 10
     * the preference is not applied at all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            themePref1 = sp.getString("themePref", "default");
            if (themePref1.equals("light"))
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            else if (themePref1.equals("dark"))
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts the ads SDK. The completion listener does nothing, so the banner request below
        // does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's drawer icon to the drawer, and syncState later sets the
        // icon to match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        // The banner is hidden while the drawer is open and shown again when it closes.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                try {
                    hideBanner();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                try {
                    showBanner();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Builds the progress dialog
        initUI();

        mTabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        // The fragments must exist before setupViewPager, because the adapter takes them from
        // these fields.
        staticFragmentCreateGIF = FragmentCreateGIF.newInstance("create");
        staticFragmentConvert = FragmentConvert.newInstance("convert");
        setupViewPager(viewPager);

        mTabLayout.addTab(mTabLayout.newTab().setText("VIDEO to GIF"));
        mTabLayout.addTab(mTabLayout.newTab().setText("GIF to VIDEO"));

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // setupWithViewPager rebuilds the tabs from the adapter, which replaces the two tabs added
        // above, so both labels are set again afterward.
        mTabLayout.setupWithViewPager(viewPager);

        mTabLayout.getTabAt(0).setText("VIDEO to GIF");
        mTabLayout.getTabAt(1).setText("GIF to VIDEO");

        // Storage permissions are requested only below Android 11, where output goes to an
        // absolute external-storage path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

            try {
                int writePermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readprePermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                if ((writePermission != PackageManager.PERMISSION_GRANTED) || (readprePermission != PackageManager.PERMISSION_GRANTED)) {

                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }


            } catch (Exception ignored) {
            }
        }

        // Rating counter trace: the first launch reads 0 and stores 1, and the twelfth launch
        // reads 11 and stores 12. The thirteenth launch reads 12, stores 100 through cancelRating
        // and shows the prompt, so the prompt appears only once whatever the user picks.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        countBeforeRating = sp.getInt("settings_rating", 0);
        if (countBeforeRating < 12) {
            countBeforeRating = countBeforeRating + 1;
            sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("settings_rating", countBeforeRating);
            editor.commit();
        } else {
            if ((countBeforeRating >= 12) && (countBeforeRating < 100)) {
                cancelRating();
                ask4Rating();
            }
        }

    }

    /**
     * A back press first closes an open drawer and leaves the activity only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        // No action is taken for a menu item picked while the activity is finishing.
        if (isFinishing()) {
            return super.onOptionsItemSelected(item);
        }

        if (id == R.id.menu_settings) {
            // Refreshing preferences here stores the theme as it is before Settings opens, so
            // onActivityResult can tell whether it changed.
            getPreference();
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, SET_OPTIONS_REQUEST_CODE);
            return true;
        }

        if (id == R.id.menu_rateApp) {
            newRateApp();
            return true;
        }

        if (id == R.id.menu_outputFiles) {
            Intent intent = new Intent(this, OutputFileActivity.class);
            startActivity(intent);

            return true;
        }

        if (id == R.id.menu_convertOnline) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.gifmaker.example/video/"));
            // If no app can open the link, or opening it is refused, the failure is ignored and
            // the menu item still counts as handled.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException | SecurityException ex) {
            }

            return true;
        }

        if (id == R.id.menu_faq) {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.gifmaker.example/app/mp42gif/faq/"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException | SecurityException ex) {
            }

            return true;
        }

        if (id == R.id.menu_aboutApp) {
            new MaterialDialog
                    .Builder(this)
                    .iconRes(R.drawable.ic_launcher)
                    .limitIconToDefaultSize()
                    .title(R.string.about)
                    .positiveText(R.string.dismiss)
                    .content(R.string.about_body, true)
                    .contentLineSpacing(1.6f)
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Shows a manual rating dialog. "2-5 stars" starts the Play in-app review flow and opens the
     * store listing through launchMarket if the review request fails. The completion of the review
     * flow does not report whether a review was left, so the thank-you toast shows either way. "1
     * star" opens a web review page. Both buttons call cancelRating, so the automatic prompt never
     * shows after this.
     */
    public void newRateApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Rate App");
        builder.setMessage(
                "Please send us bug reports if you give it 1 star. Your feedback will help us to improve this app. Thank you!");
        builder.setPositiveButton("2-5 stars", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                cancelRating();
                ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(requestTask -> {
                    if (requestTask.isSuccessful()) {
                        ReviewInfo reviewInfo = requestTask.getResult();
                        Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                        flow.addOnCompleteListener(flowTask -> {
                            Toast.makeText(MainActivity.this, "Thank you for your rating!", Toast.LENGTH_LONG).show();
                        });
                    } else {
                        launchMarket();
                    }
                });


            }

        });
        builder.setNeutralButton("1 star", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                cancelRating();

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.appvendor.example/review.php?app=MP4-TO-GIF-CONVERTER"));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }


            }

        });
        builder.show();
    }

    /**
     * Kept in a field so that onDestroy can close the prompt if it is still on screen.
     */
    private MaterialDialog ask4RatingDialog;

    /**
     * Shows the automatic rating prompt that onCreate triggers once. Its "Rate" button runs the
     * same review-or-store sequence as newRateApp. The checkbox has no callback, so its state is
     * never read. Any exception while building or showing the dialog is swallowed, so a failed
     * prompt does not stop onCreate.
     */
    public void ask4Rating() {
        try {
            ask4RatingDialog = new MaterialDialog.Builder(this)
                    .iconRes(R.drawable.baseline_star_border_24)
                    .title("Rate App")
                    .content("If you enjoy using this app, would you mind taking a moment to rate it 5 stars? " +
                            "Thank you for your support!")
                    .positiveText("Rate")
                    .neutralText("Dismiss")
                    .checkBoxPrompt("Never show this message again", true, null)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
                            Task<ReviewInfo> request = manager.requestReviewFlow();
                            request.addOnCompleteListener(requestTask -> {
                                if (requestTask.isSuccessful()) {
                                    ReviewInfo reviewInfo = requestTask.getResult();
                                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                                    flow.addOnCompleteListener(flowTask -> {
                                        Toast.makeText(MainActivity.this, "Thank you for your rating!", Toast.LENGTH_LONG).show();
                                    });
                                } else {
                                    launchMarket();
                                }
                            });
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Storing 100 places the counter above the 12 to 99 window that onCreate checks, so neither
     * the counting nor the prompt happens on later launches.
     */
    private void cancelRating() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("settings_rating", 100);
        editor.commit();
    }

    /**
     * Opens this app's store listing through a market: URI and shows a toast when no app can
     * handle it.
     */
    private void launchMarket() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {

            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Items picked while finishing are treated as handled without doing anything.
        if (isFinishing()) {
            return true;
        }

        if (id == R.id.nav_convert) {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.gifmaker.example/video/mp4-to-gif/"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException | SecurityException ex) {
            }

        } else if (id == R.id.nav_cut) {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.gifmaker.example/video/gif-to-mp4/"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException | SecurityException ex) {
            }

        } else if (id == R.id.nav_rateapp) {

            newRateApp();


        } else if (id == R.id.nav_moreapps) {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.gifmaker.example/app/"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException | SecurityException ex) {
            }

        } else if (id == R.id.nav_listfolder) {

            Intent intent = new Intent(this, OutputFileActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_emptyfolder) {

            // Asks for confirmation before removing every file under the output folder.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Empty Output Folder");
            builder.setMessage("Are you sure you want to delete all files in output folder?");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getPreference is called first so that subFolder or settingText1 reflects the
                    // current setting. On Android 11 and later the absolute path is rebuilt from
                    // the storage root, "/Download/" and subFolder. Below Android 11,
                    // isFolderExists creates the folder if it is missing before the files are
                    // removed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        getPreference();
                        String outparentdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + subFolder + "/";
                        deleteDirectory(outparentdir);
                    } else {
                        getPreference();
                        isFolderExists(settingText1);
                        deleteDirectory(settingText1);
                    }

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        }

        // The drawer is closed after every item, including the one that only opens the
        // confirmation dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * An offscreen page limit of 2 keeps both pages alive, so switching tabs does not recreate
     * either fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(staticFragmentCreateGIF);
        adapter.addFragment(staticFragmentConvert);
        viewPager.setAdapter(adapter);

        viewPager.setOffscreenPageLimit(2);

    }

    /**
     * Builds the progress dialog without showing it, and clears both flags. It has an
     * indeterminate spinner, cannot be closed by back or an outside touch, and does not close
     * itself, so each button dismisses it explicitly.
     */
    private void initUI() {
        isCancelled = false;
        isDismissed = false;

        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .progress(true, 0)
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.agree)
                .negativeText(R.string.disagree)
                .stackingBehavior(StackingBehavior.ADAPTIVE)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This button only hides the dialog while the conversion keeps running;
                        // isDismissed stops updateProgressDialog from reopening it on later log
                        // lines.
                        isDismissed = true;
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling sets isCancelled, which blocks further execFFmpegBinary
                        // calls, then stops the running FFmpeg sessions through
                        // FFmpegKit.cancel().
                        isCancelled = true;
                        currentQueue = 0;
                        isDismissed = true;
                        dialog.dismiss();
                        FFmpegKit.cancel();
                        Toast.makeText(MainActivity.this, "Conversion cancelled.", Toast.LENGTH_LONG).show();
                    }
                })
                .build();

    }

    /**
     * Prepends "-y", so that existing output files are overwritten, and runs the command
     * asynchronously. For example, {"-i", "a.mp4", "a.gif"} becomes "-y  -i a.mp4 a.gif"; the
     * double space comes from the leading space on each appended part. FFmpegKit splits this
     * string back into arguments. A cancelled state returns before anything runs, and exceptions
     * from starting the session are swallowed.
     */
    public void execFFmpegBinary(final String[] command) {
        try {
            if (isCancelled) {
                return;
            }

            StringBuilder argv = new StringBuilder();
            for (String caption : command) {
                argv.append(" ").append(caption);
            }

            String cmd = "-y " + argv.toString();
            FFmpegKit.executeAsync(cmd,
                    new FFmpegSessionCompleteCallback() {

                        @Override
                        public void apply(FFmpegSession session) {

                            // CALLED WHEN SESSION IS EXECUTED

                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }

                            // Success and cancellation need no action here, since the dialog was
                            // just dismissed and the cancel button already shows its own toast.
                            // Only a failure posts a toast with the session state, return code and
                            // stack trace.
                            if (ReturnCode.isSuccess(session.getReturnCode())) {

                                // SUCCESS

                            } else if (ReturnCode.isCancel(session.getReturnCode())) {

                                // CANCEL

                            } else {

                                // FAILURE
                                addUIAction(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, String.format("Conversion failed. State %s and code %s: %s.", session.getState(), session.getReturnCode(), session.getFailStackTrace()), Toast.LENGTH_LONG).show();
                                    }

                                });
                            }

                        }

                    }, new LogCallback() {

                        @Override
                        public void apply(final com.arthenica.ffmpegkit.Log log) {

                            // CALLED WHEN SESSION PRINTS LOGS

                            addUIAction(new Runnable() {

                                @Override
                                public void run() {
                                    // log is written and read only inside runnables posted to the
                                    // main thread, so updateProgressDialog always sees the line
                                    // just posted.
                                    MainActivity.this.log = log;

                                    updateProgressDialog();
                                }

                            });

                        }

                    }, new StatisticsCallback() {

                        @Override
                        public void apply(Statistics newStatistics) {

                        }

                    });


        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The theme is compared only after Settings returns. Below Android 10 onCreate never
        // applies a night mode, which is why the toast there says a newer version is needed.
        if (requestCode == SET_OPTIONS_REQUEST_CODE) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            themePref2 = sp.getString("themePref", "default");

            if (!themePref1.equals(themePref2)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    Toast.makeText(this, "New theme will take effect when the app is restarted.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "Dark theme requires Android 10 and later versions.", Toast.LENGTH_LONG).show();
            }

        }
    }

    private Log log;
    private Statistics statistics;
    private MaterialDialog progressDialog;

    /**
     * Shows the latest FFmpeg log line in the progress dialog. The dialog is reopened only when it
     * is hidden, the user has not dismissed it and the run was not cancelled. It is closed when
     * the line matches one of the end or error markers below.
     */
    private void updateProgressDialog() {
        if (log == null) {
            return;
        }
        // Null or empty lines return before the dialog is shown, so a blank line never opens it.
        if (log.getMessage() == null || log.getMessage().equals("")) {
            return;
        }
        if ((progressDialog != null) && (!progressDialog.isShowing()) && (isDismissed == false) && (!isCancelled)) {
            try {
                progressDialog.show();
            } catch (Exception ignored) {
            }
        }
        if (progressDialog != null) {
            // This specific FFmpeg message is replaced with plainer text that tells the user the
            // GIF palette step can be slow.
            if (log.getMessage().contains("No accelerated colorspace conversion found")) {
                progressDialog.setContent("Custom color palette for high quality GIF. This may take a while...");
            } else {
                progressDialog.setContent(log.getMessage());
            }
        }

        // Close the dialog once FFmpeg reports completion or an error
        if (log.getMessage().contains("muxing overhead: unknown") ||
                log.getMessage().contains("muxing overhead:unknown") ||
                log.getMessage().contains("Invalid argument") ||
                log.getMessage().contains("Invalid data") ||
                log.getMessage().contains("aac @ ") ||
                log.getMessage().contains("Bad file descriptor") ||
                log.getMessage().trim().equals("") ||
                log.getMessage().contains("[q]")
                ) {
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Static handler on the main looper shared by every instance. addUIAction queues a runnable on
     * it, so posted work runs on the UI thread in the order it was posted.
     */
    protected static final Handler handler = new Handler(Looper.getMainLooper());

    public static void addUIAction(Runnable r) {
        handler.post(r);
    }

    /**
     * Open dialogs are dismissed so that their windows are not left attached to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((ask4RatingDialog != null) && (ask4RatingDialog.isShowing())) {
            try {
                ask4RatingDialog.dismiss();
            } catch (Exception ignored) {

            }
        }
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    /**
     * The try block covers calls made while mAdView is still null, such as before onCreate has set
     * it.
     */
    public void showBanner() {
        try {
            mAdView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * GONE also removes the banner's space from the layout while the drawer is open.
     */
    public void hideBanner() {
        try {
            mAdView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }

    }
}
