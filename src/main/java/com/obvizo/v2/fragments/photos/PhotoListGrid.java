package com.obvizo.v2.fragments.photos;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.adapters.PhotoListGridAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.ImageResizer;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a section (or of one of its subsections), four a row; a tap on a photo downloads
 * it and shows it large in a dialog, which a tap closes.
 */
public class PhotoListGrid extends Fragment implements IDataManager.ItemsListener, IDataManager.ImageListener {

    private static final String TAG = PhotoListGrid.class.getSimpleName();

    private static final String SUBSECTION_INDEX = "subsectionIndex";

    private int mSectionIndex;
    private int mSubsectionIndex;
    private List<GBItem> mListItems = new ArrayList<GBItem>();
    private PhotoListGridAdapter mAdapter;

    /**
     * subsectionIndex -1: the section's own content.
     */
    public static PhotoListGrid newInstance(int sectionIndex, int subsectionIndex) {
        PhotoListGrid fragment = new PhotoListGrid();
        Bundle args = new Bundle();
        args.putInt(CommonConstants.SECTION_INDEX, sectionIndex);
        args.putInt(SUBSECTION_INDEX, subsectionIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSectionIndex = getArguments().getInt(CommonConstants.SECTION_INDEX);
        mSubsectionIndex = getArguments().getInt(SUBSECTION_INDEX);

        ListView list = new ListView(getActivity());
        list.setId(R.id.photo_list);
        list.setDivider(null);
        mAdapter = new PhotoListGridAdapter(this, getActivity(), mSectionIndex);
        list.setAdapter(mAdapter);

        // The cached items come first when there are any, then the downloaded ones replace them.
        DataManager.instance().getItems(this, mSectionIndex, mSubsectionIndex, true);
        return list;
    }

    public List<GBItem> getmListItems() {
        return mListItems;
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer c) {
        mListItems = c.items;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemsNotRetrieved() {
        GBLog.w(TAG, "No photos for section " + mSectionIndex + " and subsection " + mSubsectionIndex);
    }

    /**
     * Called by the grid's cells with the photo's position in the whole list.
     */
    public void clickPhoto(int position) {
        GBItem photo = mListItems.get(position);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DataManager.instance().getItemPhoto(photo.getId(), photo.getUrl(), this, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void imageRetrieved(String photoId, String path) {
        // The screen may have gone while the photo was downloading.
        if (getActivity() == null) {
            return;
        }
        String title = null;
        for (GBItem item : mListItems) {
            if (item.getId().equals(photoId)) {
                title = item.getTitle();
            }
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap photo = ImageResizer.decodeSampledBitmapFromFile(path, metrics.widthPixels, metrics.heightPixels);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView large = new ImageView(getActivity());
        large.setImageBitmap(photo);
        large.setContentDescription(title);
        large.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(large);
        dialog.show();
    }
}
