/*
 * Exercises the weather screens against BackendServer. ForecastActivity lists the days for a city,
 * and WeatherCitylistActivity lists the cities and stores the chosen one under default_city.
 * MainActivity's current weather then follows that stored city. Activities get the city name as
 * the CityName extra, while the cityid sent to the server tracks the stored preference, and asked
 * checks the request log for it. Results arrive asynchronously, so the tests wait with waitFor
 * before reading rows.
 */
package com.obvivik.newsrucoil;

import static com.obvivik.newsrucoil.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import il.co.newsru.classic.R;

@RunWith(AppTestRunner.class)
public class WeatherTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        // Clearing the log makes asked see only requests made during the current test.
        BackendServer.requests.clear();
    }

    <T extends Activity> T open(Class<T> cls, String cityName) {
        return Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("CityName", cityName)).setup().get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** True once the backend has served php for that city. */
    static boolean asked(String php, String cityid) {
        // A match needs both the script's URL prefix and the trailing cityid, so a request for
        // another city or another script does not count.
        String url = "app-backend.example/remlog.logs-host.example/" + php + "?ver";
        return BackendServer.requests.stream().anyMatch(r -> r.startsWith(url) && r.endsWith("&cityid=" + cityid));
    }

    /** Waits until the list holds that many rows; returns it. */
    static ListView loaded(Activity a, int listId, int rows) throws InterruptedException {
        ListView list = a.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void forecastListsSavedCityDaysAndTitleOpensCityList() throws Exception {
        ForecastActivity a = open(ForecastActivity.class, "Иерусалим");
        ListView list = loaded(a, R.id.forecast_list, 3);
        assertTrue(asked("get_forecast.php", "281184"));
        String[][] days = {{"Среда", "Ясно", "18°"}, {"Четверг", "Облачно", "16°"}, {"Пятница", "Дождь", "13°"}};
        // Icons are compared by the resource id the bitmap was created from, so each day must get
        // its own picture: 1, 3 and 4 for these three rows.
        int[] icons = {R.raw.weather_icon_1, R.raw.weather_icon_3, R.raw.weather_icon_4};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(days[i][0], text(row, R.id.fc_day));
            assertEquals(days[i][1], text(row, R.id.fc_descr));
            assertEquals(days[i][2], text(row, R.id.fc_temp));
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.fc_icon)).getDrawable();
            assertEquals(icons[i], shadowOf(icon.getBitmap()).getCreatedFromResId());
        }

        TextView title = a.findViewById(R.id.CatTitle);
        assertEquals("Иерусалим", title.getText().toString());
        // The title click must start the city list with the current name and finish the forecast
        // screen.
        title.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WeatherCitylistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Иерусалим", next.getStringExtra("CityName"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void choosingCityStoresItOpensItsForecastAndMainWeatherAsksForIt() throws Exception {
        WeatherCitylistActivity a = open(WeatherCitylistActivity.class, "Иерусалим");
        ListView list = loaded(a, R.id.cities_list, 4);
        String[] names = {"Иерусалим", "Тель-Авив", "Хайфа", "Беэр-Шева"};
        for (int i = 0; i < 4; i++) assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.city_name));

        // Position 2 is Хайфа. The click must store its id 294801 as default_city and open its
        // forecast, whose request then carries that id.
        shadowOf(list).performItemClick(2);
        assertEquals("294801", PreferenceManager.getDefaultSharedPreferences(ctx).getString("default_city", null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ForecastActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Хайфа", next.getStringExtra("CityName"));
        assertTrue(a.isFinishing());
        // The forecast is built from the very Intent the list started, and two days are expected
        // for this city.
        loaded(Robolectric.buildActivity(ForecastActivity.class, next).setup().get(), R.id.forecast_list, 2);
        assertTrue(asked("get_forecast.php", "294801"));

        // A fresh MainActivity reads the stored city too, so its current weather shows Хайфа and
        // its request carries 294801.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "Хайфа".equals(((TextView) main.findViewById(R.id.cur_city)).getText().toString()));
        assertTrue(asked("get_curweather.php", "294801"));
    }

    @Test
    public void unreadableForecastGivesEmptyListAndFooterClosesCityList() throws Exception {
        // The stand-in answers an empty reply for a city it does not know.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("default_city", "1").commit();
        ForecastActivity forecast = open(ForecastActivity.class, "Нигде");
        // The loaders are waited out instead of a row count, because waiting for 0 rows would pass
        // before any reply arrived.
        waitFor(() -> !forecast.getSupportLoaderManager().hasRunningLoaders());
        assertTrue(asked("get_forecast.php", "1"));
        assertEquals(0, ((ListView) forecast.findViewById(R.id.forecast_list)).getAdapter().getCount());
        // An empty result leaves the forecast screen open with no rows rather than closing it.
        assertFalse(forecast.isFinishing());

        WeatherCitylistActivity cities = open(WeatherCitylistActivity.class, "Нигде");
        // The footer click alone is enough to finish the city list.
        cities.findViewById(R.id.cl_footer).performClick();
        assertTrue(cities.isFinishing());
    }
}
