package com.selnoto.sd1.promosi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnoto.sd1.promosi.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * ListView adapter for history rows; each map must hold "productName", "productQty" and
 * "productAmt", with the amount as a plain number string.
 */
public class HistoryAdapter extends BaseAdapter {
    HashMap<String, String> hashHistory = new HashMap<String, String>();
    Context context;
    ArrayList<HashMap<String, String>> arrData;
    TextView txtProductName;
    Locale localeID = new Locale("in", "ID");
    /**
     * Formats amounts as Indonesian rupiah, for example 15000 becomes about "Rp15.000".
     */
    NumberFormat numberFormat = NumberFormat.getCurrencyInstance(localeID);

    public HistoryAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.arrData = data;
    }
    @Override
    public int getCount() {
        return arrData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Overwrites the shared field on every call, so after a scroll it holds whichever row was
        // drawn last, not a fixed item.
        hashHistory = arrData.get(i);
        ViewHolder holder = null;
        LayoutInflater mInflter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null){
            //untuk inisialisasi pertama kali
            convertView = mInflter.inflate(R.layout.fragment_history_row, null);
            holder = new ViewHolder();
            holder.productName = (TextView) convertView.findViewById(R.id.txtProductName);
            holder.productQty = (TextView) convertView.findViewById(R.id.txtProductQty);
            holder.productAmt = (TextView) convertView.findViewById(R.id.txtProductAmt);

            convertView.setTag(holder);
        }else{
            //tampilkan child yang lainnya(selain yang paling atas ketika di scrol ke atas, di update)
            holder = (ViewHolder) convertView.getTag();
        }
        String txtName = hashHistory.get("productName");
        // Log.d throws NullPointerException when the message is null, so every row needs a
        // non-null productName.
        Log.d("dataHistory", txtName);
        holder.productName.setText(hashHistory.get("productName"));
        holder.productQty.setText(hashHistory.get("productQty"));
        // parseDouble throws on empty or grouped text such as "15.000", so the amount must arrive
        // as a plain number, e.g. "15000" or "1500.50".
        double totalAmt = Double.parseDouble(hashHistory.get("productAmt"));
        holder.productAmt.setText(numberFormat.format(totalAmt));
        return convertView;
    }

    private class ViewHolder {
        TextView total, productName, productQty, productAmt;
    }
}
