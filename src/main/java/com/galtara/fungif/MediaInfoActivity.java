/*
 * Everything happens once in onCreate, on the main thread. The URI string from the intent is
 * parsed, and its display name is read through DocumentFile. FFprobeKit then probes the file
 * synchronously through a SAF read parameter, and the results are joined into one block of text
 * for a single TextView. The Up arrow only finishes the activity, which returns to whichever
 * screen started it.
 */
package com.galtara.fungif;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.StreamInformation;

/**
 * Shows the name and the media information of the file whose URI comes in the "mAppList" extra.
 */
public class MediaInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_media_info);

        // The extra must hold a URI string, such as the content URI that ItemDragActivity passes
        // on; there is no fallback if it is absent.
        Uri uri = Uri.parse(getIntent().getStringExtra("mAppList"));
        // getName comes from the provider's display name; if the provider gives none, the line
        // reads "Name: null".
        StringBuilder text = new StringBuilder("Name: " + DocumentFile.fromSingleUri(this, uri).getName() + "\n");
        // getSafParameterForRead turns the content URI into a path FFprobe can open. The probe
        // blocks until done, and getMediaInformation is null when FFprobe could not read the input
        // as media.
        MediaInformation info = FFprobeKit.getMediaInformation(FFmpegKitConfig.getSafParameterForRead(this, uri)).getMediaInformation();
        if (info == null) {
            text.append("No media information found.");
        } else {
            // Values are appended as FFprobe reports them, so a one-second clip shows "Duration:
            // 1.000000 s", and a field FFprobe left out prints as "null".
            text.append("Format: ").append(info.getLongFormat()).append(" (").append(info.getFormat()).append(")\n")
                    .append("Duration: ").append(info.getDuration()).append(" s\n")
                    .append("Bit rate: ").append(info.getBitrate()).append(" bit/s\n")
                    .append("Size: ").append(info.getSize()).append(" bytes\n");
            for (StreamInformation stream : info.getStreams()) {
                text.append("\nStream ").append(stream.getIndex()).append(": ")
                        .append(stream.getType()).append(", ").append(stream.getCodec());
                // Only video and audio streams get extra detail, for example "Stream 0: video,
                // h264, 160x120"; any other type shows index, type and codec only.
                if ("video".equals(stream.getType())) {
                    text.append(", ").append(stream.getWidth()).append("x").append(stream.getHeight());
                } else if ("audio".equals(stream.getType())) {
                    text.append(", ").append(stream.getSampleRate()).append(" Hz");
                }
            }
        }
        ((TextView) findViewById(R.id.textMediaInfo)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled above; other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
