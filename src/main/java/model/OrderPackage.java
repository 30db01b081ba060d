/*
 * Plain holder of four public strings. The constructor sets them once, they are read directly, and
 * nothing here parses or checks them.
 */
package model;

/**
 * The package an order in the order log was placed for.
 */
public class OrderPackage {
    public String count;
    public String price;
    public String id;
    public String old;

    public OrderPackage(String count, String price, String id, String old) {
        this.count = count;
        this.price = price;
        this.id = id;
        this.old = old;
    }
}
