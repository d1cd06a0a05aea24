/*
 * Prints the started view through PrintGraph with a page format built from that command. Page 0
 * exists and page 1 does not, and the orientation is landscape at first but portrait once the
 * frame is 400 by 800, so it is read from the view each time it is asked.
 */
package com.lanvebex.lcajgraphapplet.command;

import static org.junit.Assert.*;

import com.lanvebex.lcajgraphapplet.AppletFixture;
import com.lanvebex.lcajgraphapplet.CommonGraphAppView;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.Test;

public class PrintGraphTest extends AppletFixture {

    @Test
    public void printsTheViewOnOnePageTurnedLikeTheView() {
        start(newWidget());
        PrintGraph print = new PrintGraph();
        print.setGraphAppView(view); // as the view hands itself to its commands
        PageFormat page = new GraphPageFormat(print);
        assertEquals(PageFormat.LANDSCAPE, page.getOrientation());
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        assertEquals(Printable.PAGE_EXISTS, print.print(image.getGraphics(), page, 0));
        // The pixel half the view's width into the imageable area and 5 below its top must have
        // the view's blue, so the print starts at the imageable origin.
        int x = (int) page.getImageableX() + view.getWidth() / 2, y = (int) page.getImageableY() + 5;
        assertEquals(CommonGraphAppView.ENOVIA_BLUE.getRGB(), image.getRGB(x, y));
        assertEquals(Printable.NO_SUCH_PAGE, print.print(image.getGraphics(), page, 1));
        frame.setSize(400, 800);
        frame.validate();
        assertEquals(PageFormat.PORTRAIT, page.getOrientation());
    }
}
