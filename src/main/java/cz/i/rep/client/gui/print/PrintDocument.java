/*
 * Builds a printable document from a sequence of calls and paints it through the Java 2D Printable
 * interface. Each add method records a PrintObject on the current source page, capturing the font
 * and table settings that are current at that moment. So font setters and defineTable must be
 * called before the objects they should affect. On the first print call, ensurePreparePages
 * measures every object with the printer's Graphics2D and lays them out top to bottom into a
 * separate list of prepared pages. It breaks pages when the height runs out, repeats the last
 * table header after a break, and adds the date and page number. The prepared pages are reused
 * until setChanged clears the flag, and print then paints one prepared page per index.
 */
package cz.i.rep.client.gui.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * <p>
 * Print Document is Printable for Java 2D.<br/>
 * Using external text and paper dimensions in centimeters.
 * </p>
 */

public class PrintDocument implements Printable {

    /**
     * Scale factor used by convertCm2Point to turn centimetres into drawing units; for example,
     * 2.5 cm gives floor(2.5 * 28.8) = 72.
     */
    public static final double inches_cm = 28.8;

    // FONT TYPE codes
    static final int FONT_NORMAL = 1;
    static final int FONT_H1 = 2;
    static final int FONT_H2 = 3;

    // CONSTRUCT PRINT DOCUMENT DATA STRUCTURE
    private final ArrayList printPages = new ArrayList(); //of PrintPage
    /**
     * Output of layout: the source pages re-split to fit the paper, rebuilt on each preparation
     * and indexed directly by print's pageIndex.
     */
    private final ArrayList printPages_Prepared = new ArrayList(); //of PrintPage
    /**
     * Source page that add methods append to; never null after construction, because the
     * constructor calls ensureCurrentPage.
     */
    private PrintPage currentPage = null;
    private PrintPage currentPage_Prepared = null;

    private boolean bShowPageNumbers = false;
    private boolean bShowDatePrinted = false;
    /**
     * Cache flag for the prepared layout; once true, later print calls skip layout until
     * setChanged resets it.
     */
    private boolean bPagesPrepared = false;

    // Set Default Fonts
    private Font font_h1 = new Font("Arial", Font.BOLD, 18);
    private Font font_h2 = new Font("Times New Roman", Font.BOLD, 16);
    private Font font_normal = new Font("Times New Roman", Font.PLAIN, 12);
    /**
     * The bold and italic variants are derived from font_normal, and setAllFonts rebuilds them
     * whenever a new normal font is given.
     */
    private Font font_bold = this.font_normal.deriveFont(Font.BOLD);
    private Font font_italic = this.font_normal.deriveFont(Font.ITALIC);
    private Font font_italic_bold = this.font_normal.deriveFont(Font.ITALIC | Font.BOLD);

    // Font settings
    int currentFontType = FONT_NORMAL;
    /**
     * These flags are read by PrintObject.setFontCurrent when an object is added, so changing them
     * later does not restyle objects already added.
     */
    boolean bCurrentFontNormalBold = false;
    boolean bCurrentFontNormalItalic = false;
    boolean bCurrentFontNormalUnderlined = false;

    // Table settings
    int nTableColumnsPD = 1;
    /**
     * Holds the caller's array reference, not a copy, and every row added under this definition
     * shares it through setTableAttribs.
     */
    int[] tableColumnWidthsPD = new int[]{1};
    int xTableOffsetPD = 0;  //start from 0  0..nColumns-maxWidth_Sum
    boolean bShowTableGridPD = true;

    /**
     * Ensures a first source page exists, so objects can be added without calling startNewPage
     * first.
     */
    public PrintDocument() {
        // new document, create startup page
        ensureCurrentPage();
    }

    public void setShowPageNumbers() {
        bShowPageNumbers = true;
    }

    public void setShowDatePrinted() {
        bShowDatePrinted = true;
    }

    /**
     * Forces a page break: every source page starts a new prepared page during layout, even if the
     * previous one has space left.
     */
    public void startNewPage() {
        // new page always, create it
        currentPage = new PrintPage();
        printPages.add(currentPage);
    }

    public void addText(String text) {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.printLabel = text;
        printObj.setType(PrintObject.TEXT);
        printObj.setFontCurrent();
    }

    /**
     * Places text at a fixed x offset on the same row as the preceding object; for example,
     * appendText("v", 5.0) sets pos_x to floor(5.0 * 28.8) = 144.
     */
    public void appendText(String text, double xpos_cm) {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.printLabel = text;
        printObj.pos_x = PrintDocument.convertCm2Point(xpos_cm);
        printObj.setType(PrintObject.TEXT_APPENDED);
        printObj.setFontCurrent();
    }

    /**
     * The text is split at line breaks and wrapped to the paper width only during layout,
     * producing one TEXT object per printed row.
     */
    public void addMultiLineText(String text) {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.printLabel = text;
        printObj.setType(PrintObject.TEXT_MULTILINE);
        printObj.setFontCurrent();
    }

