package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A shop product or auction lot (table Product of the shop database). Times are in seconds;
 * attributes holds JSON array text of the selectable variants.
 */
@Entity(tableName = "Product")
public class Product implements Serializable {
    @PrimaryKey
    public int id;

    public int categoryId;

    public String name;

    public String description;

    public int position;

    public String photo;

    public String video;

    public String currency;

    public String attributes;

    public double price;

    public int start;

    public int end;

    public boolean canRegister;

    public int amountLimit;

    public int usedCounter;

    public int registered;

    public int attrId;

    public boolean auctionable;

    public int auctionStartsAt;

    public int auctionEndsAt;

    public double auctionStartingPrice;

    public double auctionStep;

    public boolean auctionFinished;

    public double auctionCurrentBid;

    public int bid;

    public double bidValue;
}
