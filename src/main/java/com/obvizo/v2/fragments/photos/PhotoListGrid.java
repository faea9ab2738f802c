package com.obvizo.v2.fragments.photos;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvizo.v2.adapters.PhotoListGridAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.ImageResizer;
import com.obvizo.v2.models.GBItem;

/**
 * The photos of a section (or of one of its subsections), four a row; a tap on a photo downloads
 * it and shows it large in a dialog, which a tap closes.
 */
public class PhotoListGrid extends PhotoListFragment implements IDataManager.ImageListener {

    /**
     * subsectionIndex -1: the section's own content.
     */
    public static PhotoListGrid newInstance(int sectionIndex, int subsectionIndex) {
        return withIndexes(new PhotoListGrid(), sectionIndex, subsectionIndex);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new PhotoListGridAdapter(this, getActivity(), mSectionIndex);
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
