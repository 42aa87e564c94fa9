package app.model;

import java.io.Serializable;

/**
 * A news article (table Article). publishedAt is in seconds.
 */
public class Article implements Serializable {
    public int id;

    public int categoryId;

    public String title;

    public String shortDescription;

    public String description;

    public String photo;

    public String video;

    public String videoAlt;

    /** Link of an article read from an RSS feed. */
    public String link;

    public int publishedAt;

    public String status;
}
