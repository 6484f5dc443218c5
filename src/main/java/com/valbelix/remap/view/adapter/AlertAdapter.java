/*
 * Feeds a list of notifications to an AdapterView. getCount and getItem read the list passed to
 * the constructor, and getItemId is the position. getView reuses or inflates an item_alert row and
 * fills its three TextViews from the notification at that position. The list is held by reference,
 * so the adapter shows whatever that list holds when rows are drawn.
 */
package com.valbelix.remap.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.java.Notification;
import com.valbelix.remap.R;

import java.util.List;

/**
 * Shows one row per notification: title, message and date.
 */
public class AlertAdapter extends BaseAdapter {

    private final Context context;
    private final List<Notification> notifications;

    public AlertAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    /**
     * The id is only the position, so it names a row only while the list keeps its order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row can be reused. The row is inflated with attachToRoot
        // false, because the AdapterView adds it, and its views are kept in the tag. A reused row
        // hands that holder back, so findViewById runs once per row rather than once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alert, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notification notification = (Notification) getItem(position);
        viewHolder.tvTitle.setText(notification.getTitle());
        viewHolder.tvMessage.setText(notification.getMessage());
        viewHolder.tvDate.setText(notification.getDate());
        return convertView;
    }

    /**
     * Holds a row's three TextViews, looked up once when the row is inflated.
     */
    static class ViewHolder {
        final TextView tvTitle;
        final TextView tvMessage;
        final TextView tvDate;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
