/*
 * Keeps what every list adapter needs while binding: the context, the row list, an optional row
 * layout, a click listener and both preference managers, all set up once in the constructor.
 * Subclasses create and bind the view holders, and the row count comes straight from the list.
 */
package com.share.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.share.listners.OnItemClickListener;
import com.share.preferences.LanguagePrefManager;
import com.share.preferences.SharedPrefManager;

import java.util.ArrayList;

/**
 * Base adapter of every list built on ParentRecyclerViewHolder. It holds the rows in data and,
 * when given, the row layout in layoutId.
 */
public abstract class ParentRecyclerAdapter<T> extends RecyclerView.Adapter<ParentRecyclerViewHolder> {

    protected Context mcontext;

    protected ArrayList<T> data;

    protected int layoutId;

    protected OnItemClickListener itemClickListener;

    protected SharedPrefManager mSharedPrefManager;

    protected LanguagePrefManager mLanguagePrefManager;

    public ParentRecyclerAdapter(Context context, ArrayList<T> data) {
        this.mcontext = context;
        this.data = data;
        mSharedPrefManager = new SharedPrefManager(context);
        mLanguagePrefManager = new LanguagePrefManager(context);
    }

    /**
     * Calls the two-argument constructor first, so the preference managers exist before layoutId
     * is set; with the other constructor layoutId stays 0.
     */
    public ParentRecyclerAdapter(Context context, ArrayList<T> data, int layoutId) {
        this(context, data);
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // data must not be null here; an empty list gives zero rows.
        return data.size();
    }
}
