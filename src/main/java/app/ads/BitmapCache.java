/*
 * Caches bitmaps by string id behind soft references, so the runtime can reclaim them under memory
 * pressure.
 */
package app.ads;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	public Bitmap get(String id){
		// Returns null both for an unknown id and for an entry whose bitmap has already been
		// cleared.
		if (!cache.containsKey(id)) return null;
		SoftReference<Bitmap> ref = cache.get(id);
		return ref.get();
	}
	
	public void put(String id, Bitmap bitmap){
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}
}
