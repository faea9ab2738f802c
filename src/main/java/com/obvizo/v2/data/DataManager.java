/*
 * Serves as the app's data layer: it loads remote settings, languages, items, comments and images
 * into three disk caches and a bitmap memory cache, and answers UI requests from them. A lazily
 * built instance owns the caches, a four-thread priority executor and a Handler, and item and
 * comment downloads report back by posting to that Handler, with listeners and ImageViews held
 * only through weak references. init() comes first: its AsyncTask fetches a token, then the
 * settings and the assets they name, then languages, and records timestamps so later launches skip
 * unchanged content. Item lists are cached as one object per item plus an ordered id list per
 * section and subsection, which favorites and detail lookups read back. Image loads tie each
 * ImageView to its running task through a placeholder drawable, so a repeated request is not
 * started twice and a superseded one is cancelled or its result dropped.
 */
package com.obvizo.v2.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemFactory;
import com.obvizo.v2.models.GBPageInfosFactory;
import com.obvizo.v2.models.GBPageinfos;
import com.obvizo.v2.utils.BitmapCache;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.DiskCache;
import com.obvizo.v2.utils.DownloadRunnable;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.AbstractHttpClient;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is per instance, but instance() only ever builds one, so the caches, executor and
 * pause flag below are in effect shared by every caller.
 */
public class DataManager implements IDataManager {
    private static final String TAG = DataManager.class.getSimpleName();

    /**
     * Created lazily by instance() and kept for the life of the process; typed as the interface,
     * so callers only see IDataManager.
     */
    private static IDataManager instance = null;

    /**
     * Holds item objects under "<id>.item", the per-section id lists and page infos, the favorites
     * map, and downloaded item images and photos keyed by their URL.
     */
    private DiskCache itemsCache;
    /**
     * Holds the settings JSON, the language JSON files, their timestamp files, and the images,
     * fonts, HTML, controller and plugin files named in the settings.
     */
    private DiskCache settingsCache;
    /**
     * Holds data saved by the plugin methods near the end of the class, keyed by the caller's data
     * id.
     */
    private DiskCache pluginCache;
    /**
     * Bitmap memory cache; every lookup and insert passes a name or URL together with the
     * requested width and height.
     */
    private BitmapCache memCache = null;

    // Memory cache will use 20% of available memory
    private static final float MEM_CACHE_PERCENT = 0.20f;

    public static final String FAVORITES_FILENAME = "favorites";
    public static final String CACHE_CORRESPONDANCY_SUFFIX = ".correspondancy";
    public static final String CACHE_PAGEINFO_SUFFIX = ".pageinfo";
    public static final String CACHE_ITEMS_SUFFIX = ".item";

    public static final int TYPE_ITEMS = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_THUMB = 2;
    public static final int TYPE_HTML = 3;

