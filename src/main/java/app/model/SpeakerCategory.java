package app.model;

/**
 * A speaker category (table SpeakerCategory). backgroundColor and textColorColor hold the parsed
 * colours for the category header of the speaker list.
 */
public class SpeakerCategory {
    public int id;

    public String name;

    public int position;

    public String color;

    public String textColor;

    public int backgroundColor;

    public int textColorColor;

    public String status;
}
