/*
 * Maps URLs to files in the app's cache directory and deletes cached files older than a given
 * time.
 */
package app.ads;

import android.content.Context;

import java.io.File;

public class FileCache {
	
	private File cacheDir;
	
	public FileCache(Context context){
		cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}
	
	/**
	 * before is compared with File.lastModified, so it is in milliseconds since the epoch; a file
	 * modified exactly at before is kept.
	 */
	public void trimOlderThan(long before){
		File[] fList = cacheDir.listFiles();
		if (fList == null) return;
		for(File f:fList){
			if (before > f.lastModified())
				f.delete();
		}
	}
	
	public File fileFor(String url) {
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
	}
}
