/*
 * Builds paper forms and PDF files for certificate requests, and paper listings of mail messages
 * and bills. The printing methods fill one PrintDocument through font, text, table and page-break
 * calls, then pass it to print, which starts a PrintRequest with a default PageFormat. The PDF
 * path writes a temporary XML file of its own elements (certreq, title, space, table, row, field,
 * hline, newpage), applies an XSL stylesheet to turn it into a FO file, and has the FOP Driver
 * render that file to PDF. printPDFRequest calls printToPDF once for each selected request kind.
 * Before each call it narrows the three generation flags on rqi, because printToPDF lays out only
 * the first flag that is true.
 */
package cz.i.rep.client.gui.print;

import cz.i.rep.client.Bill;
import cz.i.rep.client.FileUtils;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.MailMessageInfo;
import cz.i.rep.client.gui.TimeFormat;
import cz.i.rep.client.gui.xml.AdapterNode;
import cz.i.rep.client.gui.xml.XMLParserUtils;
import cz.i.rep.client.utils.CertRequestInfo;
import cz.i.rep.common.ParcelCln;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.logger.Logger;
import org.apache.avalon.framework.logger.NullLogger;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.Options;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;

/**
 * Class containing utility methods for printing different Rep objects
 */
public class PrintUtils {

    /**
     * Prepare document and send print request for CertRequestInfo object
     *
     * @param	rqi		Object containing certificate request information
     */
    public static final void printCertRequest(CertRequestInfo rqi) {

        // One document collects every selected request, and each request takes two pages of it.
        PrintDocument pDoc = new PrintDocument();

        // certType and shaFingerprint are set in the title block of an iteration and read further
        // down in that same iteration. printedReqNumber counts the requests already laid out.
        String certType = null;
        String reqHeader = null;
        String shaFingerprint = null;
        int printedReqNumber = 0;

        // i picks the request kind: 0 user signing, 1 authentication (SSL), 2 group encryption.
        // Unselected kinds are skipped. Example: with only the auth and encrypt flags set, i=0 is
        // skipped, i=1 prints with no leading page break, and i=2 starts a new page.
        for (int i = 0; i < 3; i++) {

            if ((i == 0) && (!rqi.bGenerateReqUser)) continue;
            if ((i == 1) && (!rqi.bGenerateReqBoxAuth)) continue;
            if ((i == 2) && (!rqi.bGenerateReqBoxEncrypt)) continue;

            // The page break goes only between requests, so the first request never has a blank
            // page before it.
            if (printedReqNumber > 0)
                pDoc.startNewPage();

            // Title lines use the H1 font until setFontNormal switches back below.
            pDoc.setFontH1();

            if (i == 0) {

                certType = GuiUtils.getString("TX_PRINTUTL_SIGNCERT");
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_USERCERTREQ"));
                shaFingerprint = rqi.publicKeySHAHash_Sign;

            } else if (i == 1) {

                certType = GuiUtils.getString("TX_PRINTUTL_AUTHCERT");
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_AUTHCERTREQ"));
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_AUTHCERTREQ2"));
                shaFingerprint = rqi.publicKeySHAHash_Auth;

            } else if (i == 2) {

                certType = GuiUtils.getString("TX_PRINTUTL_ENCRYPTCERT");
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_ENCRYPTCERTREQ"));
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_ENCRYPTCERTREQ2"));
                shaFingerprint = rqi.publicKeySHAHash_Encrypt;
            }

            pDoc.setFontNormal();
            pDoc.addText("");
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SERVICELINE"));
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SERVICELINE2"));
            // The auth request joins the service lines differently. There, SERVICELINE3 plus
            // certType is one line and SERVICELINE4 plus SERVICELINE5 is the next. The other kinds
            // put SERVICELINE4 after certType and give SERVICELINE5 its own line.
            if (i == 1) {
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SERVICELINE3").concat(certType));
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SERVICELINE4").concat(GuiUtils.getString("TX_PRINTUTL_SERVICELINE5")));
            } else {
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SERVICELINE3").concat(certType).concat(GuiUtils.getString("TX_PRINTUTL_SERVICELINE4")));
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SERVICELINE5"));
            }

            pDoc.addText("");
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_NAMESURNAME").concat(rqi.empName));
            pDoc.addText("");
            // The birth number and card ID labels carry no value from rqi, so they are printed as
            // bare labels.
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_BIRTHNUM"));
            pDoc.addText("");
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CARDID"));
            pDoc.addText("");
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CERTSUBJ"));
            pDoc.addText("");

            // In every data row of this table the third cell is empty, leaving the corrected-value
            // column blank on the paper form.
            pDoc.defineTable(11, new int[] { 1, 5, 5 }, 0, true);
            pDoc.setFontNormalBold(true);
            // The bold font is switched on only around the header, so the data rows use the normal
            // weight.
            pDoc.addTableHeader(new String[] { GuiUtils.getString("TX_PRINTUTL_FIELD"), GuiUtils.getString("TX_PRINTUTL_FIELDREQVALUE"),
                                    GuiUtils.getString("TX_PRINTUTL_FIELDCORRECTEDVALUE")});
            pDoc.setFontNormalBold(false);

            // The external organisation number goes in parentheses straight after the ID number,
            // and only when it is non-empty. Example: ID "123" with extension "4" gives "[IČ
            // 123(4)] ". A null or empty extension gives "[IČ 123] ".
            String extOrgID = "";

            if (i == 0) {
                // User certificate
                if ((rqi.orgIDExtNumUser != null) && (!rqi.orgIDExtNumUser.equals("")))
                    extOrgID = "(" + rqi.orgIDExtNumUser + ")";
                // The "" + prefix formats each rqi value as text whatever its declared type.
                pDoc.addTableRow(new String[] {"CN", "" + rqi.empName, ""});
                pDoc.addTableRow(new String[] {"OU", "" + rqi.empNum, ""});
                pDoc.addTableRow(new String[] {"OU", "" + rqi.orgUnitUser, ""});
                pDoc.addTableRow(new String[] {"O", "" + rqi.orgNameUser + " [IČ " + rqi.orgIDNumUser + extOrgID + "] ", ""});
                pDoc.addTableRow(new String[] {"C", "" + rqi.stateUser, ""});

            } else if (i == 1) {
                // SSL certificate
                if ((rqi.orgIDExtNumReq != null) && (!rqi.orgIDExtNumReq.equals("")))
                    extOrgID = "(" + rqi.orgIDExtNumReq + ")";
                // The auth and encryption subjects differ in two places. The CN gets the " SSL"
                // suffix, and the second OU is the MACHINES string instead of GROUPS. Both take
                // the remaining values from the ...Req fields and the state field.
                pDoc.addTableRow(new String[] {"CN", "" + rqi.repNameReq + " SSL" , ""});
                pDoc.addTableRow(new String[] {"OU", "" + rqi.orgUnitReq, ""});
                pDoc.addTableRow(new String[] {"OU", "" + GuiUtils.getString("TX_PRINTUTL_MACHINES"), ""});
                pDoc.addTableRow(new String[] {"O", "" + rqi.orgNameReq + " [IČ " + rqi.orgIDNumReq + extOrgID + "] ", ""});
                pDoc.addTableRow(new String[] {"C", "" + rqi.state, ""});

            } else if (i == 2) {
                // Group encryption certificate
                if ((rqi.orgIDExtNumReq != null) && (!rqi.orgIDExtNumReq.equals("")))
                    extOrgID = "(" + rqi.orgIDExtNumReq + ")";
                pDoc.addTableRow(new String[] {"CN", "" + rqi.repNameReq, ""});
                pDoc.addTableRow(new String[] {"OU", "" + rqi.orgUnitReq, ""});
                pDoc.addTableRow(new String[] {"OU", "" + GuiUtils.getString("TX_PRINTUTL_GROUPS"), ""});
                pDoc.addTableRow(new String[] {"O", "" + rqi.orgNameReq + " [IČ " + rqi.orgIDNumReq + extOrgID + "] ", ""});
                pDoc.addTableRow(new String[] {"C", "" + rqi.state, ""});
            }

            // Only the user request has the extra table for function and e-mail.
            if (i == 0) {
                // User certificate
                pDoc.addText("");
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_EXTCERTVALUES"));
                pDoc.addText("");

                // This second table has the same three headings as the subject table, with its own
                // column weights and row count.
                pDoc.defineTable(17, new int[] { 5, 6, 6 }, 0, true);
                pDoc.setFontNormalBold(true);
                pDoc.addTableHeader(new String[] { GuiUtils.getString("TX_PRINTUTL_FIELD"), GuiUtils.getString("TX_PRINTUTL_FIELDREQVALUE"),
                                        GuiUtils.getString("TX_PRINTUTL_FIELDCORRECTEDVALUE")});
                pDoc.setFontNormalBold(false);

                pDoc.addTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_EMPFUNC"), "" + rqi.empFunction, ""});
                pDoc.addTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_EMPEMAIL"), "" + rqi.empEmail, ""});
            }

            pDoc.addText("");
            String F_NAME_LABEL = GuiUtils.getString("TX_PRINTUTL_REQFILENAME");
            // The fingerprint shown is the public key hash picked for this request kind in the
            // title block.
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SHA").concat(shaFingerprint));
            pDoc.addVerticalSpace(1);
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_REVOKEPASSW"));
            pDoc.addVerticalSpace(1);

            // The request file name printed matches the kind of the current iteration.
            if (i == 0)
                pDoc.addText(F_NAME_LABEL + rqi.getUserCertFileName());
            else if (i == 1)
                pDoc.addText(F_NAME_LABEL + rqi.getAuthCertFileName());
            else if (i == 2)
                pDoc.addText(F_NAME_LABEL + rqi.getEncryptCertFileName());

            // The user page leaves one unit of space before the signature block, and the other
            // kinds leave two.
            pDoc.addVerticalSpace(i == 0 ? 1 : 2);

            // A borderless three-column table lays out the signature block. Dotted lines sit over
            // the date label on the left and the signature label on the right, and the middle
            // column stays empty.
            pDoc.defineTable(3, new int[] { 1, 1, 1 }, 0, false);
            pDoc.addTableRow(new String[] { ".....................................", "", "....................................." });
            pDoc.addTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_REQDATE"), "", GuiUtils.getString("TX_PRINTUTL_EMPSIGNATURE")});
            pDoc.addText("");
            pDoc.addText("_________________");
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_UNDERLINETIP"));

            // Second page
            pDoc.startNewPage();
            // This page has its own signature block for the name and signature under the CPEMP
            // labels.
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CPEMPTEXT"));
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CPEMPTEXT2"));
            pDoc.addVerticalSpace(2);
            pDoc.defineTable(3, new int[] { 1, 1, 1 }, 0, false);
            pDoc.addTableRow(new String[] { ".....................................", "", "....................................." });
            pDoc.addTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_CPEMPNAME"), "", GuiUtils.getString("TX_PRINTUTL_CPEMPSIGN")});
            pDoc.addText("");
            pDoc.addVerticalSpace(2);

            // The user request adds the second confirmation line. The other kinds end the single
            // line with a period.
            if (i == 0) {
                // User certificate
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT"));
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT2"));
            } else {
                // SSL server or group encryption certificate
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT") + ".");
            }

            pDoc.addVerticalSpace(3);
            pDoc.defineTable(3, new int[] { 1, 1, 1 }, 0, false);
            pDoc.addTableRow(new String[] { ".....................................", "", "....................................." });
            pDoc.addTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_REQDATE"), "", GuiUtils.getString("TX_PRINTUTL_EMPSIGNATURE")});

            // Counted only for requests actually laid out, so the page-break test above sees
            // skipped kinds as absent.
            printedReqNumber++;
        }

        // Send print request
        print(pDoc);
    }