    /**
     * The spacer only moves the layout's y cursor down; it is never added to a prepared page and
     * is never drawn.
     */
    public void addVerticalSpace(double height_cm) {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.setType(PrintObject.VERT_SPACE);
        printObj.height = PrintDocument.convertCm2Point(height_cm);
        printObj.setFontCurrent();
    }

    /**
     * Drawn across the full printable width at the current y; layout reserves a height of 5 for
     * it.
     */
    public void addHorizontalLine() {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.setType(PrintObject.HORIZ_LINE);
        printObj.setFontCurrent();
    }

    /**
     * Following methods and variables refer to currentTable (current table in creation)...
     * - defineTable(int nColumns, int[] columnWidths, int offsetXcolumns)
     * - setFontNormal(bold) and setFontNormalUnderlined(boolean)
     * - addTableHeader(String[])
     * - addTableRow(String[])
     */

    /**
     * Prints table header containing <code>strings</code>.
     */
    public void addTableHeader(String strings[]) {
        // Header rows draw a top grid line, and layout copies the most recent one onto a new page
        // when table rows overflow.
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.setType(PrintObject.TABLE_HEADER);
        printObj.columnsTexts = strings;
        printObj.setFontCurrent();
        printObj.setTableAttribs();
    }

    /**
     * Prints first part of a two-part row containing <code>strings</code>, one String per column.
     * No bottom grid line is drawn below this part.
     */
    public void addFirstMultilinePart(String strings[]) {
        // The table attributes are snapshotted from the current defineTable settings, so the table
        // must be defined before its rows are added.
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.setType(PrintObject.TABLE_DOUBLE_ROW1);
        printObj.columnsTexts = strings;
        printObj.setFontCurrent();
        printObj.setTableAttribs();
    }

    /**
     * Prints second part of a two-part row containing <code>strings</code>, one String per column.
     */
    public void addSecondMultilinePart(String strings[]) {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.setType(PrintObject.TABLE_DOUBLE_ROW2);
        printObj.columnsTexts = strings;
        printObj.setFontCurrent();
        printObj.setTableAttribs();
    }

    /**
     * Prints first row (under the tableHeader) containing <code>strings</code>.
     * The difference is that first row have top line together with table header.
     * One String per column.
     */
    public void addFirstTableRow(String strings[]) {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.setType(PrintObject.FIRST_ROW);
        printObj.columnsTexts = strings;
        printObj.setFontCurrent();
        printObj.setTableAttribs();
    }

    /**
     * Prints table row containing <code>strings</code>, one String per column.
     */
    public void addTableRow(String strings[]) {
        PrintObject printObj = new PrintObject();
        addObjectToPage(printObj);
        printObj.setType(PrintObject.TABLE_ROW);
        printObj.columnsTexts = strings;
        printObj.setFontCurrent();
        printObj.setTableAttribs();
    }

    /**
     * Font setters only change state for objects added afterwards; heading fonts ignore the bold,
     * italic and underline flags.
     */
    public void setFontH1() {
        currentFontType = FONT_H1;
    }

    public void setFontH2() {
        currentFontType = FONT_H2;
    }

    public void setFontNormal() {
        currentFontType = FONT_NORMAL;
    }

    /**
     * Has an effect only while the font type is FONT_NORMAL, where it is combined with the italic
     * flag to pick one of four normal fonts.
     */
    public void setFontNormalBold(boolean bBold) {
        bCurrentFontNormalBold = bBold;
    }

    public void setFontNormalUnderlined(boolean bUnderlined) {
        bCurrentFontNormalUnderlined = bUnderlined;
    }

    public void setFontNormalItalic(boolean bItalic) {
        bCurrentFontNormalItalic = bItalic;
    }

    /**
     * Table definition for next table. Settings used for this table: is visible grid ( <code>
     * bShowTableGrid</code>), table columns number <code>nColumns</code>, relative column widths (
     * <code>columnWidths</code>), offset in columns <code>xColOffset</code>. Column widths must be
     * positive values up to <code>nColumns</code>, array size must equal to <code>nColumns</code>.
     * Parameter <code>xColOffset</code> is often 0.
     */
    public void defineTable(int nColumns, int[] columnWidths, int xColOffset, boolean bShowTableGrid) {
        // The values are stored even when invalid. For example, with nColumns 4 and widths {1,3},
        // the table spans 4/4 of the paper width starting at column offset 0.
        bShowTableGridPD = bShowTableGrid;
        nTableColumnsPD = nColumns;
        tableColumnWidthsPD = columnWidths;
        xTableOffsetPD = xColOffset;

        // A column count below 1 is clamped to 1, so drawTableGrid never divides the width by
        // zero.
        if (nTableColumnsPD < 1) {
            nTableColumnsPD = 1;
        }
        // This only prints a warning to standard output; the given widths and offset are kept as
        // passed.
        if (nColumns < 1 || columnWidths == null || xColOffset >= nColumns) {
            System.out.println("Check: PrintTable.defineTable(...) parameters.");
        }
    }

