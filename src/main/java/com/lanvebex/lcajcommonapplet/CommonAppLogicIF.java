package com.lanvebex.lcajcommonapplet;

/**
 * The logic of an applet: CommonApplet creates it from its AppLogicClass parameter and hands on
 * its life cycle.
 */
public interface CommonAppLogicIF {
    void init(CommonApplet applet);

    void onStart();

    void onStop();

    void onDestroy();

    CommonApplet getApplet();
}
