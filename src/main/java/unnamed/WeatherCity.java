/*
 * Holds a city name with its latitude and longitude kept as strings.
 */
package unnamed;

public final class WeatherCity {
    public final String name;
    public final String lat;
    public final String lon;

    public WeatherCity(String name, String lat, String lon) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }
}
