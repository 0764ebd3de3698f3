/*
 * Sends a Printable to the Java print system with a 1.5 cm margin on every side of the page. The
 * static printToDefault prints at once on the default printer. A PrintRequest instance instead
 * stores a Printable and a PageFormat, and start prints them only after the user confirms the
 * print dialog.
 */
package cz.i.rep.client.gui.print;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
POZADAVKA NA TISK
*/
public class PrintRequest {

	/**
	 * Set only by the constructor and read by start.
	 */
	Printable printable = null;
	PageFormat pageFormat = null;
	
	/** konstruktor */
	public PrintRequest(Printable printable, PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		this.printable = printable;
	}
	
	/**
	 * Vytiskne primo na defaultni tiskarnu bez zobrazeni dialogu
	 */
	public static final void printToDefault(Printable printable,PageFormat pf) {
		PrinterJob pj = PrinterJob.getPrinterJob(); /** tiskova ulohy */
		if (pj == null) return;

		// The margin is subtracted twice from the width and height so that the imageable area
		// stays centred; with a margin d = 40 on a 595-point-wide page, the area starts at 40 and
		// is 515 wide.
		double dif = cz.i.rep.client.gui.print.PrintDocument.convertCm2Point(1.5); /** rozdil mezi velikosti papiru a vyuzitellnou oblasti */
		Paper aPaper = pf.getPaper();
		aPaper.setImageableArea(dif,dif,aPaper.getWidth() - (2*dif),aPaper.getHeight() - (2*dif));
		// Writing the paper back changes the caller's PageFormat, so the margins stay in it after
		// this call.
		pf.setPaper(aPaper);

		pj.setPrintable(printable,pf);
		try {
			// A printing error ends the method without notice, so the caller gets no result either
			// way.
			pj.print();
		}
		catch (PrinterException pex) {
			// chyba tisku se ignoruje
		}
	}
		
	/**
	 * Vyvola tisk, poky chce uzivatel
	 */
	public void start() {
		PrinterJob pj = PrinterJob.getPrinterJob(); /** tiskova ulohy */
		if (pj == null) return;
		
		double dif = cz.i.rep.client.gui.print.PrintDocument.convertCm2Point(1.5); /** rozdil mezi velikosti papiru a vyuzitellnou oblasti */
		Paper aPaper = pageFormat.getPaper();
		aPaper.setImageableArea(dif,dif,aPaper.getWidth() - (2*dif),aPaper.getHeight() - (2*dif));
		pageFormat.setPaper(aPaper);

		pj.setPrintable(printable,pageFormat);
		// A cancelled dialog returns before printing, but the margins set above remain in
		// pageFormat.
		if (pj.printDialog() == false) return; // nechce tisknout

		try {
			pj.print();
		}
		catch (PrinterException pex) {
			// chyba tisku se ignoruje
		}
	}

}
