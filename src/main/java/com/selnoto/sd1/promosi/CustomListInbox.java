/*
 * Binds each coupon map to an inbox row and reuses rows through a ViewHolder kept in the view's
 * tag. The unique code and discount lines are hidden when their values are empty or the text
 * "null". The discount gets thousands separators when it parses as a whole number. The row
 * background and the status label follow the flag, and Glide loads the picture, falling back to
 * the no-image drawable.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Coupon rows of the inbox; each map holds "image" (a picture URL), "promotion_desc", "expired"
 * (already worded for display), "unique_code", "diskon" and "flag". A flag other than "Y" means
 * the coupon was already taken, and the row is greyed.
 */
public class CustomListInbox extends BaseAdapter {

    Context context;
    /**
     * The caller's list is kept by reference, not copied. Changes the caller makes to it show up
     * after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> data;

    public CustomListInbox(Context context, ArrayList<HashMap<String, String>> arraylist) {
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
        HashMap<String, String> resultp = data.get(position);
        ViewHolder holder;
        // A fresh row is inflated only when there is no recycled view. Otherwise the holder stored
        // in its tag saves the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_list_inbox_row, parent, false);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_inbox_row);
            holder.image = (ImageView) convertView.findViewById(R.id.img_inbox);
            holder.name = (TextView) convertView.findViewById(R.id.txt_inbox_name);
            holder.unique = (TextView) convertView.findViewById(R.id.txt_inbox_unique);
            holder.diskon = (TextView) convertView.findViewById(R.id.txt_inbox_diskon);
            holder.expired = (TextView) convertView.findViewById(R.id.txt_inbox_expired);
            holder.status = (TextView) convertView.findViewById(R.id.txt_inbox_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(resultp.get("promotion_desc"));
        holder.expired.setText(resultp.get("expired"));

        String unique = resultp.get("unique_code");
        // The literal text "null" counts as missing, the same as null or empty.
        if (unique != null && !unique.equals("") && !unique.equals("null")) {
            holder.unique.setText(unique.toUpperCase());
            holder.unique.setVisibility(View.VISIBLE);
        } else {
            // Both branches set text and visibility, because a recycled row may still carry the
            // previous coupon's values.
            holder.unique.setText("");
            holder.unique.setVisibility(View.GONE);
        }

        String diskon = resultp.get("diskon");
        if (diskon != null && !diskon.equals("") && !diskon.equals("null")) {
            String text;
            try {
                // For example, "1500000" becomes "Diskon - Rp 1,500,000". The grouping separator
                // follows the default locale, so it may be a dot instead.
                text = "Diskon - Rp " + new DecimalFormat("#,###,###").format(Long.parseLong(diskon));
            } catch (NumberFormatException e) {
                // Non-numeric text such as "10%", or a number too large for a long, is shown as it
                // stands.
                text = "Diskon - " + diskon;
            }
            holder.diskon.setText(text);
            holder.diskon.setVisibility(View.VISIBLE);
        } else {
            holder.diskon.setText("");
            holder.diskon.setVisibility(View.GONE);
        }

        // Compared from the literal side, so a missing flag counts as not "Y" and greys the row
        // instead of throwing.
        if ("Y".equals(resultp.get("flag"))) {
            holder.status.setVisibility(View.GONE);
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundColor(Color.parseColor("#ECECEC"));
        }

        Glide.with(context)
                .load(resultp.get("image"))
                .placeholder(R.drawable.noimage)
                .error(R.drawable.noimage)
                .into(holder.image);

        return convertView;
    }

    private class ViewHolder {
        LinearLayout layout;
        ImageView image;
        TextView name, unique, diskon, expired, status;
    }
}
