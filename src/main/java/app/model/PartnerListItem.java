package app.model;

import java.util.ArrayList;

/**
 * One row of the partner list: a type header, or up to grid partners shown side by side.
 */
public class PartnerListItem {
    public boolean isHeader;
    public String title;
    public int priority;
    /** The cells of a grid row. */
    public Partner[] partners;
    /** The partners under a header when the list is not shown as a grid. */
    public ArrayList<Partner> partnerList = new ArrayList<>();

    public PartnerListItem(int grid) {
        this.partners = new Partner[grid];
    }
}
