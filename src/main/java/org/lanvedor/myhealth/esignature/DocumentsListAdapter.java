/*
 * Feeds a ListView from a list of strings, drawing the first string as a non-clickable section
 * header and every later string as a document row. getItemViewType decides the kind from the
 * position alone, and getView, isEnabled and view recycling all follow from it. The caller must
 * therefore put the header title at index 0 of the list it passes in.
 */
package org.lanvedor.myhealth.esignature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class DocumentsListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> mDocuments;

    private static final int TYPE_DOCNAME = 0;
    private static final int TYPE_HEADER = 1;
    private LayoutInflater inflater;

    public DocumentsListAdapter(Context context, ArrayList<String> documents) {
        mContext = context;
        mDocuments = documents;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public int getViewTypeCount() {
        // Two layouts are inflated, so the list keeps a separate pool of recycled views for each
        // kind. getView relies on this to reuse a passed-in view without checking which layout it
        // holds.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_HEADER : TYPE_DOCNAME;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only position 0 is disabled, so taps on the header are ignored while every document row
        // can be selected.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        if (view == null) {
            switch (type) {
                case TYPE_DOCNAME:
                    view = inflater.inflate(R.layout.esignature_doclist_row, viewGroup, false);
                    break;
                case TYPE_HEADER:
                    view = inflater.inflate(R.layout.listview_section, viewGroup, false);
                    break;
            }
        }
        switch (type) {
            case TYPE_DOCNAME:
                TextView docNameView = view.findViewById(R.id.document_name);
                String docName = (String) getItem(i);
                docNameView.setText(docName);
                break;
            case TYPE_HEADER:
                TextView sectionTitle = view.findViewById(R.id.tvSectionTitle);
                String docSectionTitle = (String) getItem(i);
                sectionTitle.setText(docSectionTitle);
                break;
        }
        return view;
    }
}
