/*
 * Lists weather cities so the user can pick a default. A CityListLoader fills the CityListAdapter
 * in the background through the LoaderManager callbacks. Tapping a row stores that city's id under
 * "default_city" and opens ForecastActivity with its name, closing this list.
 */
package com.obvivik.newsrucoil;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import il.co.newsru.classic.R;

import java.util.ArrayList;
import java.util.List;

import adapter.CityListAdapter;
import app.ads.BannerAd;
import common.City;
import loader.CityListLoader;

public class WeatherCitylistActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<City>> {

    CityListAdapter adapter;

    /**
     * The position indexes the adapter's current list, which is the one last handed over by
     * onLoadFinished.
     */
    private void onCityClicked(AdapterView parent, View view, int position, long id) {
        Log.d("ONCLICK","CLICK: position" + position + " id " + id);
        City city = adapter.cities.get(position);
        String cityid = city.id;

        // apply writes the preference in the background, so ForecastActivity may start before it
        // reaches storage.
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("default_city",cityid).apply();
        Intent i1 = new Intent(getApplicationContext(), ForecastActivity.class);
        // Concatenating with "" sends a null name as the text "null" rather than a null extra.
        i1.putExtra("CityName",""+city.name);
        startActivity(i1);
        // Finishing keeps Back in the forecast from returning to this list.
        finish();
    }

    @Override
    public Loader<List<City>> onCreateLoader(int id, Bundle bundle) {
        return new CityListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<City>> loader, List<City> cities) {
        adapter.setCities(cities);
    }

    @Override
    public void onLoaderReset(Loader<List<City>> loader) {
        // Clears the rows when the loader's data is no longer valid, so the list never shows stale
        // cities.
        adapter.setCities(new ArrayList<City>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weather_city_list);
        App.logFirebaseEvent("enter_to", "activity=citylist");
        new BannerAd(this, findViewById(R.id.adsCityListContainer), "", this.getWindowManager());

        // The screen is locked to portrait unless the auto-rotate setting is exactly 1.
        if (Settings.getAutoRotate(this)!=1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        String catTitle = intent.getStringExtra("CityName");
        TextView catTitleTextView = findViewById(R.id.CatTitle);
        catTitleTextView.setText(catTitle);
        this.adapter = new CityListAdapter(this, new ArrayList<>());
        final ListView citiesListView = findViewById(R.id.cities_list);
        citiesListView.setAdapter(adapter);
        // forceLoad starts loading at once; initLoader reuses an existing loader with id 1, for
        // example after a configuration change.
        getSupportLoaderManager().initLoader(1,null,this).forceLoad();
        citiesListView.setOnItemClickListener(this::onCityClicked);

        findViewById(R.id.cl_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
