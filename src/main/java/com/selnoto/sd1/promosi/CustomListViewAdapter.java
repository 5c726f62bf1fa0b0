/*
 * Binds each promotion type map to a row that shows its name and a picture loaded by Glide. Rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Promotion type rows; each map holds "id", "image" (a picture URL) and "promotion_type_name".
 */
public class CustomListViewAdapter extends BaseAdapter {

    Context context;
    /**
     * Starts empty, so the no-argument constructor gives a count of zero. The other constructor
     * replaces it with the caller's list by reference.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    /** An adapter with no rows. */
    public CustomListViewAdapter() {
    }

    public CustomListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes data directly, so the list must not shrink without
        // notifyDataSetChanged being called.
        HashMap<String, String> resultp = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_list_view_row, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img_promo_type);
            holder.name = (TextView) convertView.findViewById(R.id.txt_promo_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(resultp.get("promotion_type_name"));
        // Glide shows the placeholder while loading and the same no-image drawable if the URL is
        // missing or fails. It also cancels any earlier request still bound to a recycled image
        // view.
        Glide.with(context)
                .load(resultp.get("image"))
                .placeholder(R.drawable.noimage)
                .error(R.drawable.noimage)
                .into(holder.image);

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
    }
}
