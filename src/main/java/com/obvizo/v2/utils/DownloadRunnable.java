package com.obvizo.v2.utils;

import java.util.Comparator;

/**
 * A download task with a weight, run by DataManager's executor.
 */
public abstract class DownloadRunnable implements Runnable {

    protected String mUrl;
    protected int mWeight;

    /**
     * Order of the executor's priority queue: the higher weight runs first. The queue also holds
     * FutureTasks and plain Runnables, which count as weight 0.
     */
    public static final Comparator<Runnable> COMPARATOR = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable r1, Runnable r2)
        {
            return Integer.compare(weightOf(r2), weightOf(r1));
        }
    };

    public DownloadRunnable(int weight, String url)
    {
        mWeight = weight;
        mUrl = url;
    }

    public String getUrl()
    {
        return mUrl;
    }

    private static int weightOf(Runnable r)
    {
        return r instanceof DownloadRunnable ? ((DownloadRunnable) r).mWeight : 0;
    }
}
