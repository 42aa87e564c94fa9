package app.model;

import java.io.Serializable;

/**
 * A group of events sharing one app configuration (groups.sqlite): colours, policies and the
 * registration settings.
 */
public class ConferenceGroup implements Serializable {
    public long rowId;

    public String guid;

    public String slug;

    public String name;

    public int securityMode;

    public boolean canRegister;

    public int registerType;

    public boolean resetPasswordBySms;

    public String privacyPolicy;

    public String rodoPolicy;

    public String mmRodoPolicy;

    public String terms;

    public String termsLabel;

    public String androidVersionRequired;

    public String androidVersionRecommended;

    public String colorPrimary;

    public String colorPrimaryDark;

    public String colorPrimaryText;

    public String colorSecondaryText;

    public String colorAccent;

    /** When the group was last fetched, in milliseconds. */
    public long lastTimestampGroup;

    public String splash480;

    public String splash640;

    public String splash750;

    public String splash1242;

    public String splash1242Tall;
}