    /**
     * Built with no Looper argument, so it posts to the thread that first called instance(); item
     * and comment callbacks and image updates run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Four core and four maximum threads with an unbounded priority queue, so a fifth task waits
     * in the queue, ordered by DownloadRunnable.COMPARATOR, and no extra thread starts. The
     * capacity of 1 is only the queue's starting size; it grows as needed.
     */
    private ExecutorService PRIMARY_EXECUTOR = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(1, DownloadRunnable.COMPARATOR));

    /**
     * Monitor guarding mPauseWork; setPauseWork() notifies on it and
     * ImageDownloadRunnable.setImageBitmap() waits on it.
     */
    private final Object mPauseWorkLock = new Object();
    /**
     * Serialises putting a memory-cache hit straight into an ImageView with the posting of a
     * downloaded bitmap.
     */
    private final Object mUpdateUiLock = new Object();
    /**
     * While true, image workers block before handing their bitmap to the UI; read and written only
     * under mPauseWorkLock.
     */
    protected boolean mPauseWork = false;
    /**
     * Set to true when an items request answers HTTP 410, and back to false whenever items reach a
     * listener, from cache or from the network.
     */
    private boolean isAppDeactivate = false;

    private DataManager()
    {
        BitmapCache.ImageCacheParams cacheParams = new BitmapCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(MEM_CACHE_PERCENT);

        memCache = new BitmapCache(cacheParams);
        itemsCache = new DiskCache("items");
        settingsCache = new DiskCache(CommonConstants.SETTINGS_CACHE_FOLDER);
        pluginCache = new DiskCache("plugins");
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances; the first call also
     * fixes which thread mHandler posts to.
     */
    public static synchronized IDataManager instance()
    {
        if (instance == null) {
            instance = new DataManager();
        }

        return instance;
    }



    public boolean isAppDeactivate() {
        return isAppDeactivate;
    }

    /**
     * Starts LaunchAsyncTask, which reports progress and completion to the listener; the settings,
     * language, font, HTML and plugin getters below read what it stores.
     */
    public void init(InitListener listener)
    {
        new LaunchAsyncTask(listener).execute();
    }

    /******************************************************
     * There goes methods returning settings content :
     * - font
     * - html
     * - drawable
     *
     ******************************************************/


    /**
     * Get a font, provided it has been downloaded at init
     *
     * See {@link #init(InitListener)}
     *
     * @param fontName the font file to get
     * @return a Typeface object, default DEFAULT otherwise
     */
    public Typeface getTypeface(String fontName)
    {
        // Falls back to Typeface.DEFAULT when the font file is missing or cannot be loaded; any
        // exception from getFile or createFromFile ends in the catch.
        Typeface t = Typeface.DEFAULT;
        try {
            String url = settingsCache.getFile(fontName, false).getAbsolutePath();
            t = Typeface.createFromFile(url);
        } catch (Exception e) {
            GBLog.w(TAG, "Typeface impossible to get " + fontName);
        }

        return t;
    }

    /**
     * Get a content from a local HTML file, provided it has been downloaded at init
     *
     * See {@link #init(InitListener)}
     *
     * @param filename the HTML local file
     * @return the HTML content
     */

    public String getHTML(String filename)
    {
        // Stays null when reading throws, so callers must handle a null page.
        String html = null;

        try {
            html = settingsCache.getText(filename);
        } catch (Exception e) {
            GBLog.w(TAG, "HTML file impossible to get " + filename);
        }
        return html;
    }

    public String getPluginsBaseUrl(String sectionId)
    {
        String path = settingsCache.getFile("/plugins/" + sectionId + "/", false, false).getAbsolutePath();

        return "file://" + path;
    }

    public String getItemsAbsoluteUrl(String filename)
    {
        // A null filename gives null instead of a path.
        return filename != null ? settingsCache.getFile(filename, false).getAbsolutePath() : null;
    }
    /**
     * Get a bitmap corresponding to what you provide as parameter
     *
     * If memory cache is hit, we return the bitmap instantly. Otherwise :
     *
     * - we look for asked bitmap in the disk cache, if a mached one is found, decode it
     *
     * @param fileName file name to get from the cache
     * @param scaleWidth
     * @param scaleHeight
     * @return a Bitmap corresponding to the file provided
     */
    public Bitmap getSettingsBitmap(String fileName, int scaleWidth, int scaleHeight)
    {
        Bitmap bmp;
        // Null or empty names are logged and answered with null, without touching either cache.
        if(fileName != null && !"".equals(fileName)) {

            try {
                // A memory hit skips decoding; a miss decodes from the settings disk cache at the
                // requested size and stores the result for the next call with the same name and
                // size.
                bmp = memCache.getBitmapFromMemCache(fileName, scaleWidth, scaleHeight);
                if(bmp == null) {
                    bmp = ImageResizer.decodeSampledBitmapFromFile(settingsCache.getFile(fileName, false).getAbsolutePath(),
                            scaleWidth, scaleHeight);
                    memCache.addBitmapToCache(fileName, bmp, scaleWidth, scaleHeight);
                }

            } catch (Exception e) {
                // Any exception while reading or decoding yields null; nothing propagates to the
                // caller.
                GBLog.w(TAG, "Cannot load bitmap " + fileName);
                bmp = null;
            }
        }
        else {
            GBLog.w(TAG, "Empty bitmap requested");
            bmp = null;
        }
        return bmp;
    }


    public Drawable getSettingsDrawable(String fileName, int scaleWidth, int scaleHeight)
    {
        // Wraps whatever getSettingsBitmap returns, so a missing file still produces a
        // BitmapDrawable, one holding a null bitmap.
        return new BitmapDrawable(GBApplication.getAppResources(), getSettingsBitmap(fileName, scaleWidth, scaleHeight));
    }

    /**
     * Get a bitmap corresponding to what you provide as parameter without specifying size
     *
     * If memory cache is hit, we return the bitmap instantly. Otherwise :
     *
     * - we look for asked bitmap in the disk cache, if a mached one is found, decode it
     *
     * @param fileName file name to get from the cache
     * @return a Bitmap corresponding to the file provided
     */
    public Bitmap getSettingsBitmap(String fileName)
    {
        // Passes -1 for width and height to the sized variant, which hands them unchanged to the
        // memory cache and to ImageResizer.
        return getSettingsBitmap(fileName, -1, -1);
    }


    public Drawable getSettingsDrawable(String fileName)
    {
        return getSettingsDrawable(fileName, -1, -1);
    }


    public long getLanguagesTimestamp(String lang) {
        // Stays -1 when no timestamp file exists or its text is not a number; with -1,
        // processLanguages() downloads the language whenever the server's last-modified value is 0
        // or more.
        long timestamp = -1;
        try {
            // The name is the language code plus LANGUAGES_TIMESTAMP_CACHE_SUFFIX, the same name
            // processLanguages() writes after a successful update.
            String ts = settingsCache.getText(lang + CommonConstants.LANGUAGES_TIMESTAMP_CACHE_SUFFIX);
            if (ts != null) {
                timestamp = Long.parseLong(ts);
            }
        }
        catch (Exception e) {
            GBLog.w(TAG, "Fail to get settings timestamp from file");
        }
        return timestamp;
    }

    /******************************************************
     * There goes methods dealing with items :
     * - get items
     * - add to favorites
     * - remove from favorites
     * - ...
     ******************************************************/


    public void getItems(ItemsListener listener, int index, int subsectionIndex, boolean pUseCache)
    {
        String url;
        // A subsection index of -1 asks for the section-level content URL; any other value asks
        // for that subsection's URL.
        if (subsectionIndex == -1) {
            url = Settings.getGbsettingsSectionsContentUrl(index);
        }
        else {
            url = Settings.getGbsettingsSectionsSubsectionsContentUrl(index, subsectionIndex);
        }

        GBLog.d(TAG, "Section " + index + " subsection " + subsectionIndex + " url = " + url);

        getItems(listener, url, index, subsectionIndex, pUseCache, false);
    }

    public void getItems(ItemsListener listener, String url, int index, int subsectionIndex, boolean pUseCache, boolean isRTLM)
    {
        // Runs on the shared executor with weight 0; results come back through the listener on
        // mHandler's thread, and when pUseCache is true possibly twice: the cached list first,
        // then the network result.
        PRIMARY_EXECUTOR.execute(new ItemsDownloadRunnable(url, listener, index, subsectionIndex, 0, pUseCache, isRTLM));
    }

    /**
     * Reads from disk on the calling thread; returns null when the section has no cached id list
     * yet or ids is empty, otherwise the readable items in the order of ids.
     */
    public List<GBItem> getItemsFromCacheForDetails(ArrayList<String> ids, int index, int subsectionIndex)
    {
        return getItemsInCacheWithIdsList(index, subsectionIndex, ids);
    }


    public void getComments(ItemsListener listener, String commentsUrl, boolean videCache)
    {
        // The videCache flag only changes the URL sent; comments are never read from or written to
        // a disk cache.
        PRIMARY_EXECUTOR.execute(new CommentsDownloadRunnable(commentsUrl, listener, 0, videCache));
    }

    /**
     * Fetches one comments URL and reports the parsed items or a failure to the listener; unlike
     * ItemsDownloadRunnable it has no cache step and leaves isAppDeactivate alone.
     */
    private class CommentsDownloadRunnable extends DownloadRunnable {
        private final String TAG = ItemsDownloadRunnable.class.getSimpleName();

        private boolean mVideCache;
        /**
         * Weak, so a queued download does not keep a finished screen alive; if the listener has
         * been collected, results are dropped without a callback.
         */
        private WeakReference<ItemsListener> mListener;

        public CommentsDownloadRunnable(String url, ItemsListener li, int weight, boolean videCache)
        {
            super(weight, url);
            mVideCache = videCache;
            mListener = new WeakReference<ItemsListener>(li);
        }

        public void run()
        {

            if (mUrl == null) {
                GBLog.w(TAG, "No comments to download");

            }
            else {
                HttpResult r = HttpClient2.instance().get(getUrl() + (mVideCache ? "?vide_cache=1" : ""), null);
                if (!r.is2XX()) {
                    GBLog.e(TAG, "Comments download went wrong, HTTP code " + r.getHTTPCode());

                    notifyItemsNotRetrieved();
                }
                else {
                    try {
                        JSONObject o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
                        // A body that lacks "stat" or is not JSON throws and ends in the catch
                        // below, which also reports no items.
                        String stat = o.getString("stat");
                        // When stat is not "ok", the listener is told that no items came.
                        if ("ok".equals(stat)) {
                            ItemsContainer container = new ItemsContainer();

                            JSONArray items = o.getJSONArray("items");
                            List<GBItem> itemsList = new LinkedList<GBItem>();

                            // Entries the factory turns into null are skipped, so the list can be
                            // shorter than the JSON array, even empty while still reported as
                            // retrieved.
                            for (int i = 0; i < items.length(); i++) {
                                GBItem item = GBItemFactory.createItem(items.getJSONObject(i));

                                if (item != null) {
                                    itemsList.add(item);
                                }
                            }
                            container.items = itemsList;

                            notifyItemsRetrieved(container);
                        }
                        else {
                            notifyItemsNotRetrieved();
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Problem downloading comments", e);
                        notifyItemsNotRetrieved();
                    }
                }
            }
        }

        /**
         * Posts so that itemsRetrieved runs on mHandler's thread; the listener is captured
         * strongly before posting, so a posted callback still runs even if the screen has closed
         * meanwhile.
         */
        private void notifyItemsRetrieved(final ItemsContainer container)
        {
            final ItemsListener il = mListener.get();
            if (il != null) {
                mHandler.post(new Runnable() {
                    public void run()
                    {
                        GBLog.d(TAG, "Notify items retrieved");
                        il.itemsRetrieved(container);
                    }
                });
            }
        }


        private void notifyItemsNotRetrieved()
        {
            final ItemsListener il = mListener.get();
            if (il != null) {
                mHandler.post(new Runnable() {
                    public void run()
                    {
                        GBLog.d(TAG, "Notify items not retrieved");
                        il.itemsNotRetrieved();
                    }
                });
            }
        }

    }

    /**
     * Loads one section or subsection list: it can deliver the cached copy first, then always
     * downloads, rewrites the per-item files, id list and page infos, and delivers the fresh list
     * or a failure.
     */
    private class ItemsDownloadRunnable extends DownloadRunnable {
        private final String TAG = ItemsDownloadRunnable.class.getSimpleName();

        private WeakReference<ItemsListener> mListener;
        private int mSectionIndex;
        private int mSubsectionIndex;
        private boolean useCache;
        private boolean isRTLM;
        private boolean isSearch;

        public ItemsDownloadRunnable(String url, ItemsListener li, int sectionIndex, int subsectionIndex, int weight,
                boolean pUseCache, boolean pIsRTLM)
        {
            super(weight, url);
            mListener = new WeakReference<IDataManager.ItemsListener>(li);
            mSectionIndex = sectionIndex;
            // A section with exactly one subsection is cached under subsection 0, where the reads look.
            mSubsectionIndex = subsectionIndex == -1
                    && Settings.getGbsettingsSectionsSubsectionsCount(sectionIndex) == 1 ? 0 : subsectionIndex;
            useCache = pUseCache;
            isRTLM = pIsRTLM;
        }


        @Override
        public void run()
        {

            // A section without a content URL is only logged, and the listener receives no
            // callback at all.
            if (mUrl == null) {
                GBLog.w(TAG, "No items to download for section " + mSectionIndex + " and subsection "
                        + mSubsectionIndex);
                return;
            }
            else {

                // The cached copy is sent only when it holds at least one item; a missing or empty
                // cache sends nothing here, and the network result alone decides.
                if (useCache) {
                    /*
                     * Cache retrieve
                     */
                    ItemsContainer container = new ItemsContainer();

                    container.items = getItemsInCache(mSectionIndex, mSubsectionIndex);
                    container.infos = getPageinfosInCache(mSectionIndex, mSubsectionIndex);
                    if (container.items != null && !container.items.isEmpty()) {
                        GBLog.d(TAG, container.items.size() + " items retrieved from cache");
                        container.isRTLM = isRTLM;
                        notifyItemsRetrieved(container);
                    }
                }

                /*
                 * Dynamic retrieve
                 */
                GBLog.d(TAG, "Refreshing items");
                // Runs even after a cache hit, so the listener can get itemsRetrieved twice, or
                // the cached list followed by itemsNotRetrieved when the network fails.
                HttpResult r = HttpClient2.instance().get(getUrl(), null);


                if (!r.is2XX()) {
                    GBLog.e(TAG, "Items download went wrong, HTTP code " + r.getHTTPCode());


                    // HTTP 410 marks the app as deactivated through isAppDeactivate; the listener
                    // is still told the items were not retrieved.
                    if (r.getHTTPCode() == 410) {
                        isAppDeactivate = true;
                    }
                    notifyItemsNotRetrieved();
                }
                else {
                    try {
                        JSONObject o;
                        try
                        {
                            o =new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
                        }
                        catch (Exception e)
                        {
                            // If the string is poorly formatted
                            o = new JSONObject("{\"stat\" : \"ko\"}");
                        }


                        String stat = o.getString("stat");
                        if ("ok".equals(stat)) {
                            ItemsContainer container = new ItemsContainer();
                            container.isRTLM = isRTLM;
                            JSONArray items = o.getJSONArray("items");
                            List<GBItem> itemsList = new LinkedList<GBItem>();

                            List<String> correspondancyList = new ArrayList<String>();

                            for (int i = 0; i < items.length(); i++) {
                                GBItem item = GBItemFactory.createItem(items.getJSONObject(i));

                                if (item != null) {
                                    correspondancyList.add(item.getId());
                                    itemsList.add(item);
                                    // Each item is written to disk as "<id>.item" as soon as it is
                                    // parsed, before the id list; a later response with the same
                                    // id overwrites that file.
                                    itemsCache.saveObject(item, item.getId() + CACHE_ITEMS_SUFFIX);
                                }
                            }

                            // The id list records this response's order for the section and
                            // subsection; getItemsInCache() reads it back and loads the items in
                            // that order. An empty response saves an empty list, which the cache
                            // read then treats as having no items.
                            itemsCache.saveObject(correspondancyList, getCorrespondancyFilename(mSectionIndex, mSubsectionIndex));
                            container.items = itemsList;

                            // The next page is kept only when the field exists, its lower-cased
                            // value is not "null", "false" or "no", and at least one item parsed;
                            // the stored value keeps its original case. For example "False" is
                            // dropped and "2" is stored as "2".
                            if (o.has("next_page")) {
                                String nextPage = o.getString("next_page").toLowerCase();

                                if (!nextPage.equals("null") && !nextPage.equals("false") && !nextPage.equals("no") && itemsList.size() != 0) {
                                    container.nextPage = o.getString("next_page");
                                }
                            }

                            // Page info failures stay here: a JSONException is logged and the
                            // items are still delivered, without page infos.
                            try {
                                if (o.has("page_info")) {
                                    JSONObject pageInfo = o.getJSONObject("page_info");
                                    GBPageinfos item = GBPageInfosFactory.createItem(pageInfo);

                                    if (item != null) {
                                        itemsCache.saveObject(item, getPageInfosFilename(mSectionIndex, mSubsectionIndex));
                                    }
                                    // Set even when the factory returned null; only a non-null
                                    // value is written to disk.
                                    container.infos = item;
                                }
                                else {
                                    GBLog.i(TAG, "No page infos for these items");
                                }
                            }
                            catch (JSONException jse) {
                                GBLog.e(TAG, "Error retrieving page infos for these items", jse);
                            }

                            notifyItemsRetrieved(container);
                        }
                        else {
                            notifyItemsNotRetrieved();
                        }

                    } catch (Exception e) {
                        GBLog.e(TAG, "Problem downloading items", e);
                        notifyItemsNotRetrieved();
                    }
                }
            }

        }

        /**
         * Clearing isAppDeactivate here means any delivery, including a cache delivery made before
         * the network answers, marks the app active again until a later 410.
         */
        private void notifyItemsRetrieved(final ItemsContainer container) {

            isAppDeactivate = false;
            final ItemsListener il = mListener.get();
            if (il != null) {
                mHandler.post(new Runnable() {
                    public void run()
                    {
                        GBLog.d(TAG, "Notify items retrieved");
                        il.itemsRetrieved(container);
                    }
                });
            }

        }

        private void notifyItemsNotRetrieved()
        {
            final ItemsListener il = mListener.get();
            if (il != null) {
                mHandler.post(new Runnable() {
                    public void run()
                    {
                        GBLog.d(TAG, "Notify items not retrieved");
                        il.itemsNotRetrieved();
                    }
                });
            }
        }

    }

    /**
     * Rebuilds a section list from disk: returns null when no id list file exists or the list is
     * empty, otherwise the items whose files could still be read.
     */
    private List<GBItem> getItemsInCache(int sectionIndex, int subsectionIndex)
    {
        List<GBItem> items = null;

        // Mirrors the ItemsDownloadRunnable constructor: -1 becomes 0 when the section has exactly
        // one subsection, so the file name matches the one used when saving.
        if (subsectionIndex == -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionIndex) == 1) {
            subsectionIndex = 0;
        }
        String correspondancyListName = getCorrespondancyFilename(sectionIndex, subsectionIndex);

        // Correspondancy is not yet cached
        if (!itemsCache.getFile(correspondancyListName, false).exists()) {
            GBLog.d(TAG, "No correspondancy file for section " + sectionIndex + " and subsection "
                    + subsectionIndex);
        }
        else {
            // Unchecked cast of the List<String> saved by ItemsDownloadRunnable; a null result is
            // handled just below.
            List<String> ids = (List<String>) itemsCache.getObject(correspondancyListName);

            if (ids == null || ids.isEmpty()) {
                GBLog.d(TAG, "Correspondancy file " + correspondancyListName + " is empty");
            }
            else {
                items = new ArrayList<GBItem>(ids.size());
                GBLog.d(TAG, "Correspondancy file " + correspondancyListName + " contains "
                        + ids.size() + " items");

                for (String id : ids) {
                    // Ids whose item file could not be read are dropped; the rest keep the stored order.
                    GBItem item = (GBItem) itemsCache.getObject(id + CACHE_ITEMS_SUFFIX);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }



        return items;
    }

    /**
     * Like getItemsInCache(), but the ids come from the caller; the section's id list file only
     * has to exist, and its contents are not read.
     */
    private List<GBItem> getItemsInCacheWithIdsList(int sectionIndex, int subsectionIndex, ArrayList<String> ids)
    {
        List<GBItem> items = null;

        if (subsectionIndex == -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionIndex) == 1) {
            subsectionIndex = 0;
        }
        String correspondancyListName = getCorrespondancyFilename(sectionIndex, subsectionIndex);

        // Correspondancy is not yet cached
        if (!itemsCache.getFile(correspondancyListName, false).exists()) {
            GBLog.d(TAG, "No correspondancy file for section " + sectionIndex + " and subsection "
                    + subsectionIndex);
        }
        else if (ids == null || ids.isEmpty()) {
            GBLog.d(TAG, "Correspondancy file " + correspondancyListName + " is empty");
        }
        else {
            // The result keeps the caller's id order; unreadable item files are skipped and logged
            // when the counts differ, e.g. 5 ids with 4 readable files give 4 items.
            items = new ArrayList<GBItem>(ids.size());
            GBLog.d(TAG, "Correspondancy file " + correspondancyListName + " contains "
                    + ids.size() + " items");

            for (String id : ids) {
                GBItem item = (GBItem) itemsCache.getObject(id + CACHE_ITEMS_SUFFIX);

                if (item != null) {
                    items.add(item);
                }
            }
            if (items.size() != ids.size()) {
                GBLog.i(TAG, "some items were not saved");
            }
        }

        return items;
    }
    /**
     * Get page info from cached items
     * Page info is infos about items such as date format...
     *
     * @param sectionIndex
     * @param subsectionIndex
     * @return
     */
    private GBPageinfos getPageinfosInCache(int sectionIndex, int subsectionIndex)
    {
        // Same -1 to 0 mapping as for the id list, so page infos are read under the name they were
        // saved under.
        if (subsectionIndex == -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionIndex) == 1) {
            subsectionIndex = 0;
        }
        String pageInfosName = getPageInfosFilename(sectionIndex, subsectionIndex);

        // No pages infos in cache
        if (!itemsCache.getFile(pageInfosName, false).exists()) {
            GBLog.d(TAG, "No page infos for section " + sectionIndex + " and subsection "
                    + subsectionIndex);
            return null;
        }

        // For an existing file, returns whatever the cache yields, cast to GBPageinfos.
        return (GBPageinfos) itemsCache.getObject(pageInfosName);
    }

    /******************************************************
     * There goes methods dealing with loading images in a from disk cache and or dow. :
     * - Image
     * - Thumbnail
     ******************************************************/

    /**
     * You can use this method to pause all needed work fetching images from web or loading it from disk
     * If you want to disable/enable workers procedures when the app is paused/resumed.
     *
     * @param pauseWork
     */
    public void setPauseWork(boolean pauseWork)
    {
        // Writing under the lock keeps a worker from missing the wake-up between checking the flag
        // and starting to wait.
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;

            if (!mPauseWork) {
                // Only resuming wakes workers; pausing just sets the flag, and workers see it when
                // they next reach setImageBitmap().
                mPauseWorkLock.notifyAll();
            }
        }
    }


    public void loadItemImage(String url, ImageView iv, Bitmap defaultBitmap)
    {
        loadItemImage(url, iv, defaultBitmap, true);
    }

    public void loadItemImage(String url, ImageView iv, Bitmap defaultBitmap, boolean doFading)
    {
        Bitmap bmp = null;

        // The literal text "null" counts as a missing URL; iv may be null on this path only, since
        // the later steps call its methods.
        if(url == null || "null".equalsIgnoreCase(url) || "".equals(url)) // Just using defaultBitmap if url is empty
        {
            if(iv != null)
                iv.setImageBitmap(defaultBitmap);
            return;
        }

        if(memCache != null) {
            // The lookup uses the view's current size, so before layout both values are 0, and
            // ImageDownloadRunnable captures those same values.
            bmp = memCache.getBitmapFromMemCache(url, iv.getWidth(), iv.getHeight());
        }

        // A memory hit is applied at once on the calling thread, with no fade and no task created.
        if (bmp != null) {

            synchronized(mUpdateUiLock){
                iv.setImageBitmap(bmp);
            }
        }
        else if (cancelPotentialWork(url, iv)){

            GBLog.v(TAG, "No thumb " + url +  " in cache, start fetching from disk or network");
            // Reached when cancelPotentialWork() returned true: either no task is attached to the
            // view, or the previous one, for another URL, has just been cancelled.
            DownloadRunnable r = new ImageDownloadRunnable(url, iv, 0, doFading);
            // The FutureTask provides a handle whose cancel(true) interrupts the worker thread,
            // which ImageDownloadRunnable checks.
            FutureTask<Void> future = new FutureTask<Void>(r, null);

            // The placeholder shows defaultBitmap and links the view to this future and runnable;
            // the worker later compares itself with the runnable found here to decide whether its
            // result still belongs to the view.
            AsyncDrawable asyncDrawable= new AsyncDrawable(GBApplication.getAppResources(), defaultBitmap, future, r);
            iv.setImageDrawable(asyncDrawable);


            // The drawable is set before execution, so a second request for the same view sees
            // this task at once.
            PRIMARY_EXECUTOR.execute(future);
        }

    }

    /******************************************************
     * There goes methods dealing with loading images from resources :
     ******************************************************/

    public String getStringFromResources(int id)
    {
        String s = null;

        try {
            // Reads a raw resource as text; a failure is logged and gives null.
            InputStream is = GBApplication.getAppResources().openRawResource(id);
            s = Utils.getTextFromStream(is);
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to get static file", e);
        }
        return s;
    }


    public Drawable getDrawableFromResources(int id, int width, int height)
    {
        BitmapDrawable d = null;

        try {
            Resources res = GBApplication.getAppResources();
            d = new BitmapDrawable(res, getBitmapFromResources(id, width, height));
        } catch (Exception e){
            GBLog.e(TAG, "Impossible to get drawable from resources", e);
        }

        return d;
    }

    public Bitmap getBitmapFromResources(int id, int width, int height)
    {
        Bitmap bmp = null;
        try {
            Resources res = GBApplication.getAppResources();
            // The resource's string value is the memory cache key, so two ids that resolve to the
            // same string share entries.
            String filename = res.getString(id);

            bmp = memCache.getBitmapFromMemCache(filename, width, height);
            if(bmp == null) {

                bmp = ImageResizer.decodeSampledBitmapFromResource(res, id, width, height);
                memCache.addBitmapToCache(filename, bmp, width, height);
            }

        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to get bitmap from resources", e);
        }

        return bmp;
    }

    public Drawable getDrawableFromResources(int id)
    {
        return getDrawableFromResources(id, -1, -1);
    }

    public Bitmap getBitmapFromResources(int id)
    {
        return getBitmapFromResources(id, -1, -1);
    }

    /******************************************************
     * There goes methods dealing with favorites
     ******************************************************/

    /**
     * If your item already exists in favorites, it won't be added
     * above
     *
     * @param item
     */
    @Override
    public boolean addFavorite(GBItem item, int sectionIndex)
    {

        // Reads the whole favorites map from disk, changes it and writes it back, so each call
        // costs one read and at most one write.
        Map<String, String> favoritesIds = getFavoritesIds();
        boolean ret;
        // The bookmark event is tracked before the duplicate check, so it is recorded even when
        // the add is refused.
        GBApplication.mStatsManager.trackEvent("Item", "Bookmarked", item.getTitle());
        // It doesn't exist, can be added
        if (!favoritesIds.containsKey(item.getId())) {

            // Stores the section id that Settings gives for the index, not the index itself.
            favoritesIds.put(item.getId(), Settings.getGbsettingsSectionsId(sectionIndex));
            GBLog.d(TAG,
                    "Ajout du favoris " + item.getId() + " dans section "
                            + Settings.getGbsettingsSectionsId(sectionIndex));
            itemsCache.saveObject(favoritesIds, FAVORITES_FILENAME);
            ret = true;
        }
        else {
            GBLog.w(TAG, "Can't add an item already in favorites!");
            ret = false;
        }
        return ret;
    }

    private Map<String, String> getFavoritesIds()
    {
        Map<String, String> favsId;
        // A missing favorites file gives an empty LinkedHashMap, which keeps insertion order for
        // later adds.
        if (!itemsCache.getFile(FAVORITES_FILENAME, false).exists()) {
            GBLog.d(TAG, "No favorites yet");
            favsId = new LinkedHashMap<String, String>();
        }
        else {
            favsId = (LinkedHashMap<String, String>) itemsCache.getObject(FAVORITES_FILENAME);
        }

        return favsId;
    }

    @Override
    public Map<GBItem, String> getFavorites()
    {
        Map<GBItem, String> items = new LinkedHashMap<GBItem, String>();
        Map<String, String> favsId = getFavoritesIds();

        // Walks favorites in the order they were added; an item whose "<id>.item" file can no
        // longer be read is left out of the result, but its id stays in the favorites map.
        for (Map.Entry<String, String> favorite : favsId.entrySet()) {
            String fileName = favorite.getKey() + CACHE_ITEMS_SUFFIX;
            GBItem item = (GBItem) itemsCache.getObject(fileName);
            if (item != null) {
                items.put(item, favorite.getValue());
            }
        }

        return items;
    }

    @Override
    public boolean deleteFavorite(GBItem item)
    {
        // The unbookmark event is tracked whether or not the item was a favorite.
        Map<String, String> favoritesIds = getFavoritesIds();
        boolean ret;

        GBApplication.mStatsManager.trackEvent("Item", "Unbookmarked", item.getTitle());

        // It exists, can be deleted
        if (favoritesIds.containsKey(item.getId())) {
            favoritesIds.remove(item.getId());
            itemsCache.saveObject(favoritesIds, FAVORITES_FILENAME);
            ret = true;
        }
        else {
            GBLog.w(TAG, "Can't remove an item missing from favorites!");
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean isFavorite(GBItem item)
    {
        GBLog.d(TAG, "Is favorite ? " + getFavoritesIds().containsKey(item.getId()) );
        // Reads the favorites file from disk on each call, and the log line above reads it once
        // more.
        return getFavoritesIds().containsKey(item.getId()) ;
    }

    /******************************************************
     * There goes methods dealing with settings :
     ******************************************************/


    @Override
    public long getSettingsTimestamp() {
        // Stored by processSettings() as text, seconds since the epoch; -1 means missing or
        // unreadable.
        long timestamp = -1;
        try {
            String ts = settingsCache.getText(CommonConstants.SETTINGS_TIMESTAMP_CACHE_NAME);
            if (ts != null) {
                timestamp = Long.parseLong(ts);
            }
        }
        catch (Exception e) {
            GBLog.e(TAG, "Fail to get settings timestamp from file", e);
        }
        return timestamp;
    }

    @Override
    public boolean setSettingsTimestamp(long newTimestamp) {
        Log.d(TAG, "New timestamp " + newTimestamp);
        // Returns saveText's result, so callers can tell whether the timestamp was written.
        return settingsCache.saveText(String.valueOf(newTimestamp), CommonConstants.SETTINGS_TIMESTAMP_CACHE_NAME);
    }

    public void saveSettings(JsonNode jsonSettings)
    {
            // Stored as the JSON's string form, which getSettings() parses back.
            settingsCache.saveText(jsonSettings.toString(), CommonConstants.SETTINGS_CACHE_NAME);
    }


    @Override
    public JsonNode getSettings()
    {
        String settings = settingsCache.getText(CommonConstants.SETTINGS_CACHE_NAME);

        JsonNode node;
        try {
            // Any read or parse failure, including missing text, yields null.
            node = new ObjectMapper().readValue(settings, JsonNode.class);
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to get settings");
            node = null;
        }

        return node;
    }


    /******************************************************
     * There goes methods dealing with languages :
     ******************************************************/


    public void saveLanguage(JsonNode jsonLanguage, String lang)
    {
        // Each language is stored under its code plus "__json", e.g. "fr" becomes "fr__json", the
        // name getLanguage() reads.
        String filename = lang + "__json";
        settingsCache.saveText(jsonLanguage.toString(), filename);
    }

    @Override
    public JsonNode getLanguage(String lang)
    {
        String languages = settingsCache.getText(lang + "__json");

        JsonNode node;
        try {
            node = new ObjectMapper().readValue(languages, JsonNode.class);
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to get languages");
            node = null;
        }

        return node;
    }

    /******************************************************
     * There goes methods dealing with DiskCache management :
     ******************************************************/

    /**
     * Force clearing items cache
     */
    public void clearItemsCache()
    {
        // Favorites, id lists, page infos and item images all live in this same cache.
        if (itemsCache != null)
            itemsCache.emptyCache();
    }


    /**
     * Force clearing memory cache
     */
    public void clearMemoryCache()
    {
        if(memCache != null)
            memCache.clearCache();
    }

    /******************************************************
     * There goes "helpers" private methods :
     *
     * - function for building filenames full path
     * - cancelling useless works
     * - etc.
     ******************************************************/


    private String getCorrespondancyFilename(int sectionIndex, int subsectionIndex)
    {
        // Names take the form "section_<id>[_<subsection title>].correspondancy"; with section id
        // "12" and title "News" the name is "section_12_News.correspondancy", and with a null
        // title it is "section_12.correspondancy".
        String sectionId = Settings.getGbsettingsSectionsId(sectionIndex);
        String subsectionTitle = Settings.getGbsettingsSectionsSubsectionsTitle(sectionIndex,
                subsectionIndex);

        String name = "section_" + sectionId;
        if (subsectionTitle != null) {
            name += "_" + subsectionTitle;
        }

        name += CACHE_CORRESPONDANCY_SUFFIX;

        GBLog.d(TAG, "Correspondancy name is " + name);
        return name;
    }

    private String getPageInfosFilename(int sectionIndex, int subsectionIndex)
    {
        // Built like the id list name but with the ".pageinfo" suffix, so a section's two files
        // differ only in suffix.
        String sectionId = Settings.getGbsettingsSectionsId(sectionIndex);
        String subsectionTitle = Settings.getGbsettingsSectionsSubsectionsTitle(sectionIndex,
                subsectionIndex);

        String name = "section_" + sectionId;
        if (subsectionTitle != null) {
            name += "_" + subsectionTitle;
        }

        name += CACHE_PAGEINFO_SUFFIX;
        GBLog.d(TAG, "Pageinfos name is " + name);
        return name;
    }
    /**
     * Returns true if the current attachDrawable's |url| doesn't match the given |url|.
     */
    private boolean cancelPotentialWork(String url, ImageView imageView) {
        // True means the caller should start a new task; false means a task for the same URL is
        // already attached to this view.
        boolean result = true;

        // Retrieve the task associated with the ImageView's attachDrawable
        final Future<Void> future = getFuture(imageView);
        final DownloadRunnable runnable = getRunnable(imageView);

        // If either weak reference has been cleared, the view counts as having no task and a new
        // one is started.
        if (future != null && runnable != null) {
            final String runnableUrl = runnable.getUrl();
            // If mUrl was not provided, or doesn't match the ImageView's mUrl...
            if (url == null || !url.equals(runnableUrl)) {
                // Cancel previous task
                future.cancel(true);

                Log.d(TAG, "cancelPotentialWork - cancelled work for " + url);
            } else {
                // The same work is already in progress
                result = false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return result;
    }


    /**
     * @param imageView Any imageView
     * @return Retrieve the future associated to the given ImageView, or null if there is no such
     * future.
     */
    private static Future<Void> getFuture(ImageView imageView) {
        // A null view, or a drawable that is not an AsyncDrawable (such as the final bitmap or a
        // fade), gives null.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getFuture();
            }
        }
        return null;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the runnable associated to the given ImageView, or null if there is no such
     * runnable.
     */
    private static DownloadRunnable getRunnable(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getRunnable();
            }
        }
        return null;
    }

    /**
     * Placeholder drawable that shows the default bitmap while carrying weak links to the loading
     * task, so the view itself records which request it waits for.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished or cancelled task alive; the executor
         * holds the task strongly while it waits or runs.
         */
        private final WeakReference<Future<Void>> mFuture;
        private final WeakReference<DownloadRunnable> mRunnable;

        public AsyncDrawable(Resources res, Bitmap bitmap, Future<Void> future, DownloadRunnable r) {
            super(res, bitmap);
            mFuture = new WeakReference<Future<Void>>(future);
            mRunnable = new WeakReference<DownloadRunnable>(r);
        }

        public Future<Void> getFuture() {
            return mFuture.get();
        }

        public DownloadRunnable getRunnable() {
            return mRunnable.get();
        }
    }

    /******************************************************
     * There is the method getting items' photo :
     ******************************************************/

    @Override
    public void getItemPhoto(final String photoId, final String photoUrl, ImageListener il, final int width, final int height)
    {
        // Only the listener is held weakly; if it is collected before the download ends, no result
        // is posted.
        final WeakReference<ImageListener> listener = new WeakReference<ImageListener>(il);
        // Created on the calling thread, so imageRetrieved is posted back to that thread, which
        // must have a Looper.
        final Handler h = new Handler();

        Runnable r = new Runnable() {

            @Override
            public void run()
            {
                boolean existsOnDisk;

                // A photo already on disk under its URL is reported without any network call.
                if (itemsCache.getFile(photoUrl, false).exists()) {
                    existsOnDisk = true;
                }
                else {
                    HttpResult r = HttpClient2.instance().get(photoUrl, null);
                    if (!r.is2XX()) {
                        GBLog.e(TAG, "Image download went wrong");
                        // An HTTP failure ends the task with no callback to the listener.
                        return;
                    }
                    // The listener is told only when saveDataStream reports success; it receives
                    // the photo id and the absolute path of the saved file.
                    existsOnDisk = itemsCache.saveDataStream(r.getDownloadStream(), photoUrl);
                }

                final ImageListener il = listener.get();
                if (existsOnDisk && il != null) {
                    h.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            il.imageRetrieved(photoId,
                                    itemsCache.getFile(photoUrl, false).getAbsolutePath());
                        }
                    });
                }
            }
        };

        PRIMARY_EXECUTOR.execute(r);
    }


    /******************************************************
     * There is inner classes :)
     ******************************************************/

    private class LaunchAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Weak, so a finished launch screen is not kept alive by the running task.
         */
        private WeakReference<InitListener> listener = null;
        private boolean initSettingsOk = false;
        private boolean initLanguagesOk = false;

        public LaunchAsyncTask(InitListener listener)
        {
            this.listener = new WeakReference<InitListener>(listener);
        }

        private void showProgression(int current, int total)
        {
            // Integer percentage of downloads done, e.g. 3 of 12 gives 300 / 12 = 25. It is only
            // called after counting a download from a non-empty list, so total is at least 1 and
            // current never exceeds it.
            int percentage = (current * 100) / total;
            GBLog.i(TAG, String.format("Progression %d/%d (%d%%)", current, total, percentage));
            InitListener l = listener.get();
            if (l != null) {
                l.onInitProgress(percentage);
            }
        }


        private boolean retrieveAndStoreToken()
        {
            boolean tokenOk = false;
            HttpResult r;

            // On success, GBApplication's login and password are replaced; on failure they are
            // left as they were.
            r = HttpClient2.instance().get(CommonConstants.BASE_URL
                    + CommonConstants.GET_TOKEN_SHORT_URL, null);
            if (!r.is2XX()) {
                GBLog.e(TAG, "Token impossible to get");
            }
            else {
                String token = Utils.getTextFromStream(r.getDownloadStream());
                GBLog.d(TAG, "Token retrieved");

                // The decrypted token must split on '|' into exactly two parts, login then
                // password; any other count is logged and reported as failure.
                String[] tab = CryptoHelper.decrypt(token).split("\\|");
                if (tab != null && tab.length == 2) {
                    GBApplication.httpLogin = tab[0];
                    GBApplication.httpPassword = tab[1];
                    GBLog.d(TAG, "Login and password retrieved");
                    tokenOk = true;
                }
                else {
                    GBLog.e(TAG, "Token and password are malformed");
                }

            }


            return tokenOk;
        }

        private boolean isRelativeInside(String name)
        {
            // Rejects any name with a ".." segment, split on slash or backslash: "js/app.js"
            // passes, while "../app.js" and "a\..\b" fail, so plugin names stay under their
            // section folder.
            for (String segment : name.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    return false;
                }
            }
            return true;
        }

        private void removeFilesInCache(Set<String> images)
        {
            // Iterating a snapshot lets entries be removed from the set during the loop; entries
            // already in the settings cache are dropped, so they are neither downloaded nor
            // counted.
            String[] array = new String[images.size()];
            images.toArray(array);

            for (String imageUrl : array) {
                if (settingsCache.getFile(imageUrl, false).exists()) {
                    images.remove(imageUrl);
                }
            }
        }


        /**
         * Returns true when settings are current or fully updated, false on any blocking failure;
         * images and fonts are required, while HTML, plugin and controller files are best effort.
         */
        private boolean processSettings()
        {
            HashMap<String, String> settingsParams;
            Set<String> images;
            Set<String> pluginFiles;
            Set<String> controllerUrl;

            try {
                String settings = null;
                JsonNode tempSettings = null;
                HttpResult r = null;
                // Read before any download; -1, meaning no earlier settings, makes any
                // non-negative server timestamp trigger a full update.
                long oldSettingsTimestamp = getSettingsTimestamp();
                // 0. Try to connect with token and get the settings's file
                boolean settingsDownloadOk = false;
                // Each attempt fetches a fresh token; a token failure or a 401 moves on to the
                // next attempt, while any other non-2XX answer ends the settings step at once.
                for (int i = 1; i <= CommonConstants.NB_AUTHENT_RETRY; i++) {

                    GBLog.d(TAG, "Attempt #" + i + " to get settings");

                    boolean tokenOk = retrieveAndStoreToken();
                    if (tokenOk) {
                        // Installs the new credentials as basic auth on the shared client, so
                        // later requests through it, asset and language downloads included, send
                        // them too.
                        AbstractHttpClient.HTTPParams params = HttpClient2.instance().getParams();
                        params.BASIC_AUTH = new Pair<String, String>(GBApplication.httpLogin,
                                GBApplication.httpPassword);
                        HttpClient2.instance().setParams(params);

                        settingsParams = new HashMap<String, String>(1);
                        settingsParams.put(CommonConstants.GET_PLATFORM_PARAM_SETTINGS, "android");

                        r = HttpClient2.instance().get(CommonConstants.BASE_URL
                                + CommonConstants.GET_SETTINGS_SHORT_URL, settingsParams);
                        // A 401 clears the stored credentials, so processLanguages() fetches its
                        // own token if the settings attempts end this way.
                        if (r.getHTTPCode() == 401) {
                            GBApplication.httpPassword = null;
                            GBApplication.httpLogin = null;
                        }
                        else {
                            if (!r.is2XX()) {
                                GBLog.e(TAG, "Settings impossible to download");
                                return false;
                            }
                            else {
                                GBLog.d(TAG, "Old settings timestamp : " + oldSettingsTimestamp + ", new : " + r.getLastModifiedTimestamp());

                                // Up to date means the stored timestamp is at least the server's
                                // last-modified value; then nothing else is downloaded, not even
                                // assets missing from disk.
                                if (oldSettingsTimestamp >= r.getLastModifiedTimestamp())
                                {
                                    GBLog.i(TAG, "According to timestamp, settings up to date");
                                    return true;
                                }
                                else
                                {
                                    GBLog.i(TAG, "According to timestamp, settings need update");
                                    settings = Utils.getTextFromStream(r.getDownloadStream());

                                    tempSettings = new ObjectMapper().readValue(settings, JsonNode.class);
                                    settingsDownloadOk = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Reached when every attempt failed on the token or on a 401.
                if (!settingsDownloadOk) {
                    GBLog.e(TAG, "Impossible to download settings");
                    return false;
                }

                // 2. Analyze tokenUrls
                images = Settings.getStringValuesFromJson(tempSettings, "imageUrl");
                // Fonts gather both "urlFont" and "localFont" values; any name already present in
                // the settings cache is removed below.
                Set<String> fonts = Settings.getStringValuesFromJson(tempSettings, "urlFont");
                fonts.addAll(Settings.getStringValuesFromJson(tempSettings, "localFont"));
                Set<String> htmlFiles = Settings.getStringValuesFromJson(tempSettings, CommonConstants.HTML_FILES_URL_KEY);
                pluginFiles = Settings.getArrayStringValuesFromJson(tempSettings, "files");
                controllerUrl = Settings.getStringValuesFromJson(tempSettings, "controllerUrl");

                // 2.1 Remove files in cache list
                removeFilesInCache(images);
                removeFilesInCache(fonts);
                removeFilesInCache(controllerUrl);

                // 2.3 Init how many downloads to do and progression

                int totalDownloads = images.size() + fonts.size() + htmlFiles.size()
                        + pluginFiles.size() + controllerUrl.size();
                // HTML and plugin lists are not filtered against the cache, so those files are
                // fetched on every settings update and always count toward the total.
                int currentDownloadIndex = 0;

                // 2.4 Download images
                for (String imageUrl : images) {
                    if (settingsCache.getFile(imageUrl, false).exists()) {
                        GBLog.d(TAG, "Image " + imageUrl.replaceAll(".*/", "")
                                + " already exists in cache, no need to download");
                        continue;
                    }
                    GBLog.d(TAG, "Downloading " + imageUrl);
                    r = HttpClient2.instance().get(imageUrl, null);
                    if (!r.is2XX()) {
                        GBLog.e(TAG, "Fail to download mImage");
                        // A failed image download ends the whole update: settings and timestamp
                        // are not saved, so the next launch tries again.
                        return false;
                    }

                    // The image is stored with its full URL as key.
                    settingsCache.saveDataStream(r.getDownloadStream(), imageUrl);
                    currentDownloadIndex++;
                    showProgression(currentDownloadIndex, totalDownloads);

                }

                // 2.5 Download fonts
                for (String fontUrl : fonts) {
                    if (settingsCache.getFile(fontUrl, false).exists()) {
                        GBLog.d(TAG, "Font " + fontUrl.replaceAll(".*/", "")
                                + " already exists in cache, no need to download");
                        continue;
                    }

                    GBLog.d(TAG, "Downloading " + fontUrl);
                    r = HttpClient2.instance().get(fontUrl, null);
                    if (!r.is2XX()) {
                        GBLog.e(TAG, "Fail to download font");
                        // Fonts are required like images; one failure returns false before the
                        // settings or timestamp are saved.
                        return false;
                    }

                    settingsCache.saveDataStream(r.getDownloadStream(), fontUrl);
                    currentDownloadIndex++;
                    showProgression(currentDownloadIndex, totalDownloads);
                }

                GBLog.d(TAG, htmlFiles.size() + " Html file(s) to download");

                // 2.6 Download HTML files
                for (String htmlFileUrl : htmlFiles) {
                    // HTML failures are only logged, and the progress count still advances, so the
                    // reported percentage can reach 100.
                    GBLog.d(TAG, "Downloading " + htmlFileUrl);
                    r = HttpClient2.instance().get(htmlFileUrl, null);
                    if (!r.is2XX()) {
                        GBLog.w(TAG, String.format(
                                "Fail to download HTML file %s, error %d. Still we continue initialization...",
                                htmlFileUrl, r.getHTTPCode()));
                    }
                    else {
                        String content = Utils.getTextFromStream(r.getDownloadStream());
                        // A body containing "goto_error" is not saved, leaving any earlier copy
                        // under that URL as it was.
                        if (content != null && !content.contains("goto_error")) {
                            settingsCache.saveText(content, htmlFileUrl);
                        }
                        else {
                            GBLog.e(TAG, "Error in HTML file " + htmlFileUrl);
                        }

                    }
                    currentDownloadIndex++;
                    showProgression(currentDownloadIndex, totalDownloads);
                }

                // 2.7 Download Plugin files
                GBLog.d(TAG, pluginFiles.size() + " Plugin file(s) to download");
                for (String pluginFileUrl : pluginFiles) {
                    GBLog.d(TAG, "Downloading " + pluginFileUrl);
                    r = HttpClient2.instance().get(pluginFileUrl, null);
                    if (!r.is2XX()) {
                        GBLog.w(TAG, String.format(
                                "Fail to download HTML file %s, error %d. Still we continue initialization...",
                                pluginFileUrl, r.getHTTPCode()));
                    }
                    else {
                        byte[] content = Utils.getBinaryFromStream(r.getDownloadStream());
                        if (content != null) {
                            // Extract section id and file name to store the plugin file under /plugins/<section>/

                            Pattern p = Pattern.compile(".*/([^\\?]+)");
                            // The greedy match keeps the text after the last '/' up to any '?', so
                            // ".../section/42/files/app.js?v=3" gives "app.js"; the section
                            // pattern gives "42", and the file is stored as "/plugins/42/app.js".
                            Matcher m = p.matcher(pluginFileUrl);

                            Pattern pSection = Pattern.compile("section/(\\d+)/");

                            Matcher mSection = pSection.matcher(pluginFileUrl);

                            // When either pattern fails to match, the download is discarded
                            // without a log line, yet still counted as done.
                            if (m.find() && mSection.find()) {
                                // Decoding comes before the ".." check, so an encoded segment such
                                // as "%2E%2E" is checked as "..".
                                String pluginFileName = URLDecoder.decode(m.group(1), "UTF-8");
                                if (isRelativeInside(pluginFileName)) {
                                    settingsCache.saveData(
                                            content,
                                            "/plugins/" + mSection.group(1) + "/"
                                                    + pluginFileName, false);
                                }
                                else {
                                    GBLog.e(TAG, "Error in plugin file " + pluginFileUrl);
                                }
                            }

                        }
                        else {
                            GBLog.e(TAG, "Error in plugin file " + pluginFileUrl);
                        }

                    }
                    currentDownloadIndex++;
                    showProgression(currentDownloadIndex, totalDownloads);
                }

                // 2.8 Download Controllers files
                GBLog.d(TAG, controllerUrl.size() + " Controller from scratch file(s) to download");
                // Controller files follow the HTML rules: stored as text under their URL, skipped
                // when the body contains "goto_error", and failures only logged.
                for (String controllerFileUrl: controllerUrl) {
                    GBLog.d(TAG, "Downloading " + controllerFileUrl);
                    r = HttpClient2.instance().get(controllerFileUrl, null);
                    if (!r.is2XX()) {
                        GBLog.w(TAG, String.format(
                                "Fail to download HTML file %s, error %d. Still we continue initialization...",
                                controllerFileUrl, r.getHTTPCode()));
                    }
                    else {
                        String content = Utils.getTextFromStream(r.getDownloadStream());
                        if (content != null && !content.contains("goto_error")) {
                            settingsCache.saveText(content, controllerFileUrl);
                        }
                        else {
                            GBLog.e(TAG, "Error in HTML file " + controllerFileUrl);
                        }

                    }
                    currentDownloadIndex++;
                    showProgression(currentDownloadIndex, totalDownloads);

                }

                // 3. Save settings
                saveSettings(tempSettings);
                // Reached only after every required download succeeded; the settings JSON is saved
                // first, then Settings.invalidateSettings() is called.
                Settings.invalidateSettings();

                // The stored timestamp is the device clock in seconds, not the server's
                // last-modified value, and the next launch compares it with that value.
                long currentTimestamp = System.currentTimeMillis() / 1000;
                setSettingsTimestamp(currentTimestamp);

            } catch (Exception e) {
                GBLog.e(TAG, "Settings failed to update", e);
                // Any exception, such as a JSON parse error, leaves the stored settings JSON and
                // timestamp unchanged.
                return false;
            }

            return true;
        }


        /**
         * Downloads the language bundle after the settings, reusing their credentials; returns
         * true when the stored language is current or was saved.
         */
        private boolean processLanguages()
        {
            try {
                JsonNode tempLanguage = null;
                HttpResult r = null;
                // The timestamp check uses the current language only, although the response may
                // carry several languages, all saved below.
                String lang = Settings.getLang();

                long oldLanguageTimestamp = getLanguagesTimestamp(lang);
                boolean languagesDownloadOk = false;
                // Same retry scheme as the settings: a 401 clears the credentials and retries,
                // another non-2XX fails at once, and an up-to-date timestamp succeeds without
                // saving.
                for (int i = 1; i <= CommonConstants.NB_AUTHENT_RETRY; i++) {
                    GBLog.d(TAG, "Attempt #" + i + " to get languages");

                    // Credentials left by processSettings() are reused. A token is fetched again
                    // only when both are null, for example after a 401, and its credentials are
                    // sent from then on.
                    boolean tokenOk = GBApplication.httpLogin != null || GBApplication.httpPassword != null;
                    if (!tokenOk) {
                        tokenOk = retrieveAndStoreToken();
                        HttpClient2.instance().getParams().BASIC_AUTH = new Pair<String, String>(GBApplication.httpLogin, GBApplication.httpPassword);
                    }

                    if (tokenOk) {
                        HashMap<String, String> languagesParams = new HashMap<String, String>(1);
                        languagesParams.put(CommonConstants.GET_LANGUAGE_PARAM_LG, lang);
                        r = HttpClient2.instance().get(CommonConstants.BASE_URL
                                + CommonConstants.GET_LANGUAGE_SHORT_URL, languagesParams);

                        if (r.getHTTPCode() == 401) {
                            GBApplication.httpPassword = null;
                            GBApplication.httpLogin = null;
                        }
                        else {
                            if (!r.is2XX()) {
                                GBLog.e(TAG, "Languages impossible to download");
                                return false;
                            }
                            else {
                                GBLog.d(TAG, "Old language timestamp : " + oldLanguageTimestamp + ", new : " + r.getLastModifiedTimestamp());

                                if (oldLanguageTimestamp >= r.getLastModifiedTimestamp())
                                {
                                    GBLog.i(TAG, "According to timestamp, language up to date");
                                    return true;
                                }
                                else
                                {
                                    GBLog.i(TAG, "According to timestamp, language needs update");
                                    String obj = Utils.getTextFromStream(r.getDownloadStream());
                                    tempLanguage = new ObjectMapper().readValue(obj, JsonNode.class);
                                    languagesDownloadOk = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!languagesDownloadOk) {
                    GBLog.e(TAG, "Impossible to download languages");
                    return false;
                }

                // Each top-level field of the response is one language, named by its code and
                // saved whole, e.g. {"en":{...},"fr":{...}} writes "en__json" and "fr__json".
                Iterator<Map.Entry<String, JsonNode>> languagesIt = tempLanguage.fields();

                while (languagesIt.hasNext()) {
                    Map.Entry<String, JsonNode> aLanguage = languagesIt.next();

                    saveLanguage(aLanguage.getValue(), aLanguage.getKey());
                }
                Languages.invalidateLanguage();

                // Seconds since the epoch, saved under the current language's timestamp name,
                // which getLanguagesTimestamp() reads back.
                long currentTimestamp = System.currentTimeMillis() / 1000;
                settingsCache.saveText(String.valueOf(currentTimestamp), lang + CommonConstants.LANGUAGES_TIMESTAMP_CACHE_SUFFIX);

            } catch (Exception e) {
                GBLog.e(TAG, "Languages failed to update", e);
                return false;
            }

            return true;
        }

        /**
         * Runs off the main thread; settings always come before languages, so languages can reuse
         * the credentials the settings step left.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // No settings cache yet: recreate it from assets
            if (!settingsCache.cacheExists()) {
                GBLog.d(TAG, "Copying settings from assets to cache");
                settingsCache.emptyCache();
                settingsCache.initCache();
            }

            // Languages are processed even when settings fail, using whatever credentials are
            // left.
            initSettingsOk = processSettings();
            if (!initSettingsOk) {
                GBLog.w(TAG, "Settings init KO");
            }

            initLanguagesOk = processLanguages();
            if (!initLanguagesOk) {
                GBLog.w(TAG, "Languages init KO");
            }

            // The result reflects only whether the settings cache exists, not whether either
            // update succeeded, so an offline launch with an earlier cache still reports success.
            return settingsCache.cacheExists();
        }

        @Override
        protected void onPostExecute(Boolean initOk)
        {
            // onPostExecute runs on the main thread; if the listener is gone, the result is
            // dropped.
            InitListener l = listener.get();
            if (l != null) {
                l.onInitDone(initOk);
            }
        }
    }

    /***
     * Plugins
     */
    public void savePluginDataRequest(InputStream binaryData, String dataId)
    {
        // Request data and media both go to the plugin cache keyed only by dataId, so the two
        // kinds share one key space.
        pluginCache.saveDataStream(binaryData, dataId);
    }


    public byte[] getPluginDataRequest(String dataId)
    {
        // Returns the bytes stored under this id by either save method.
        return pluginCache.getData(dataId, false);
    }

    public void savePluginDataMedia(InputStream binaryData, String dataId)
    {
        pluginCache.saveDataStream(binaryData, dataId);
    }


    public String getPluginAbsoluteMediaPath(String dataId)
    {
        // Path inside the plugin cache for this id, where savePluginDataMedia() writes.
        String path = pluginCache.getFile(dataId, false).getAbsolutePath();
        GBLog.d(TAG, "path of Plugin file = " + path);
        return path;
    }

    public GBItem getItemByIdInCache(String id) {

        // Reads the per-item file written by ItemsDownloadRunnable; there is no network fallback.
        return (GBItem) itemsCache.getObject(id + CACHE_ITEMS_SUFFIX);
    }


    /**
     * Static method allowing to get a drawable stored in cache based on drawableUrl
     *
     * See {@link #getSettingsDrawable(String)}
     * @param drawableUrl the key it'll search for in cache :)
     * @return a drawable from the cached bitmap, or a ColorDrawable of defaultId if drawableUrl is null
     */
    public static Drawable getDefaultDrawable(String drawableUrl, int defaultId) {
        Drawable d;
        // Goes through instance(), so calling this before the instance exists creates it; a
        // non-null url that fails to load gives a BitmapDrawable with a null bitmap.
        if(drawableUrl != null) {
            d = new BitmapDrawable(GBApplication.getAppResources(), instance().getSettingsBitmap(drawableUrl));
        }
        else {
            // defaultId is used as the color value itself, not looked up as a resource.
            d = new ColorDrawable(defaultId);
        }

        return d;
    }

    /*******************************************
     * Here goes the ImageDownloader Runnable :
     *******************************************/
    public class ImageDownloadRunnable extends DownloadRunnable {
        private final String TAG = ImageDownloadRunnable.class.getSimpleName();
        /**
         * Weak, so a destroyed view is not kept alive by a queued task.
         */
        private WeakReference<ImageView> mImage;
        private int mDecodedWidth;
        private int mDecodedHeight;
        private boolean mDoFading;
        /**
         * Fade duration in milliseconds, passed to TransitionDrawable.startTransition.
         */
        private int mFadingTime = 300;

        public ImageDownloadRunnable(String url, ImageView iv, int weight, boolean doFading)
        {
            super(weight, url);
            mImage = new WeakReference<ImageView>(iv);


            // The decode size is fixed when the request starts; a view resized later still gets a
            // bitmap decoded and cached at the old size.
            mDecodedWidth = iv.getWidth();
            mDecodedHeight = iv.getHeight();
            mDoFading = doFading;
        }

        @Override
        public void run()
        {

            Bitmap bmp = null;


            // Set when cancelPotentialWork() calls future.cancel(true) while this task runs; a
            // cancelled task stops before any disk or network work.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // First we look up in disk cache
            if (getAttachedImageView() != null && itemsCache.getFile(getUrl(), false).exists()) {
                // The disk cache uses the URL as key, the same key the download below saves under.
                String absolutePath = itemsCache.getFile(getUrl(), false).getAbsolutePath();

                bmp = ImageResizer.decodeSampledBitmapFromFile(absolutePath, mDecodedWidth,
                        mDecodedHeight);

                GBLog.d(TAG, "Thumb " + getUrl() + " retrieved from disk cache");
            }

            // Not in disk cache, we download it
            if (bmp == null && getAttachedImageView() != null) {

                GBLog.d(TAG, "[" + getUrl() + "]");
                HttpResult r = HttpClient2.instance().get(getUrl(), null);
                if (!r.is2XX()) {
                    GBLog.e(TAG, "Thumb download went wrong");
                    // A failed download leaves the placeholder in the view, and nothing is cached.
                    return;
                }

                // The data is saved first and then decoded from disk, so the disk copy serves the
                // next memory miss.
                itemsCache.saveDataStream(r.getDownloadStream(), getUrl());
                bmp = itemsCache.getBitmap(getUrl(), mDecodedWidth, mDecodedHeight);
            }


            if (bmp != null) {
                // Cached in memory under the URL and the captured size, matching loadItemImage's
                // lookup while the view size is unchanged.
                memCache.addBitmapToCache(getUrl(), bmp, mDecodedWidth, mDecodedHeight);

                setImageBitmap(bmp);
            }
        }


        private void setImageBitmap(final Bitmap bitmap) {
            // A task cancelled between decoding and this point never posts its bitmap.
            if (Thread.currentThread().isInterrupted()) {
                GBLog.d(TAG, "INTERRUPTED");
                return;
            }
            // Wait here if work is paused and the task is not cancelled
            try {
                // Blocks this worker, not the UI, while setPauseWork(true) is in force;
                // setPauseWork(false) wakes it, and an interrupt ends it without touching the
                // view.
                synchronized (mPauseWorkLock) {
                    while (mPauseWork) {
                        GBLog.d(TAG, "WAIT");
                        mPauseWorkLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                GBLog.d(TAG, "Interrupted");
                return;
            }

            // Null when the view is gone or now shows another request's placeholder.
            final ImageView imageView = getAttachedImageView();
            if (imageView != null) {
                GBLog.v(TAG, "Drawable set!");
                // Only the post is under mUpdateUiLock; the view change itself happens later on
                // mHandler's thread.
                synchronized(mUpdateUiLock){
                    mHandler.post(new Runnable() {
                        public void run()
                        {
                            // The view may have been given another request since the check above.
                            if (getAttachedImageView() != imageView) {
                                return;
                            }
                            // Fades from the current drawable, usually the placeholder with the
                            // default bitmap, to the new bitmap; a view with no drawable fades
                            // from transparent.
                            if (mDoFading) {
                                Resources res = GBApplication.getAppResources();
                                Drawable startDrawable = imageView
                                        .getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(
                                        Color.TRANSPARENT);
                                Drawable endDrawable = new BitmapDrawable(res, bitmap);

                                TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                                        startDrawable, endDrawable });

                                imageView.setImageDrawable(td);
                                td.startTransition(mFadingTime);
                            }
                            else {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }


        private ImageView getAttachedImageView()
        {

            // A null view gives a null runnable, which never equals this, so a collected view also
            // yields null.
            ImageView imageView = mImage.get();
            DownloadRunnable bitmapWorkerTask = getRunnable(imageView);


            // Identity comparison: the view belongs to this task only while its AsyncDrawable
            // still points to this exact runnable.
            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

}
