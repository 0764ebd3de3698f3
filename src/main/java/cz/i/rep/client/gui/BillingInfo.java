/*
 * Holds one billing entry's id, date, service, number, price and state flag.
 */
package cz.i.rep.client.gui;

public class BillingInfo
{
	Integer id = null;
	String date = null;
	String service = null;
	String number = null;
	String price = null;
	boolean bStateBilling = false;
}
