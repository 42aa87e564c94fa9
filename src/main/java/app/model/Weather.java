package app.model;

/**
 * The forecast for one day (table Weather). Times are in seconds; weather is the icon code with
 * the day/night suffix turned into digits.
 */
public class Weather {
    public int id;

    public long date;

    public int type;

    public int weather;

    public String temperatureMorning;

    public String temperatureDay;

    public String temperatureEvening;

    public String temperatureNight;

    public String pressure;

    public int humidity;

    public int clouds;

    public String precipitation;

    public int precipitationMode;

    public String windSpeed;

    public String windDirection;

    public String windDirectionDegrees;

    public int sunRise;

    public int sunSet;

    public int lastUpdate;

    public int version;

    public String status;

    /** Text describing the weather, shown with the current conditions. */
    public String description;
}
