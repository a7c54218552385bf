package com.ralretia.cc.net.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Volley image cache: an LruCache (1/8 of the heap) in memory, backed by PNG files in the app's
 * cache folder, named by the hash of the cache key.
 */
public class BitmapDiskMemoryCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;

    public BitmapDiskMemoryCache(Context context) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        diskDir = new File(context.getCacheDir(), "images");
        diskDir.mkdirs();
    }

    private File diskFile(String url) {
        return new File(diskDir, Integer.toHexString(url.hashCode()));
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            File file = diskFile(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        try {
            FileOutputStream out = new FileOutputStream(diskFile(url));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // the memory copy is still kept
        }
    }
}
