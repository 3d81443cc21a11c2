/*
 * A JPanel that prints itself as one page. print paints the panel at the imageable origin of page
 * 0. showPrintDialog asks for a printer, then offers a page format that starts in landscape, then
 * prints.
 */
package nl.ixvodex.util.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JPanel;

public class PrintablePanel extends JPanel implements Printable {

    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

        // Only page index 0 exists; a Graphics that is not a Graphics2D also yields no page.
        if (pageIndex != 0)
            return Printable.NO_SUCH_PAGE;

        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;

            g2.translate(pf.getImageableX(), pf.getImageableY());
            paint(g2);

            return Printable.PAGE_EXISTS;
        } else {
            return Printable.NO_SUCH_PAGE;
        }
    }

    public void showPrintDialog() {
        PrinterJob pj = PrinterJob.getPrinterJob();

        if (!pj.printDialog()) {
            return;
        }

        PageFormat pf = new PageFormat();

        try {
            pf.setOrientation(PageFormat.LANDSCAPE);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace(System.out);
        }

        pj.setPrintable(this, pf);
        // pageDialog returns the given format when the dialog is cancelled, and printing still
        // goes ahead. The printable is set again so the job uses the format that was returned.
        pf = pj.pageDialog(pf);
        pj.setPrintable(this, pf);

        try {
            pj.print();
        } catch (PrinterException ex) {
            ex.printStackTrace(System.out);
        }
    }
}
