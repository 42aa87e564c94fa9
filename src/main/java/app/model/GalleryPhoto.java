package app.model;

/**
 * A photo or photo album (table Photo). Albums are stored with photoAlbum -2; photos carry the
 * id of their album, or 0.
 */
public class GalleryPhoto extends GalleryItem {
    public int position;

    public int photoAlbum;

    public int viewType;

    public String status;
}
