package com.valbelix.remap.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valbelix.loyaltylibrary.modal.kotlin.DistrictMaster;
import com.valbelix.loyaltylibrary.modal.kotlin.DreamGiftProduct;
import com.valbelix.loyaltylibrary.modal.kotlin.StateMaster;
import com.valbelix.loyaltylibrary.modal.kotlin.User;

/**
 * Spinner adapter of model objects. The row shows the label that type picks: a user's name
 * ("users"), a state's name ("state"), a district's name ("name") or a dream-gift product's code
 * ("Dream gift product"). The selected item is the object itself.
 */
public class CustomSpinner extends ArrayAdapter<Object> {

    private final String type;

    public CustomSpinner(Context context, int resource, Object[] items, String type) {
        super(context, resource, items);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(getLabel(getItem(position)));
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setText(getLabel(getItem(position)));
        return textView;
    }

    private String getLabel(Object item) {
        switch (type) {
            case "users":
                return ((User) item).getName();
            case "state":
                return ((StateMaster) item).getName();
            case "name":
                return ((DistrictMaster) item).getName();
            case "Dream gift product":
                return ((DreamGiftProduct) item).getProductCode();
            default:
                return String.valueOf(item);
        }
    }
}
