/*
 * Runs on a loader background thread: fetches the list text for this app's version code, splits it
 * into lines and builds City objects in reply order.
 */
package loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import app.ads.AppUtils;
import app.ads.HttpUtils;
import common.City;

/**
 * Downloads the weather city list, one city a line: id:name. Lines that do not have two fields are
 * skipped, so an unreadable reply gives an empty list.
 */
public class CityListLoader extends AsyncTaskLoader<List<City>> {
    public CityListLoader(Context context) {
        super(context);
    }

    @Override
    public List<City> loadInBackground() {
        String reply = HttpUtils.downloadText("http://app-backend.example/remlog.logs-host.example/get_citylist.php?ver="
                + AppUtils.getVersionCode(getContext()));
        List<City> cities = new ArrayList<>();
        for (String line : reply.split("\n")) {
            // trim drops a trailing carriage return or spaces; a name that itself holds a colon
            // splits into three fields, as "5:a:b" does, and the line is dropped.
            String[] res = line.trim().split(":");
            if (res.length == 2) cities.add(new City(res[0], res[1]));
        }
        return cities;
    }
}
