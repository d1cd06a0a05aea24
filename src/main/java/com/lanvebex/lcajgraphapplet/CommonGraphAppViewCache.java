package com.lanvebex.lcajgraphapplet;

import ilog.views.IlvTransformer;

/**
 * View state kept for a re-created applet of the same widget.
 */
public class CommonGraphAppViewCache {

    public IlvTransformer _transformer;

    public int _zoomLevel;
}
