/*
 * ArrayAdapter binds each string into the row layout, and this class then sets the regular font on
 * the row. SHCCustomFont caches that font after the first row.
 */
package org.lanvedor.myhealth.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.lanvedor.myhealth.SHCCustomFont;

/**
 * One text row per string, from a row layout whose root is a TextView, in the app's regular font.
 */
public class SHCRowAdapter extends ArrayAdapter<String> {

    public SHCRowAdapter(Context context, int rowLayout, List<String> rows) {
        super(context, rowLayout, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter is built without a text view id, so the layout root must be a TextView, and
        // that is what makes this cast hold.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTypeface(SHCCustomFont.fromString("sanspro_regular", getContext()));
        return row;
    }
}