    /**
     * Generate PDF files for the requests selected in the CertRequestInfo object
     *
     * @param	rqi		Object containing certificate request information
     * @param	pdfDir		Directory for the PDF files, or null to store each PDF next to its request file
     * @return	true when all the PDF files were made
     */
    public static final boolean printPDFRequest(CertRequestInfo rqi, File pdfDir)
    {
        // A null pdfDir means each PDF is written into the same directory as its request file. In
        // that case pdfDir is reassigned per request from that request file's parent.
        boolean bSaveReqPDFPairs = (pdfDir == null);

        // The caller's selection is saved here so each block can overwrite the flags on rqi.
        boolean bGenerateReqUser = rqi.bGenerateReqUser;
        boolean bGenerateReqBoxAuth = rqi.bGenerateReqBoxAuth;
        boolean bGenerateReqBoxEncrypt = rqi.bGenerateReqBoxEncrypt;

        try {
            String pdfFileName = null;

            // printToPDF checks the flags in the order user, auth, encrypt, and lays out the first
            // true one. Clearing the other two makes rqi describe only the user request.
            if (bGenerateReqUser) {
                rqi.bGenerateReqBoxEncrypt = false;
                rqi.bGenerateReqBoxAuth = false;
                pdfFileName = rqi.getUserCertFileName();
                // The PDF name is the request file name with its last three characters replaced by
                // "pdf". For example, "x.req" becomes "x.pdf". A name shorter than three
                // characters throws here, which the catch below turns into false.
                pdfFileName = pdfFileName.substring(0, pdfFileName.length() - 3) + "pdf";
                if (bSaveReqPDFPairs)
                    pdfDir = new File(rqi.getUserCertFile()).getParentFile();

                // File(null, name) resolves the name relative to the working directory, which is
                // what happens when no directory is available.
                printToPDF(rqi, new File(pdfDir, pdfFileName));
            }
            if (bGenerateReqBoxAuth) {
                // The user flag must be cleared here. Otherwise printToPDF would lay out the user
                // request again, because that flag is checked first.
                rqi.bGenerateReqBoxAuth = true;
                rqi.bGenerateReqBoxEncrypt = false;
                rqi.bGenerateReqUser = false;
                pdfFileName = rqi.getAuthCertFileName();
                pdfFileName = pdfFileName.substring(0, pdfFileName.length() - 3) + "pdf";
                if (bSaveReqPDFPairs)
                    pdfDir = new File(rqi.getAuthCertFile()).getParentFile();

                printToPDF(rqi, new File(pdfDir, pdfFileName));
            }
            if (bGenerateReqBoxEncrypt) {
                // Both earlier flags are cleared so that the encrypt branch is the one printToPDF
                // takes.
                rqi.bGenerateReqBoxEncrypt = true;
                rqi.bGenerateReqBoxAuth = false;
                rqi.bGenerateReqUser = false;
                pdfFileName = rqi.getEncryptCertFileName();
                pdfFileName = pdfFileName.substring(0, pdfFileName.length() - 3) + "pdf";
                if (bSaveReqPDFPairs)
                    pdfDir = new File(rqi.getEncryptCertFile()).getParentFile();

                printToPDF(rqi, new File(pdfDir, pdfFileName));
            }
            // Reached only after every selected PDF is written. It also returns true when no flag
            // was set and nothing was written.
            return true;
        } catch (Exception ex) {
            // The first failure stops the remaining requests. PDFs already written stay on disk,
            // and the caller only sees false.
            ex.printStackTrace();
            return false;
        } finally {
            // Puts back the selection the caller passed in, so rqi leaves with the same flags it
            // came with.
            rqi.bGenerateReqUser = bGenerateReqUser;
            rqi.bGenerateReqBoxAuth = bGenerateReqBoxAuth;
            rqi.bGenerateReqBoxEncrypt = bGenerateReqBoxEncrypt;
        }
    }

