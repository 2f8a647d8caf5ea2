/*
 * Binds a list of ForecastItem to forecast_row views: text for day, description and temperature,
 * plus an icon picture looked up by name. setItems replaces the list and triggers a redraw, and
 * positions double as item ids.
 */
package adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.newsru.classic.R;

import java.util.List;

import ads.ForecastItem;

/**
 * Forecast rows: day, description, the raw weather_icon_&lt;icon&gt; picture and temperature.
 */
public class ForecastAdapter extends BaseAdapter {
    private final Context context;
    private List<ForecastItem> items;

    public ForecastAdapter(Context context, List<ForecastItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ForecastItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is refilled completely, because every field of the row is set again
        // below.
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.forecast_row, parent, false);
        ForecastItem item = items.get(position);
        ((TextView) row.findViewById(R.id.fc_day)).setText(item.day);
        ((TextView) row.findViewById(R.id.fc_descr)).setText(item.description);
        ((TextView) row.findViewById(R.id.fc_temp)).setText(item.temp + "°");
        // The icon resource is found at run time by name in the raw folder, e.g. icon "3" looks
        // for weather_icon_3; getIdentifier gives 0 when no resource has that name.
        int iconId = context.getResources().getIdentifier("weather_icon_" + item.icon, "raw", context.getPackageName());
        ((ImageView) row.findViewById(R.id.fc_icon)).setImageBitmap(BitmapFactory.decodeResource(context.getResources(), iconId));
        return row;
    }
}
