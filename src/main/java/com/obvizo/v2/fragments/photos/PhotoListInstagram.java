package com.obvizo.v2.fragments.photos;

import android.widget.BaseAdapter;

import com.obvizo.v2.adapters.PhotoListInstagramAdapter;

/**
 * The photos of a section (or of one of its subsections), one cell a photo with its title, date,
 * picture and favorite and share buttons.
 */
public class PhotoListInstagram extends PhotoListFragment {

    /**
     * subsectionIndex -1: the section's own content.
     */
    public static PhotoListInstagram newInstance(int sectionIndex, int subsectionIndex) {
        return withIndexes(new PhotoListInstagram(), sectionIndex, subsectionIndex);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new PhotoListInstagramAdapter(this, getActivity(), mSectionIndex);
    }
}
