package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each section led by a header row that shows its title
 * (a date on the screens that use it). Headers are not clickable, so an item click always comes
 * from a row of a section adapter. Sections must all be added before the list gets this adapter,
 * because the number of view types is fixed from then on.
 */
public class MySectionAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MySectionAdapter.class.getSimpleName();

    private static final int TYPE_HEADER = 0;

    private final LayoutInflater mInflater;
    private final int mHeaderLayout;
    private final int mHeaderTextId;
    /**
     * Parallel lists, so two sections may share a title.
     */
    private final List<String> mTitles = new ArrayList<>();
    private final List<Adapter> mSections = new ArrayList<>();

    /**
     * @param headerLayout layout inflated for each header row
     * @param headerTextId id of the TextView in that layout that gets the section title
     */
    public MySectionAdapter(Context context, int headerLayout, int headerTextId) {
        mInflater = LayoutInflater.from(context);
        mHeaderLayout = headerLayout;
        mHeaderTextId = headerTextId;
    }

    public void addSection(String title, Adapter adapter) {
        Log.d(TAG, "addSection(): " + title + ", rows: " + adapter.getCount());
        mTitles.add(title);
        mSections.add(adapter);
        // A change inside a section changes the joined list too.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : mSections) {
            count += section.getCount() + 1;
        }
        return count;
    }

    /**
     * Returns the section title for a header row, else the section adapter's item.
     */
    @Override
    public Object getItem(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            int size = section.getCount() + 1;
            if (position == 0) {
                return mTitles.get(i);
            }
            if (position < size) {
                return section.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter section : mSections) {
            total += section.getViewTypeCount();
        }
        return total;
    }

    /**
     * Header rows are type 0; each section's own types follow, shifted past those of the sections
     * before it.
     */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_HEADER + 1;
        for (Adapter section : mSections) {
            int size = section.getCount() + 1;
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position < size) {
                int type = section.getItemViewType(position - 1);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += section.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            int size = section.getCount() + 1;
            if (position == 0) {
                View header = convertView != null ? convertView
                        : mInflater.inflate(mHeaderLayout, parent, false);
                ((TextView) header.findViewById(mHeaderTextId)).setText(mTitles.get(i));
                return header;
            }
            if (position < size) {
                return section.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
