/*
 * Downloads files over HTTP into Config.SD_PATH on background threads and reports back to listener
 * interfaces through a Handler created on the calling thread. loadFileWithProgress names the local
 * file after the URL's file name and reports progress as it goes. loadFileByUpdate fetches a fixed
 * package URL and keeps the file only if isOwnUpdate finds it is this application's package with
 * matching signatures. Both methods return a file that is already present at once and touch its
 * modification time; otherwise they return null and answer later through onLoaded or onError.
 * storeLocalDirPath is only stored and created here; downloads always go under Config.SD_PATH.
 */
package com.soldadex.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.FileUtil;
import com.soldadex.app.Application;
import com.soldadex.app.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 文件下载帮助类
 */
public class SmartFileLoader {
	/**
	 * An empty value makes setStoreLocalDirPath skip creating the directory.
	 */
	private String storeLocalDirPath = "";
	/**
	 * Supplies the PackageManager and the package name that isOwnUpdate uses.
	 */
	private Application application;
	
	public SmartFileLoader() {
		this.application = Application.getInstance();
	}
	
	public SmartFileLoader(String storeLocalDirPath){
		this.application = Application.getInstance();
		this.setStoreLocalDirPath(storeLocalDirPath);
	}
	
	public String getStoreLocalDirPath() {
		return storeLocalDirPath;
	}

	public void setStoreLocalDirPath(String storeLocalDirPath) {
		this.storeLocalDirPath = storeLocalDirPath;
		// The directory is created only when storage is usable and the path is non-empty; the path
		// is stored in every case.
		if(CommUtil.isCanUseSdCard() && !storeLocalDirPath.equals("")) {
			File file = new File(storeLocalDirPath);
			if(!file.exists()) {
				 file.mkdirs();
			}
		} 
	}
	
	/**
	 * 通过文件的URL来异步下载文件
	 * @param fileUrl 文件的URL
	 * @param fileLoadListener 回调接口
	 * @return 本地已存在则返回该文件，否则返回null
	 */
	public File loadFileWithProgress(final String fileUrl, final FileLoadListener fileLoadListener) {
		// Without storage the error is reported synchronously, so onError fires before this call
		// returns.
		if(!CommUtil.isCanUseSdCard()) {
			fileLoadListener.onError("\u624b\u673a\u6ca1\u6709\u5b89\u88c5SD\u5361");
			return null;
		} else {
			if(!FileUtils.isFileExist()){
				FileUtils.creatSDDir();  //创建sd卡目录
			}
			// The local name comes from the URL, so two URLs with the same file name share one
			// local file.
			final File downloadFile = new File(Config.SD_PATH, FileUtil.getFileNameFromURLPath(fileUrl));
			if(downloadFile.exists()) {
				downloadFile.setLastModified(System.currentTimeMillis()); //修改文件最后操作时间
				return downloadFile;
			}
			
			// Message codes: 0 is progress (arg1 bytes read, arg2 total size), 1 is done with the
			// File in obj, and -1 is an error with a message, or null, in obj.
			final Handler handler = new Handler() {
	    		public void handleMessage(Message message) {
	    			if(message.what == 0) {
	    				fileLoadListener.onProgress(message.arg1, message.arg2);
	    			} else if(message.what == 1) {
	    				fileLoadListener.onLoaded((File) message.obj);
	    			} else if(message.what == -1) {
	    				if(message.obj != null) {
	    					fileLoadListener.onError(message.obj.toString());
	    				} else {
	    					fileLoadListener.onError("\u672a\u77e5\u9519\u8bef");
	    				}
	    			}
	    		}
	    	};
	    	
	    	new Thread() {
	    		public void run() {
	    			try {
			    		URL url = new URL(fileUrl);
	                    HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
	                    ucon.setRequestMethod("GET");
	                    // Asking for uncompressed transfer makes getContentLength match the bytes
	                    // actually read; when the length is unknown it is -1, and that value
	                    // reaches onProgress as max.
	                    ucon.setRequestProperty("Accept-Encoding", "identity");  //不压缩传输，以便获取文件长度
	                    ucon.connect();
	                    InputStream is = ucon.getInputStream();
	                    byte[] buffer = new byte[1024];
	                    int len = 0;
	                    int totalReaded = 0;
	                    //文件长度
	                    int fileSize = ucon.getContentLength();
	                    FileOutputStream fos = new FileOutputStream(downloadFile);
				  		// Each chunk of up to 1024 bytes posts its own progress message; for
				  		// example, a 3000-byte file gives 1024, 2048 and 3000 of 3000.
				  		while((len=is.read(buffer))>0){
				  			fos.write(buffer, 0, len);
				  			totalReaded+=len;
				  			Message message = handler.obtainMessage(0);
				  			message.arg1 = totalReaded;  //已下载大小
				  			message.arg2 = fileSize;     //全部大小
				  			handler.sendMessage(message);
				  		}
				  		fos.flush();
						fos.close();
							downloadFile.setLastModified(
								System.currentTimeMillis()); //修改文件最后操作时间
						// Sent only after the stream is flushed and closed, so the listener
						// receives a complete file.
						Message message = handler.obtainMessage(1, downloadFile);
			    		handler.sendMessage(message);
	    			}catch(FileNotFoundException e) {
	    				// Reached when the output file cannot be opened, or when the server
	    				// answers 404, which HttpURLConnection reports as FileNotFoundException.
	    				Message message = handler.obtainMessage(-1, "\u6587\u4ef6\u4e0d\u5b58\u5728");
			    		handler.sendMessage(message);
	    			} catch (IOException e) {
	    				// A partial file is removed so that the exists() check on the next call
	    				// does not take it for a finished download.
	    				if(downloadFile.exists()) {
	    					downloadFile.delete(); //删除未下载完整的文件
	    				}
						Message message = handler.obtainMessage(-1, e.getMessage());
			    		handler.sendMessage(message);
					}
	    		}
	    	}.start();
		}
		return null;
	}