    /**
     * Prepare document and send print request for a list of mail messages
     *
     * @param	parcelClnArr		ArrayList with MailMessageInfo objects to print
     * @param	bDefaultPrinter		Not used
     */
    public static final void printParcelClnMessage(ArrayList parcelClnArr, boolean bDefaultPrinter) {

        // Every page of this listing shows the print date and a page number.
        PrintDocument pDoc = new PrintDocument();
        pDoc.setShowDatePrinted();
        pDoc.setShowPageNumbers();

        // Each message starts on a new page. The break is added after every message except the
        // last, so there is no trailing blank page. An empty list still sends an empty document to
        // the printer.
        for (int i = 0; i < parcelClnArr.size(); i++) {

            // Each element must be a MailMessageInfo, or the cast throws.
            MailMessageInfo mmi = (MailMessageInfo)parcelClnArr.get(i);
            ParcelCln aParcelCln = mmi.getParcelCln();
            pDoc.setFontH1();
            // The recipient is used as the heading of the message section.
            pDoc.addText(aParcelCln.envelope.rpTo);
            pDoc.setFontNormal();
            pDoc.addHorizontalLine();
            pDoc.addText("");
            // The From, To and Subject labels are each followed by appendText with the matching
            // envelope field.
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_FROM"));
            pDoc.appendText(aParcelCln.envelope.rpFrom, 3);
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_TO"));
            pDoc.appendText(aParcelCln.envelope.rpTo, 3);
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_SUBJECT"));
            pDoc.appendText(aParcelCln.envelope.subj, 3);

            // Add mail message text if not empty
            if (aParcelCln.htmlMailMessage != null) {

                // HTML system mail message
                printHTMLSystemParcel(pDoc, aParcelCln.htmlMailMessage);

            } else if (aParcelCln.mailMessage != null) {

                // Text mail message
                pDoc.addMultiLineText(aParcelCln.mailMessage);

            } else {

                // Mail message not accessible
                pDoc.setFontNormalBold(true);
                pDoc.addText("");
                pDoc.addText(GuiUtils.getString("TX_PRINTUTL_TEXTNOTACCESSIBLE"));
                pDoc.setFontNormalBold(false);
            }

            pDoc.addText("");
            pDoc.addText("");
            // This line closes each message section, after two blank lines.
            pDoc.addText(GuiUtils.getString("TX_PRINTUTL_CPOSTID"));

            if (i != (parcelClnArr.size() - 1))
                pDoc.startNewPage();
        }

        // Send print request
        print(pDoc);
    }

