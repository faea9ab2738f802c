/*
 * Base class for the photo list screens. A static helper puts the section and subsection indexes
 * into the fragment's arguments, and onCreateView reads them back. onCreateView then builds a
 * ListView without dividers around the subclass's adapter and asks DataManager for the items, with
 * this fragment as the listener. Each delivery replaces mListItems and tells the adapter to
 * redraw.
 */
package com.obvizo.v2.fragments.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a section (or of one of its subsections, given in the arguments) in a ListView
 * whose adapter the subclass makes.
 */
public abstract class PhotoListFragment extends Fragment implements IDataManager.ItemsListener {

    private static final String TAG = PhotoListFragment.class.getSimpleName();

    private static final String SUBSECTION_INDEX = "subsectionIndex";

    protected int mSectionIndex;
    protected int mSubsectionIndex;
    protected List<GBItem> mListItems = new ArrayList<GBItem>();
    private BaseAdapter mAdapter;

    /**
     * subsectionIndex -1: the section's own content.
     */
    static <F extends PhotoListFragment> F withIndexes(F fragment, int sectionIndex, int subsectionIndex) {
        // The indexes go in the arguments bundle, not in fields, so they survive the system
        // recreating the fragment.
        Bundle args = new Bundle();
        args.putInt(CommonConstants.SECTION_INDEX, sectionIndex);
        args.putInt(SUBSECTION_INDEX, subsectionIndex);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract BaseAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments set by withIndexes are the only source of the indexes; getInt gives 0 for
        // a missing key.
        mSectionIndex = getArguments().getInt(CommonConstants.SECTION_INDEX);
        mSubsectionIndex = getArguments().getInt(SUBSECTION_INDEX);

        ListView list = new ListView(getActivity());
        // A fixed id lets the ListView save and restore its state, such as the scroll position,
        // when the view is rebuilt.
        list.setId(R.id.photo_list);
        list.setDivider(null);
        mAdapter = createAdapter();
        list.setAdapter(mAdapter);

        // The cached items come first when there are any, then the downloaded ones replace them.
        DataManager.instance().getItems(this, mSectionIndex, mSubsectionIndex, true);
        return list;
    }

    public List<GBItem> getListItems() {
        return mListItems;
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer c) {
        // The list is replaced, not merged, so a network delivery that follows a cached one shows
        // only the newer items.
        mListItems = c.items;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemsNotRetrieved() {
        // On failure the items already shown stay in place; nothing is cleared.
        GBLog.w(TAG, "No photos for section " + mSectionIndex + " and subsection " + mSubsectionIndex);
    }
}
