/*
 * Shows a list of download centre records in a list view, one row each, with the position used as
 * the item id. Rows are recycled through a view holder kept in the row tag, and each bound row
 * shows the record's link as the title and its short description below it.
 */
package com.valbelix.remap.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valbelix.loyaltylibrary.modal.java.DownloadCentre;
import com.valbelix.remap.R;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final List<DownloadCentre> downloadCentres;

    public GalleryAdapter(Context context, List<DownloadCentre> downloadCentres) {
        this.context = context;
        this.downloadCentres = downloadCentres;
    }

    @Override
    public int getCount() {
        return downloadCentres.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadCentres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflating only when convertView is null, and otherwise reading the stored holder, keeps
        // scrolling from repeating the view lookups for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gallery_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DownloadCentre downloadCentre = (DownloadCentre) getItem(position);
        // The title view receives the link, not a name field.
        viewHolder.tvTitle.setText(downloadCentre.getLink());
        viewHolder.tvDesc.setText(downloadCentre.getShortDesc());
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvDesc)
        TextView tvDesc;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
