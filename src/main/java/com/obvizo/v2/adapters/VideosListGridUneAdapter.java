package com.obvizo.v2.adapters;

/**
 * Holds the listener that the grid cells (ArticleListGridCell2, ArticleListGridUneCell2) call when
 * one of their halves is tapped.
 */
public class VideosListGridUneAdapter {

    public interface GridUneListener {
        void onClickItem(int position);
    }
}
