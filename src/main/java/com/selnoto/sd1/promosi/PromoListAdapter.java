/*
 * Binds a list of promotion rows into recycled list rows, where each row is a map from string keys
 * to string values. getView takes the map for a position and caches the row's child views in a
 * ViewHolder kept as the view tag. It then loads the promotion image with Glide and fills the text
 * from keys such as promotion_desc, id, allocation_left, max_allocation, end_date and diskon. The
 * end-date label, the discount label and the background are each set on every path, because a
 * reused row still carries the previous row's text, visibility and colour. The keys
 * promotion_type, diskon and allocation_left are parsed with Integer.parseInt, so a non-numeric
 * value throws out of getView.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PromoListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> resultp = new HashMap<String, String>();
    private int size = 0;
    String date;

    /**
     * Month names for the end-date label, with index 0 for the first month, so month number m
     * picks bulanIndo[m - 1].
     */
    String[] bulanIndo =
            new String[] { "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember" };

    /**
     * Keeps the caller's list itself rather than a copy, so rows the caller adds appear once the
     * adapter is told its data changed.
     */
    public PromoListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        // The row count is the list size, so an empty list shows no rows.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data is read straight from the list given to the
        // constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // Stores the current row's map in the shared field, so after any call resultp holds the
        // last row bound, not a fixed one.
        resultp = data.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A null convertView means there is no row to recycle: inflate a fresh row, look up its
        // child views once and keep them in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.promo_list_row, null);
            holder = new ViewHolder();
            holder.idpl = (TextView) convertView.findViewById(R.id.idpl);
            holder.tvnama = (TextView) convertView.findViewById(R.id.tvnama);
            holder.tvsisa = (TextView) convertView.findViewById(R.id.tvsisa);
            holder.tvtotal = (TextView) convertView.findViewById(R.id.tvtotal);
            holder.ivimage = (ImageView) convertView.findViewById(R.id.ivimage);
            holder.ff = (TextView) convertView.findViewById(R.id.txt_f_promo);
            holder.diskon = (TextView) convertView.findViewById(R.id.txt_diskon);
            holder.txt_berlaku = (TextView) convertView.findViewById(R.id.txt_berlaku);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative_layout_promosi);
            convertView.setTag(holder);
        } else {
            // On a recycled row, reuse the holder stored at creation instead of searching the view
            // tree again.
            holder = (ViewHolder) convertView.getTag();
        }

        Log.d("PROMOSINAME ", resultp.get("promotion_desc"));

        String url = resultp.get("image");

        Log.d("ngeok", url);

        // Glide loads the image URL into the row's ImageView and cancels any earlier request on
        // that view, so a recycled row does not end up with the old row's image. Both listener
        // callbacks return false, which leaves Glide to set the image or handle the failure
        // itself. DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk.
        Glide.with(context).
                load(url)
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .fitCenter()
                .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivimage);

        holder.tvnama.setText(resultp.get("promotion_desc"));
        holder.idpl.setText(resultp.get("id"));
        holder.tvsisa.setText(resultp.get("allocation_left"));
        holder.tvtotal.setText(resultp.get("max_allocation"));

        // String.valueOf turns a missing end_date into the text "null", so the parse below fails
        // instead of a null value throwing here.
        String tgl = String.valueOf(resultp.get("end_date"));
        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them over,
        // and date then stays null.
        sdf.setLenient(false);
        try {
            date = sdf.parse(tgl);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdfDestination = new SimpleDateFormat("dd MMM yyyy");
        // A missing end date or one not in year-month-day form is left out of the row.
        if (date != null) {
            sdfDestination.format(date);
            // The label is cut from the raw text, not from the parsed date: characters 8-9 give
            // the day, 5-6 the month and 0-3 the year. For a month part of "03", 3 - 1 = 2 selects
            // "Maret".
            holder.txt_berlaku.setText("Berlaku sampai : " + tgl.substring(8, 10) + " " + bulanIndo[Integer.parseInt(tgl.substring(5, 7)) - 1] + " " + tgl.substring(0, 4));
        } else {
            holder.txt_berlaku.setText("");
        }

        // promotion_type must be an integer string; parseInt throws NumberFormatException on
        // anything else, including a missing value.
        int ob_ptype = (Integer.parseInt(resultp.get("promotion_type")) % 2);
        // The discount shows only when diskon is present, not empty and not the text "null", and
        // it must then be an integer. DecimalFormat groups thousands with the default locale's
        // separator, so 15000 becomes "15,000" under an English locale.
        if (resultp.get("diskon") != null && !resultp.get("diskon").equals("") && !resultp.get("diskon").equals("null")) {
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String formattedharga = formatter.format(Integer.parseInt(resultp.get("diskon")));

            holder.diskon.setText("Diskon - Rp " + formattedharga);
            holder.diskon.setVisibility(View.VISIBLE);
        }
        else if(resultp.get("diskon") != null && !resultp.get("diskon").equals("") && !resultp.get("diskon").equals("null") && Integer.parseInt(resultp.get("promo_id")) > 4){
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String formattedharga = formatter.format(Integer.parseInt(resultp.get("diskon")));
            holder.diskon.setText(" Rp " + formattedharga);
            holder.diskon.setVisibility(View.VISIBLE);
        } else {
            // Clear and hide the label so that a recycled row which showed a discount does not
            // keep it.
            holder.diskon.setText("");
            holder.diskon.setVisibility(View.GONE);
        }

        // Rows whose unique_code is anything but the text "null" get #ECECEC and the rest get
        // #FFFFFF. Both branches set a colour because a recycled row keeps its last background.
        if (!resultp.get("unique_code").equals(null) && !resultp.get("unique_code").equals("null")) {
            holder.relativeLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
        } else {
            holder.relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Promotions with nothing left are greyed out
        if(Integer.parseInt(resultp.get("allocation_left")) == 0){
            // This runs after the unique_code check, so an empty allocation overrides a white
            // background; allocation_left must parse as an integer.
            holder.relativeLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
        }

        return convertView;
    }

    /**
     * Holds a row's child views; it is stored with setTag when a row is inflated and fetched with
     * getTag on reuse.
     */
    private class ViewHolder {
        TextView idpl;
        TextView tvnama;
        TextView tvsisa;
        TextView tvtotal;
        ImageView ivimage;
        TextView ff, diskon, txt_berlaku;
        RelativeLayout relativeLayout;
    }
}
