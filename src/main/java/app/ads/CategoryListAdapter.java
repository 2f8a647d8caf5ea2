/*
 * Binds category rows from a cursor, showing each name with a total/count label, and makes the
 * fifth row a banner ad row. getView positions the shared cursor, then either reuses the row or
 * inflates one through newView, and binds it. newView marks ad rows with a keyed tag that bindView
 * checks before loading a banner. Each row also keeps its count as a keyed tag, and clicks report
 * the position and row id to the listener.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import advert.AdConstants;

import il.co.newsru.classic.R;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class CategoryListAdapter extends SimpleCursorAdapter {
	
	final String tag = "NavBarCursorAdapter";
	
	Context context;
	
	private static LayoutInflater inflater = null;
	
	private final OnItemClickListener listener;

	public CategoryListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, OnItemClickListener listener) {
		super(context, layout,c,from,to,flags);
		this.context = context;
		this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void notifyListener(int position, View view) {
		listener.onItemClick(view, position, this.getItemId(position));
	}

	@Override
	public void bindView(View row, Context ctx, Cursor cursor) {
		// Columns by index: 1 name, 4 count, 5 total.
		String title = cursor.getString(1);
		String count = cursor.getString(4);
		String total = cursor.getString(5);

		TextView listText = row.findViewById(R.id.catname);
		// The count is kept on the row under the R.id.articles key and is refreshed on every bind.
		row.setTag(R.id.articles, count);

		listText.setText(title);
		try {
			String type = (String) row.getTag(R.id.ads);
			if ("ads".equals(type)) {
				View adContainer = row.findViewById(R.id.list_banner_wrap).findViewById(R.id.wrapped_banner);
				new BannerAd(ctx, adContainer, "", AdConstants.CAT_BANNER_ID, ctx.getString(R.string.banner_cat_list));
			}
		} catch (Exception e) {
			// a failing banner must not break the row
		}
			TextView listText2 = row.findViewById(R.id.catcnt);
			// With total "12" and count "3" the label reads "(12/3)"; a null column shows as
			// "null".
			listText2.setText(String.format("(%s/%s)", total, count));
	}
	
    @Override
    public int getItemViewType(int position) {
         // Only zero-based position 4 is an ad row, so the list has at most one.
         return position == 4 ? 1 : 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View v;
        if (convertView == null) {
            v = newView(parent, position);
        } else {
            v = convertView;
        }
        bindView(v, mContext, mCursor);
        if (listener != null) {
        	v.setOnClickListener((rv) -> {
                	notifyListener(position, rv);
        	});
        }
        return v;
    }   
    
    @Override
    public int getViewTypeCount() {
    	return 2;
    }

    public View newView(final ViewGroup parent, final int position) {
    	int typeView = getItemViewType(position);
    	final boolean isAd = typeView != 0;
    	final int layout = (isAd) ? R.layout.cat_list_row_ads : R.layout.cat_list_row;
        final View newView = inflater.inflate(layout, parent, false);
        if (isAd) 
        	newView.setTag(R.id.ads, "ads");
        return newView;
    } 

}
