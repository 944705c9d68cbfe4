/*
 * Loads bitmaps into ImageViews through one process-wide instance, checking an in-memory LRU cache
 * keyed by URL before fetching over HTTP. displayImage serves a cache hit on the caller's thread
 * and sends a miss to downLoadImage. There, an asynchronous OkHttp callback decodes the bytes,
 * stores the bitmap in the shared cache and posts it to the view's UI thread.
 */
package com.syvitia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载器
 */
public class SimpleImageLoader {
    private static volatile SimpleImageLoader mloader = null;
    private LruCache<String,Bitmap>mLrucache;
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static SimpleImageLoader getInstance(){
        if (mloader==null){
            synchronized (SimpleImageLoader.class){
                if (mloader==null){
                    mloader = new SimpleImageLoader();
                }
            }
        }
        return mloader;
    }
    private SimpleImageLoader(){
        // Capacity is in bytes because sizeOf returns each bitmap's byte count, so a 256 MB heap
        // limit gives a 32 MB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLrucache = new LruCache<String, Bitmap>(maxMemory){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
    /**
     * On a miss this returns at once, and the view keeps its current image until the download's
     * posted update runs.
     */
    public void displayImage(final ImageView imageView, String url){
        Bitmap bitmap = getBitmapFromcache(url);
        if (bitmap!=null){
            imageView.setImageBitmap(bitmap);
        }else {
            downLoadImage(imageView,url);
        }

    }

    private Bitmap getBitmapFromcache(String url){
        return mLrucache.get(url);
    }
    private void putBitmapToCache(Bitmap bitmap,String url){
        if (bitmap!=null){
            mLrucache.put(url,bitmap);
        }
    }
    private void downLoadImage(final ImageView imageView, final String url){
        //回调运行在后台线程，需通过post在UI线程更新ImageView
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        // A failed request or an error reply leaves the ImageView as it was and caches nothing.
        client.newCall(request).enqueue(new Callback() {@Override
        public void onFailure(Call call, IOException e) {
        }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                byte[] array = response.body().bytes();
                if (array!=null){
                    // decodeByteArray returns null for bytes it cannot decode; putBitmapToCache
                    // then stores nothing, while the posted runnable still sets that null bitmap.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(array,0,array.length);
                    //保存到Cache
                    putBitmapToCache(bitmap,url);
                    if (imageView!=null){
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }

                }
            }
        });
    }
}
