/*
 * Fills one text row per point transaction with the date, description, points in and points out,
 * copied from the map as text without formatting. The map key for the date is chosen at
 * construction, so a subclass that reads another key reuses the same row binding. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Point transaction rows of the branch; each map holds "tanggaltran", "keterangan",
 * "penerimaan" (points in) and "pengeluaran" (points out).
 */
public class MutasiListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> data;
    /**
     * The key read for the date column. The public constructor uses "tanggaltran"; a subclass
     * passes its own, as MutasiMyPointAdapter passes "tanggal".
     */
    private final String dateKey;

    public MutasiListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this(context, arraylist, "tanggaltran");
    }

    /**
     * Protected, so only subclasses choose the key. A key missing from a map gives null, which a
     * TextView shows as empty text.
     */
    protected MutasiListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist, String dateKey) {
        this.context = context;
        data = arraylist;
        this.dateKey = dateKey;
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mutasi_row, parent, false);
            holder = new ViewHolder();
            holder.tanggal = (TextView) convertView.findViewById(R.id.txt_mutasi_tanggal);
            holder.keterangan = (TextView) convertView.findViewById(R.id.txt_mutasi_keterangan);
            holder.penerimaan = (TextView) convertView.findViewById(R.id.txt_mutasi_penerimaan);
            holder.pengeluaran = (TextView) convertView.findViewById(R.id.txt_mutasi_pengeluaran);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, so a recycled row never keeps the previous
        // transaction's values.
        holder.tanggal.setText(resultp.get(dateKey));
        holder.keterangan.setText(resultp.get("keterangan"));
        holder.penerimaan.setText(resultp.get("penerimaan"));
        holder.pengeluaran.setText(resultp.get("pengeluaran"));

        return convertView;
    }

    private class ViewHolder {
        TextView tanggal, keterangan, penerimaan, pengeluaran;
    }
}
