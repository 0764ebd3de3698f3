/*
 * A shared BillManager answers each request with 100 Bill records dated today. Each record gets a
 * random unit price below 56 and a random quantity, and is marked as invoiced.
 */
package cz.i.rep.client;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Random;

public class BillManager {

	static BillManager billManager = null;

    public final static String[] SERVICES = new String[]{"Všechny", "Odesílání dat", "Příjem dat", "Aktivace sl. 1", "Aktivace sl. 2"};

    public ArrayList requestBillList(Bill filterBillRecord) {
    	ArrayList arr = new ArrayList();

    	for (int i = 0; i < 100; i++){
        	Bill aBill = new Bill();
        	arr.add(aBill);
        	aBill.date = new Date(System.currentTimeMillis());
        	aBill.service = "Zásilka";
        	aBill.price = new Random().nextDouble()*56;
        	// The (int) cast truncates, so quantity falls between 0 and 155.
        	aBill.quantity = (int)(new Random().nextDouble()*156);
        	// For example, price 10.5 and quantity 4 give totalPrice 42.0.
        	aBill.totalPrice = aBill.price * aBill.quantity;
        	aBill.isInvoiced = true;
    	}

    	return arr;
    }

	public static BillManager getInstance() {
		if (billManager == null){
			billManager = new BillManager();
		}
		return billManager;
	}
}
