/*
 * Pages a horizontal slideshow of articles, one page per item, each showing the item's title over
 * its thumbnail. Section styling is read once in the constructor and applied as instantiateItem
 * inflates each page: the title typeface, size and color, plus a background color with opacity
 * applied. Each created page is also kept in mViews under its position, so refresh can swap in a
 * new item list and rewrite the title and image of pages already built. Every item is cast to
 * GBArticle, so the list must hold only articles.
 */
package com.obvizo.v2.adapters;

import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticlesListSlideShowCellAdapter extends PagerAdapter {

    private static final String TAG = ArticlesListSlideShowCellAdapter.class.getSimpleName();

    List<GBItem> mItems = new ArrayList<GBItem>();
    List<View> mViews = new ArrayList<View>();
    Typeface mUneTitleTypeface;
    int mUneTitleSize;
    int mUneTitleColor;
    int mBackgroundColor;

    public ArticlesListSlideShowCellAdapter(FragmentManager fm, int pSectionIndex) {

        // Settings are read only here, so a later change to the section's settings does not reach
        // this adapter.
        mUneTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsUnefontUrl(pSectionIndex));
        mUneTitleSize = Settings.getGbsettingsSectionsUnefontSize(pSectionIndex);
        mUneTitleColor = Settings.getGbsettingsSectionsUnefontColor(pSectionIndex);

        // BACKGROUND
        float opacity = Settings.getGbsettingsSectionsUneopacity(pSectionIndex);
        int color = Settings.getGbsettingsSectionsUnebackgroundcolor(pSectionIndex);
        mBackgroundColor = UiUtils.addOpacity(color, opacity);

    }

    /**
     * Copies the new list into mItems and updates only the pages that have both an item and a
     * saved view. With 5 items and 3 saved views, pages 0 to 2 are rewritten, and pages 3 and 4
     * get their content when they are instantiated.
     */
    public void refresh(List<GBItem> pItems) {
        mItems.clear();
        mItems.addAll(pItems);
        for (int i = 0; i < mItems.size() && i < mViews.size(); i++) {
            View vSaved = mViews.get(i);
            TextView title = (TextView) vSaved.findViewById(R.id.article_title);
            title.setText(mItems.get(i).getTitle());
            ImageView image = (ImageView) vSaved.findViewById(R.id.slideshow_image);
            DataManager.instance().loadItemImage(((GBArticle) mItems.get(i)).getThumbnail(), image, null);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the page view itself, since instantiateItem returns v.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with no parent, so it is attached to the container explicitly on the next line.
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.article_list_slideshow_fragment, null);
        container.addView(v);
        View background = v.findViewById(R.id.rl_comment);
        background.setBackgroundColor(mBackgroundColor);
        TextView title = (TextView) v.findViewById(R.id.article_title);
        title.setTextColor(mUneTitleColor);
        title.setTypeface(mUneTitleTypeface);
        title.setTextSize(mUneTitleSize);
        title.setText(mItems.get(position).getTitle());
        ImageView image = (ImageView) v.findViewById(R.id.slideshow_image);
        DataManager.instance().loadItemImage(((GBArticle) mItems.get(position)).getThumbnail(), image, null);
        
        // Keeps mViews indexed by page: a view already stored at this position is replaced, not
        // pushed along.
        if (mViews.size()>position)
            mViews.remove(position);
        mViews.add(position, v);
        return v;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
    
}
