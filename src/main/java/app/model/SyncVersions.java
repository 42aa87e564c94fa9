package app.model;

/**
 * Collects the highest "version" seen while parsing one batch of items and the preference key it
 * is stored under; ApiClient.storeVersion writes maxVersion under versionKey when it is newer.
 */
public class SyncVersions {
    public String versionKey;

    public int maxVersion;
}
