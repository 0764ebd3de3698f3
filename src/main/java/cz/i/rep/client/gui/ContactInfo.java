/*
 * Holds one table row that is either a group or a contact; each constructor sets one field and
 * leaves the other null, and ContactTableModel checks repAddressCln first.
 */
package cz.i.rep.client.gui;

import cz.i.rep.common.GroupCln;
import cz.i.rep.common.RepAddress;
import cz.i.rep.common.RepAddressCln;

/**
 * Auxiliary class ContactInfo provides information for ContactTableModel.
 *
 */
public class ContactInfo {

	/** Group */
	public GroupCln groupCln = null;

	/** Contact */
	public RepAddressCln repAddressCln = null;


	/**
	 * Constructor
	 */
	public ContactInfo(GroupCln groupCln) {
		this.groupCln = groupCln;
	}


	/**
	 * Constructor
	 */
	public ContactInfo(RepAddressCln repAddressCln) {
		this.repAddressCln = repAddressCln;
	}


	/**
	 * Constructor
	 */
	public ContactInfo(RepAddress repAddress) {
		// The cast throws ClassCastException unless the argument is actually a RepAddressCln at
		// runtime.
		this.repAddressCln = (RepAddressCln) repAddress;
	}


}