    /**
     * All fonts parameters are required. If you want override only one font, use e.g.
     * setAllFonts(pd_font_h1, null, null). This method also initializes predefined fonts with same
     * fontName!
     */
    public void setAllFonts(Font font_h_1, Font font_h_2, Font font_normal_text) {
        // A null argument keeps the current font for that role. Objects added earlier keep the
        // Font they captured when they were added.
        if (font_h_1 != null) {
            this.font_h1 = font_h_1;
        }
        if (font_h_2 != null) {
            this.font_h2 = font_h_2;
        }
        if (font_normal_text != null) {
            // Replacing the normal font also rebuilds its bold, italic and bold-italic variants
            // from the new font.
            this.font_normal = font_normal_text;
            font_bold = font_normal_text.deriveFont(Font.BOLD);
            font_italic = font_normal_text.deriveFont(Font.ITALIC);
            font_italic_bold = font_normal_text.deriveFont(Font.ITALIC | Font.BOLD);
        }
    }

    /**
     * Must be called after adding content once a print has already happened; otherwise the cached
     * layout is printed again.
     */
    public void setChanged() {
        // pages get prepared again before next print
        bPagesPrepared = false;
    }

    // PRIVATE METHODS

    private void addObjectToPage(PrintObject printObj) {
        // current page always exists
        currentPage.addObjectToPage(printObj);
    }

    /**
     * Creates a page only when none exists yet; the constructor relies on this to guarantee
     * currentPage is non-null.
     */
    private void ensureCurrentPage() {
        if (currentPage != null) {
            return;
        }
        // new document, create startup page
        currentPage = new PrintPage();
        printPages.add(currentPage);
    }

    /**
     * Lazily creates the first prepared page if layout has not yet opened one, and otherwise
     * returns the page being filled.
     */
    private PrintPage getCurrentPage_Prepared() {
        if (currentPage_Prepared == null) {
            currentPage_Prepared = new PrintPage();
            printPages_Prepared.add(currentPage_Prepared);
        }
        return currentPage_Prepared;
    }

    /**
     * Always opens a fresh prepared page and makes it current; used at each source page start and
     * at each overflow break.
     */
    private void addCurrentPage_Prepared() {
        currentPage_Prepared = new PrintPage();
        printPages_Prepared.add(currentPage_Prepared);
    }

