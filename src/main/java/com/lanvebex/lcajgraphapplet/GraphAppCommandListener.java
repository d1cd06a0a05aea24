package com.lanvebex.lcajgraphapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Command adapter that sets a command implementation and supply a reference to
 * the graph view. 
 */
public class GraphAppCommandListener
  implements ActionListener {

  protected String _clsName; // attached class

  protected ActionListener _cmdImpl; // implementation

  protected CommonGraphAppView _appView; // view

  /**
   * Constructor
   * 
   */
  public GraphAppCommandListener() {
    super();
  }

  public GraphAppCommandListener(String controller) {
    super();

    // attach impl
    _clsName = controller;
    setGraphCommandImpl(controller);
  }

  /**
   * Sets the GraphCommand implementation from its class name.
   * 
   * Invalid ones are ignored. This def allows to associate at runtime any Java
   * class to a listener within the Graphapplet.
   * 
   * @param name -
   *            Name of class which implements ActionListener.
   */
  private void setGraphCommandImpl(String name) {
    // The class needs a public no-argument constructor. On failure the error is printed and
    // _cmdImpl stays null, so clicks only log a message.
    try {
      Object gcmdobj = Class.forName(name).newInstance();
      // A class that does not implement ActionListener is ignored without any message.
      if (gcmdobj instanceof ActionListener) {
        _cmdImpl = (ActionListener) gcmdobj;
      }
    }
    catch (Exception ex) {
      System.err.println("ActionListener: invalid implementation, class = " + name);
      System.err.println(ex);
    }
  }

  /**
   * Sets internal graph component reference.
   * 
   * The graph view will be available for use by listener.
   */
  public void setGraphAppView(CommonGraphAppView view) {

    _appView = view;

    // An implementation that is itself a GraphAppCommandListener receives the view too, so the
    // command can act on the graph.
    if (_cmdImpl instanceof GraphAppCommandListener) {
      ( (GraphAppCommandListener) _cmdImpl).setGraphAppView(view);
    }
  }

  public void actionPerformed(ActionEvent e) {

    if (_cmdImpl != null) {
      _cmdImpl.actionPerformed(e);
    }

    else {
      System.err.println("Unimplemented ActionListener: " + _clsName);
    }
  }

}
