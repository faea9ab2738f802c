package com.obvizo.v2.data;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPageinfos;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What DataManager.instance() hands out: settings, languages, items, favorites, images and
 * plugin data. See DataManager for the behaviour of each call.
 */
public interface IDataManager {

    /**
     * Receives the items of a feed. itemsRetrieved may come twice for one request: from the
     * cache first, then from the network.
     */
    interface ItemsListener {
        void itemsRetrieved(ItemsContainer c);

        void itemsNotRetrieved();
    }

    /**
     * Follows DataManager.init: progress in percent, then the end, ok when settings exist.
     */
    interface InitListener {
        void onInitProgress(int percent);

        void onInitDone(boolean ok);
    }

    /**
     * Receives the local path of a downloaded photo.
     */
    interface ImageListener {
        void imageRetrieved(String photoId, String path);
    }

    /**
     * One delivery of items: the items, their page infos, the next page url (null when none)
     * and whether they come from a real-time request.
     */
    class ItemsContainer {
        public List<GBItem> items;
        public GBPageinfos infos;
        public String nextPage;
        public boolean isRTLM;
    }

    boolean isAppDeactivate();

    void init(InitListener listener);

    Typeface getTypeface(String fontName);

    String getHTML(String filename);

    String getPluginsBaseUrl(String sectionId);

    String getItemsAbsoluteUrl(String filename);

    Bitmap getSettingsBitmap(String fileName, int scaleWidth, int scaleHeight);

    Drawable getSettingsDrawable(String fileName, int scaleWidth, int scaleHeight);

    Bitmap getSettingsBitmap(String fileName);

    Drawable getSettingsDrawable(String fileName);

    long getLanguagesTimestamp(String lang);

    void getItems(ItemsListener listener, int index, int subsectionIndex, boolean pUseCache);

    void getItems(ItemsListener listener, String url, int index, int subsectionIndex, boolean pUseCache, boolean isRTLM);

    List<GBItem> getItemsFromCacheForDetails(ArrayList<String> ids, int index, int subsectionIndex);

    void getComments(ItemsListener listener, String commentsUrl, boolean videCache);

    void setPauseWork(boolean pauseWork);

    void loadItemImage(String url, ImageView iv, Bitmap defaultBitmap);

    void loadItemImage(String url, ImageView iv, Bitmap defaultBitmap, boolean doFading);

    String getStringFromResources(int id);

    Drawable getDrawableFromResources(int id, int width, int height);

    Bitmap getBitmapFromResources(int id, int width, int height);

    Drawable getDrawableFromResources(int id);

    Bitmap getBitmapFromResources(int id);

    boolean addFavorite(GBItem item, int sectionIndex);

    Map<GBItem, String> getFavorites();

    boolean deleteFavorite(GBItem item);

    boolean isFavorite(GBItem item);

    long getSettingsTimestamp();

    boolean setSettingsTimestamp(long newTimestamp);

    void saveSettings(JsonNode jsonSettings);

    JsonNode getSettings();

    void saveLanguage(JsonNode jsonLanguage, String lang);

    JsonNode getLanguage(String lang);

    void clearItemsCache();

    void clearMemoryCache();

    void getItemPhoto(String photoId, String photoUrl, ImageListener il, int width, int height);

    void savePluginDataRequest(InputStream binaryData, String dataId);

    byte[] getPluginDataRequest(String dataId);

    void savePluginDataMedia(InputStream binaryData, String dataId);

    String getPluginAbsoluteMediaPath(String dataId);

    GBItem getItemByIdInCache(String id);
}
