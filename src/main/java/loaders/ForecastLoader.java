/*
 * Fetches on a loader background thread the forecast text for this app's version code and for the
 * city id stored as the default in Settings, then turns each line into a ForecastItem in reply
 * order.
 */
package loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.obvivik.newsrucoil.Settings;

import java.util.ArrayList;
import java.util.List;

import ads.ForecastItem;
import app.ads.AppUtils;
import app.ads.HttpUtils;

/**
 * Downloads the forecast of the default city, one day a line: day:description:icon:temperature.
 * Lines that do not have four fields are skipped, so an unreadable reply gives an empty list.
 */
public class ForecastLoader extends AsyncTaskLoader<List<ForecastItem>> {
    public ForecastLoader(Context context) {
        super(context);
    }

    @Override
    public List<ForecastItem> loadInBackground() {
        // The default city is read when loading runs, so a later change of default city needs a
        // new load to show.
        String reply = HttpUtils.downloadText("http://app-backend.example/remlog.logs-host.example/get_forecast.php?ver="
                + AppUtils.getVersionCode(getContext()) + "&cityid=" + Settings.getDefaultCity());
        List<ForecastItem> items = new ArrayList<>();
        for (String line : reply.split("\n")) {
            String[] res = line.trim().split(":");
            // A line like "Mon:Sunny:1:25" gives day Mon, icon 1 and temperature 25; one more
            // colon, say inside the description, makes five fields and drops the line.
            if (res.length == 4) items.add(new ForecastItem(res[0], res[1], res[2], res[3]));
        }
        return items;
    }
}
