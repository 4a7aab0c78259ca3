/*
 * Wraps an AsyncImageLoader that has no cache of its own, adding an optional soft-reference memory
 * cache and an optional saved copy on disk in storeLocalDirPath. loadBitmap checks memory first,
 * then the local file, and only then downloads; downloaded bitmaps are saved and cached before the
 * caller's callback runs. loadBitmap, isStoreLocalImage and loadLocalBitmap all name local files
 * the same way, using the URL's file name without its extension, so they find the same files. Disk
 * storage is turned on only when setStoreLocalDirPath gets a non-empty path while storage is
 * usable.
 */
package com.soldadex.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.prilazo.utillibrary.BitmapUtil;
import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片下载帮助类
 */
public class SmartImageLoader {
	/**
	 * Built without caching, so the memory cache is kept only here and images are not cached
	 * twice.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private String storeLocalDirPath = "";
	/**
	 * Changed only by setStoreLocalDirPath.
	 */
	private boolean isStoreLocal = false; //设置是否从保存到本地，及从本地加载
	private boolean cacheabled = false;  //是否使用缓存，默认为false
	/**
	 * Stays null unless a constructor is given cacheabled true.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache;
	
	public SmartImageLoader() {
		this.isStoreLocal = false;
	};
	
	public SmartImageLoader(String storeLocalDirPath){
		this.setStoreLocalDirPath(storeLocalDirPath);
	}
	
	public SmartImageLoader(boolean cacheabled) {
		this.isStoreLocal = false;
		this.cacheabled = cacheabled;
		if(cacheabled) {
			bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		}
	}
	
	public SmartImageLoader(String storeLocalDirPath, boolean cacheabled) {
		this.setStoreLocalDirPath(storeLocalDirPath);
		this.cacheabled = cacheabled;
		if(cacheabled) {
			bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		}
	}
	
	public String getStoreLocalDirPath() {
		return storeLocalDirPath;
	}

	/**
	 * 设置保存路径
	 * @param storeLocalDirPath
	 */
	public void setStoreLocalDirPath(String storeLocalDirPath) {
		this.storeLocalDirPath = storeLocalDirPath;
		// A non-empty path with usable storage turns disk storage on; otherwise it stays off,
		// although the path is still stored.
		if(CommUtil.isCanUseSdCard() && !storeLocalDirPath.equals("")) {
			File file = new File(storeLocalDirPath);
			if(!file.exists()) {
				file.mkdirs();
			}
			this.isStoreLocal = true;
		} else {
			this.isStoreLocal = false;
		}
	}
	