    /**
     * Add content of HTML system parcel to the PrintDocument
     *
     * @param	pDoc		Document object
     * @param	html		HTML text to print
     */
    public static final void printHTMLSystemParcel(PrintDocument pDoc, String html) {

        // The HTML is parsed as XML, so it must be well-formed markup with an html root containing
        // a body and a table.
        XMLParserUtils parser = new XMLParserUtils(new StringReader(html));
        AdapterNode root = parser.getRoot();
        // getFirstNodeNamed is chained down the path html, then body, and the rows are read from
        // the first table in the body.
        AdapterNode body = root.getFirstNodeNamed("html").getFirstNodeNamed("body");

        body.getFirstNodeNamed("h3");
        body.getFirstNodeNamed("h4");

        pDoc.addText("");
        // The rows below fill a two-column table of label and value.
        pDoc.defineTable(4, new int[] { 1, 3 }, 0, true);
        AdapterNode table = body.getFirstNodeNamed("table");
        // Only child nodes named "tr" become rows, and any other children of the table are
        // skipped.
        int pocetRadku = table.getChildCount();
        boolean wasFirst = false;
        for (int i = 0; i < pocetRadku; i++) {
            AdapterNode child = table.child(i);
            if (child.getNodeName().equals("tr")){
                // The label is the text under the row's child at index 1, and the value is the
                // text under the child at index 3. Both are trimmed.
                String param = child.child(1).child(0).getNodeValue().trim();
                String value = child.child(3).child(0).getNodeValue().trim();
                // The first row goes through addFirstTableRow whatever its length. The length
                // check below applies only to later rows.
                if (!wasFirst) {
                    pDoc.addFirstTableRow(new String[]{param, value});
                    wasFirst = true;
                } else if (value.length()>50){
                    int commaSplitIndex = value.lastIndexOf(',',50);
                    int spaceSplitIndex = value.lastIndexOf(' ',50);
                    int splitIndex = commaSplitIndex > spaceSplitIndex ? commaSplitIndex : spaceSplitIndex;
                    if (splitIndex>25){
                        // The comma or space at the split stays at the end of the first part. The
                        // second part goes in a row with an empty label.
                        String valuePart1 = value.substring(0, splitIndex+1);
                        String valuePart2 = value.substring(splitIndex+1);
                        pDoc.addFirstMultilinePart(new String[]{param, valuePart1});
                        pDoc.addSecondMultilinePart(new String[]{"", valuePart2});
                    } else {
                        pDoc.addTableRow(new String[] {param, value});
                    }
                } else {
                    pDoc.addTableRow(new String[] {param, value});
                }
            }
        }

    }

