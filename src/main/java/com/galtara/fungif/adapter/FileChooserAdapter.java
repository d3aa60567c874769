package com.galtara.fungif.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtara.fungif.R;

import java.util.List;

/**
 * Lists the output folder's entries. It keeps the caller's list, so the caller changes it in
 * place and then calls notifyDataSetChanged.
 */
public class FileChooserAdapter extends ArrayAdapter<FileInfo> {

    public FileChooserAdapter(Context context, List<FileInfo> fileInfos) {
        super(context, R.layout.item_file, fileInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        FileInfo fileInfo = getItem(position);
        // A trailing "/" tells a folder from a file.
        view.setText(fileInfo.isDirectory() ? fileInfo.fileName + "/" : fileInfo.fileName);
        return view;
    }
}