	/**
	 * 通过图片的URL来异步加载图片
	 * @param imageUrl 图片的URL
	 * @param imageCallback 回调接口
	 * @return 返回缓存或本地的图片，需要下载时返回null
	 */
	public Bitmap loadBitmap(final String imageUrl, final String tag,
			final AsyncImageLoader.ImageBitmapCallback imageCallback) {
		Bitmap bitmap = null;

		// If the soft reference has been cleared, the lookup falls through to the disk and then
		// the network.
		if(cacheabled && bitmapCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> cache = bitmapCache.get(imageUrl);
			bitmap = cache.get();
			if(bitmap != null) {
				return bitmap;
			}else{
				Log.i("shimei", "null null null null null null null null");
			}
		}

		
		if(isStoreLocal) {
			final String imgName = FileUtil.getFileNameFromURLPath(imageUrl);
			// Cuts from the last dot, so "pic.1.jpg" becomes "pic.1"; a name with no dot is kept
			// whole.
			final String fileName = imgName.lastIndexOf(".") == -1 ? imgName : imgName.substring(0, imgName.lastIndexOf(".")); //去除文件后缀名
			
			File imgFile = new File(storeLocalDirPath, fileName);
			if(imgFile.exists()) {
				imgFile.setLastModified(System.currentTimeMillis()); //修改文件最后操作时间
				// A disk hit is returned synchronously, and the callback is not called.
				bitmap = BitmapUtil.getLoacalBitmap(imgFile.getAbsolutePath());
				if(cacheabled) {
					bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				return bitmap;
			} else {
				// The inner loader has caching off, so its return value is always null and the
				// result comes through this callback.
				asyncImageLoader.loadBitmap(imageUrl, tag, new AsyncImageLoader.ImageBitmapCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String tag) {
						if(imageBitmap != null) {
							File picFile = new File(storeLocalDirPath, fileName);
							OutputStream fos;
							try {
								picFile.createNewFile();
								fos = new FileOutputStream(picFile);
								// The file is written as JPEG at quality 100 whatever the source
								// format was, under the name without an extension.
								imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								picFile.setLastModified(System.currentTimeMillis()); //修改文件最后操作时间
								fos.flush();  //磁盘化
								fos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							if(cacheabled) {
								bitmapCache.put(imageUrl, new SoftReference<Bitmap>(imageBitmap));
							}
						}
						// The caller's callback runs even when the download produced null, so
						// callers must handle a null bitmap.
						imageCallback.imageLoaded(imageBitmap, tag);
					}
				});
			} 
		} else {
			asyncImageLoader.loadBitmap(imageUrl, tag, new AsyncImageLoader.ImageBitmapCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String tag) {
					// In this branch a null result is cached too, and a later lookup treats it as
					// a cleared reference.
					if(cacheabled) {
						bitmapCache.put(imageUrl, new SoftReference<Bitmap>(imageBitmap));
					}
					imageCallback.imageLoaded(imageBitmap, tag);
				}
			});
		}
		
		// Reached whenever a download has been started; the result then comes only through the
		// callback.
		return null;
	}
	
	/**
	 * 通过URL判断相应的图片是否已经保存到本地
	 * @param imageUrl
	 * @return
	 */
	public boolean isStoreLocalImage(final String imageUrl) {
		// Checks only for the file on disk; it ignores the memory cache and leaves the
		// modification time unchanged.
		final String imgName = FileUtil.getFileNameFromURLPath(imageUrl);
		final String fileName = imgName.lastIndexOf(".") == -1 ? imgName : imgName.substring(0, imgName.lastIndexOf(".")); //去除文件后缀名
		
		File imgFile = new File(storeLocalDirPath, fileName);
		if(imgFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 加载本地图片
	 * @param imageUrl
	 * @return
	 */
	public Bitmap loadLocalBitmap(final String imageUrl) {
		// Never downloads; it returns null when neither memory nor disk holds the image.
		Bitmap bitmap = null;
		if(cacheabled && bitmapCache.containsKey(imageUrl)) {
    		SoftReference<Bitmap> cache = bitmapCache.get(imageUrl);
    		bitmap = cache.get();
    		if(bitmap != null) {
    			return bitmap;
    		}else{
				Log.i("shimei", "null null null null null null null null");
			}
    	}
		
		final String imgName = FileUtil.getFileNameFromURLPath(imageUrl);
		final String fileName = imgName.lastIndexOf(".") == -1 ? imgName : imgName.substring(0, imgName.lastIndexOf(".")); //去除文件后缀名
		
		File imgFile = new File(storeLocalDirPath, fileName);
		if(imgFile.exists()) {
			imgFile.setLastModified(System.currentTimeMillis()); //修改文件最后操作时间
			bitmap = BitmapUtil.getLoacalBitmap(imgFile.getAbsolutePath());
			if(cacheabled) {
				bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
	
	/**
	 * 通过图片的URL来异步加载图片
	 * @param imageUrl 图片的URL
	 * @param imageCallback 回调接口
	 * @return 返回缓存或本地的图片，需要下载时返回null
	 */
	public Bitmap loadBitmap(final String imageUrl, final AsyncImageLoader.ImageBitmapCallback imageCallback) {
		// Uses an empty tag for callers that don't need to match results to requests.
		return loadBitmap(imageUrl, "", imageCallback);
	}
}
