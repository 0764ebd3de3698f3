/*
 * Works on the address book in a test database through RepDir, RepAddressCln and GroupCln. One
 * test builds a small folder tree and renames, moves and removes a folder. It then adds contacts
 * to a folder and to the top level, and updates, moves, finds and deletes one. The other test
 * stores a group of contacts, replaces a member and deletes the group, with membership shown
 * through isAlreadyUsed. A RepDir from getInstance with no id stands for the top level.
 */
package cz.i.rep.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.i.rep.client.dbs.TestDB;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The address book as the contact organizer edits it: folders, contacts in them and at the top
 * level, and groups of contacts.
 */
public class RepDirTest {

	@BeforeClass
	public static void database() throws Exception {
		TestDB.setUp(RepDirTest.class);
	}

	/**
	 * Stores a contact in dir with an email derived from its repName, which the test reads back
	 * after a move.
	 */
	private static RepAddressCln contact(RepDir dir, String repName, String displayedName) throws Exception {
		RepAddressCln a = new RepAddressCln();
		a.repName = repName;
		a.displayedName = displayedName;
		a.contactEmail = repName + "@example.org";
		dir.addAddress(a);
		return a;
	}

	/** repNames of the listed contacts, comma separated. */
	private static String repNames(ArrayList contacts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contacts.size(); i++)
			sb.append(i > 0 ? "," : "").append(((RepAddressCln)contacts.get(i)).repName);
		return sb.toString();
	}

	/**
	 * A RepDir object for an arbitrary id, such as -1, that is never stored.
	 */
	private static RepDir dir(Integer id) {
		RepDir d = RepDir.getInstance();
		d.id = id;
		return d;
	}

	@Test
	public void foldersAndTheirContacts() throws Exception {
		// Each getInstance call gives a separate object, as the distinct ids below show. One left
		// without an id is the top level, so folders and contacts added to it get a null parent.
		RepDir root = RepDir.getInstance();
		RepDir offices = RepDir.getInstance();
		offices.name = "\u00da\u0159ady";
		root.addRepDir(offices);
		RepDir firms = RepDir.getInstance();
		firms.name = "Firmy";
		root.addRepDir(firms);
		RepDir regions = RepDir.getInstance();
		regions.name = "Kraje";
		offices.addRepDir(regions);
		// offices and firms are top-level; regions sits under offices and is not counted.
		assertEquals(2, RepDir.listRepDir(null).size());
		RepDir listed = (RepDir)RepDir.listRepDir(offices.id).get(0);
		assertEquals(regions.id, listed.id);
		// idRepDir holds the parent folder's id.
		assertEquals(offices.id, listed.idRepDir);

		regions.name = "Kraje a obce";
		// update stores the new name before move changes the parent, and the listing under firms
		// shows the name as stored.
		regions.update();
		regions.move(firms);
		assertEquals(0, RepDir.listRepDir(offices.id).size());
		assertEquals("Kraje a obce", ((RepDir)RepDir.listRepDir(firms.id).get(0)).name);
		// remove deletes the folder, so firms is empty again.
		regions.remove();
		assertEquals(0, RepDir.listRepDir(firms.id).size());

		RepAddressCln town = contact(offices, "obec.lhota", "Obec Lhota");
		contact(root, "alfa", "Alfa s.r.o.");
		assertEquals("obec.lhota", repNames(offices.listAddresses()));
		// Contacts added to root belong to no folder: idRepDir is null.
		RepAddressCln atTop = (RepAddressCln)root.listAddresses().get(0);
		assertEquals("alfa", atTop.repName);
		assertNull(atTop.idRepDir);
		// id -1 lists every contact, by displayed name
		assertEquals("alfa,obec.lhota", repNames(dir(new Integer(-1)).listAddresses()));

		town.contactGSM = "+420 600 000 000";
		town.certificate = new byte[] {1, 2, 3};
		// updateAddress stores the GSM number and certificate before moveAddress changes the
		// folder. The lookup by repName then shows both changes and the email kept from the add.
		offices.updateAddress(town);
		offices.moveAddress(town, firms);
		RepAddressCln found = RepDir.getRepAddressCln("obec.lhota");
		assertEquals(firms.id, found.idRepDir);
		assertEquals("obec.lhota@example.org", found.contactEmail);
		assertEquals("+420 600 000 000", ((RepAddressCln)firms.listAddresses().get(0)).contactGSM);
		assertTrue(found.hasCertificate());
		// deleteAddress removes the contact, so getRepAddressCln gives null for its repName.
		firms.deleteAddress(town);
		assertNull(RepDir.getRepAddressCln("obec.lhota"));
	}

	@Test
	public void groupsKeepTheirMembers() throws Exception {
		RepDir root = RepDir.getInstance();
		RepAddressCln a = contact(root, "g.a", "A");
		RepAddressCln b = contact(root, "g.b", "B");
		RepAddressCln c = contact(root, "g.c", "C");
		c.certificate = new byte[] {9, 8};
		// The certificate is stored before c joins the group, so the member list later returns it.
		root.updateAddress(c);

		GroupCln group = new GroupCln();
		group.name = "Starostov\u00e9";
		group.addAddress(a);
		group.addAddress(b);
		// Members are set on the object first; addGroup stores the group with them and gives it
		// the id compared below.
		root.addGroup(group);
		assertEquals(group.id, ((GroupCln)RepDir.listGroups().get(0)).id);
		// The member order is not fixed, so the list is sorted by repName before comparing.
		assertEquals("g.a,g.b", repNames(sorted(group.listAddresses())));

		group.name = "Obce";
		// getAddresses is the group's member list itself; removing a here and adding c reach the
		// database through updateGroup.
		group.getAddresses().remove(a);
		group.addAddress(c);
		root.updateGroup(group);
		assertEquals("Obce", ((GroupCln)RepDir.listGroups().get(0)).name);
		ArrayList members = sorted(group.listAddresses());
		assertEquals("g.b,g.c", repNames(members));
		assertArrayEquals(new byte[] {9, 8}, ((RepAddressCln)members.get(1)).certificate);
		// isAlreadyUsed is true while c belongs to a group and false once the group is deleted.
		assertTrue(c.isAlreadyUsed());

		root.deleteGroup(group);
		assertEquals(0, RepDir.listGroups().size());
		assertFalse(c.isAlreadyUsed());
	}

	/**
	 * Sorts the given list in place by repName and returns the same list.
	 */
	private static ArrayList sorted(ArrayList contacts) {
		java.util.Collections.sort(contacts, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				return ((RepAddressCln)o1).repName.compareTo(((RepAddressCln)o2).repName);
			}
		});
		return contacts;
	}
}
