/*
 * Shows one row per entry of the title list and takes the body and id at the same position when
 * those lists are long enough. The shared preferences decide whether each row is styled as read or
 * unread. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Notification rows from three parallel lists: title, body and id. A notification is unread while
 * the "myPref" preferences hold true under its id (NotificationFragment writes that mark); unread
 * rows show a bold title and a dot.
 */
public class NotificationAdapter extends BaseAdapter {

    Context context;
    /**
     * The lists accept any element type; each element is turned into text with String.valueOf, so
     * a null element shows as "null".
     */
    List<?> title;
    List<?> body;
    List<?> idList;

    public NotificationAdapter(Context context, List<?> title, List<?> body, List<?> idList) {
        this.context = context;
        this.title = title;
        this.body = body;
        this.idList = idList;
    }

    @Override
    public int getCount() {
        // The title list alone sets the count; body and idList may be shorter.
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        return title.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notification_row, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_notif_title);
            holder.body = (TextView) convertView.findViewById(R.id.txt_notif_body);
            holder.unreadMark = convertView.findViewById(R.id.view_notif_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(String.valueOf(title.get(position)));
        // A missing body shows as empty text rather than throwing.
        holder.body.setText(position < body.size() ? String.valueOf(body.get(position)) : "");

        boolean unread = false;
        if (position < idList.size()) {
            SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            // The id is read as text, so id 42 looks up the key "42". A missing key defaults to
            // false, which means read.
            unread = prefs.getBoolean(String.valueOf(idList.get(position)), false);
        }
        holder.title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        // INVISIBLE rather than GONE keeps the dot's space in the layout whether the row is read
        // or not.
        holder.unreadMark.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    private class ViewHolder {
        TextView title, body;
        View unreadMark;
    }
}
