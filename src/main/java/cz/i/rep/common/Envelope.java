/*
 * Mutable record of a message envelope, holding identifiers, parties, subject, body hash and size,
 * type and signed content; dispatch date starts unset.
 */
package cz.i.rep.common;

import java.sql.Timestamp;

public class Envelope {

	public Integer id;

	public String repID;

	public String parentRepID;

	public String rpFrom;

	public String rpTo;

	public String params;

	public String subj;

	public String bodyHash;

	public long bodySize;

	public String repType;

	public byte[] signedContent;

	public Timestamp dispatchDate;

        public Envelope() { this.dispatchDate = null; }
}