    /**
     * Prepare document and send print request for ArrayList with bills
     *
     * @param	billArr		ArrayList with bills to print
     */
    public static final void printBills(ArrayList billArr) {

        // Every page of the bill listing shows the print date and a page number.
        PrintDocument pDoc = new PrintDocument();
        pDoc.setShowDatePrinted();
        pDoc.setShowPageNumbers();

        pDoc.setFontH1();
        // The title and column headers are fixed literals and do not come from GuiUtils.getString.
        pDoc.addText("Vyúčtování");
        pDoc.setFontNormal();
        pDoc.addHorizontalLine();

        // The seven column weights match the seven header labels and the seven cells filled for
        // each bill.
        pDoc.defineTable(20, new int[] { 2, 2, 3, 2, 2, 2, 2 }, 2, true);
        pDoc.setFontNormalBold(true);
        pDoc.addTableHeader(new String[] { "Datum", "Služba", "Odesílatel", "Cena", "Množství", "Celk. cena", "Účtováno" });
        pDoc.setFontNormalBold(false);

        String[] row = null;

        // A null list still prints the title and the header row with no data rows.
        if (billArr != null) {

            for (int i = 0; i < billArr.size(); i++) {

                Bill aBill = (Bill)billArr.get(i);
                // A fresh array is made for each bill, because the table may keep the array it is
                // given. The date, service and sender cells stay null when the bill has no value
                // for them.
                row = new String[7];

                // TimeFormat.getDateString formats the date for the first column.
                if (aBill.date != null)
                    row[0] = TimeFormat.getDateString(aBill.date);

                if (aBill.service != null)
                    row[1] = aBill.service;

                if (aBill.responsible != null)
                    row[2] = aBill.responsible;

                // Doubles are written with Double.toString, so a price of 100 appears as "100.0"
                // and 12.5 as "12.5".
                row[3] = Double.toString(aBill.price);
                row[4] = Integer.toString(aBill.quantity);
                row[5] = Double.toString(aBill.totalPrice);

                // The invoiced column shows "A" for true and "N" for false.
                if (aBill.isInvoiced)
                    row[6] = "A";
                else
                    row[6] = "N";

                pDoc.addTableRow(row);
            }
        }

        // Send print request
        print(pDoc);
    }

    /**
     * Send print request using a started PrintRequest
     *
     * @param	printable	Object to print
     */
    public static final void print(Printable printable) {
        // A new PageFormat holds the Java print defaults (portrait, the default paper size).
        PageFormat pFormat = new PageFormat();
        PrintRequest request = new PrintRequest(printable, pFormat);
        // print returns once start has been called on the request. What happens after that is left
        // to PrintRequest.
        request.start();
    }

    /**
     * Send print request to the default printer
     *
     * @param	printable	Object to print
     */
    public static final void printDefault(Printable printable) {
        // Unlike print, this makes no PrintRequest instance. It calls the static printToDefault
        // with the same default page format.
        PageFormat pFormat = new PageFormat();
        PrintRequest.printToDefault(printable, pFormat);
    }

    /**
     * Create PDF file from CertRequestInfo object
     *
     * @param	rqi		Object containing certificate request information
     * @param	pdfFile		Destination PDF file
     */
    public static final void printToPDF(CertRequestInfo rqi, File pdfFile) throws Exception {

        // The intermediate XML goes to a temporary file written as UTF-8, matching the encoding in
        // the declaration below.
        File xmlCertReqFile = FileUtils.createTempFile();
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(xmlCertReqFile), "UTF-8");

        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<certreq>");

