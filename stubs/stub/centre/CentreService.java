/*
 * Serves each SOAP call from the shared CentreData that the Axis engine holds as an option, and
 * locks on that object for the whole scan so that a list and its count see the same state. Inbox
 * queries first let CentreParcels.expire mark overdue jobs, then join jobs to parcels by repId and
 * keep only the jobs of the given box. Sent lists add, per parcel, how many recipients have at
 * least one access or one advice. Paging keeps rows from..to inclusive, clamped to the list, so
 * count and page calls each run the same filter again.
 */
package stub.centre;

import cz.i.rep.common.JobData;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;

/**
 * Stand-in for the REP centre (not available here): the SOAP operations of the service "Axis",
 * as the client's SOAPDataProvider and UploadFile call them (RPC/encoded, parameters p0, p1, ...,
 * overloads told apart by their number). Lists are paged by an inclusive, zero-based range,
 * newest first; a type or status filter is a set of letters (empty: all). Job statuses:
 * P waiting, V fetched, D delivery receipt given, X expired unfetched, Z cancelled.
 */
public class CentreService {

	static CentreData data() {
		return (CentreData)MessageContext.getCurrentContext().getAxisEngine().getOption(Centre.DATA_OPTION);
	}

	private static boolean matches(String letters, String value) {
		return letters == null || letters.length() == 0 || (value != null && letters.indexOf(value) >= 0);
	}

	private static boolean contains(String text, String part) {
		return part == null || part.length() == 0 || (text != null && text.toLowerCase().indexOf(part.toLowerCase()) >= 0);
	}

	private static Vector page(Vector rows, int from, int to) {
		Vector page = new Vector();
		for (int i = Math.max(from, 0); i <= to && i < rows.size(); i++) {
			page.add(rows.get(i));
		}
		return page;
	}

	// ---- address directory

	public Vector getListRepAddress(String repName, String companyName, String ico) throws Exception {
		CentreData data = data();
		synchronized (data) {
			List list = data.addresses();
			Vector rows = new Vector();
			for (int i = 0; i < list.size(); i++) {
				Properties p = (Properties)list.get(i);
				if (contains(p.getProperty("repName"), repName) && contains(p.getProperty("companyName"), companyName)
						&& contains(p.getProperty("ico"), ico)) {
					rows.add(data.toRepAddress(p));
				}
			}
			return rows;
		}
	}

	/** The entry by its id (xsd:int) or by its REP address (xsd:string). */
	public Vector getRepAddress(Object key) throws Exception {
		CentreData data = data();
		synchronized (data) {
			List list = data.addresses();
			for (int i = 0; i < list.size(); i++) {
				Properties p = (Properties)list.get(i);
				if ((key instanceof Integer) ? p.getProperty("id").equals(key.toString())
						: p.getProperty("repName").equalsIgnoreCase(CentreData.fullAddress(String.valueOf(key)))) {
					Vector rows = new Vector();
					rows.add(data.toRepAddress(p));
					return rows;
				}
			}
			throw new AxisFault("REP address not found: " + key);
		}
	}

	// ---- parcels addressed to a box

	/**
	 * The rows (ParcelDataBean) of the box's jobs; expired ones (X) only when expired is set,
	 * otherwise all others. Jobs past their parcel's expiration date expire first (CentreParcels.expire).
	 */
	private static Vector inbox(String box, String types, String statuses, boolean expired) throws Exception {
		CentreData data = data();
		synchronized (data) {
			CentreParcels.expire(data);
			List parcels = data.parcels();
			Hashtable byRepId = new Hashtable();
			for (int i = 0; i < parcels.size(); i++) {
				byRepId.put(((Properties)parcels.get(i)).getProperty("repId"), parcels.get(i));
			}
			List jobs = data.jobs();
			Vector rows = new Vector();
			for (int i = 0; i < jobs.size(); i++) {
				Properties job = (Properties)jobs.get(i);
				Properties parcel = (Properties)byRepId.get(job.getProperty("repId"));
				if (parcel == null || !job.getProperty("repName").equalsIgnoreCase(CentreData.fullAddress(box))) {
					continue;
				}
				if (expired == job.getProperty("jobStatus").equals("X") && matches(types, parcel.getProperty("repType"))
						&& matches(statuses, job.getProperty("jobStatus"))) {
					ParcelDataBean row = row(parcel);
					row.setParcelStatus(job.getProperty("jobStatus"));
					rows.add(row);
				}
			}
			return rows;
		}
	}

