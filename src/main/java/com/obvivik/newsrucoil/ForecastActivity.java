/*
 * Shows a weather forecast list for the city named in the CityName extra, with a banner ad and the
 * name as an underlined title. A ForecastLoader fills the adapter through the loader callbacks.
 * Tapping the title opens WeatherCitylistActivity with the same name and closes this screen.
 */
package com.obvivik.newsrucoil;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import il.co.newsru.classic.R;

import java.util.ArrayList;
import java.util.List;

import adapters.ForecastAdapter;
import ads.ForecastItem;
import app.ads.BannerAd;
import loaders.ForecastLoader;

public class ForecastActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<ForecastItem>> {
    ForecastAdapter adapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forecast_activity);
        App.logFirebaseEvent("enter_to", "activity=forecast");
        // The banner gets an empty page address because this screen has no article or category
        // URL.
        new BannerAd(this, findViewById(R.id.adsForecastContainer), "", getWindowManager());

        if (Settings.getAutoRotate(this)!=1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The adapter starts empty and is filled when onLoadFinished delivers the list.
        adapter = new ForecastAdapter(this, new ArrayList<ForecastItem>());

        ListView forecastList = findViewById(R.id.forecast_list);
        forecastList.setAdapter(adapter);

        // forceLoad starts loader id 1 loading straight away rather than waiting for the loader to
        // begin on its own.
        getSupportLoaderManager().initLoader(1, null, this).forceLoad();

        // Get intent, cityName
        Intent intent = getIntent();
        String cityName = intent.getStringExtra("CityName");

        final TextView catTitle = findViewById(R.id.CatTitle);
        SpannableString content = new SpannableString(cityName);
        // The underline spans the whole name, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        catTitle.setText(content);
        catTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(getApplicationContext(), WeatherCitylistActivity.class);
                next.putExtra("CityName",""+cityName);
                startActivity(next);
                // finish takes the forecast off the back stack, so leaving the city list does not
                // come back here.
                finish();
            }
        });
    }

    @NonNull
    @Override
    public Loader<List<ForecastItem>> onCreateLoader(int i, Bundle bundle) {
        return new ForecastLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ForecastItem>> loader, List<ForecastItem> data) {
        adapter.setItems(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ForecastItem>> loader) {
        // On reset the adapter gets a fresh empty list, so it stops showing the loader's old data.
        adapter.setItems(new ArrayList<>());
    }
}
