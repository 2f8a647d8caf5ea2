/*
 * Holds one forecast day as four strings, filled straight from a split reply line by
 * ForecastLoader; no field is parsed or checked.
 */
package ads;

/**
 * One forecast day as the backend sends it: day:description:icon:temperature.
 */
public class ForecastItem {
    public String day;
    public String description;
    public String icon;
    public String temp;

    public ForecastItem(String day, String description, String icon, String temp) {
        this.day = day;
        this.description = description;
        this.icon = icon;
        this.temp = temp;
    }
}
