/*
 * Printable action. The button opens the platform print dialog and, when it is confirmed, prints a
 * single page, with the page format supplied by GraphPageFormat. That page is the whole graph view
 * painted at the page's printable origin.
 */
package com.lanvebex.lcajgraphapplet.command;

import com.lanvebex.lcajgraphapplet.CommonGraphAppView;
import com.lanvebex.lcajgraphapplet.GraphAppCommandListener;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints the graph view on one page sized like the view.
 */
public class PrintGraph extends GraphAppCommandListener implements Printable {

    public PrintGraph() {
        super();
    }

    CommonGraphAppView getGraphAppView() {
        return _appView;
    }

    public void actionPerformed(ActionEvent e) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this, new GraphPageFormat(this));
        if (job.printDialog()) {
            try {
                job.print();
            }
            catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }
    }

    public int print(Graphics g, PageFormat pf, int page) {
        if (page > 0) {
            // Only page 0 exists, so the print loop stops after one page.
            return NO_SUCH_PAGE;
        }
        // The origin moves to the imageable area, truncated to whole points, so the view is drawn
        // inside the printer's margins.
        g.translate((int) pf.getImageableX(), (int) pf.getImageableY());
        getGraphAppView().printAll(g);
        return PAGE_EXISTS;
    }
}
