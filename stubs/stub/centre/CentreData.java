package stub.centre;

import cz.i.rep.common.RepAddress;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the REP centre (not available here): the centre's state, in files under its data
 * folder, read afresh on each call (the CA stand-in adds addresses while the centre runs):
 * <pre>
 *   addresses/ID.properties, ID.cer   the address directory: REP address, names, the box's
 *                                     encryption certificate (DER)
 *   parcels/N/parcel.properties       a stored parcel: its envelope values, dates, file length
 *   parcels/N/envelope.p7m, body.p7m  its envelope with the sender's two signatures, its body
 *   jobs/ID.properties                one job per parcel and recipient: status, counts, dates
 *   centre.p12                        the centre's signing key and certificate (from the CA)
 * </pre>
 */
public class CentreData {

	public static final String ADDRESS_TAIL = "@rep.delivery.example";
	public static final String CENTRE_P12 = "centre.p12";
	public static final String CENTRE_PASSWORD = "centre";
	static final String[] ADDRESS_FIELDS = {"displayedName", "companyName", "contactName", "contactPhone",
			"contactEmail", "contactGSM", "ico"};

	final File dir;

	public CentreData(File dir) {
		this.dir = dir;
		new File(dir, "addresses").mkdirs();
		new File(dir, "parcels").mkdirs();
		new File(dir, "jobs").mkdirs();
	}

	/** A REP address in its full form: the tail is added when the name has no '@'. */
	public static String fullAddress(String name) {
		name = name.trim();
		return (name.indexOf('@') < 0) ? name + ADDRESS_TAIL : name;
	}

	static String now() {
		return new Timestamp(System.currentTimeMillis()).toString();
	}

	static Properties read(File file) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	static void write(Properties p, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	static byte[] readBytes(File file) throws IOException {
		byte[] data = new byte[(int)file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	static int getInt(Properties p, String key) {
		String value = p.getProperty(key);
		return (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
	}

	static void addInt(Properties p, String key, int n) {
		p.setProperty(key, Integer.toString(getInt(p, key) + n));
	}

	/** The records (*.properties, below a numbered folder for parcels) of a folder, newest first. */
	private List records(String folder) throws IOException {
		String[] names = new File(dir, folder).list();
		ArrayList list = new ArrayList();
		for (int i = 0; names != null && i < names.length; i++) {
			File file = folder.equals("parcels") ? new File(dir, folder + "/" + names[i] + "/parcel.properties")
					: new File(dir, folder + "/" + names[i]);
			if (file.getName().endsWith(".properties") && file.isFile()) {
				list.add(read(file));
			}
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				return getInt((Properties)b, "id") - getInt((Properties)a, "id");
			}
		});
		return list;
	}

	private int nextId(String folder) throws IOException {
		List list = records(folder);
		return list.isEmpty() ? 1 : getInt((Properties)list.get(0), "id") + 1;
	}

	// ---- address directory

	/**
	 * Enters a REP box in the directory, or gives a known one its new encryption certificate.
	 * info holds the names (ADDRESS_FIELDS); null values are left out.
	 */
	public synchronized void register(String repName, byte[] certificate, Properties info) throws IOException {
		repName = fullAddress(repName);
		Properties p = address(repName);
		if (p == null) {
			p = new Properties();
			p.setProperty("id", Integer.toString(nextId("addresses")));
			p.setProperty("repName", repName);
			p.setProperty("category", "0");
		}
		for (int i = 0; i < ADDRESS_FIELDS.length; i++) {
			if (info.getProperty(ADDRESS_FIELDS[i]) != null) {
				p.setProperty(ADDRESS_FIELDS[i], info.getProperty(ADDRESS_FIELDS[i]));
			}
		}
		copy(new ByteArrayInputStream(certificate), new File(dir, "addresses/" + p.getProperty("id") + ".cer"));
		write(p, new File(dir, "addresses/" + p.getProperty("id") + ".properties"));
	}

	List addresses() throws IOException {
		return records("addresses");
	}

	/** The directory entry of the REP address (full or short form), or null. */
	Properties address(String repName) throws IOException {
		List list = addresses();
		for (int i = 0; i < list.size(); i++) {
			if (((Properties)list.get(i)).getProperty("repName").equalsIgnoreCase(fullAddress(repName))) {
				return (Properties)list.get(i);
			}
		}
		return null;
	}

	RepAddress toRepAddress(Properties p) throws IOException {
		RepAddress ra = new RepAddress();
		ra.setId(new Integer(p.getProperty("id")));
		ra.setRepName(p.getProperty("repName"));
		ra.setDisplayedName(p.getProperty("displayedName"));
		ra.setCompanyName(p.getProperty("companyName"));
		ra.setContactName(p.getProperty("contactName"));
		ra.setContactPhone(p.getProperty("contactPhone"));
		ra.setContactEmail(p.getProperty("contactEmail"));
		ra.setContactGSM(p.getProperty("contactGSM"));
		ra.setIco(p.getProperty("ico"));
		ra.setCategory(new Integer(getInt(p, "category")));
		File cert = new File(dir, "addresses/" + p.getProperty("id") + ".cer");
		ra.setCertificate(cert.isFile() ? readBytes(cert) : null);
		return ra;
	}

	// ---- parcels and jobs

	/** All stored parcels, newest first. */
	List parcels() throws IOException {
		return records("parcels");
	}

	Properties parcel(String repId) throws IOException {
		List list = parcels();
		for (int i = 0; i < list.size(); i++) {
			if (((Properties)list.get(i)).getProperty("repId").equals(repId)) {
				return (Properties)list.get(i);
			}
		}
		return null;
	}

	File parcelFile(Properties parcel, String name) {
		return new File(dir, "parcels/" + parcel.getProperty("id") + "/" + name);
	}

	/** Stores a parcel: its values (id is set here), its envelope and body files (moved). */
	Properties addParcel(Properties parcel, File envelope, File body) throws IOException {
		parcel.setProperty("id", Integer.toString(nextId("parcels")));
		parcelFile(parcel, "").mkdirs();
		if (!envelope.renameTo(parcelFile(parcel, "envelope.p7m")) || !body.renameTo(parcelFile(parcel, "body.p7m"))) {
			throw new IOException("Parcel files not stored in " + parcelFile(parcel, ""));
		}
		write(parcel, parcelFile(parcel, "parcel.properties"));
		return parcel;
	}

	/** All jobs, newest first. */
	List jobs() throws IOException {
		return records("jobs");
	}

	/** The jobs of a parcel. */
	List jobs(String repId) throws IOException {
		List list = jobs();
		ArrayList result = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			if (((Properties)list.get(i)).getProperty("repId").equals(repId)) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	/** The job of a parcel for one recipient, or null. */
	Properties job(String repId, String repName) throws IOException {
		List list = jobs(repId);
		for (int i = 0; i < list.size(); i++) {
			if (((Properties)list.get(i)).getProperty("repName").equalsIgnoreCase(fullAddress(repName))) {
				return (Properties)list.get(i);
			}
		}
		return null;
	}

	Properties addJob(Properties parcel, String repName) throws IOException {
		Properties job = new Properties();
		job.setProperty("id", Integer.toString(nextId("jobs")));
		job.setProperty("repId", parcel.getProperty("repId"));
		job.setProperty("repName", fullAddress(repName));
		job.setProperty("jobStatus", "P");
		saveJob(job);
		return job;
	}

	void saveJob(Properties job) throws IOException {
		write(job, new File(dir, "jobs/" + job.getProperty("id") + ".properties"));
	}
}