    //-----------------------------------------------------------------------------
    private void ensurePreparePages(Graphics2D g2, PageFormat pf) {
        // Layout runs once per preparation cycle, so all printed pages share a single measurement
        // pass with the first Graphics2D passed to print.
        if (bPagesPrepared) {
            return;
        }
        // The source PrintObjects are mostly reused as is: their pos_x, pos_y, width and height
        // are overwritten here on every re-layout.
        printPages_Prepared.clear();
        currentPage_Prepared = null;

        PrintPage pPage = null;
        PrintObject pObj = null, derivedPObj = null, derivedPObj2 = null;
        ArrayList pObjects = null;

        // Height reserved for the date header line at the top and the page number footer line at
        // the bottom.
        double headerFooterHeight = 25;
        double paperWidth = pf.getImageableWidth();
        double paperHeight = pf.getImageableHeight();
        double startY = 0;

        // Content starts below the date line only when the date is shown; otherwise it starts at y
        // = 0.
        if (bShowDatePrinted) {
            startY += headerFooterHeight;
        }
        // The usable height shrinks only when page numbers are shown. For example, with an
        // imageable height of 700 and both options on, startY is 25 and paperHeight is 700 - (25 +
        // 25) = 650.
        if (bShowPageNumbers) {
            paperHeight -= startY + headerFooterHeight;
        }

        double currentXPos = 0;
        double currentX2Pos = 0;
        double currentYPos = 0;
        double previousYPos = 0;

        // temporary storage for derived objects
        ArrayList tempPrObjArr = new ArrayList();

        // Let's format all pages on this page size
        for (int i = 0; i < printPages.size(); i++) {
            pPage = (PrintPage) printPages.get(i);
            // Each source page begins on a new prepared page, with both y cursors reset to the top
            // content line.
            addCurrentPage_Prepared();

            currentYPos = startY;
            previousYPos = startY;

            pObjects = pPage.getPrintObjects();
            for (int j = 0; j < pObjects.size(); j++) {
                pObj = (PrintObject) pObjects.get(j);

                // The first pass positions and measures the object and pushes the objects to place
                // into tempPrObjArr; the loop below then does page breaking and final y placement.
                switch (pObj.getType()) {
                    case PrintObject.TEXT:
                        currentXPos = 0;
                        pObj.pos_x = 0; // left margin

                        pObj.pos_y = currentYPos;
                        pObj.wrappingWidth = paperWidth;
                        // Measurement needs the object's font and type, so deriveDimensions runs
                        // here with the printer graphics before the height check below.
                        pObj.deriveDimensions(g2);
                        currentX2Pos = currentXPos + pObj.getWidth();

                        tempPrObjArr.add(pObj);
                        break;

                    // Spacing is applied directly to the y cursor and nothing is queued, so a
                    // spacer never triggers a page break by itself.
                    case PrintObject.VERT_SPACE:
                        currentYPos += pObj.getHeight();
                        break;

                    case PrintObject.HORIZ_SPACE:
                        currentXPos += pObj.getWidth(); // right tab
                        break;

                    case PrintObject.TEXT_APPENDED:
                        // Appended text reuses the y of the previous placed row and its own x, and
                        // it wraps against the width remaining to the right of that x.
                        pObj.pos_y = previousYPos;
                        pObj.wrappingWidth = paperWidth - pObj.pos_x;
                        pObj.deriveDimensions(g2);
                        currentX2Pos = currentXPos + pObj.getWidth();

                        tempPrObjArr.add(pObj);
                        break;

                    case PrintObject.HORIZ_LINE:
                        currentXPos = 0;
                        pObj.pos_x = 0; // left margin

                        pObj.pos_y = currentYPos;
                        pObj.wrappingWidth = paperWidth - pObj.pos_x;
                        pObj.deriveDimensions(g2);
                        // The line's width becomes the full paper width through deriveDimensions,
                        // because wrappingWidth is set to paperWidth minus 0.
                        currentX2Pos = paperWidth;

                        tempPrObjArr.add(pObj);
                        break;

                    case PrintObject.TEXT_MULTILINE:
                        currentXPos = 0;
                        pObj.pos_x = 0; // left margin

                        pObj.pos_y = currentYPos;
                        pObj.wrappingWidth = paperWidth - pObj.pos_x;
                        pObj.deriveDimensions(g2);
                        currentX2Pos = paperWidth; // right margin

                        // The multiline object itself is not placed; its wrapped TEXT copies are
                        // queued instead and each is page-checked separately below.
                        pObj.deriveOneLinePrintObjects(g2, tempPrObjArr);
                        break;

                    case PrintObject.TABLE_HEADER:
                    case PrintObject.TABLE_ROW:
                    case PrintObject.FIRST_ROW:
                    case PrintObject.TABLE_DOUBLE_ROW1:
                    case PrintObject.TABLE_DOUBLE_ROW2:
                        // All table row kinds span the full paper width; drawTableGrid later
                        // divides that width into columns.
                        currentXPos = 0;
                        pObj.pos_x = 0; // left table margin

                        pObj.pos_y = currentYPos;
                        pObj.wrappingWidth = paperWidth;
                        pObj.deriveDimensions(g2);
                        currentX2Pos = currentXPos + pObj.getWidth(); // one row

                        tempPrObjArr.add(pObj);
                        break;
                }

                // Places each queued object in order, advancing the y cursor; one multiline object
                // can spill across several pages here.
                for (int k = 0; k < tempPrObjArr.size(); k++) {
                    derivedPObj = (PrintObject) tempPrObjArr.get(k);
                    // An object that would reach or pass the bottom of the usable height starts a
                    // new prepared page before it is placed.
                    if (currentYPos + derivedPObj.getHeight() >= paperHeight) {
                        if (derivedPObj.getType() == PrintObject.TABLE_ROW
                                || derivedPObj.getType() == PrintObject.FIRST_ROW
                                || derivedPObj.getType() == PrintObject.TABLE_DOUBLE_ROW1
                                || derivedPObj.getType() == PrintObject.TABLE_DOUBLE_ROW2) {

                            // look back for last table header
                            boolean bFound = false;
                            PrintObject lastPrintObject_Header = null;
                            // The header is searched for only on the prepared page being filled.
                            // After a break, the repeated header copy is on the new page, so later
                            // breaks find it again.
                            int l = getCurrentPage_Prepared().getPrintObjects().size() - 1;
                            for (; l >= 0; l--) {
                                derivedPObj2 = (PrintObject) getCurrentPage_Prepared().getPrintObjects().get(l);
                                if (derivedPObj2.getType() == PrintObject.TABLE_HEADER) {
                                    bFound = true;
                                    break;
                                }
                            }
                            if (bFound) {
                                // A copy is placed at the top of the new page so the original
                                // keeps its own position. The row then continues directly below
                                // the copy's height.
                                lastPrintObject_Header = derivedPObj2.getCopy();
                                lastPrintObject_Header.pos_y = startY;
                                currentYPos = lastPrintObject_Header.getHeight() + lastPrintObject_Header.pos_y;

                                addCurrentPage_Prepared();
                                getCurrentPage_Prepared().addObjectToPage(lastPrintObject_Header);
                            } else {
                                addCurrentPage_Prepared();
                                currentYPos = startY;
                            }
                        } else {
                            addCurrentPage_Prepared();
                            currentYPos = startY;
                        }
                    }

                    // Appended text does not advance the cursor, so it shares a row with the
                    // object placed before it.
                    if (derivedPObj.getType() == PrintObject.TEXT_APPENDED) {
                        derivedPObj.pos_y = previousYPos;
                    } else {
                        derivedPObj.pos_y = currentYPos;
                        previousYPos = currentYPos;
                        currentYPos += derivedPObj.getHeight();
                    }

                    // add object to page
                    if (derivedPObj.getType() != PrintObject.VERT_SPACE
                            && derivedPObj.getHeight() < paperHeight) {
                        // Objects as tall as or taller than the usable height are positioned but
                        // never added to a page, so they are not printed.
                        getCurrentPage_Prepared().addObjectToPage(derivedPObj);
                    }
                }
                // clear the temp array for next object
                if (!tempPrObjArr.isEmpty()) {
                    // The queue is emptied after each source object so the next object's queued
                    // items are not placed twice.
                    tempPrObjArr.clear();
                }

            } // foreach all old page objects
        } // foreach all old pages

        // ADDITIONAL INFORMATION ADD
        for (int i = 0; i < printPages_Prepared.size(); i++) {
            pPage = (PrintPage) printPages_Prepared.get(i);

            // The date header goes on every prepared page, right-aligned at y = 0, inside the band
            // reserved by startY.
            if (bShowDatePrinted) { // header
                pObj = new PrintObject();
                pObj.setType(PrintObject.DATE_PRINTED);
                pObj.printLabel = getTimePrintedString();
                pObj.deriveDimensions(g2);
                pObj.pos_x = paperWidth - pObj.getWidth();
                pObj.pos_y = 0;
                pPage.addObjectToPage(pObj);
            }
            if (bShowPageNumbers) { // footer
                pObj = new PrintObject();
                pObj.setType(PrintObject.DATE_PRINTED);
                // The page number uses the same one-line text drawing as the date. For example,
                // with 3 prepared pages the labels are "1/3", "2/3" and "3/3".
                pObj.setPageNumber(i + 1, printPages_Prepared.size());
                pObj.deriveDimensions(g2);
                pObj.pos_x = paperWidth / 2 - pObj.getWidth() / 2;
                // The footer is positioned from the full imageable height, below the reduced
                // paperHeight that content is limited to.
                pObj.pos_y = pf.getImageableHeight() - headerFooterHeight;
                pPage.addObjectToPage(pObj);
            }
        } // add info data

        // Setting the flag after both passes means a later print call reuses these pages until
        // setChanged is called.
        bPagesPrepared = true;
    } // ensurePreparedPages

