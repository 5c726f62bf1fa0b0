/*
 * Backs a Gallery of leaflet pages. The item count comes from the bitmap array, and each row gets
 * its decoded bitmap, or the no-image drawable when that entry is null. The data map at the same
 * position supplies the file name as the content description.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Leaflet pages for the Gallery: one item per decoded bitmap. bitmapList[i] and data entry i
 * (holding "id" and "nama_file") describe the same leaflet.
 */
public class ImageAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> data;
    String branch;
    String filename;
    Bitmap[] bitmapList;

    public ImageAdapter(Context context, ArrayList<HashMap<String, String>> data, String branch,
                        String filename, Bitmap[] bitmapList) {
        this.context = context;
        this.data = data;
        this.branch = branch;
        this.filename = filename;
        this.bitmapList = bitmapList;
    }

    @Override
    public int getCount() {
        // Counted from bitmapList, not data, so a page still appears when data is shorter or null.
        return bitmapList.length;
    }

    @Override
    public Object getItem(int position) {
        return bitmapList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.image_adapter_row, parent, false);
        }
        // Looked up on every call, since no holder is stored in the view's tag.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_leaflet);
        if (bitmapList[position] != null) {
            imageView.setImageBitmap(bitmapList[position]);
        } else {
            imageView.setImageResource(R.drawable.noimage);
        }
        // Skipped when data is null or has fewer entries than bitmapList. For example, 3 bitmaps
        // with 2 maps leaves position 2 with no description set here.
        if (data != null && position < data.size()) {
            imageView.setContentDescription(data.get(position).get("nama_file"));
        }
        return convertView;
    }
}
