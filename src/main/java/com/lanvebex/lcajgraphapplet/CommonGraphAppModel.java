/*
 * Bridges the graph's SDM model and the servlet. It registers itself as the model's command and
 * expand listener, so the model's menus ask it for command lists and link types, and run commands,
 * expand nodes and refresh them through it. Requests are BaseXmlRequest objects keyed by PortalUID
 * and, when given, NodeID. Answers wanted as data are read straight from the response, while
 * expand and refresh go through the controller's sendReceiveAndProcess. It also creates the SDM
 * engine that ties the model to an IlvManager, which refreshAll needs.
 */
package com.lanvebex.lcajgraphapplet;

import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMModel;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;
import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;
import com.lanvebex.lcajnavmessage.xml.BaseXmlRequest;
import com.lanvebex.lcajnavmessage.xml.BaseXmlResponse;

import ilog.views.IlvManager;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.model.IlvSDMNode;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Owns the SDM model of the graph and answers its command and expand calls through the servlet.
 */
public class CommonGraphAppModel implements GraphAppCommandMenuInterface, GraphAppExpandMenuInterface {

    protected CommonGraphAppLogic     _controller;
    protected GraphAppDefaultSDMModel _sdmModel = new GraphAppDefaultSDMModel();
    protected IlvSDMEngine            _engine;

    public CommonGraphAppModel(CommonGraphAppLogic controller) {
        _controller = controller;
        _sdmModel.addGraphCommandListener(this);
        _sdmModel.addGraphExpandListener(this);
    }

    /**
     * Must run before refreshAll, which reads XML through _engine.
     */
    public IlvSDMEngine constructEngine(IlvManager grapher) {
        _engine = new IlvSDMEngine(grapher, _sdmModel);
        return _engine;
    }

    public void setController(CommonGraphAppLogic controller) {
        _controller = controller;
    }

    public GraphAppDefaultSDMModel getIlvSDMModel() {
        return _sdmModel;
    }

    /**
     * The nodes of the graph that show this object.
     */
    public Vector getObjects(String portalUID) {
        Vector objects = new Vector();
        // Each node is cast to GraphAppDefaultSDMNode, so a node of any other class makes the cast
        // fail; a null portalUID throws on equals.
        IlvSDMNode nodes[] = _sdmModel.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (portalUID.equals(((GraphAppDefaultSDMNode) nodes[i]).getPortalUID())) {
                objects.addElement(nodes[i]);
            }
        }
        return objects;
    }

    /**
     * Removes the node, or every node of the object when nodeID is null, with the links into it
     * and the branch below it.
     */
    public void removeObject(String portalUID, String nodeID) {
        Vector nodes = new Vector();
        // With a nodeID the removal covers at most that one node, and an unknown ID removes
        // nothing.
        if (nodeID == null) {
            nodes = getObjects(portalUID);
        } else if (_sdmModel.getObject(nodeID) != null) {
            nodes.addElement(_sdmModel.getObject(nodeID));
        }
        for (int i = 0; i < nodes.size(); i++) {
            GraphAppDefaultSDMNode node = (GraphAppDefaultSDMNode) nodes.elementAt(i);
            // Links pointing into the node are removed one by one before removeChildTree is called
            // on the node.
            Vector links = node.getIncomingLinks();
            for (int j = 0; links != null && j < links.size(); j++) {
                _sdmModel.removeObject(links.elementAt(j));
            }
            _sdmModel.removeChildTree(node);
        }
    }

    /**
     * Refreshes the node, or every node of the object when nodeID is null, from the servlet.
     */
    public void reloadObject(String portalUID, String nodeID) {
        // A null nodeID is passed on to the model as "*".
        _sdmModel.refreshObject(portalUID, (nodeID == null) ? "*" : nodeID);
    }

    /**
     * Rebuilds the graph from its XML.
     */
    public void refreshAll(String xml) {
        try {
            // Before constructEngine has run, _engine is null and the resulting
            // NullPointerException is only printed.
            _engine.readXML(new StringReader(xml), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads every object on the graph.
     */
    public void reloadAll() {
        // Each PortalUID is reloaded once even when several nodes show it: nodes of objects A, A
        // and B give two calls, for A and B. Nodes without a PortalUID are skipped.
        Vector done = new Vector();
        IlvSDMNode nodes[] = _sdmModel.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            String portalUID = ((GraphAppDefaultSDMNode) nodes[i]).getPortalUID();
            if (portalUID != null && !done.contains(portalUID)) {
                done.addElement(portalUID);
                reloadObject(portalUID, null);
            }
        }
    }

    // GraphAppExpandMenuInterface

    public AppletXmlNode getObjectLinks(String id) {
        return getAnswer(new BaseXmlRequest("GetObjectLinks", data(id, null)), "ObjectLinks");
    }

    public boolean expandObject(String portalID, String id, String refs) {
        // The relationship names travel under Relationships beside PortalUID and NodeID. The
        // answer goes to the controller's processing rather than being returned.
        Hashtable data = data(portalID, id);
        data.put("Relationships", refs);
        return _controller.sendReceiveAndProcess(null, new BaseXmlRequest("ExpandObject", data));
    }

    public boolean refreshObject(String portalID, String id) {
        return _controller.sendReceiveAndProcess(null, new BaseXmlRequest("RefreshObject", data(portalID, id)));
    }

    // GraphAppCommandMenuInterface

    public AppletXmlNode getObjectCommands(String objectsID[]) {
        Hashtable data = new Hashtable();
        // The whole ID array goes under PortalUID, so the selection needs a single request.
        data.put("PortalUID", objectsID);
        return getAnswer(new BaseXmlRequest("GetObjectCommands", data), "ObjectCommands");
    }

    public boolean executeCommand(String objectsID[], String objectClass[], String commandLabel, Hashtable settings) {
        // The settings are copied first, so the caller's table is left unchanged. The three fixed
        // keys then overwrite any settings of the same name. A null settings table throws in the
        // copy constructor.
        Hashtable data = new Hashtable(settings);
        data.put("PortalUID", objectsID);
        data.put("ObjectType", objectClass);
        data.put("CommandID", commandLabel);
        return _controller.executeCommand("ExecuteCommand", data);
    }

    private Hashtable data(String portalID, String id) {
        Hashtable data = new Hashtable();
        data.put("PortalUID", portalID);
        // NodeID is left out for a null id because Hashtable refuses null values; a null portalID
        // would throw on the put above.
        if (id != null) data.put("NodeID", id);
        return data;
    }

    // The answer's data element, read from the response rather than dispatched as an event.
    private AppletXmlNode getAnswer(BaseXmlRequest request, String tag) {
        // A null servlet URI is handed to the controller as it is. The result is null both for no
        // response and for a response without the tag.
        BaseXmlResponse response = _controller.sendReceiveXml(null, request);
        return (response == null) ? null : response.getNode().getChildNode(tag);
    }
}
