/*
 * Plain holder for one id:name line of the city list; both fields stay the strings that were read.
 */
package common;

/**
 * A city of the weather city list; id is the backend's city id.
 */
public class City {
    public String id;
    public String name;

    public City(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
