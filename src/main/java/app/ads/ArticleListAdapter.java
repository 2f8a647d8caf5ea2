/*
 * Binds article rows from a cursor into a list and makes every tenth row, starting at the fifth, a
 * banner ad row. getView moves the shared cursor to the requested position, then either reuses the
 * row or inflates one through newView. bindView fills the row, and getView then attaches a click
 * handler that reports the position and row id to the listener. newView tags ad rows with "ads",
 * and bindView reads that tag to decide whether to load a banner into the row. Two view types keep
 * ad rows and article rows from being reused for each other.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivik.newsrucoil.ImageLoader;

import com.obvivik.newsrucoil.Settings;

import advert.AdConstants;

import il.co.newsru.classic.R;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class ArticleListAdapter extends SimpleCursorAdapter {
	
	final String tag = "ArticlesListCursorAdapter";
	
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader; 
	private Activity activity;
	private final String query;
	private final OnItemClickListener listener;
	
	public ArticleListAdapter(Activity activity, int layout, Cursor c,
			String[] from, int[] to, int flags, String query, OnItemClickListener listener) {
		
		super(activity, layout, c, from, to, flags);
		this.activity = activity;
		this.query = query;
		this.listener = listener;
		imageLoader=new ImageLoader(activity.getApplicationContext()); 
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void notifyListener(int position, View v){
		listener.onItemClick(v, position, this.getItemId(position));
	}
	
	@Override
	public void bindView(View row, Context ctx, Cursor cursor) {
		View adContainer;
		TextView titleTxt = row.findViewById(R.id.title);
		TextView idTxt = row.findViewById(R.id.id);
		TextView dateTxt = row.findViewById(R.id.pubdate);
		TextView sumTxt = row.findViewById(R.id.summary);
		ImageView imgView = row.findViewById(R.id.list_image);
		try {
			 // Article rows carry no tag, so rId is null there, and only rows that newView built
			 // as ads load a banner.
			 String rId = ((String) row.getTag());
			 if ("ads".equals(rId)) {
				 adContainer = row.findViewById(R.id.list_banner_wrap).findViewById(R.id.wrapped_banner);
				 new BannerAd(ctx, adContainer, query, AdConstants.ART_BANNER_ID, ctx.getString(R.string.banner_art_list));
			 }
		} catch (Exception e) {
			// a failing banner must not break the row
		}
		
		long aId = cursor.getLong(mRowIDColumn);
		// Columns are read by index (0 id, 2 title, 3 image URL, 4 date, 5 read flag, 6 summary),
		// so the cursor's projection must keep this order.
		titleTxt.setText(cursor.getString(2));
		idTxt.setText(cursor.getString(0));
		dateTxt.setText(cursor.getString(4));
		// The summary view may be absent from the row layout, and then it is skipped.
		if (sumTxt!=null) {
			sumTxt.setText(cursor.getString(6));
		}
		// A value of 1 marks the article as read; any other value gets the title style.
		int isRead = cursor.getInt(5);
		int markAsRead = Settings.getMarkAsRead(ctx);
		// Every row gets either the read style or the title style, so a reused row does not keep
		// the style of the row it showed before.
		if (markAsRead == 0) {
			if (isRead == 1) 
				titleTxt.setTextAppearance(activity,R.style.readedText);
			else
				titleTxt.setTextAppearance(activity,R.style.titleText);
		} else {
			titleTxt.setTextAppearance(activity,(isRead == 1) ? R.style.readedText : R.style.titleText);
		}
		String image_url = cursor.getString(3);
		imageLoader.displayImage(image_url, imgView, true);
	}
	@Override
    public int getItemViewType(int position) {
         // Zero-based positions 4, 14, 24 and so on give 1, an ad row; for example 14 % 10 is 4.
         // Every other position gives 0.
         return (position % 10 == 4) ? 1 : 0;
    }    
    
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // bindView reads the cursor where it stands, so the cursor must sit on this row before
        // binding.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View v;
        // The list only hands back a convertView of the same view type, so an ad row is reused
        // only as an ad row.
        if (convertView == null) {
            v = newView(parent, position);
        } else {
            v = convertView;
        }
        bindView(v, mContext, mCursor);
        
        if (listener != null) {
	        // The lambda captures this call's position and is set again on every bind, so a reused
	        // row reports its new position.
	        v.setOnClickListener((rv) -> {
		         notifyListener(position, rv);
	        });
        }
        return v;
    }
    
    @Override
    public int getViewTypeCount() {
    	// Must match the two values that getItemViewType returns.
    	return 2;
    }

    public View newView(final ViewGroup parent, final int position) {
    	int typeView = getItemViewType(position);
    	final boolean isAd = typeView != 0;
    	final int layout = (isAd) ? R.layout.art_list_row_ads : R.layout.art_list_row;
        final View v = inflater.inflate(layout, parent, false);
        if (isAd)
        	v.setTag("ads");
    	return v;
    }

}
