/*
 * Feeds an AdapterView from a list of City objects, one inflated city_row per position showing
 * only the name. setCities swaps the backing list and notifies observers so the view redraws;
 * getItemId is just the position, so ids do not follow a city when the list changes.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import il.co.newsru.classic.R;

import java.util.List;

import common.City;

/**
 * City list rows: each city's name.
 */
public class CityListAdapter extends BaseAdapter {
    private final Context context;
    public List<City> cities;

    public CityListAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused as it is and only its name text is reset, so every row must
        // hold a city_name TextView.
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.city_row, parent, false);
        ((TextView) row.findViewById(R.id.city_name)).setText(cities.get(position).name);
        return row;
    }
}