	private static ParcelDataBean row(Properties parcel) {
		ParcelDataBean row = new ParcelDataBean();
		row.setRepId(parcel.getProperty("repId"));
		row.setRpFrom(parcel.getProperty("rpFrom"));
		row.setSubj(parcel.getProperty("subj"));
		row.setRepType(parcel.getProperty("repType"));
		row.setDispatchDate(parcel.getProperty("dispatchDate"));
		row.setExpirationDate(parcel.getProperty("expirationDate"));
		row.setFileLength(Long.parseLong(parcel.getProperty("fileLength")));
		return row;
	}

	public Vector getListRpTo(String box, int from, int to) throws Exception {
		return page(inbox(box, null, null, false), from, to);
	}

	public Vector getListRpTo(String box, int from, int to, String types) throws Exception {
		return page(inbox(box, types, null, false), from, to);
	}

	public Vector getListRpTo(String box, int from, int to, String types, String statuses) throws Exception {
		return page(inbox(box, types, statuses, false), from, to);
	}

	public int getListRpToCount(String box) throws Exception {
		return inbox(box, null, null, false).size();
	}

	public int getListRpToCount(String box, String types) throws Exception {
		return inbox(box, types, null, false).size();
	}

	public int getListRpToCount(String box, String types, String statuses) throws Exception {
		return inbox(box, types, statuses, false).size();
	}

	public Vector getListRpToExpired(String box, int from, int to) throws Exception {
		return page(inbox(box, null, null, true), from, to);
	}

	public int getListRpToExpiredCount(String box) throws Exception {
		return inbox(box, null, null, true).size();
	}

	// ---- parcels sent by a box

	private static Vector sent(String box, String types) throws Exception {
		CentreData data = data();
		synchronized (data) {
			List parcels = data.parcels();
			Vector rows = new Vector();
			for (int i = 0; i < parcels.size(); i++) {
				Properties parcel = (Properties)parcels.get(i);
				if (!parcel.getProperty("rpFrom").equalsIgnoreCase(CentreData.fullAddress(box))
						|| !matches(types, parcel.getProperty("repType"))) {
					continue;
				}
				ParcelDataBean row = row(parcel);
				List jobs = data.jobs(parcel.getProperty("repId"));
				row.setRecipientCount(jobs.size());
				for (int j = 0; j < jobs.size(); j++) {
					Properties job = (Properties)jobs.get(j);
					row.setAccessCount(row.getAccessCount() + (CentreData.getInt(job, "numberOfAccesses") > 0 ? 1 : 0));
					row.setDeliveryCount(row.getDeliveryCount() + (CentreData.getInt(job, "numberOfAdvices") > 0 ? 1 : 0));
				}
				rows.add(row);
			}
			return rows;
		}
	}

	public Vector getListRpFrom(String box, int from, int to) throws Exception {
		return page(sent(box, null), from, to);
	}

	public Vector getListRpFrom(String box, int from, int to, String types) throws Exception {
		return page(sent(box, types), from, to);
	}

	public int getListRpFromCount(String box) throws Exception {
		return sent(box, null).size();
	}

	public int getListRpFromCount(String box, String types) throws Exception {
		return sent(box, types).size();
	}

	/** One JobData per recipient of the parcel. */
	public Vector getListJob(String repId) throws Exception {
		CentreData data = data();
		synchronized (data) {
			List jobs = data.jobs(repId);
			Vector rows = new Vector();
			for (int i = jobs.size() - 1; i >= 0; i--) {
				Properties job = (Properties)jobs.get(i);
				rows.add(new JobData(new Integer(job.getProperty("id")), job.getProperty("jobStatus"),
						new Integer(CentreData.getInt(job, "numberOfAdvices")), job.getProperty("dateOfLastAdvice"),
						new Integer(CentreData.getInt(job, "numberOfAccesses")), job.getProperty("dateOfLastAccess"),
						job.getProperty("repName")));
			}
			return rows;
		}
	}

	// ---- parcel transfers (CentreParcels)

	public String storeParcel(DataHandler source) throws Exception {
		return CentreParcels.store(data(), source);
	}

	public DataHandler loadParcel(DataHandler source) throws Exception {
		return CentreParcels.load(data(), source);
	}

	/** [client version accepted, the version the centre knows, a message]. */
	public Vector checkVersion(Object version) {
		Vector result = new Vector();
		result.add(Boolean.TRUE);
		result.add(version);
		result.add("");
		return result;
	}
}