        // title
        String certType = null;
        String shaFingerprint = null;

        writer.write("<title>");
        // Exactly one request is laid out, namely the first true flag in the order user, auth,
        // encrypt. printPDFRequest sets the flags so that this is the one it wants.
        if (rqi.bGenerateReqUser) {
            certType = GuiUtils.getString("TX_PRINTUTL_SIGNCERT");
            shaFingerprint = rqi.publicKeySHAHash_Sign;
            writer.write(GuiUtils.getString("TX_PRINTUTL_USERCERTREQ"));
        } else if (rqi.bGenerateReqBoxAuth) {
            certType = GuiUtils.getString("TX_PRINTUTL_AUTHCERT");
            shaFingerprint = rqi.publicKeySHAHash_Auth;
            writer.write(GuiUtils.getString("TX_PRINTUTL_AUTHCERTREQ") + " ");
            writer.write(GuiUtils.getString("TX_PRINTUTL_AUTHCERTREQ2"));
        } else if (rqi.bGenerateReqBoxEncrypt) {
            certType = GuiUtils.getString("TX_PRINTUTL_ENCRYPTCERT");
            shaFingerprint = rqi.publicKeySHAHash_Encrypt;
            writer.write(GuiUtils.getString("TX_PRINTUTL_ENCRYPTCERTREQ") + " ");
            writer.write(GuiUtils.getString("TX_PRINTUTL_ENCRYPTCERTREQ2"));
        }
        writer.write("</title>");

        writer.write("<space value=\"15pt\"/>");
        // The text flows inside XML elements, not as separate printed lines, so the pieces are
        // joined with explicit spaces.
        writer.write(GuiUtils.getString("TX_PRINTUTL_SERVICELINE") + " " + GuiUtils.getString("TX_PRINTUTL_SERVICELINE2") +" ");
        writer.write(GuiUtils.getString("TX_PRINTUTL_SERVICELINE3").concat(certType));
        writer.write(GuiUtils.getString("TX_PRINTUTL_SERVICELINE4").concat(GuiUtils.getString("TX_PRINTUTL_SERVICELINE5")));

        writer.write("<space value=\"15pt\"/>");
        // The employee name comes from the request data. It is escaped so that a & or < in it
        // cannot break the XML.
        writer.write(escapeXml(GuiUtils.getString("TX_PRINTUTL_NAMESURNAME").concat(rqi.empName)));

        writer.write("<space value=\"15pt\"/>");
        // textwithline and hline are this file's own elements for the stylesheet. Here they draw
        // blank rules of 2 cm and 1 cm separated by a slash for the birth number.
        writer.write("<textwithline>" + GuiUtils.getString("TX_PRINTUTL_BIRTHNUM_PDF") + "<hline style=\"rule\" length=\"2cm\"/>" + "/<hline style=\"rule\" length=\"1cm\"/>" + "</textwithline>");
        writer.write("<footnote>" + GuiUtils.getString("TX_PRINTUTL_UNDERLINETIP") +"</footnote>");

        writer.write("<space value=\"15pt\"/>");
        writer.write("<textwithline>" + GuiUtils.getString("TX_PRINTUTL_CARDID_PDF") + "<hline style=\"rule\" length=\"5cm\"/>" + "</textwithline>");

        writer.write("<space value=\"15pt\"/>");
        writer.write(GuiUtils.getString("TX_PRINTUTL_CERTSUBJ"));

