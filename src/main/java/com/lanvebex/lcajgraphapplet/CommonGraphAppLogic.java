/*
 * Controller for a graph applet that combines applet parameters, a graph engine and model, and a
 * view inside the applet pane. init reuses an engine and model stored under this widget's key in a
 * static cache, or builds new ones and marks them as needing the servlet's Initialize request. It
 * then either exchanges Initialize and GetEvents with the servlet or, without a ServletURI, sets
 * local NLS strings and stylesheets. Servlet messages return through processMessage to
 * BaseXmlMessage with this object as handler, and the callback_ methods load stylesheets, NLS
 * text, commands and graph XML into the engine, model and view. onDestroy saves model, engine and
 * view state to the cache for the next init.
 */
package com.lanvebex.lcajgraphapplet;

import com.lanvebex.lcajcommonapplet.CommonAppLogicIF;
import com.lanvebex.lcajcommonapplet.CommonApplet;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;
import com.lanvebex.lcajnavmessage.ProcessMessageIF;
import com.lanvebex.lcajnavmessage.utils.XSLTransformUtils;
import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;
import com.lanvebex.lcajnavmessage.xml.BaseXmlMessage;
import com.lanvebex.lcajnavmessage.xml.BaseXmlRequest;
import com.lanvebex.lcajnavmessage.xml.BaseXmlResponse;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMException;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvSDMNode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CommonGraphAppLogic implements CommonAppLogicIF, ProcessMessageIF {
    /**
     * Static map shared by every instance of this class, keyed "<widget key>.model", ".engine" and
     * ".view"; onDestroy fills it, init reads it, and clearGraph empties all of it.
     */
    private static Hashtable _cache = new Hashtable();

    protected CommonApplet       _applet;
    protected String             _servletURI;
    protected String             _graphType;
    protected String             _widgetID;
    protected String             _parms;

    protected IlvSDMEngine       _engine;
    protected CommonGraphAppModel _model;
    protected CommonGraphAppView  _view;

    public CommonGraphAppLogic() { }        
    
    public void init(CommonApplet applet) {
        _applet = applet;
        _servletURI = _applet.getParameter("ServletURI");
        _graphType  = _applet.getParameter("GraphType");
        _widgetID   = _applet.getParameter("WidgetID");
        
        // Fixed query part sent with every request, e.g. GraphType=tree and WidgetID=w1 give
        // "GraphType=tree&WidgetID=w1"; values are not encoded, and a missing parameter appears as
        // the text null.
        _parms = "GraphType="+_graphType + "&WidgetID="+_widgetID;
        
        CommonGraphAppViewCache viewCache = null;
        boolean needsInitialize = false;
        // Looks up state that onDestroy stored for the same widget key.
        _engine = (IlvSDMEngine) _cache.get(getEngineCacheKey());
        _model  = (CommonGraphAppModel)  _cache.get(getModelCacheKey());
        
        // Reuse needs both engine and model; if either is missing, both are rebuilt and the cached
        // pair is ignored.
        if (_engine != null && _model != null) {
            // The cached model still points at the controller that stored it, so it is rebound to
            // this instance.
            _model.setController(this);
            // May be null if no view state was stored; the view's init receives it as it is.
            viewCache = (CommonGraphAppViewCache)_cache.get(getViewCacheKey());
        } else {
            _model = _internalGetGraphModel();
            _engine = _model.constructEngine(null);
            _engine.setBaseURL(_applet.getResourceURI());
            // Only a freshly built engine and model need the Initialize request, so a reused pair
            // skips it.
            needsInitialize = true;
        }
            
        _view = _internalGetGraphView();
        _view.init(_engine, viewCache);    
            
        Container appletPane = getApplet().getContentPane();
        appletPane.add(_view, BorderLayout.CENTER);
        
        // A null or empty ServletURI means standalone mode: no requests are sent, and the NLS
        // strings and stylesheets come from the code below.
        if (_servletURI != null && !_servletURI.equals("")) {
            // Send Initialize Request
            if (needsInitialize) {
                // Initialize is sent before GetEvents so a new model is set up before events are
                // fetched.
                CommonApplet.sendReceiveAndProcess(_servletURI, _parms, new BaseXmlRequest("Initialize"), this);
            }

            // Send GetEvents Request
            CommonApplet.sendReceiveAndProcess(_servletURI, _parms, new BaseXmlRequest("GetEvents"), this);
        } else {
            // Initialize Nls messages
            //
            Properties nls = new Properties();
            nls.put("Toolbar_Search.Title", "Find:");
            nls.put("Toolbar_Search.Found0", "Find names matching this string:");
            nls.put("Toolbar_Search.Found1", "/P1 matching node found.");
            nls.put("Toolbar_Search.Found2", "/P1 matching nodes found.");
            nls.put("Button_ResetView.Title", "Reset View");
            nls.put("Button_ZoomIn.Title", "Zoom In");
            nls.put("Button_ZoomOut.Title", "Zoom Out");
            nls.put("Button_ZoomAll.Title", "Zoom All");
            _applet.setNlsMessages(nls);
            
            // Initialize default stylesheets
            //
            String stylesheets[] = new String[] {
                "applet/css/commonGraphLayout.css",
                "applet/css/"+_graphType+"GraphLayout.css",
                "applet/css/"+_graphType+"GraphStyle.css"
            };    
            // For GraphType "tree" the list is commonGraphLayout.css, treeGraphLayout.css and
            // treeGraphStyle.css under applet/css.
            try {
                _engine.setStyleSheets(stylesheets);
                // Runs only if setStyleSheets did not throw; on failure the insertion layer is
                // left unchanged.
                _engine.getGrapher().setInsertionLayer(0);
            } catch (IlvSDMException ignore) {
                // The message always names the first stylesheet, whichever one failed.
                System.err.println("Default stylesheet not found: " + stylesheets[0]);
            }
        }
        
        // Called after both branches, so the toolbar is built once the servlet exchange or the
        // local NLS and stylesheet setup has finished.
        _view._constructCommandToolbar(viewCache);
        
        _view.revalidate();
        appletPane.repaint();
    }

    public void onStart() { }

    public void onStop() { }

    // return the graph as an XML string or null if graph is empty
    //
    public String saveGraphXML() {
        // If the engine writes exactly this text, the graph counts as empty and the method returns
        // null.
        final String emptyGraph = "<SDM/>"; 
        String       graphXML   = null;
        try { 
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputStreamWriter wout = new OutputStreamWriter(out, "UTF-8");
            // The flush below pushes the writer's buffered characters into the byte array; without
            // it the decoded string could be cut short.
            _engine.writeXML(wout);
            wout.flush();
            graphXML = new String(out.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 should always be supported
            e.printStackTrace();
        } catch (IOException e) {
            // Should never happen for ByteArrayOutputStream
            e.printStackTrace();
        }
        // graphXML also stays null if an exception was caught, so the caller sees null then as
        // well.
        return (emptyGraph.equals(graphXML)) ? null : graphXML;
    }

    /**
     * Stores the live objects under this widget's keys; a later init with the same WidgetID picks
     * them up and skips Initialize.
     */
    public void onDestroy() {
        _cache.put(getModelCacheKey(), _model);
        _cache.put(getEngineCacheKey(), _engine);
        _cache.put(getViewCacheKey(), _view.getCache());
    }        

    protected String getAppletCacheKey() {
        // Applets without a WidgetID all share the single fallback key and so share one cached
        // engine, model and view.
        return _widgetID==null ? "RelNavApplet" : _widgetID;
    }

    private String getModelCacheKey() {
        return getAppletCacheKey()+".model";
    }

    private String getEngineCacheKey() {
        return getAppletCacheKey()+".engine";
    }

    private String getViewCacheKey() {
        return getAppletCacheKey()+".view";
    }

    // public CommonAppLogicIF implementation
    public CommonApplet getApplet() { return _applet; }
    
    /**
     * Returns false for null or for any other message type; for a request, success means
     * processRequest returned a non-null object.
     */
    public boolean processMessage(BaseXmlMessage baseMessage) {
        boolean result = false;
        if (baseMessage != null) {
            if (baseMessage instanceof BaseXmlRequest) {
                Object message = BaseXmlMessage.processRequest((BaseXmlRequest)baseMessage, this);
                result = (message != null);
            } else if (baseMessage instanceof BaseXmlResponse) {
                result = BaseXmlMessage.processResponse((BaseXmlResponse)baseMessage, this);				
            }
        }
        return result;
    }

    // Model Accessors
    protected CommonGraphAppModel _internalGetGraphModel() {
        // Default to commonGraph Model and View
        CommonGraphAppModel model = null;

        try {
            String modelClassName = _applet.getParameter("GraphModelClass");
            Class modelClass;
            if (modelClassName == null) {
                modelClass = CommonGraphAppModel.class;
            } else {
                // A GraphModelClass parameter must name a CommonGraphAppModel subclass with a
                // public constructor whose single parameter is exactly CommonGraphAppLogic. Any
                // failure is printed and the default model is used.
                modelClass = Class.forName(modelClassName);
            }

            // Looks for a public constructor taking exactly CommonGraphAppLogic; a missing
            // constructor, a failing constructor or a failed cast all end in the catch below.
            Constructor cons = modelClass.getConstructor(new Class[] { CommonGraphAppLogic.class });
            model = (CommonGraphAppModel) cons.newInstance(new Object[] { this });
        } catch (Exception e) {
            e.printStackTrace();
            model = new CommonGraphAppModel(this);
        }

        return model;
    }

    // View Accessor
    protected CommonGraphAppView _internalGetGraphView() {
        CommonGraphAppView view = null;
  
        try {
            String viewClassName = _applet.getParameter("GraphViewClass");

            Class viewClass;
            // A missing GraphViewClass parameter selects the default view class.
            if (viewClassName == null) {
                viewClass = CommonGraphAppView.class;
            } else 
                viewClass = Class.forName(viewClassName);

            // Same rule as the model: a public constructor with a single CommonGraphAppLogic
            // parameter; any exception, including a failed cast, falls back to the default view.
            Constructor cons = viewClass.getConstructor(new Class[] { CommonGraphAppLogic.class });
            view = (CommonGraphAppView) cons.newInstance(new Object[] { this });
        } catch (Exception e) {
            // Unlike the model, only the message is printed; the default view is used.
            System.err.println(e.getMessage());
            view = new CommonGraphAppView(this);
        }  

        return view;
    }

    public boolean sendReceiveAndProcess(String extraParms, BaseXmlRequest request) {
        return sendReceiveAndProcess(extraParms, request, this);
    }

    public boolean sendReceiveAndProcess(String extraParms, BaseXmlRequest request, ProcessMessageIF handler) {
        // Extra parameters are appended after "&" only when non-empty; "Node=5" gives
        // "GraphType=tree&WidgetID=w1&Node=5", and null or "" sends _parms alone.
        String fullURI = 
          ( extraParms==null || (extraParms.length() == 0) ) ?
          _parms :
          _parms + "&" + extraParms;

        return CommonApplet.sendReceiveAndProcess(_servletURI, fullURI, request, handler);
    }

    public InputStream sendReceive(String extraParms, BaseXmlRequest request) {
        // Same query rule as sendReceiveAndProcess, but the raw response stream is returned and no
        // handler is passed.
        String fullURI = 
          ( extraParms==null || (extraParms.length() == 0) ) ?
          _parms :
          _parms + "&" + extraParms;

        return CommonApplet.sendReceive(_servletURI, fullURI, request);
    }

    public BaseXmlResponse sendReceiveXml(String extraParms, BaseXmlRequest request) {
        // Same query rule; returns the response as a BaseXmlResponse instead of handing it to a
        // handler.
        String fullURI = 
          ( extraParms==null || (extraParms.length() == 0) ) ?
          _parms :
          _parms + "&" + extraParms;

        return CommonApplet.sendReceiveXml(_servletURI, fullURI, request);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    // callback_XXXEvent - 
    //
    //   Callbacks for the various response messages returned from the servlet.
    //   The boolean result indicates success or failure.
    //
    /////////////////////////////////////////////////////////////////////////

    public boolean callback_SetStylesheets(AppletXmlNode eventNode) {
        boolean result = true;
        try {
            // Stylesheets are applied in the order of the Stylesheet children; with none, the
            // engine keeps its current stylesheets and the result stays true.
            Vector stylesheetNodes = eventNode.getChildren("Stylesheet");

            if (stylesheetNodes != null && stylesheetNodes.size() > 0) {
                int count = stylesheetNodes.size();
                String value[] = new String[count];
                for (int i=0; i<count; i++) {
                    AppletXmlNode styleNode = (AppletXmlNode)stylesheetNodes.elementAt(i);
                    value[i] = styleNode.getContent();
                    System.out.println(i + ": setStyleSheet('"+ value[i]+ "')");
                }

                _engine.setStyleSheets(value);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean callback_NlsMessages(AppletXmlNode eventNode) {
        boolean result = true;
        try {
            // A fresh Properties is filled and passed to the applet; any exception in this block
            // gives false.
            Vector nlsNodes = eventNode.getChildren("NlsMessage");
            Properties nls = new Properties();

            for (int i=0; i<nlsNodes.size(); i++) {
                AppletXmlNode nlsNode = (AppletXmlNode)nlsNodes.elementAt(i);
                String nlsID   = nlsNode.getAttr("NlsID", null);
                String message = nlsNode.getAttr("Alias", null);

                System.out.println(i + ": setProperty('"+ nlsID+ "', '" + message + "')");
                // Entries missing NlsID or Alias are printed but left out.
                if (nlsID != null && message != null) {
                    nls.setProperty(nlsID, message);
                }
            }
            _applet.setNlsMessages(nls);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean callback_GraphCommands(AppletXmlNode eventNode) {
        boolean result = true;
        try {
            _view.setGraphCommands(eventNode);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean callback_LoadXmlData(AppletXmlNode eventNode) {
        boolean result = true;
        // Defaults to false and ignores case, so "TRUE" adds data; callback_LoadGraph defaults to
        // true and needs exact "true".
        boolean addDataToModel = eventNode.getAttr("addDataToModel", "false").equalsIgnoreCase("true");
        try {
            // Read the first child node
            AppletXmlNode esnNode = eventNode.getFirstChild();

            if (esnNode != null) {
                // Add graph
                String xml = esnNode.toString(true, true, "  ");
                _engine.readXML(new StringReader(xml), addDataToModel);
                _view.repaint();
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean callback_ReloadNodes(AppletXmlNode eventNode) {
        boolean result = true;
        try {
            // Each Object with a PortalUID is reloaded through the model; Objects without one are
            // skipped.
            Vector objNodes = eventNode.getChildren("Object");
            for (int i=0; i<objNodes.size(); i++) {
                AppletXmlNode objNode = (AppletXmlNode)objNodes.elementAt(i);
                String portalUID = objNode.getAttr("PortalUID", null);
                System.out.println("reloadObject("+portalUID+")");
                if (portalUID != null) {
                    _model.reloadObject(portalUID, null);
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean callback_ObjectList(AppletXmlNode eventNode) {
        // Object lists always add their data to the model.
        return updateGraph(eventNode, true);
    }

    public boolean callback_ObjectTree(AppletXmlNode eventNode) {
        return updateGraph(eventNode, true);
    }

    public boolean callback_LoadGraph(AppletXmlNode eventNode) {
        // Adds data unless addDataToModel is present and not exactly "true"; "True" counts as
        // false here.
        return updateGraph(eventNode, eventNode.getAttr("addDataToModel", "true").equals("true"));
    }

    /**
     * Works in two phases: copy InstanceData attributes onto matching model nodes, then transform
     * the whole event into graph XML and read it into the engine with the same addDataToModel
     * flag.
     */
    private boolean updateGraph(AppletXmlNode eventNode, boolean addDataToModel) {
        boolean result = true;
        IlvSDMModel model = _model.getIlvSDMModel();

        AppletXmlNode instDataNode = eventNode.getChildNode("InstanceData");
        // The attribute phase runs only when adding data and an InstanceData child exists;
        // exceptions here are not caught by the try below.
        if (addDataToModel && instDataNode != null) {
            // Add meta data for the objects in the graph

            // Find Object Nodes with a valid NodeID
            Vector objNodes = instDataNode.getChildren("Object", "NodeID", null);
            for (int i=0; i<objNodes.size(); i++) {
                // Read instance attributes
                AppletXmlNode objNode = (AppletXmlNode)objNodes.elementAt(i);
                String portalUID = objNode.getAttr("PortalUID", null);
                String nodeID    = objNode.getAttr("NodeID", null);
                String icon      = objNode.getAttr("Icon", null);
                String color     = objNode.getAttr("Color", null);
                boolean invalid  = objNode.attrIs("Invalid", "true");
                Vector roots     = new Vector();

                // An object marked Invalid="true" is removed by PortalUID, and none of its
                // attributes are applied.
                if (invalid) {
                    _model.removeObject(portalUID, null);                    
                } else {
                    System.out.println("NodeID = "+nodeID);
                    if (nodeID != null) {
                        // "*" selects every model object for the PortalUID; any other value looks
                        // up one node by ID, and an unknown ID leaves roots empty, so nothing is
                        // updated.
                        if (nodeID.equals("*")) {
                            // Wildcard: update every object with this PortalUID
                            roots = _model.getObjects(portalUID);
                        } else {
                            GraphAppDefaultSDMNode node = 
                              (GraphAppDefaultSDMNode) model.getObject(nodeID);
                            if (node != null) {
                                roots.addElement(node);
                            }
                        }

                        // Now we have a vector of roots that match the graph object(s) nodes
                        for (int j=0; j<roots.size(); j++) {
                            IlvSDMNode sdmNode = (IlvSDMNode)roots.elementAt(j);

                            // Get the attributes and their containing node
                            AppletXmlNode instNode = (AppletXmlNode)instDataNode.getChildren("Object", "PortalUID", portalUID).firstElement();
                            String       alias     = instNode.getAttr("Alias", null);		    			       
                            Vector       attribs   = instNode.getChildren("Attribute", "Focal", "true");		    			    
                            System.out.println("update Node: " + alias);

                            // Set the object's designated properties
                            model.setObjectProperty(sdmNode, "portal_uid",  portalUID);
                            if (alias != null)
                            model.setObjectProperty(sdmNode, "alias", alias);
                            if (icon != null)
                            model.setObjectProperty(sdmNode, "icon", icon);
                            if (color != null)
                            model.setObjectProperty(sdmNode, "color", color);

                            // Set the other focal attributes
                            for (int k=0; k<attribs.size(); k++) {
                                AppletXmlNode attrib      = (AppletXmlNode)attribs.elementAt(k);
                                String        attribAlias = attrib.getAttr("Alias", null);
                                String        attribValue = attrib.getContent();
                                System.out.println("setObjectProperty("+attribAlias+", "+attribValue+")");
                                // Attributes lacking an Alias or content are skipped.
                                if (attribAlias != null && attribValue != null) {
                                    model.setObjectProperty(sdmNode, attribAlias, attribValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        try {
            // Generate the graph
            String xmlRpt = eventNode.toString();

            // The event node is run through the xrpt2sdm stylesheet; a null result reads nothing
            // and still returns true.
            AppletXmlNode xmModel = 
            XSLTransformUtils.runXSLTransform(_applet.getResource("applet/xsl/xrpt2sdm.xsl"), xmlRpt);

            if (xmModel != null) {
                AppletXmlNode esnNode = xmModel.getFirstChild();

                String xml = xmModel.toString(true, true, "  ");			    		   			   
                System.out.println("readXML ==>");
                System.out.println(xml);
                System.out.println("<==");

                if (esnNode != null) {
                    // Add graph representing this structure to the model
                    _engine.readXML(new StringReader(xml), addDataToModel);		

                    // Show the roots unless the node is a link
                    if (esnNode.getAttr("islink", "false").equals("false"))
                        _view.showRoots();
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public boolean executeCommand(String command, Hashtable commandData) {
        // Wraps the command name and its data in a request and sends it with no extra parameters.
        return executeCommand(new BaseXmlRequest(command, commandData));
    }

    public boolean executeCommand(BaseXmlRequest request) {
        // The busy state is set and cleared only by the call that found it off, so nested calls
        // keep the outer call's state; finally clears it even when sending throws.
        boolean modeOnEntry = _view.isBizy();
        boolean result;
        try {
            if (!modeOnEntry)
                _view.setBizy(true);

            result = sendReceiveAndProcess(null, request);
            
            // refresh the applet frame
            getApplet().refreshAppletFrame();
        } finally {
            if (!modeOnEntry)
                _view.setBizy(false);				
        }
        return result;
    }

    // clears the graph
    //
    public void clearGraph() {
        // Clear the cache AND the graph
        _cache.clear();
        _model.getIlvSDMModel().clear();		
    }

    // This function just reconstructs the graph (same model)
    //
    public void refreshGraph() {
        // Save graph and re-add it
        String xmGraph = saveGraphXML();
        // An empty graph gives null from saveGraphXML, and then nothing is refreshed.
        if (xmGraph != null) {
            _model.refreshAll(xmGraph);
        }
    }

    // reloads information for all nodes
    //
    public void reloadGraph() {
        // Delegates to the model.
        _model.reloadAll();
    }

}
