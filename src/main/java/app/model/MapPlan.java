package app.model;

/**
 * A venue map or floor plan (table MapPlan), shown in the gallery screens.
 */
public class MapPlan extends GalleryItem {
    public int position;

    /** The kind of gallery item; plans read from the table are type 1. */
    public int type;

    public String status;
}
