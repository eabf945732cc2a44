/*
 * Feeds a list of Category objects to an ArrayAdapter-backed list. For each row it inflates
 * category_list_widget and writes the category's name into its category_list_name text view.
 * getData gives callers the Category at a position instead of the row view.
 */
package com.dalrador.androidnative.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Category;

import java.util.List;

public class StreamCategoryListAdapter extends ArrayAdapter {

    private List<Category> categories;
    private final Context context;

    /**
     * Overwritten on every getView call, so it only ever refers to the text view of the row built
     * last.
     */
    private TextView mCategoryNameText;

    public StreamCategoryListAdapter(Context context, List<Category> categories) {
        // The same list goes to ArrayAdapter, so the count and items from the superclass match the
        // positions used in getView and getData.
        super(context, R.layout.category_list_widget, categories);
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The inflater comes from the context given at construction, not from the parent.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = null;

        if (inflater != null) {
            // With attachToRoot false, the parent supplies layout params but the list itself adds
            // the returned row.
            row = inflater.inflate(R.layout.category_list_widget, parent, false);
        }

        mCategoryNameText = row.findViewById(R.id.category_list_name);

        mCategoryNameText.setText(categories.get(position).name);

        return row;
    }

    /**
     * The position must be within the list; it indexes the same list the rows are built from.
     */
    public Category getData(int position) {
        return categories.get(position);
    }
}
