package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;

import java.util.List;

/**
 * One row of the photo grid: up to four thumbnails side by side. A tap on a thumbnail reports the
 * photo's position in the whole list, row * 4 + its place in the row.
 */
public class PhotoListClassicCell extends CommonCell {

    private static final String TAG = PhotoListClassicCell.class.getSimpleName();

    private static final int ID = R.layout.photo_list_classic_cell;

    private static final int PHOTOS_PER_ROW = 4;

    public interface PhotoClickListener {
        void onClickPhoto(int position);
    }

    private ImageView[] mPhotos;
    private PhotoClickListener mListener;
    private int mRow;

    public PhotoListClassicCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public PhotoListClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public PhotoListClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    /**
     * type 0 is the first row: it keeps the padding above its photos, while the other rows leave
     * it out so that the gap between two rows is one padding, like the gap between two photos.
     */
    public void initUI(Context c, PhotoClickListener listener, int backgroundColor, int borderColor, int type) {
        super.initUI(c, borderColor, SettingsConstants.SeparatorType.NONE, 0, -1, backgroundColor);
        mListener = listener;

        int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
        mContent.setPadding(padding, type == 0 ? padding : 0, padding, padding);

        mPhotos = new ImageView[] {
                (ImageView) findViewById(R.id.photo_cell_1),
                (ImageView) findViewById(R.id.photo_cell_2),
                (ImageView) findViewById(R.id.photo_cell_3),
                (ImageView) findViewById(R.id.photo_cell_4) };
        for (int i = 0; i < PHOTOS_PER_ROW; i++) {
            final int place = i;
            mPhotos[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickPhoto(mRow * PHOTOS_PER_ROW + place);
                }
            });
        }
    }

    /**
     * photos holds the row's photos (at most four, each a GBPhoto); the places left over are
     * hidden but keep their width.
     */
    public void refresh(List<GBItem> photos, Bitmap defaultIcon, int row) {
        mRow = row;
        for (int i = 0; i < PHOTOS_PER_ROW; i++) {
            ImageView iv = mPhotos[i];
            if (i < photos.size()) {
                GBPhoto photo = (GBPhoto) photos.get(i);
                iv.setVisibility(VISIBLE);
                iv.setContentDescription(photo.getTitle());
                DataManager.instance().loadItemImage(photo.getThumbnail(), iv, defaultIcon);
            } else {
                iv.setVisibility(INVISIBLE);
                iv.setContentDescription(null);
                iv.setImageDrawable(null);
            }
        }
    }
}
