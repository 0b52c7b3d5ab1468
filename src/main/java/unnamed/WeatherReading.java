/*
 * Final weather values: temperature, condition code, wind and a cached flag.
 */
package unnamed;

public final class WeatherReading {
    public final double temp;
    public final int code;
    public final double wind;
    public final boolean cached;

    public WeatherReading(double temp, int code, double wind, boolean cached) {
        this.temp = temp;
        this.code = code;
        this.wind = wind;
        this.cached = cached;
    }
}
