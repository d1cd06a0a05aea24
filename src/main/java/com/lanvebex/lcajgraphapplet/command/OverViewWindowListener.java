/*
 * Window listener for the overview popup: when the user closes the window, it unselects the
 * overview's toggle button and calls the overview's teardown.
 */
package com.lanvebex.lcajgraphapplet.command;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//-----------------------------------------------------------------------------------------
// OverView popup window's listener object.
//-----------------------------------------------------------------------------------------

class OverViewWindowListener extends WindowAdapter
{
    /**
     * The overview whose button and teardown this listener drives; it is set once at construction.
     */
    private final OverView overview;

    OverViewWindowListener(OverView o)
    {
        overview = o;
    }

    //-------------------------------------------------------------------------------------
    // Close the overview window:
    //-------------------------------------------------------------------------------------
    public void windowClosing(WindowEvent evt)
    {
        super.windowClosing(evt);

        // The button is unselected before destroyOverview runs, so it stops showing the window as
        // open.
        overview._button.setSelected(false);
        overview.destroyOverview();

        System.out.println("Overview window closing...");
    }
}
