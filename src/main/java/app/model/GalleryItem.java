package app.model;

import java.io.Serializable;

/**
 * An image shown in the gallery screens; video holds the link when the item is a video.
 */
public class GalleryItem implements Serializable {
    public int id;

    public String title;

    public String photo;

    public String photoOriginal;

    public String video;

    /** Upload limit of an album, 0 when not limited. */
    public int limitPerUser;

    public int state;
}
