/*
 * Holds a parcel's id and its status text as public fields.
 */
package cz.i.rep.common;

public class Parcel {
	public Integer id;
	public String parcelStatus;
}
