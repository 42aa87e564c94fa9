package app.model;

import java.io.Serializable;

/**
 * A downloadable file (table Material), general or attached to an agenda item.
 */
public class Material implements Serializable {
    public int id;

    public String name;

    public String url;

    /** File size as sent by the server. */
    public String size;

    public int showInGeneral;

    public int onlyLogged;

    public int agendaItemId;

    public int position;

    public String status;
}
