package com.lanvebex.lcajgraphapplet.command;

import java.awt.print.PageFormat;

/**
 * Page format whose width and height are taken from the graph view
 */
class GraphPageFormat extends PageFormat {
    GraphPageFormat(PrintGraph printGraph) {
        this.printGraph = printGraph;
    }

    /**
     * Derives the orientation from the graph view size
     * @return {@link PageFormat#LANDSCAPE} when the view is wider than high, otherwise {@link PageFormat#PORTRAIT}
     */
    @Override
    public int getOrientation() {
        // A square view yields PORTRAIT, and any orientation set on this format is ignored here.
        return getWidth() > getHeight() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT;
    }

    @Override
    public double getWidth() {
        // Size is read from the view on every call, so the page follows the view's current size.
        return printGraph.getGraphAppView().getWidth();
    }

    @Override
    public double getHeight() {
        return printGraph.getGraphAppView().getHeight();
    }

    private final PrintGraph printGraph;
}