	/**
	 * 读文件
	 * @param fileName 文件名
	 * @return 本地存在则返回该文件，否则返回null
	 */
	public File readFile(final String fileName) {
		// Looks only in the download directory; no network request is made.
		final File downloadFile = new File(Config.SD_PATH, fileName);
		if(downloadFile.exists()) {
			downloadFile.setLastModified(System.currentTimeMillis()); //修改文件最后操作时间
			Log.i("shimei", "\u8fd4\u56de\u672c\u5730\u6587\u4ef6");
			return downloadFile;
		}
		return null;
	}

	
	/**
	 * 异步下载更新文件
	 * @param fileName 保存的文件名
	 * @param loadListener 回调接口
	 * @return 本地已存在且校验通过则返回该文件，否则返回null
	 */
	public File loadFileByUpdate(final String fileName, final SimpleFileLoadListener loadListener) {
		if(!CommUtil.isCanUseSdCard()) {
			loadListener.onError("\u624b\u673a\u6ca1\u6709\u5b89\u88c5SD\u5361");
			return null;
		} else {
			if(!FileUtils.isFileExist()){
				FileUtils.creatSDDir();  //创建sd卡目录
			}

			final File downloadFile = new File(Config.SD_PATH, fileName);
			// An existing file that fails the check is not returned; it is downloaded again and
			// overwritten.
			if(downloadFile.exists() && isOwnUpdate(downloadFile)) {
				downloadFile.setLastModified(System.currentTimeMillis()); //修改文件最后操作时间
				Log.i("shimei", "\u8fd4\u56de\u672c\u5730\u6587\u4ef6");
				return downloadFile;
			}
			// Codes: 1 is the verified file and -1 is an error; this path sends no progress
			// messages.
			final Handler handler = new Handler() {
	    		public void handleMessage(Message message) {
	    			if(message.what == 1) {
	    				loadListener.onLoaded((File) message.obj);
	    			} else if(message.what == -1) {
	    				if(message.obj != null) {
	    					loadListener.onError(message.obj.toString());
	    				} else {
	    					loadListener.onError("\u672a\u77e5\u9519\u8bef");
	    				}
	    			}
	    		}
	    	};
	    	
	    	new Thread() {
	    		public void run() {
	    			try {
			    		// The download source is fixed; fileName only names the local copy.
			    		String fileUrl = "http://203.0.113.10/apk/files/xdxx.apk";
			    		URL url = new URL(fileUrl);
	                    HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
	                    ucon.setRequestMethod("GET");
	                    ucon.connect();
	                    InputStream is = ucon.getInputStream();
	                    byte[] buffer = new byte[1024];
	                    int len = 0;
	                    FileOutputStream fos = new FileOutputStream(downloadFile);
				  		while((len=is.read(buffer))>0){
				  			fos.write(buffer, 0, len);
				  		}
				  		fos.flush();
						fos.close();
						// Verification happens after the file is closed, because the package is
						// read back from disk; a file that fails is deleted so it is never
						// returned later.
						if(!isOwnUpdate(downloadFile)) {
							downloadFile.delete();
							handler.sendMessage(handler.obtainMessage(-1, "更新包校验失败"));
							return;
						}
							downloadFile.setLastModified(
								System.currentTimeMillis()); //修改文件最后操作时间
						Message message = handler.obtainMessage(1, downloadFile);
			    		handler.sendMessage(message);
	    			}catch(FileNotFoundException e) {
	    				Message message = handler.obtainMessage(-1, "\u6587\u4ef6\u4e0d\u5b58\u5728");
			    		handler.sendMessage(message);
	    			} catch (IOException e) {
	    				if(downloadFile.exists()) {
	    					downloadFile.delete(); //删除未下载完整的文件
	    				}
						Message message = handler.obtainMessage(-1, e.getMessage());
			    		handler.sendMessage(message);
					}
	    		}
	    	}.start();
		}
		return null;
	}


	/**
	 * 更新包须是本应用的包，且与已安装的本应用签名相同，才交给安装
	 */
	private boolean isOwnUpdate(File apk) {
		PackageManager pm = application.getPackageManager();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package, and that
		// makes the result false.
		PackageInfo update = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		try {
			PackageInfo own = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// the count and every signature must match.
			return update != null && own.packageName.equals(update.packageName)
					&& own.signatures != null && Arrays.equals(own.signatures, update.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this application's own package info cannot be found, the update is refused.
			return false;
		}
	}


	/**
	 * 文件加载监听器，有进度回调
     */
    public static interface FileLoadListener {
    	public void onLoaded(File file);
    	/**
    	 * max is whatever getContentLength reported, which can be -1.
    	 */
    	public void onProgress(int progress, int max);  //已下载大小，全部大小
    	public void onError(String exception);
    }
    
    /**
	 * 文件加载监听器，没有进度回调
     */
    public static interface SimpleFileLoadListener {
		public void onLoaded(File file);
    	public void onError(String exception);
    }
}
