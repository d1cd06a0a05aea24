/*
 * Swing panel that shows an SDM engine's graph in a scrollable manager view, with a command
 * toolbar below it. init takes the grapher and model from the engine and builds the manager view,
 * keyboard accelerators and the select and pan interactors. It then applies a transformer, taken
 * from a cache or built by default, and adds the scroll view in the centre.
 * _constructCommandToolbar asks the controller for the command list, falls back to a built-in XML
 * list, and turns each XML child into a button through setGraphCommands. The select and pan
 * interactors hand control to each other on mouse press and release, and setBizy switches cursor,
 * object editing and toolbar together. Methods that use _mgrview or _toolbar need init or the
 * toolbar construction to have run first.
 */
package com.lanvebex.lcajgraphapplet;

import com.lanvebex.lcajcommonapplet.CommonApplet;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;
import com.lanvebex.lcajgraphapplet.view.CommonGraphSelectInteractor;
import com.lanvebex.lcajgraphapplet.view.CommonGraphToolBar;
import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;
import com.lanvebex.lcajnavmessage.xml.BaseXmlRequest;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.accelerator.IlvIdentityAccelerator;
import ilog.views.accelerator.IlvScrollDownAccelerator;
import ilog.views.accelerator.IlvScrollLeftAccelerator;
import ilog.views.accelerator.IlvScrollRightAccelerator;
import ilog.views.accelerator.IlvScrollUpAccelerator;
import ilog.views.interactor.IlvManagerMagViewInteractor;
import ilog.views.interactor.IlvPanInteractor;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.model.IlvSDMNode;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.swing.IlvToolTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * This class implements the graphic user interface part of the dialog.
 */