    //-----------------------------------------------------------------------------
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        Graphics2D g2 = (Graphics2D) graphics;
        // Translating to the imageable origin lets all layout coordinates start at 0,0 inside the
        // printer margins.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        // Layout must run before the page count check, because the number of prepared pages is
        // known only after it.
        ensurePreparePages(g2, pageFormat);

        // Returning NO_SUCH_PAGE for the first index beyond the prepared pages tells the printing
        // system the document has ended.
        if (printPages_Prepared.size() <= pageIndex) {
            return Printable.NO_SUCH_PAGE;
        }

        PrintPage pPage = (PrintPage) printPages_Prepared.get(pageIndex);
        pPage.print(g2);

        return Printable.PAGE_EXISTS;
    }

    public static final int convertCm2Point(double centimeters) {
        // The result is floored, not rounded; for example, 1 cm gives floor(28.8) = 28.
        return (int) Math.floor(centimeters * inches_cm);
    }

    public static String getTimePrintedString() {
        // Formats the current time as day.month.year, then hour:minutes, then the weekday name,
        // using the default locale.
        SimpleDateFormat formatter_ts_long = new SimpleDateFormat("d.M.yyyy H:mm E");
        return formatter_ts_long.format(new Timestamp(System.currentTimeMillis()));
    }

    //-----------------------------------------------------------------------------
    class PrintObject {

        /**
         * Type codes select both how deriveDimensions measures an object and how drawObject paints
         * it.
         */
        static final int TEXT = 1;
        static final int HORIZ_LINE = 2;
        static final int PAGE_NUMBER = 3;
        static final int DATE_PRINTED = 4;
        static final int VERT_SPACE = 5;
        static final int HORIZ_SPACE = 6;
        static final int TEXT_APPENDED = 7;
        static final int TEXT_MULTILINE = 8;
        static final int TABLE_HEADER = 9;
        static final int TABLE_ROW = 10;
        static final int FIRST_ROW = 11;
        static final int TABLE_DOUBLE_ROW1 = 12;
        static final int TABLE_DOUBLE_ROW2 = 13;

        /**
         * The position fields mark the top-left corner of the object in translated page
         * coordinates; drawOneLineText derives the baseline from pos_y.
         */
        int type = TEXT;
        boolean isBold = false;
        boolean isUnderlined = false;
        boolean isItalic = false;
        double pos_x = 0;
        double pos_y = 0;
        double width = 0;
        double height = 0;
        /**
         * Horizontal space available to the object: the line length for rules, the total table
         * width for rows, and the wrap limit for multiline text.
         */
        double wrappingWidth = 0;
        Font textFont = null;
        String printLabel = null;
        private final BasicStroke lineStroke = new BasicStroke(1.0f);

        // table attributes
        int nTableColumns;
        /**
         * Snapshotted from the document's table settings by setTableAttribs when a row is added.
         */
        int[] tableColumnWidths;
        int xTableOffset;
        boolean bShowTableGrid;
        String columnsTexts[];

        PrintObject() {
        }

        // inner use when splitting objects to one-rowed textLeafs
        PrintObject getCopy() {
            // Copies every layout field except width, which stays 0 until it is re-measured or
            // drawn; the column arrays are shared, not duplicated.
            PrintObject pObj = new PrintObject();

            pObj.type = this.type;
            pObj.isBold = this.isBold;
            pObj.isUnderlined = this.isUnderlined;
            pObj.isItalic = this.isItalic;
            pObj.pos_x = this.pos_x;
            pObj.pos_y = this.pos_y;
            pObj.height = this.height;
            pObj.wrappingWidth = this.wrappingWidth;
            pObj.textFont = this.textFont;
            pObj.printLabel = this.printLabel;
            pObj.nTableColumns = this.nTableColumns;
            pObj.tableColumnWidths = this.tableColumnWidths;
            pObj.xTableOffset = this.xTableOffset;
            pObj.bShowTableGrid = this.bShowTableGrid;
            pObj.columnsTexts = this.columnsTexts;

            return pObj;
        }

        void setPageNumber(int currentPage, int noPages) {
            // Builds a label such as "2/5" from the 1-based page index and the total page count.
            printLabel = Integer.toString(currentPage).concat("/").concat(Integer.toString(noPages));
        }

        void drawObject(Graphics2D g2) {
            // Every table row variant draws through the grid routine. Objects whose type has no
            // case here, such as spacers, draw nothing.
            switch (type) {
                case PrintObject.TEXT:
                case PrintObject.PAGE_NUMBER:
                case PrintObject.DATE_PRINTED:
                case PrintObject.TEXT_APPENDED:
                    drawOneLineText(g2);
                    break;
                case PrintObject.HORIZ_LINE:
                    drawHorizLine(g2);
                    break;
                case PrintObject.TABLE_HEADER:
                    drawTableHeader(g2);
                    break;
                case PrintObject.TABLE_ROW:
                    drawTableRow(g2);
                    break;
                case PrintObject.FIRST_ROW:
                    drawTableRow(g2);
                    break;
                case PrintObject.TABLE_DOUBLE_ROW1:
                case PrintObject.TABLE_DOUBLE_ROW2:
                    drawTableRow(g2);
                    break;
            }
        }

        void setType(int type_in) {
            type = type_in;
        }

        int getType() {
            return type;
        }

        double getWidth() {
            return width;
        }

        double getHeight() {
            return height;
        }

        private void setFontCurrent() {
            // The underline flag is taken only for the normal font; heading objects keep the
            // default of false.
            if (currentFontType == FONT_NORMAL) {
                isUnderlined = bCurrentFontNormalUnderlined;
                if (!bCurrentFontNormalBold && !bCurrentFontNormalItalic) {
                    textFont = font_normal;
                } else if (bCurrentFontNormalBold && bCurrentFontNormalItalic) {
                    textFont = font_italic_bold;
                } else if (bCurrentFontNormalBold) {
                    textFont = font_bold;
                } else if (bCurrentFontNormalItalic) {
                    textFont = font_italic;
                }
            } else if (currentFontType == FONT_H1) {
                textFont = font_h1;
            } else if (currentFontType == FONT_H2) {
                textFont = font_h2;
            }
        }

        private void setTableAttribs() {
            // Copies the current table definition into the row so later defineTable calls do not
            // change rows already added.
            this.nTableColumns = nTableColumnsPD;
            this.tableColumnWidths = tableColumnWidthsPD;
            this.xTableOffset = xTableOffsetPD;
            this.bShowTableGrid = bShowTableGridPD;
        }

        void drawHorizLine(Graphics2D g2) {
            g2.setColor(Color.black);
            g2.setStroke(lineStroke);
            // The line is drawn from pos_x across wrappingWidth at the object's top y.
            g2.drawLine((int) pos_x, (int) pos_y, (int) (pos_x + wrappingWidth), (int) pos_y);
        }

        void drawTableHeader(Graphics2D g2) {
            drawTableGrid(g2);
        }

        void drawTableRow(Graphics2D g2) {
            drawTableGrid(g2);
        }

        void drawTableGrid(Graphics2D g2) {
            g2.setColor(Color.black);
            g2.setStroke(lineStroke);

            // For example, with wrappingWidth 480, 4 columns, widths {1,3} and offset 0: colW is
            // 120, the cells span 0 to 120 and 120 to 480, and x2 is 480.
            double colW = wrappingWidth / nTableColumns; //one column width
            double xOff = pos_x + colW * this.xTableOffset; //one cell
            double x2 = xOff;
            for (int j = 0; j < tableColumnWidths.length; j++) {
                x2 += tableColumnWidths[j] * colW;
            }

            // top line if HEADER or FIRST ROW
            if ((type == TABLE_HEADER || type == FIRST_ROW || type == TABLE_DOUBLE_ROW1) && bShowTableGrid) {
                // Only header, first-row and first-of-two-part rows draw a top edge, so plain rows
                // share the bottom edge of the row above.
                g2.drawLine((int) xOff, (int) pos_y, (int) x2, (int) pos_y);
            }

            // The first part of a two-part row omits its bottom edge, so it merges visually with
            // the second part drawn below it.
            if (bShowTableGrid && type != TABLE_DOUBLE_ROW1) {
                g2.drawLine((int) xOff, (int) (pos_y + height), (int) x2, (int) (pos_y + height));
            }

            double pos_x_old = this.pos_x;
            // Runs widths.length + 1 times so that a vertical line is drawn at each cell boundary,
            // including the right edge.
            for (int j = 0; j <= tableColumnWidths.length; j++) {
                //verticals
                if (bShowTableGrid) {
                    g2.drawLine((int) xOff, (int) pos_y, (int) xOff, (int) (pos_y + height));
                }

                if (tableColumnWidths.length != j) {
                    // Width is temporarily set to the cell width so that drawOneLineText centres
                    // the text in this cell; it stays at the last cell's width afterwards.
                    this.width = tableColumnWidths[j] * colW; //set next cell width
                    //Draw inside only string into next cell
                    if (columnsTexts != null && columnsTexts.length > j) {
                        this.printLabel = columnsTexts[j];
                        this.pos_x = xOff;
                        drawOneLineText(g2);
                    }
                    xOff += this.width; //Go to next cell
                }
            }
            // Restores pos_x, which was moved to each cell's left edge, so a later redraw starts
            // from the same place.
            this.pos_x = pos_x_old;
        }

        void drawOneLineText(Graphics2D g2) {
            // Null or empty labels draw nothing. This is why empty multiline rows and missing
            // table cells still take up height but stay blank.
            if (printLabel == null || printLabel.length() == 0) {
                return;
            }

            Font oldFont = g2.getFont();
            if (textFont != null) {
                g2.setFont(textFont);
            }
            FontMetrics fm = g2.getFontMetrics();
            double ww = fm.stringWidth(printLabel);
            double hh = fm.getHeight();
            double fxPos = pos_x;
            if (type == TABLE_HEADER || type == TABLE_ROW || type == FIRST_ROW
                    || type == TABLE_DOUBLE_ROW1 || type == TABLE_DOUBLE_ROW2) {
                // Table cells are centred horizontally; for example, a cell at x 120 that is 360
                // wide with 60-wide text starts the text at 120 + 180 - 30 = 270.
                fxPos = pos_x + width / 2 - ww / 2; // middle align
            }
            // The baseline sits one font height below the top minus the descent, so the text fills
            // the row from pos_y downward.
            double fyPos = pos_y + hh - fm.getDescent();

            AttributedString as = null;
            TextLayout textLayout = null;
            g2.setColor(Color.black);

            as = new AttributedString(printLabel);
            if (textFont != null) {
                as.addAttribute(TextAttribute.FONT, textFont);
            } else {
                as.addAttribute(TextAttribute.FONT, g2.getFont());
            }
            if (isUnderlined) {
                as.addAttribute(TextAttribute.UNDERLINE,
                        TextAttribute.UNDERLINE_ON, 0, printLabel.length());
            }
            // The text is drawn through a TextLayout, not drawString, so the underline attribute
            // is rendered.
            textLayout = new TextLayout(as.getIterator(), g2.getFontRenderContext());

            //result display
            textLayout.draw(g2, (float) fxPos, (float) fyPos);

            // Restores the caller's font; the colour is left set to black.
            g2.setFont(oldFont);
        }

        // Computes width and height of the object for its current font
        void deriveDimensions(Graphics2D g2) {
            // Types without a case here, such as spacers and multiline text, keep the width and
            // height they already have.
            switch (type) {
                case PrintObject.TEXT:
                case PrintObject.PAGE_NUMBER:
                case PrintObject.DATE_PRINTED:
                case PrintObject.TEXT_APPENDED:
                case PrintObject.TABLE_HEADER:
                case PrintObject.TABLE_ROW:
                case PrintObject.FIRST_ROW:
                case PrintObject.TABLE_DOUBLE_ROW1:
                case PrintObject.TABLE_DOUBLE_ROW2:

                    String str;
                    if (printLabel == null) {
                        // Measuring "X" for a missing label gives empty rows and cells the font's
                        // full row height instead of zero.
                        str = "X"; //empty string height, always visible
                    } else {
                        str = printLabel;
                    }
                    Font oldFont = g2.getFont();
                    if (textFont != null) {
                        g2.setFont(textFont);
                    }
                    FontMetrics fm = g2.getFontMetrics();
                    width = fm.stringWidth(str);
                    height = fm.getHeight(); //total
                    g2.setFont(oldFont);

                    if (type == TABLE_HEADER || type == TABLE_ROW || type == FIRST_ROW
                            || type == TABLE_DOUBLE_ROW1 || type == TABLE_DOUBLE_ROW2) {
                        // Table rows get 4 extra units of height so the grid lines do not touch
                        // the text.
                        height += 4; //for better view
                    }
                    break;

                case PrintObject.HORIZ_LINE:
                    this.width = this.wrappingWidth;
                    // Rules get a fixed height of 5 so that layout advances the y cursor past
                    // them.
                    this.height = 5;
                    break;
            }
        }

        void deriveOneLinePrintObjects(Graphics2D g2, ArrayList printObjArr) {
            if (printLabel == null) {
                return;
            }

            // readLine splits the text at each line terminator, and each resulting line is wrapped
            // on its own.
            BufferedReader in = new BufferedReader(new StringReader(printLabel));
            String line = null;
            boolean isEmptyString = false;

            try {
                for (int lNumber = 0; (line = in.readLine()) != null; lNumber++) {
                    // Empty lines are measured as "X" so they still produce one row of height,
                    // while their label stays empty so nothing is drawn.
                    isEmptyString = line.length() == 0;
                    AttributedString as = null;
                    if (isEmptyString) {
                        as = new AttributedString("X");
                    } else {
                        as = new AttributedString(line);
                    }

                    Font oldFont = g2.getFont();
                    if (textFont != null) {
                        g2.setFont(textFont);
                    }

                    if (textFont != null) {
                        as.addAttribute(TextAttribute.FONT, textFont);
                    } else {
                        as.addAttribute(TextAttribute.FONT, oldFont);
                    }
                    if (isUnderlined) {
                        as.addAttribute(TextAttribute.UNDERLINE,
                                TextAttribute.UNDERLINE_ON, 0, line.length());
                    }
                    AttributedCharacterIterator aci = as.getIterator();
                    FontRenderContext frc = g2.getFontRenderContext();
                    // The measurer breaks each line into successive layouts no wider than
                    // wrappingWidth, with each layout becoming one printed row.
                    LineBreakMeasurer lbm = new LineBreakMeasurer(aci, frc);
                    // one print object per wrapped row of the line
                    while (lbm.getPosition() < aci.getEndIndex()) {
                        int start = lbm.getPosition();
                        TextLayout textLayout = lbm.nextLayout((float) this.wrappingWidth);
                        // Each row is a copy of the multiline object, so it keeps the font,
                        // underline flag and wrap width, and is then retyped as plain TEXT.
                        PrintObject pObj = this.getCopy();
                        printObjArr.add(pObj);
                        pObj.type = PrintObject.TEXT;
                        // The label is the slice of the line between the measurer's positions
                        // before and after this layout.
                        pObj.printLabel = isEmptyString ? line : line.substring(start, lbm.getPosition());
                        // Row height comes from the layout's ascent, descent and leading, not from
                        // deriveDimensions.
                        pObj.height = textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading();
                        //positions will be added later
                    }

                    // Restores the caller's font after each line, because the font is changed at
                    // the start of every loop pass.
                    g2.setFont(oldFont);
                } // foreach line
            } catch (IOException e) {
            }

        }
    } // endof inner control class PrintObject

    //-----------------------------------------------------------------------------
    class PrintPage {

        /**
         * The list holds objects in insertion order, which is both the layout order and the
         * drawing order.
         */
        final ArrayList printObjects;

        public PrintPage() {
            this.printObjects = new ArrayList(); //of PrintObject
        }

        /**
         * Objects are drawn in the order they were added, using their already computed positions;
         * nothing is measured here.
         */
        void print(Graphics2D g2) {
            for (int i = 0; i < printObjects.size(); i++) {
                PrintObject aPrintObject = (PrintObject) printObjects.get(i);
                aPrintObject.drawObject(g2);
            }
        }

        void addObjectToPage(PrintObject printObj) {
            printObjects.add(printObj);
        }

        /**
         * Returns the live list, which layout reads and appends to directly.
         */
        ArrayList getPrintObjects() {
            return printObjects;
        }
    } // endof inner control class PrintPage
} // endof main class PrintDocument
