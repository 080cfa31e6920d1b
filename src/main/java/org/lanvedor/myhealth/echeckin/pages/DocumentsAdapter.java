/*
 * Minimal adapter that lists document names, one text row each, using each row's index as its id.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class DocumentsAdapter extends BaseAdapter {

    /**
     * Keeps the caller's list by reference, so changes the owner makes show up on the next redraw.
     */
    ArrayList<String> mDocuments;
    private LayoutInflater inflater;

    public DocumentsAdapter(Context context, ArrayList<String> documents) {
        mDocuments = documents;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDocuments.size();
    }

    @Override
    public Object getItem(int i) {
        return mDocuments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view passed in.
        View item = inflater.inflate(R.layout.esignature_doclist_row, viewGroup, false);

        ((TextView)item.findViewById(R.id.document_name)).setText((String)getItem(i));
        return item;
    }
}