public class CommonGraphAppView
        extends JPanel {

    /**
     * init tolerates a null controller, but toolbar construction, setGraphCommands and getNls
     * dereference it.
     */
    protected CommonGraphAppLogic    _controller; // GUI owner

    protected CommonGraphToolBar     _toolbar;

    protected IlvSDMEngine           _engine;

    /**
     * Taken from the engine in init; when it is null, init builds no view, interactors or scroll
     * area.
     */
    protected IlvManager             _grapher;

    protected IlvSDMModel            _sdmodel;

    /**
     * Created in init only when a grapher exists; zooming, scrolling, cursor and interactor
     * changes all go through it.
     */
    protected IlvManagerView         _mgrview;

    protected IlvJScrollManagerView  _scrollview;

    /**
     * Returned by getMagViewInteractor; init does not assign it.
     */
    protected IlvManagerMagViewInteractor _magViewInteractor;

    /**
     * Installed only for the length of a drag: the select interactor switches to it on a press
     * over empty space, and it switches back on release.
     */
    protected IlvPanInteractor       _panViewInteractor;

    /**
     * The default interactor of the manager view, restored after every pan.
     */
    protected IlvSelectInteractor    _selInteractor;

    // ---------------------------------------------------------------------------

    private boolean  _bizy = false; // busy status

    /**
     * Background colour given to the manager view in _constructManagerView.
     */
    public static final Color ENOVIA_BLUE = new Color(63, 0, 119);

    /**
     * Applet property key under which init registers this panel as the current view.
     */
    public static final String VIEW_KEY = "CurrentView";

    /**
     * Create a dialog view
     */
    public CommonGraphAppView(CommonGraphAppLogic controller) {
        super();
         
        _controller = controller;

        // The scroll view is later added at CENTER and the toolbar at SOUTH.
        setLayout(new BorderLayout());

    }

    // ---------------------------------------------------------------------------
    // init stuff
    // ---------------------------------------------------------------------------

    public CommonGraphAppViewCache getCache() {

        // Records the current transformer plus the toolbar's state, so init and
        // _constructCommandToolbar can restore them; requires both _mgrview and _toolbar to exist.
        CommonGraphAppViewCache cache = new CommonGraphAppViewCache();

        // view
        cache._transformer = _mgrview.getTransformer();
        // toolbar
        _toolbar.writeCache(cache);
        // return it
        return cache;
    }

    public CommonGraphAppLogic getController() {
        return _controller;
    }

    /**
     * Initialisation of the view for the given engine.
     */
    public void init(IlvSDMEngine engine) {

        // With a null cache, init falls back to the default transformer at zoom 1.
        init(engine, null);
    }

    public void init(IlvSDMEngine engine, CommonGraphAppViewCache cache) {

        // register what view is current.
        if (_controller != null) {
            // Registration happens before the try, so the property points at this panel even if
            // the rest of init fails.
            _controller.getApplet().setProperty(VIEW_KEY, this);
        }

        // Any exception is printed and swallowed, leaving the fields assigned up to the failing
        // step.
        try {

            // set domain objects
            _engine = engine;
            _grapher = _engine.getGrapher();

            // setup stuff
            _sdmodel = _engine.getModel();

            if (_grapher != null) {

                // construct manager view
                _mgrview = _constructManagerView();
                // Hides layer 0 of the grapher in this view and redraws.
                _grapher.setVisible(_mgrview, 0, false, true);

                // setup keyboard scroll commands
                initAccelerators();

                // setup select tool
                _selInteractor = _constructSelectInteractor();
                if (_selInteractor != null) {
                    // A subclass whose constructor returns null leaves the view with no interactor
                    // set here.
                    _mgrview.setInteractor(_selInteractor);
                }
                // Built after the select interactor; each anonymous interactor reads the other's
                // field only when an event arrives, so both must be assigned before the first
                // mouse press.
                _panViewInteractor = _constructPanViewInteractor();

                // set a layout transformation
                if ((cache != null) && (cache._transformer != null)) {
                    // A cached transformer restores the earlier zoom and scroll position.
                    _mgrview.setTransformer(cache._transformer);
                }
                else {
                    // Default: zoom factor 1, shifted by (100, 25).
                    _mgrview.setTransformer(_constructTransformer(1));
                }

                // construct scroll area
                _scrollview = _constructMainScrollManagerView();
                // A subclass may return null to leave out the scroll area.
                if (_scrollview != null) {
                    this.add(_scrollview, BorderLayout.CENTER);
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the magnifying view interactor, if any.
     */
    protected IlvManagerMagViewInteractor getMagViewInteractor() {
        return _magViewInteractor;
    }

    protected IlvManagerMagViewInteractor _constructMagViewInteractor() {

        // Tied to _mgrview, so it must be built after init has created the view.
        IlvManagerMagViewInteractor miv = new IlvManagerMagViewInteractor(_mgrview, true);
        miv.setAutoTranslating(true);
        miv.setAutoZooming(true);
        miv.setAutoZoomConstrained(true);

        return miv;
    }

    protected IlvPanInteractor getPanViewInteractor() {
        return _panViewInteractor;
    }

    protected IlvPanInteractor _constructPanViewInteractor() {

        IlvPanInteractor pan = new IlvPanInteractor()
        {
            protected void processMouseEvent(MouseEvent e) {

                // The pan logic handles the event first; only then is control given back.
                super.processMouseEvent(e);

                // back to the select interactor once the mouse is released
                if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                    // Ends the pan started by the select interactor, so each drag over empty space
                    // pans exactly once.
                    _mgrview.setInteractor(_selInteractor);
                }
            }

        };
        
        // Moves the view content live during the drag.
        pan.setOpaqueMove(true);
        return pan;
        
    }

    protected IlvSelectInteractor getSelectInteractor() {
        return _selInteractor;
    }

    /**
     * Construct and return a classical select interactor. If the interactor
     * does not fit the purpose one can override this method to construct a
     * specific interactor.
     * 
     */
    protected IlvSelectInteractor _constructSelectInteractor() {

        IlvSelectInteractor sel = new CommonGraphSelectInteractor()
        {
            protected void processMouseEvent(MouseEvent e) {

                // Read before super handles the press, since that press may clear the selection.
                // Example: with one node selected, a press on empty space only deselects; the
                // count was 1, so no pan starts, and the next press pans.
                boolean nothingSelected = (_grapher.getSelectedObjectsCount() == 0);
                super.processMouseEvent(e);

                // With an empty selection, a press on empty space switches
                // to the pan interactor and hands the event over to it.
                if (e.getID() == MouseEvent.MOUSE_PRESSED
                    && (e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0
                    && !e.isShiftDown() && !e.isControlDown()
                    && nothingSelected) {
                    // Hit test at the event's view coordinates; a null result means the press
                    // landed on empty space.
                    IlvPoint p = new IlvPoint(e.getX(), e.getY());
                    IlvGraphic obj = _grapher.getObject(p, _mgrview);

                    if (obj == null) {
                        _mgrview.setInteractor(_panViewInteractor);
                        // Re-dispatches the same press, so the pan interactor starts dragging from
                        // this point without a second click.
                        _mgrview.dispatchEvent(e);
                    }
                }

           }
            
        };

        // Allows rubber-band dragging, in-place editing and moving of objects, with the moved
        // object drawn during the move.
        sel.setDragAllowed(true);
        sel.setEditionAllowed(true);
        sel.setMoveAllowed(true);
        sel.setShowingMovingObject(true);

        sel.setOpaqueMove(true);
        // Turned off and back on by setBizy while the view is busy.
        sel.setObjectInteractorEnabled(true);

        return sel;
    }

    /**
     * 
     * @return the main manager view 
     */
    public IlvManagerView getManagerView() {
        return _mgrview;
    }

    /**
     * 
     * Construction of the graphic's view. If You want to add some features to
     * the Objectmanagerview in the final application, you have to derive the
     * Panel and construct your own ObjectManagerview.
     * 
     */
    protected IlvManagerView _constructManagerView() {

        // SDM view bound to the engine; registering it with the tooltip manager lets its graphics
        // show tooltips.
        IlvManagerView view = new IlvSDMView(_engine);
        IlvToolTipManager.registerView(view);
        view.setBackground(ENOVIA_BLUE);
        view.setDoubleBuffering(true);
        // Limits zoom to between 1% and 500%.
        view.setZoomFactorRange(0.01, 5);
        return view;
    }

    /**
     * 
     * @return _scrollview 
     */
    protected IlvJScrollManagerView getScrollManagerView() {
        return _scrollview;
    }

    // ---------------------------------------------------------------------------
    // command toolbar
    // ---------------------------------------------------------------------------
    /**
     * Builds the command toolbar and adds it at the bottom of the view.
     */
    protected CommonGraphToolBar _constructCommandToolbar(CommonGraphAppViewCache cache) {
		
        // Assigned to the field before commands are added, because setGraphCommands writes into
        // _toolbar.
        _toolbar = new CommonGraphToolBar(this, cache);
     
		BaseXmlRequest request = new BaseXmlRequest("GetGraphCommands");

		// When the controller reports failure, the built-in command list is used.
		boolean ok = _controller.sendReceiveAndProcess(null, request);
		if ( ! ok ) {
			_staticCommandToolbar();
		}
		
		// set zoom level
		if (cache == null) {
			// Without a cache the toolbar shows 100%; otherwise it shows the cached zoom.
			_toolbar.setZoomLevel(100);
		}
		else {
			_toolbar.setZoomLevel(cache._zoomLevel);
		}

		// fix toolbar size
        _toolbar.setSize(200, 20);
        // Revalidated after the size change so the layout picks it up.
        _toolbar.revalidate();

		// add it
        this.add(_toolbar, BorderLayout.SOUTH);

        return _toolbar;
    }

    /**
     * statically builds command toolbar, if something went wrong with the service
     */
    private void _staticCommandToolbar() {

		// xml content
        String commands =
            "  <GraphCommands>" +

            "    <Command ID='ZoomIn' Class='com.lanvebex.lcajgraphapplet.command.ZoomView' " +
            "Toggle='false' Alias='Zoom In'/>" +
            "    <Command ID='ZoomOut' Class='com.lanvebex.lcajgraphapplet.command.ZoomView' " +
            "Toggle='false' Alias='Zoom Out'/>" +
            "    <Command ID='ZoomAll' Class='com.lanvebex.lcajgraphapplet.command.ZoomView' " +
            "Toggle='false' Alias='Zoom All'/>" +
            "    <Separator />" +

            "    <Command ID='OverView' Class='com.lanvebex.lcajgraphapplet.command.OverView' " +
            "Toggle='true' Alias='Show Overview'/>" +

            "    <Command ID='ClearAll' Class='com.lanvebex.lcajgraphapplet.command.ClearAll' " +
            "Toggle='false' Alias='Clear the Graph'/>" +

            "    <Command ID='RefreshAll' Class='com.lanvebex.lcajgraphapplet.command.RefreshAll' " +
            "Toggle='false' Alias='Refresh the Graph'/>" +

            "    <Separator />" +
            "    <Command ID='SaveGraph' Class='com.lanvebex.lcajgraphapplet.command.SendGraph' " +
            "Toggle='false' Alias='Save Graph Session...'/>" +

            "    <Command ID='GraphReport' Class='com.lanvebex.lcajgraphapplet.command.SendGraph' " +
            "Toggle='false' Alias='Generate Reports...'/>" +

            "  </GraphCommands>";

        // The built-in list goes through the same parsing as a service response.
        setGraphCommands(AppletXmlNode.createNode(commands));

    }

    protected IlvJScrollManagerView _constructMainScrollManagerView() {
		// Building main window ScrollView
		// --------------------------------------------------------------------------
        IlvJScrollManagerView scrollview = new IlvJScrollManagerView(_mgrview);
		scrollview.setHorizontalScrollBarVisible(true);
		scrollview.setVerticalScrollBarVisible(true);

		JScrollBar scrollVerticalScroll =scrollview.getVerticalScrollBar();
		JScrollBar scrollHorizontalScroll = scrollview.getHorizontalScrollBar();
		
		// Pixels per arrow click; a page click scrolls ten units, 170 pixels.
		int unit = 17;
		
		scrollHorizontalScroll.setUnitIncrement(unit);
		scrollHorizontalScroll.setBlockIncrement(10 * unit);
		scrollVerticalScroll.setUnitIncrement(unit);
		scrollVerticalScroll.setBlockIncrement(10 * unit);
		
		return scrollview;
    }

    /**
     * Apply specified zoom level on main graph view.
     */
	public int setZoomLevel(int level) {

        // level is a percentage; 0 means fit to content.
        int zoomFactor = level;

        // compute current zoom percentage
        double currPercent = getTransformer().zoomFactor() * 100;

        // Example of the fit branch: after the fit, a factor of 0.734 is returned as 73.
        if (level == 0) // fit size, level = 0
        {
            // Leaves a 10-pixel margin around the fitted content.
            Insets padding = new Insets(10, 10, 10, 10);
            _mgrview.fitTransformerToContent(padding);
            zoomFactor = (int) (getTransformer().zoomFactor() * 100);
        }
        else {
            // Scales by the ratio of target to current percentage around (10, 10). Example:
            // current factor 0.5 gives currPercent 50, and level 200 scales by 200 / 50 = 4,
            // reaching 200%. The int divided by a double gives a double, so no rounding occurs.
            _mgrview.zoom(new IlvPoint(10, 10), zoomFactor / currPercent,
                          zoomFactor / currPercent, true);
        }

        // Forces layout and repaint after the transformer change.
        _mgrview.invalidate();
        _mgrview.validate();
        _mgrview.repaint();
        
        // Returns the requested level, or the fitted percentage when level was 0.
        return zoomFactor;

    }

    protected IlvTransformer getTransformer() {
        return _mgrview.getTransformer();
    }

    protected void setTransformer(IlvTransformer tr) {
        _mgrview.setTransformer(tr);
    }

    protected IlvTransformer _constructTransformer(double zoom) {
        IlvPoint origin = new IlvPoint(0, 0);
        // Scales equally in x and y about the origin.
        IlvTransformer tr = new IlvTransformer(zoom, zoom, origin);
        // Shifts the content right by 100 and down by 25, keeping it off the top-left edge.
        tr.translate(100, 25);
        return tr;

    }

    protected void initAccelerators() {
		
        try {
            // The accelerators are attached to the grapher, so there is nothing to bind without
            // one.
            if (null != _grapher) {

                // reset zoom level key/action
                IlvIdentityAccelerator keyZoom = new IlvIdentityAccelerator(KeyEvent.KEY_PRESSED,
                    KeyEvent.VK_HOME, 0) {

                    protected boolean handleEvent(IlvManagerView view) {
                        System.out.println("Reset view to 100%");
                        // Home resets the zoom to 100% through the same path as the toolbar.
                        setZoomLevel(100);
                        return true;
                    }

                };
                _grapher.addAccelerator(keyZoom);

                // scroll keys
                IlvScrollUpAccelerator scrollUp = new IlvScrollUpAccelerator(KeyEvent.KEY_PRESSED,
                    KeyEvent.VK_UP, 0);
                // Up and Page Up both scroll up; Down and Page Down scroll down; the left and
                // right arrows scroll sideways.
                _grapher.addAccelerator(scrollUp);
                IlvScrollUpAccelerator scrollUp2 = new IlvScrollUpAccelerator(KeyEvent.KEY_PRESSED,
                    KeyEvent.VK_PAGE_UP, 0);
                _grapher.addAccelerator(scrollUp2);

                IlvScrollDownAccelerator scrollDown = new IlvScrollDownAccelerator(KeyEvent.KEY_PRESSED,
                    KeyEvent.VK_DOWN, 0);
                _grapher.addAccelerator(scrollDown);
                IlvScrollDownAccelerator scrollDown2 = new IlvScrollDownAccelerator(KeyEvent.KEY_PRESSED,
                    KeyEvent.VK_PAGE_DOWN, 0);
                _grapher.addAccelerator(scrollDown2);
                IlvScrollRightAccelerator scrollRight = new IlvScrollRightAccelerator(KeyEvent.KEY_PRESSED,
                    KeyEvent.VK_RIGHT, 0);
                _grapher.addAccelerator(scrollRight);
                IlvScrollLeftAccelerator scrollLeft = new IlvScrollLeftAccelerator(KeyEvent.KEY_PRESSED,
                    KeyEvent.VK_LEFT, 0);
                _grapher.addAccelerator(scrollLeft);

            }

        }
        catch (Exception e) {
            // A failure here is printed and does not stop init.
            e.printStackTrace();
        }

    }

    /**
     * Add commands to the graph toolbar.
     */
    protected void setGraphCommands(AppletXmlNode root) {

        // A null root adds no buttons.
        if (root == null) {
            return;
        }

        // process each command node
        Enumeration coms = root.getChildren();
        while ((coms != null) && coms.hasMoreElements()) {

            // get child node, identify by its tag
            AppletXmlNode cmd = (AppletXmlNode) coms.nextElement();

            // A Separator child adds a toolbar separator and is not made into a button.
            if (cmd.getTag().equals("Separator")) {
                // command separator

                _toolbar.addSeparator();

                continue;
            }

            // properties for command button
            String id = cmd.getAttr("ID", "???");
            String controller = cmd.getAttr("Class", null);
            String iconfile = cmd.getAttr("Icon", null);

            CommonApplet applet = _controller.getApplet();
            ImageIcon icon = null;
            // Icons load only when an Icon attribute is given and the applet is available.
            if (iconfile != null && applet != null) {
                icon = applet.getIcon(iconfile);
            }

            // Without an Alias, the tag name becomes the button label.
            String label = cmd.getAttr("Alias", cmd.getTag());

            String toggling = cmd.getAttr("Toggle", "false");
            // Any case of "true" makes the button a toggle.
            boolean istoggle = toggling.equalsIgnoreCase("true");

            // build it
            _toolbar.addCommandButton(id, label, icon, istoggle);

            // controller ?
            if (controller != null) {
                // The listener loads the named class by reflection and receives this view; without
                // a Class attribute, the button gets no listener.
                GraphAppCommandListener listener = new GraphAppCommandListener(controller);
                listener.setGraphAppView(this);
                _toolbar.addCommandListener(id, listener);
            }

        }

        // Re-lays out the toolbar once all buttons are added.
        _toolbar.validate();
    }

    // --------------------------------------------------------------------------

    /**
     * Select all nodes for which an alias contains the desired text.
	 * @param what - search text
     */
    public int selectNodesByName(String what) {

        // null or zero-length string, clear selection.
        if (what == null || what.length() < 1) {

            // simply clear selected objects
            Enumeration all = _engine.getSelectedObjects();
            // A null or empty search clears the selection; -1 tells this apart from a search with
            // zero matches.
            while (all.hasMoreElements()) {
                Object next = all.nextElement();
                _engine.setSelected(next, false);
            }

            return -1;
        }

        // change to lowercase to ignore case
        boolean ci = what.equals(what.toLowerCase());
        if (ci) {
            what = what.toLowerCase();
        }

        // scan all nodes
        int ncount = 0;
        Enumeration nodes = _sdmodel.getObjects();
        while (nodes.hasMoreElements()) {
            IlvSDMNode node = (IlvSDMNode)nodes.nextElement();
            
            // Other node types are skipped, and their selection is left unchanged.
            if ( ! ( node instanceof GraphAppDefaultSDMNode ) )
                continue;

            // links and correlations are not selectable
            if ( node.getTag().equals( "Relationship" ) || node.getTag().equals( "Correlation" ) ) {
            	// Relationship and Correlation nodes are always deselected and never counted.
            	_engine.setSelected(node, false);
            }

            else {
	            String name = (String) node.getProperty("alias");
	            Object vis = node.getProperty("visible");
	            // Hidden only when the "visible" property is the string "false"; a missing
	            // property counts as visible.
	            boolean display = (vis != null && "false".equals(vis)) ? false : true;
	
	            // case-insensitive
	            if ( name == null ) {
	                // A null alias becomes "", which never contains a non-empty query.
	                name = "";
	            }
	            else if ( ci ) {
	                name = name.toLowerCase();
	            }
	            
	           // Every checked node is selected or deselected, so an earlier selection is replaced
	           // rather than extended.
	           boolean select = (display && (name.indexOf(what) >= 0));
               if (select)
                    ncount++;
	            _engine.setSelected(node, select);
            }
        }

        // Number of nodes now selected by this search.
        return ncount;
    }

    public String getNls(String key) {
        // Looks up localized text through the controller's applet.
        return _controller._applet.getNls(key);
    }

    public String getNls(String key, int index) {
        return _controller._applet.getNls(key, index);
    }

    /**
     * Center the layout on the roots nodes
     */
    public void showRoots() {
        // Bounding box in view coordinates under the current transformer.
        IlvRect bbox = _grapher.boundingBox(getTransformer());
        // Moves the top-left of the content to (10, 10). Example: a box at (250, -40) is
        // translated by (-240, 50).
        _mgrview.translate(10-bbox.x , 10-bbox.y, true);
    }

    /**
     * Status of busy/wait cursor.
     * 
     * @return boolean
     */
    public boolean isBizy() {
        return _bizy;
    }

    /**
     * Set the busy/wait cursor.
     * 
     * @param busy
     */
    public void setBizy(boolean busy) {
		System.out.println("AppView::setBizy(" + busy + ")" );

        // The cursor changes even on a repeated call; the state change below runs only on a real
        // transition.
        if (busy) {
            _mgrview.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (_bizy) {
				System.out.println("ERROR! View already busy");
                return;
            }
            
            IlvManagerViewInteractor man = _mgrview.getInteractor();
            // Object editing is paused only when the select interactor is current; during a pan
            // nothing is disabled.
            if (man instanceof IlvSelectInteractor) {
                ((IlvSelectInteractor) man).setObjectInteractorEnabled(false);
            }

        }
        else {
            _mgrview.setCursor(Cursor.getDefaultCursor());
            if (!_bizy) {
				System.out.println("ERROR! View currently not busy");
                return;
            }
            
            IlvManagerViewInteractor man = _mgrview.getInteractor();
            if (man instanceof IlvSelectInteractor) {
                ((IlvSelectInteractor) man).setObjectInteractorEnabled(true);
            }
        }

        // Updated only on a real busy or idle transition; repeated calls return earlier.
        _bizy = busy;
        
        if (_toolbar != null) {
            // The toolbar mirrors the busy state.
            _toolbar.setBizy(busy);
        }

    }

}
