package com.obvizo.v2.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.ImageResizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A folder of the app's cache directory, named by the constructor. A file name, often a URL, is
 * kept as a relative path under it: "http://localhost:18765/img/a.png" is
 * "http/localhost_18765/img/a.png".
 */
public class DiskCache {
    private static final String TAG = DiskCache.class.getSimpleName();

    private final String mName;
    private final File mFolder;

    public DiskCache(String name)
    {
        mName = name;
        mFolder = new File(GBApplication.getAppContext().getCacheDir(), name);
    }

    /**
     * Same as {@link #getFile(String, boolean, boolean)} without creating any folder.
     */
    public File getFile(String name, boolean hashName)
    {
        return getFile(name, hashName, false);
    }

    /**
     * @param hashName store the name as its MD5 hex rather than as a relative path
     * @param createParents create the folders the file needs
     */
    public File getFile(String name, boolean hashName, boolean createParents)
    {
        File file = new File(mFolder, hashName ? md5(name) : relativePath(name));
        if (createParents) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Leading '/' dropped, "://" made "/", any char outside [A-Za-z0-9._/-] made '_'.
     */
    private static String relativePath(String name)
    {
        String path = name.replace("://", "/");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.replaceAll("[^A-Za-z0-9._/-]", "_");
    }

    private static String md5(String name)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the whole stream to the file and closes the stream.
     */
    public boolean saveDataStream(InputStream in, String name)
    {
        byte[] data = Utils.getBinaryFromStream(in);
        if (data == null) {
            GBLog.w(TAG, "Nothing to save as " + name);
            return false;
        }
        return saveData(data, name, false);
    }

    public boolean saveData(byte[] data, String name, boolean hashName)
    {
        try (OutputStream out = new FileOutputStream(getFile(name, hashName, true))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            GBLog.e(TAG, "Impossible to save " + name, e);
            return false;
        }
    }

    /**
     * @return the file's bytes, null when missing or unreadable
     */
    public byte[] getData(String name, boolean hashName)
    {
        File file = getFile(name, hashName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Utils.getBinaryFromStream(new FileInputStream(file));
        } catch (IOException e) {
            GBLog.e(TAG, "Impossible to read " + name, e);
            return null;
        }
    }

    public boolean saveText(String text, String name)
    {
        return saveData(text.getBytes(StandardCharsets.UTF_8), name, false);
    }

    /**
     * @return the file's UTF-8 text, null when missing or unreadable
     */
    public String getText(String name)
    {
        byte[] data = getData(name, false);
        return data != null ? new String(data, StandardCharsets.UTF_8) : null;
    }

    /**
     * Saves the object with Java serialization.
     */
    public boolean saveObject(Object o, String name)
    {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(name, false, true)))) {
            out.writeObject(o);
            return true;
        } catch (IOException e) {
            GBLog.e(TAG, "Impossible to save object " + name, e);
            return false;
        }
    }

    /**
     * @return the deserialized object, null when missing or unreadable
     */
    public Object getObject(String name)
    {
        File file = getFile(name, false);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to read object " + name, e);
            return null;
        }
    }

    /**
     * Decodes the file sampled down to width x height (-1: full size); null when missing.
     */
    public Bitmap getBitmap(String name, int width, int height)
    {
        return ImageResizer.decodeSampledBitmapFromFile(getFile(name, false).getAbsolutePath(), width, height);
    }

    /**
     * @return true when the folder exists and holds at least one file
     */
    public boolean cacheExists()
    {
        String[] files = mFolder.list();
        return files != null && files.length > 0;
    }

    /**
     * Deletes everything inside the folder.
     */
    public void emptyCache()
    {
        File[] files = mFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            GBLog.w(TAG, "Impossible to delete " + file);
        }
    }

    /**
     * Copies the files of the app's assets/<name>/ folder into the cache, under the same names.
     */
    public void initCache()
    {
        AssetManager assets = GBApplication.getAppContext().getAssets();
        try {
            for (String file : assets.list(mName)) {
                saveDataStream(assets.open(mName + "/" + file), file);
            }
        } catch (IOException e) {
            GBLog.e(TAG, "Impossible to copy assets of " + mName, e);
        }
    }
}
