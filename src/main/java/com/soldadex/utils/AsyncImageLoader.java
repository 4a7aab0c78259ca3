/*
 * Loads images from URLs on background threads and delivers them on the calling thread through a
 * Handler made for each request. With caching on, results go into soft-reference maps keyed by
 * URL, so a later call can return the image at once. With caching off, every call returns null and
 * the image arrives only through the callback. Drawables are read from the URL's content stream,
 * and Bitmaps are fetched through BitmapUtil.getHttpBitmap.
 */
package com.soldadex.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.prilazo.utillibrary.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
    /**
     * Created only when the constructor gets true; every access is guarded by cacheabled.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCache;
    private HashMap<String, SoftReference<Bitmap>> bitmapCache;
    private boolean cacheabled = false;  //是否使用缓存，默认为false
    /**
     * The no-argument form leaves caching off and both maps null.
     */
    public AsyncImageLoader() {};
    
    public AsyncImageLoader(boolean cacheabled) {
        this.cacheabled = cacheabled;
        if(cacheabled) {
            drawableCache = new HashMap<String, SoftReference<Drawable>>();
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }
    }
    
    /**
     * 通过图片URL来异步加载图片
     * @param imageUrl 图片的URL
     * @param imageCallback 回调接口
     * @return 返回内存中缓存的图片，第一次加载返回null
     */
    public Drawable loadDrawable(final String imageUrl, final String tag,
    		final ImageDrawableCallback imageCallback) {
    	// If the garbage collector has cleared the soft reference, the call falls through to a new
    	// download, which replaces the entry.
    	if(cacheabled && drawableCache.containsKey(imageUrl)) {
    		SoftReference<Drawable> cache = drawableCache.get(imageUrl);
    		Drawable drawable = cache.get();
    		if(drawable != null) {
    			return drawable;
    		}
    	}
    	
    	// The Handler is created on the calling thread, so handleMessage and the callback run on
    	// that thread's Looper; the caller therefore needs a Looper, such as the UI thread.
    	final Handler handler = new Handler() {
    		public void handleMessage(Message message) {
    			if(message.what == 0) {
    				imageCallback.imageLoaded((Drawable) message.obj, tag);
    			}
    		}
    	};
    	new Thread() {
    		public void run() {
    			Drawable drawable = loadImageFromUrl(imageUrl);
    			if(cacheabled) {
    				// The result is stored even if it is null; a later lookup then sees an empty
    				// reference and downloads again.
    				drawableCache.put(imageUrl, new SoftReference<Drawable> (drawable));
    			}
    			// what 0 is the only code that handleMessage acts on; the image travels in obj,
    			// and the tag is captured from the call.
    			Message message = handler.obtainMessage(0, drawable);
    			handler.sendMessage(message);
    		}
    	}.start();
		// On a cache miss, or with caching off, the image reaches the caller only through
		// imageCallback.
		return null;
    }
    
    /**
     * 通过图片URL来异步加载图片
     * @param imageUrl 图片的URL
     * @param imageCallback 回调接口
     * @return 返回内存中缓存的图片，第一次加载返回null
     */
    public Bitmap loadBitmap(final String imageUrl, final String tag,
    		final ImageBitmapCallback imageCallback) {
    	if(cacheabled && bitmapCache.containsKey(imageUrl)) {
    		SoftReference<Bitmap> cache = bitmapCache.get(imageUrl);
    		Bitmap bitmap = cache.get();
    		if(bitmap != null) {
    			return bitmap;
    		}
    	}
    	
    	final Handler handler = new Handler() {
    		public void handleMessage(Message message) {
    			if(message.what == 0) {
    				imageCallback.imageLoaded((Bitmap) message.obj, tag);
    			}
    		}
    	};
    	
    	new Thread() {
    		public void run() {
    			Bitmap bitmap = BitmapUtil.getHttpBitmap(imageUrl);
    			if(cacheabled) {
    				bitmapCache.put(imageUrl, new SoftReference<Bitmap> (bitmap));
    			}
    			Message message = handler.obtainMessage(0, bitmap);
    			handler.sendMessage(message);
    		}
    	}.start();
		return null;
    }
    
    /**
     * Opens the URL's content as an InputStream and decodes it into a Drawable named "src". On a
     * malformed URL or an I/O error the stack trace is printed, and the stream stays null when it
     * is passed on.
     */
    private Drawable loadImageFromUrl(String url) {
	    InputStream inputStream = null;
	    try {
	        URL imageUrl = new URL(url);
	        inputStream = (InputStream) imageUrl.getContent();
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return Drawable.createFromStream(inputStream, "src");
    }
    
    /**
     * Gets the loaded image together with the tag given to the call, so callers can match results
     * to views when several requests are pending.
     */
    public interface ImageDrawableCallback {
        public void imageLoaded(Drawable imageDrawable, String tag);
    }
    
    public interface ImageBitmapCallback {
        public void imageLoaded(Bitmap imageBitmap, String tag);
    }
}