        writer.write("<space value=\"6pt\"/>");
        // The tabcol elements give the widths of the three subject columns. The first row is
        // marked header="true" through the second argument.
        writer.write("<table border=\"true\">\n<tabcol width=\"10pt\"/>\n<tabcol width=\"60pt\"/>\n<tabcol width=\"60pt\"/>\n");
        writer.write(getPDFTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_FIELD"), GuiUtils.getString("TX_PRINTUTL_FIELDREQVALUE"),
                                                    GuiUtils.getString("TX_PRINTUTL_FIELDCORRECTEDVALUE")}, true));


        String extOrgID = "";

        if (rqi.bGenerateReqUser) {
            // User certificate
            if ((rqi.orgIDExtNumUser != null) && (!rqi.orgIDExtNumUser.equals("")))
                extOrgID = "(" + rqi.orgIDExtNumUser + ")";
            // Each cell goes through getPDFTableRow, which escapes it, so subject values with
            // markup characters stay literal.
            writer.write(getPDFTableRow(new String[] { "CN", "" + rqi.empName, ""}));
            writer.write(getPDFTableRow(new String[] { "OU", "" + rqi.empNum, ""}));
            writer.write(getPDFTableRow(new String[] {"OU", "" + rqi.orgUnitUser, ""}));
            writer.write(getPDFTableRow(new String[] {"O", "" + rqi.orgNameUser + " [IČ " + rqi.orgIDNumUser + extOrgID + "] ", ""}));
            writer.write(getPDFTableRow(new String[] {"C", "" + rqi.stateUser, ""}));

        } else if (rqi.bGenerateReqBoxAuth) {
            // SSL certificate
            if ((rqi.orgIDExtNumReq != null) && (!rqi.orgIDExtNumReq.equals("")))
                extOrgID = "(" + rqi.orgIDExtNumReq + ")";
            writer.write(getPDFTableRow(new String[] {"CN", "" + rqi.repNameReq + " SSL" , ""}));
            writer.write(getPDFTableRow(new String[] {"OU", "" + rqi.orgUnitReq, ""}));
            writer.write(getPDFTableRow(new String[] {"OU", "" + GuiUtils.getString("TX_PRINTUTL_MACHINES"), ""}));
            writer.write(getPDFTableRow(new String[] {"O", "" + rqi.orgNameReq + " [IČ " + rqi.orgIDNumReq + extOrgID + "] ", ""}));
            writer.write(getPDFTableRow(new String[] {"C", "" + rqi.state, ""}));

        } else if (rqi.bGenerateReqBoxEncrypt) {
            // Group encryption certificate
            if ((rqi.orgIDExtNumReq != null) && (!rqi.orgIDExtNumReq.equals("")))
                extOrgID = "(" + rqi.orgIDExtNumReq + ")";
            writer.write(getPDFTableRow(new String[] {"CN", "" + rqi.repNameReq, ""}));
            writer.write(getPDFTableRow(new String[] {"OU", "" + rqi.orgUnitReq, ""}));
            writer.write(getPDFTableRow(new String[] {"OU", "" + GuiUtils.getString("TX_PRINTUTL_GROUPS"), ""}));
            writer.write(getPDFTableRow(new String[] {"O", "" + rqi.orgNameReq + " [IČ " + rqi.orgIDNumReq + extOrgID + "] ", ""}));
            writer.write(getPDFTableRow(new String[] {"C", "" + rqi.state, ""}));
        }

        writer.write("</table>");

        // As on paper, only the user request has the second table for function and e-mail.
        if (rqi.bGenerateReqUser) {
            // User certificate
            writer.write("<space value=\"15pt\"/>");
            writer.write(GuiUtils.getString("TX_PRINTUTL_EXTCERTVALUES"));
            writer.write("<space value=\"6pt\"/>");

            writer.write("<table border=\"true\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
            writer.write(getPDFTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_FIELD"), GuiUtils.getString("TX_PRINTUTL_FIELDREQVALUE"),
                                                        GuiUtils.getString("TX_PRINTUTL_FIELDCORRECTEDVALUE")}, true));
            writer.write(getPDFTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_EMPFUNC"), "" + rqi.empFunction, ""}));
            writer.write(getPDFTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_EMPEMAIL"), "" + rqi.empEmail, ""}));
            writer.write("</table>");
        }

        writer.write("<space value=\"15pt\"/>");
        String F_NAME_LABEL = GuiUtils.getString("TX_PRINTUTL_REQFILENAME");
        // The fingerprint matches the flag picked in the title block.
        writer.write(GuiUtils.getString("TX_PRINTUTL_SHA").concat(shaFingerprint));
        writer.write("<space value=\"15pt\"/>");
        writer.write("<textwithline>" + GuiUtils.getString("TX_PRINTUTL_REVOKEPASSW_PDF") + "<hline style=\"rule\" length=\"5cm\"/>" + "</textwithline>");

        writer.write("<space value=\"15pt\"/>");
        // The file name is escaped, like the other values taken from rqi.
        if (rqi.bGenerateReqUser)
            writer.write(escapeXml(F_NAME_LABEL + rqi.getUserCertFileName()));
        else if (rqi.bGenerateReqBoxAuth)
            writer.write(escapeXml(F_NAME_LABEL + rqi.getAuthCertFileName()));
        else if (rqi.bGenerateReqBoxEncrypt)
            writer.write(escapeXml(F_NAME_LABEL + rqi.getEncryptCertFileName()));

        // The user page has more content above, and gets 30pt before the signature block where the
        // other kinds get 50pt.
        if (rqi.bGenerateReqUser)
            writer.write("<space value=\"30pt\"/>");
        else
            writer.write("<space value=\"50pt\"/>");

        writer.write("<table border=\"false\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
        // These dotted hline cells are the one string getPDFTableRow leaves unescaped. They must
        // match it exactly, or they would print as literal text.
        writer.write(getPDFTableRow(new String[] { "<hline style=\"dots\" length=\"5cm\"/>", "", "<hline style=\"dots\" length=\"5cm\"/>"}));
        writer.write(getPDFTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_REQDATE"), "", GuiUtils.getString("TX_PRINTUTL_EMPSIGNATURE")}));
        writer.write("</table>");

        // newpage starts the second page, which has the same content as the second page printed on
        // paper.
        writer.write("<newpage/>");
        writer.write(GuiUtils.getString("TX_PRINTUTL_CPEMPTEXT") + " ");
        writer.write(GuiUtils.getString("TX_PRINTUTL_CPEMPTEXT2"));

        writer.write("<space value=\"40pt\"/>");
        writer.write("<table border=\"false\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
        writer.write(getPDFTableRow(new String[] { "<hline style=\"dots\" length=\"5cm\"/>", "", "<hline style=\"dots\" length=\"5cm\"/>"}));
        writer.write(getPDFTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_CPEMPNAME"), "", GuiUtils.getString("TX_PRINTUTL_CPEMPSIGN")}));
        writer.write("</table>");

        writer.write("<space value=\"40pt\"/>");
        // The user request adds the second confirmation text, and the other kinds end the first
        // one with a period.
        if (rqi.bGenerateReqUser)
            writer.write(GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT") + " " + GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT2"));
        else
            writer.write(GuiUtils.getString("TX_PRINTUTL_CONFIRMTEXT") + ".");

        writer.write("<space value=\"40pt\"/>");
        writer.write("<table border=\"false\">\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n<tabcol width=\"35pt\"/>\n");
        writer.write(getPDFTableRow(new String[] { "<hline style=\"dots\" length=\"5cm\"/>", "", "<hline style=\"dots\" length=\"5cm\"/>"}));
        writer.write(getPDFTableRow(new String[] { GuiUtils.getString("TX_PRINTUTL_REQDATE"), "", GuiUtils.getString("TX_PRINTUTL_EMPSIGNATURE")}));
        writer.write("</table>");

        writer.write("</certreq>");
        // Closing flushes the writer, so the transformer reads the complete file.
        writer.close();

        // The temporary XML is deleted only after the PDF has been rendered.
        xmlToPDF(xmlCertReqFile, pdfFile);
        FileUtils.deleteFile(xmlCertReqFile);
    }

    /**
     * Shorthand for a normal, non-header row.
     */
    private static String getPDFTableRow(String []fields) {
        return getPDFTableRow(fields, false);
    }

    /**
     * Field text is escaped, except the dotted hline element used in the signature tables, which
     * passes through as markup.
     */
    private static String getPDFTableRow(String []fields, boolean header) {

        // Example: fields {"A","B"} with header true give <row
        // header="true"><field>A</field><field>B</field></row>.
        String ret = "<row" + (header ? " header=\"true\">" : ">");

        for (int i = 0; i < fields.length; i++) {
            // The exact dotted-hline markup passes through as markup. Every other field, labels
            // included, is escaped as text.
            String f = "<hline style=\"dots\" length=\"5cm\"/>".equals(fields[i]) ? fields[i] : escapeXml(fields[i]);
            ret += "<field>" + f + "</field>";
        }
        ret += "</row>";
        return ret;
    }

    /**
     * Escapes the four characters that could break element content or attribute values. Example:
     * A&B <x> becomes A&amp;B &lt;x&gt;. Single quotes are kept as they are, and null is returned
     * unchanged.
     */
    private static String escapeXml(String s) {
        if (s == null)
            return null;
        // The buffer starts at the input length and grows as entities add characters.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Converts in two stages: XSLT turns the certreq XML into a FO file, and FOP renders that file
     * as PDF.
     */
    private static void xmlToPDF(File xmlFile, File pdfFile) throws Exception {

        // The stylesheet is looked up as a resource through the system class loader.
        String xslFileName = "cz/i/rep/client/gui/res/xml/XMLCertReqToFOP.xsl";
        // A NullLogger is installed for both MessageHandler and the Driver, so FOP's progress
        // messages are dropped.
        Logger logger = new NullLogger();
        MessageHandler.setScreenLogger(logger);

        //Setup Options object
        Options options = new Options(new File(System.getProperty("rep.root").concat("/config/fop-config.xml")));

        TransformerFactory tFactory = TransformerFactory.newInstance();
        // The transformer is built from the stylesheet stream, and the XML is transformed into a
        // second temporary file.
        Transformer transformer = tFactory.newTransformer(new StreamSource(ClassLoader.getSystemResource(xslFileName).openStream()));

        File fopFile = FileUtils.createTempFile();
        transformer.transform(new StreamSource(xmlFile), new StreamResult(new FileOutputStream(fopFile)));

        // The Driver is set to the PDF renderer before its output and input are attached.
        Driver driver = new Driver();
        driver.setLogger(logger);
        driver.setRenderer(Driver.RENDER_PDF);
        OutputStream out = new FileOutputStream(pdfFile);
        // The nested try blocks close the FO input stream, close the PDF output stream and delete
        // the FO file, even when rendering throws.
        try {
            driver.setOutputStream(out);
            InputStream in = new FileInputStream(fopFile);
            try {
                driver.setInputSource(new InputSource(in));
                driver.run();
            } finally {
                in.close();
            }
        } finally {
            out.close();
            FileUtils.deleteFile(fopFile);
        }
    }
}
