/*
 * Supplies DynamicArrayBuffered with the items from fromItem through toItem inclusive.
 */
package cz.i.rep.client.utils;

import java.util.ArrayList;

public interface DynamicArrayLoader {

	public ArrayList loadPage(int fromItem, int toItem) throws Exception;
}
