package stub.centre;

import cz.i.rep.client.AccessManager;
import cz.i.rep.cryptoII.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import org.apache.axis.AxisFault;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Stand-in for the REP centre (not available here): storeParcel and loadParcel, the parcel
 * transfers of the client's UploadFile, with the client's parcel format (cryptoII.Parcel: a MIME
 * container of the signed envelope and the body). A stored parcel keeps its envelope as the sender
 * signed it (REP box auth key inside, user's key outside); loadParcel hands it out with the
 * centre's own third signature around it. Postal receipts (type L), access receipts (P) and
 * non-delivery notices (N) come from the centre, sender "hub.service@mail.example", signed by the
 * centre's key (DATA_DIR/centre.p12).
 */
class CentreParcels {

	static final String HUB = "hub.service@mail.example";

	private static File tempFile(CentreData data) throws Exception {
		File dir = new File(data.dir, "tmp");
		dir.mkdirs();
		return File.createTempFile("parcel", ".tmp", dir);
	}

	/** The content under the given number of signature layers (each verified), outer first. */
	private static byte[] peel(File signed, int layers, Parcel parcel) throws Exception {
		byte[] content = CentreData.readBytes(signed);
		for (int i = 0; i < layers; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			parcel.verify(new ByteArrayInputStream(content), out);
			content = out.toByteArray();
		}
		return content;
	}

	/** The text of the first element of that name (any namespace prefix), unescaped, or "". */
	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<(\\w+:)?" + name + "(\\s[^>]*)?>(.*?)</(\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(3).trim().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&amp;", "&") : "";
	}

	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String escape(String text) {
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}

	private static String param(String params, String name) {
		StringTokenizer st = new StringTokenizer(params, ";");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.startsWith(name + "=")) {
				return token.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static void sign(CentreData data, InputStream in, File out) throws Exception {
		OutputStream os = new FileOutputStream(out);
		try {
			Parcel.sign(in, os, CentreData.readBytes(new File(data.dir, CentreData.CENTRE_P12)), CentreData.CENTRE_PASSWORD, 2, null, -1);
		} finally {
			os.close();
			in.close();
		}
	}

	private static DataHandler reply(byte[] content) {
		return new DataHandler(new ByteArrayDataSource(content, "application/octet-stream"));
	}

	/**
	 * Stores a parcel or a delivery receipt: both envelope signatures must verify, the body its
	 * hash, every recipient be in the directory; otherwise a fault. Each recipient gets a job
	 * (status P), the sender of a parcel (R) a postal receipt. A delivery receipt (D) is recorded
	 * on the job of the original parcel (its parentID) for the receipt's sender. A parcel stored
	 * before answers OK again.
	 */
	static String store(CentreData data, DataHandler source) throws Exception {
		synchronized (data) {
			File in = tempFile(data), envelope = tempFile(data), body = tempFile(data);
			try {
				CentreData.copy(source.getInputStream(), in);
				Parcel.unwrapParcel(in, envelope, body);
				String xml = new String(peel(envelope, 2, new Parcel()), "UTF-8");
				String repId = element(xml, "repID");
				if (repId.length() == 0 || element(xml, "rpFrom").length() == 0 || element(xml, "rpTo").length() == 0) {
					throw new AxisFault("Parcel refused: the envelope has no repID, rpFrom or rpTo.");
				}
				if (!element(xml, "bodyHash").equals(AccessManager.getHashBase64Encoded(body))) {
					throw new AxisFault("Parcel refused: the body does not match the envelope's bodyHash.");
				}
				if (data.parcel(repId) != null) {
					return "OK " + repId;
				}
				StringTokenizer st = new StringTokenizer(element(xml, "rpTo"), ";");
				while (st.hasMoreTokens()) {
					String to = st.nextToken().trim();
					if (to.length() > 0 && data.address(to) == null) {
						throw new AxisFault("Parcel refused: unknown recipient " + to);
					}
				}
				String params = element(xml, "params");
				String days = param(params, "expirationPeriod");
				long now = System.currentTimeMillis();
				Properties parcel = new Properties();
				parcel.setProperty("repId", repId);
				parcel.setProperty("parentRepId", element(xml, "parentID"));
				parcel.setProperty("repType", element(xml, "repType"));
				parcel.setProperty("rpFrom", element(xml, "rpFrom"));
				parcel.setProperty("rpTo", element(xml, "rpTo"));
				parcel.setProperty("params", params);
				parcel.setProperty("subj", element(xml, "subj"));
				parcel.setProperty("bodyHash", element(xml, "bodyHash"));
				parcel.setProperty("dispatchDate", new Timestamp(now).toString());
				parcel.setProperty("expirationDate", new Timestamp(now + ((days == null) ? 15 : Integer.parseInt(days)) * 24L * 3600 * 1000).toString());
				parcel.setProperty("fileLength", Long.toString(in.length()));
				data.addParcel(parcel, envelope, body);
				st = new StringTokenizer(element(xml, "rpTo"), ";");
				while (st.hasMoreTokens()) {
					String to = st.nextToken().trim();
					if (to.length() > 0) {
						data.addJob(parcel, to);
					}
				}
				if (parcel.getProperty("repType").equals("R")) {
					postalReceipt(data, parcel);
				}
				if (parcel.getProperty("repType").equals("D")) {
					Properties job = data.job(parcel.getProperty("parentRepId"), parcel.getProperty("rpFrom"));
					if (job != null) {
						CentreData.addInt(job, "numberOfAdvices", 1);
						job.setProperty("dateOfLastAdvice", CentreData.now());
						job.setProperty("jobStatus", "D");
						data.saveJob(job);
					}
				}
				return "OK " + repId;
			} finally {
				in.delete();
				envelope.delete();
				body.delete();
			}
		}
	}

	/**
	 * Answers a download instruction (pokynStazeni) with the parcel, its envelope signed by the
	 * centre, and marks the job fetched (V); the first fetch of a parcel that asked for it puts
	 * an access receipt in the sender's inbox. A cancel instruction (pokynZruseni) cancels (Z) the
	 * instructing box's job, or, from the sender, every job, while it still waits (P). A parcel
	 * that is not there for the box answers "ERROR: ...".
	 */
	static DataHandler load(CentreData data, DataHandler source) throws Exception {
		synchronized (data) {
			File in = tempFile(data), envelope = tempFile(data), reply = tempFile(data);
			try {
				CentreData.copy(source.getInputStream(), in);
				Parcel instruction = new Parcel();
				String xml = new String(peel(in, 2, instruction), "UTF-8");
				String repId = attribute(xml, "repId");
				Properties parcel = data.parcel(repId);
				if (parcel == null) {
					return reply(("ERROR: No parcel " + repId + " at the centre.\n").getBytes("UTF-8"));
				}
				if (xml.indexOf("pokynZruseni") >= 0) {
					RDN[] cn = X500Name.getInstance(instruction.signCert[0][0].getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
					String box = IETFUtils.valueToString(cn[0].getFirst().getValue());
					box = CentreData.fullAddress(box.endsWith(" SSL") ? box.substring(0, box.length() - 4) : box);
					List jobs = data.jobs(repId);
					int cancelled = 0;
					for (int i = 0; i < jobs.size(); i++) {
						Properties job = (Properties)jobs.get(i);
						if (job.getProperty("jobStatus").equals("P") && (job.getProperty("repName").equalsIgnoreCase(box)
								|| parcel.getProperty("rpFrom").equalsIgnoreCase(box))) {
							job.setProperty("jobStatus", "Z");
							data.saveJob(job);
							cancelled++;
						}
					}
					return reply(((cancelled == 0) ? "ERROR: Parcel " + repId + " has no waiting job of " + box + ".\n"
							: "OK " + repId + " cancelled\n").getBytes("UTF-8"));
				}
				String box = element(xml, "prijemce");
				expire(data);
				Properties job = data.job(repId, box);
				if (job == null || job.getProperty("jobStatus").equals("Z") || job.getProperty("jobStatus").equals("X")) {
					return reply(("ERROR: Parcel " + repId + " is not there for " + box
							+ ((job == null) ? "" : " (status " + job.getProperty("jobStatus") + ")") + ".\n").getBytes("UTF-8"));
				}
				sign(data, new FileInputStream(data.parcelFile(parcel, "envelope.p7m")), envelope);
				Parcel.createParcel(envelope, data.parcelFile(parcel, "body.p7m"), reply);
				boolean first = CentreData.getInt(job, "numberOfAccesses") == 0;
				CentreData.addInt(job, "numberOfAccesses", 1);
				job.setProperty("dateOfLastAccess", CentreData.now());
				if (job.getProperty("jobStatus").equals("P")) {
					job.setProperty("jobStatus", "V");
				}
				data.saveJob(job);
				if (first && parcel.getProperty("repType").equals("R") && parcel.getProperty("params").indexOf("accessReceipt=true") >= 0) {
					accessReceipt(data, parcel, job.getProperty("repName"));
				}
				return reply(CentreData.readBytes(reply));
			} finally {
				in.delete();
				envelope.delete();
				reply.delete();
			}
		}
	}

	/**
	 * Puts an access receipt (P) in the sender's inbox: the centre's signed potvrzeniPristupu.
	 */
	private static void accessReceipt(CentreData data, Properties parcel, String recipient) throws Exception {
		systemParcel(data, parcel, "P", "sentFrom=" + recipient, "potvrzeniPristupu",
			" <sdeleni>Potvrzen\u00ed o p\u0159\u00edstupu adres\u00e1ta k z\u00e1silce</sdeleni>\n"
			+ zasilka(parcel, "  <adresat>" + escape(recipient) + "</adresat>\n"));
	}

	/**
	 * Puts a postal receipt (L) for a stored parcel in the sender's inbox: its recipients with
	 * their job status and its parameters.
	 */
	private static void postalReceipt(CentreData data, Properties parcel) throws Exception {
		StringBuffer more = new StringBuffer("  <adresati>\n");
		List jobs = data.jobs(parcel.getProperty("repId"));
		for (int i = 0; i < jobs.size(); i++) {
			Properties job = (Properties)jobs.get(i);
			more.append("   <adresat status=\"" + job.getProperty("jobStatus") + "\">" + escape(job.getProperty("repName")) + "</adresat>\n");
		}
		more.append("  </adresati>\n  <parametry>\n");
		StringTokenizer st = new StringTokenizer(parcel.getProperty("params"), ";");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			int eq = token.indexOf('=');
			if (eq > 0) {
				more.append("   <parametr nazev=\"" + escape(token.substring(0, eq)) + "\">" + escape(token.substring(eq + 1)) + "</parametr>\n");
			}
		}
		more.append("  </parametry>\n");
		systemParcel(data, parcel, "L", "", "podaciListek", " <sdeleni>Podac\u00ed l\u00edstek</sdeleni>\n" + zasilka(parcel, more.toString()));
	}

	/**
	 * Marks every waiting job (P) of a parcel past its expiration date expired (X) and puts a
	 * non-delivery notice (N) for each such recipient of an ordinary parcel in the sender's inbox.
	 */
	static void expire(CentreData data) throws Exception {
		String now = CentreData.now();
		List jobs = data.jobs();
		for (int i = 0; i < jobs.size(); i++) {
			Properties job = (Properties)jobs.get(i);
			Properties parcel = job.getProperty("jobStatus").equals("P") ? data.parcel(job.getProperty("repId")) : null;
			if (parcel != null && parcel.getProperty("expirationDate").compareTo(now) < 0) {
				job.setProperty("jobStatus", "X");
				data.saveJob(job);
				if (parcel.getProperty("repType").equals("R")) {
					systemParcel(data, parcel, "N", "sentFrom=" + job.getProperty("repName"), "nedorucenka",
						" <sdeleni>Ozn\u00e1men\u00ed o nedoru\u010den\u00ed z\u00e1silky</sdeleni>\n"
						+ zasilka(parcel, "  <adresat>" + escape(job.getProperty("repName")) + "</adresat>\n"));
				}
			}
		}
	}

	/** The zasilka element of a system parcel about the parcel, with more elements inside. */
	private static String zasilka(Properties parcel, String more) {
		return " <zasilka repId=\"" + escape(parcel.getProperty("repId")) + "\">\n"
			+ "  <predmet>" + escape(parcel.getProperty("subj")) + "</predmet>\n"
			+ "  <odesilatel>" + escape(parcel.getProperty("rpFrom")) + "</odesilatel>\n"
			+ "  <casPodani>" + parcel.getProperty("dispatchDate") + "</casPodani>\n"
			+ more
			+ "  <hash>" + parcel.getProperty("bodyHash") + "</hash>\n"
			+ " </zasilka>\n";
	}

	/**
	 * Puts a system parcel about the parcel in its sender's inbox: the centre's signed XML (root
	 * element root, content, the time it was made) as its body, an envelope (parentID: the
	 * parcel) signed twice by the centre, the third signature coming with loadParcel as for every
	 * parcel. It expires 15 days after it was made.
	 */
	private static void systemParcel(CentreData data, Properties parcel, String type, String params, String root, String content) throws Exception {
		String now = CentreData.now();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + " xmlns=\"http://schemas.cpost.cz\">\n"
			+ content + " <casVystaveni>" + now + "</casVystaveni>\n</" + root + ">\n";
		File body = tempFile(data), envelope = tempFile(data), envelope2 = tempFile(data);
		try {
			sign(data, new ByteArrayInputStream(xml.getBytes("UTF-8")), body);
			Properties receipt = new Properties();
			receipt.setProperty("repId", new SimpleDateFormat("yyMMdd").format(new Date()) + "." + System.currentTimeMillis() + "." + HUB);
			receipt.setProperty("parentRepId", parcel.getProperty("repId"));
			receipt.setProperty("repType", type);
			receipt.setProperty("rpFrom", HUB);
			receipt.setProperty("rpTo", parcel.getProperty("rpFrom"));
			receipt.setProperty("params", params);
			receipt.setProperty("subj", (parcel.getProperty("subj").length() == 0) ? "-" : parcel.getProperty("subj"));
			receipt.setProperty("bodyHash", AccessManager.getHashBase64Encoded(body));
			receipt.setProperty("dispatchDate", now);
			receipt.setProperty("expirationDate", new Timestamp(System.currentTimeMillis() + 15 * 24L * 3600 * 1000).toString());
			receipt.setProperty("fileLength", Long.toString(body.length()));
			String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<envelope xmlns=\"http://schemas.cpost.cz/rep\">\n<id>0</id>\n"
				+ "<repID>" + escape(receipt.getProperty("repId")) + "</repID>\n<parentID>" + escape(parcel.getProperty("repId")) + "</parentID>\n"
				+ "<rpFrom>" + HUB + "</rpFrom>\n<rpTo>" + escape(receipt.getProperty("rpTo")) + "</rpTo>\n"
				+ "<params>" + escape(params) + "</params>\n<subj>" + escape(receipt.getProperty("subj")) + "</subj>\n"
				+ "<bodyHash>" + receipt.getProperty("bodyHash") + "</bodyHash>\n<bodySize>" + body.length() + "</bodySize>\n"
				+ "<repType>" + type + "</repType>\n</envelope>\n";
			sign(data, new ByteArrayInputStream(env.getBytes("UTF-8")), envelope);
			sign(data, new FileInputStream(envelope), envelope2);
			data.addParcel(receipt, envelope2, body);
			data.addJob(receipt, receipt.getProperty("rpTo"));
		} finally {
			body.delete();
			envelope.delete();
			envelope2.delete();
		}
	}
}
