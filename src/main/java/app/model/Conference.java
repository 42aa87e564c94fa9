/*
 * A plain holder with public fields and no logic. Dates are kept as strings rather than numeric
 * times, and the splash fields hold one value for each variant named in the field.
 */
package app.model;

import java.io.Serializable;

/**
 * One event of a conference group, as listed in the event switcher (groups.sqlite).
 */
public class Conference implements Serializable {
    public String slug;

    public String groupGuid;

    public String name;

    public String startDate;

    public String endDate;

    public String photo;

    public String city;

    public int securityMode;

    public boolean canRegister;

    public int registerType;

    public boolean securedByCode;

    public String terms;

    public String termsLabel;

    public String splash480;

    public String splash640;

    public String splash750;

    public String splash1242;

    public String splash1242Tall;
}
