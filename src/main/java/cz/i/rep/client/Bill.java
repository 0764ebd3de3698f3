/*
 * A plain record for one billed service line, with totalPrice kept next to price and quantity.
 */
package cz.i.rep.client;

import java.sql.Date;

public class Bill {
    public Integer id;
    public Date date;
    public Date dateTo;
    public String service;
    public String responsible;
    public int quantity;
    public double price;
    public double totalPrice;
    public boolean isInvoiced;
}
