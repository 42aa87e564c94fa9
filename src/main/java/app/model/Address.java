package app.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A venue address of the conference (table Address) or the address of a hotel.
 */
public class Address implements Serializable, Cloneable {
    public int id;

    public String name;

    public String street;

    public String buildingNumber;

    public String localNumber;

    public String postalCode;

    public String city;

    public String country;

    public String email;

    public String phone;

    public String link;

    public double latitude;

    public double longitude;

    public String icon;

    /** 1 for the main venue address. */
    public int isMain;

    public String pinColor;

    public String oneLineAddress;

    public String status;

    @Override
    public Address clone() throws CloneNotSupportedException {
        return (Address) super.clone();
    }

    /**
     * The address as text: "street building/local, postal code city, country", leaving out the
     * parts that are empty.
     */
    public String description() {
        String number = join("/", buildingNumber, localNumber);
        return join(", ", join(" ", street, number), join(" ", postalCode, city), country);
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part) || TextUtils.isEmpty(part.trim())) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }
}
