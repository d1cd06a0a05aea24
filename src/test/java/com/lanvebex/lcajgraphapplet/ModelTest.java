/*
 * Tests the graph model of an applet started by the shared fixture. It covers expanding nodes by
 * relationship, reloading and removing branches, server callbacks, object commands, and saving,
 * reloading, refreshing and clearing the graph. Nodes are named by path IDs such as P1/P3, whose
 * last segment is the portal UID, and links by paths such as P1/Owner/U1.
 */
package com.lanvebex.lcajgraphapplet;

import static org.junit.Assert.*;

import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;
import com.lanvebex.lcajnavmessage.utils.XSLTransformUtils;
import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;

import ilog.views.IlvPoint;
import ilog.views.sdm.model.IlvSDMNode;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;

import org.junit.Test;

public class ModelTest extends AppletFixture {

    /**
     * Sorted IDs of all nodes, so two snapshots compare equal whatever order getNodes uses; links
     * are not among them, as the count of five after one expansion shows.
     */
    private TreeSet ids() {
        TreeSet ids = new TreeSet();
        Object[] n = model().getNodes();
        for (int i = 0; i < n.length; i++) ids.add(((GraphAppDefaultSDMNode) n[i]).getID());
        return ids;
    }

    /**
     * A missing path ID makes getObject return null, so this fails with a NullPointerException
     * rather than returning null.
     */
    private Object prop(String id, String name) {
        return ((IlvSDMNode) model().getObject(id)).getProperty(name);
    }

    /**
     * The object ID is the text after the last slash: "P1/P3" gives "P3", and "P1" gives
     * lastIndexOf -1, so substring(0) keeps it whole. Relationships may be one name or a bracketed
     * list, with an underscore or a space.
     */
    private void expand(String id, String rels) {
        assertTrue(model().expandObject(id.substring(id.lastIndexOf('/') + 1), id, rels));
    }

    private static AppletXmlNode xml(String s) {
        return AppletXmlNode.createNode(s);
    }

    /**
     * After SaveGraph and a restart of the same widget, only the three start-up requests are sent,
     * yet the expanded node set is back, P1/P2 included, so the saved graph comes back with those
     * requests.
     */
    @Test
    public void initialGraphAndSavedGraphOnRestart() {
        String w = newWidget();
        start(w);
        assertEquals("Engine", prop("P1", "alias"));
        assertEquals("In Work", prop("P1", "Status"));
        assertNull(prop("P1", "Weight"));
        assertEquals("Gearbox", prop("P5", "alias"));
        assertEquals("In Work", prop("P5", "Status"));
        expand("P1", "Part_Of");
        Hashtable data = new Hashtable();
        data.put("GraphXML", logic.saveGraphXML());
        assertTrue(logic.executeCommand("SaveGraph", data));
        TreeSet before = ids();
        logic.clearGraph();
        server.requests.clear();
        start(w);
        assertEquals(Arrays.asList("Initialize", "GetEvents", "GetGraphCommands"), server.requests);
        assertEquals(before, ids());
        assertEquals("Piston", prop("P1/P2", "alias"));
    }

    /**
     * The five nodes are P1, P5 and the three new children; repeating the expansion keeps five, so
     * children already present are not added twice.
     */
    @Test
    public void expandAddsChildrenOnce() {
        start(newWidget());
        expand("P1", "[Part Of, Owner]");
        assertEquals("Piston", prop("P1/P2", "alias"));
        assertEquals("Crankshaft", prop("P1/P3", "alias"));
        assertEquals("Ann Miller", prop("P1/U1", "alias"));
        assertEquals("true", prop("P1", "expanded"));
        assertEquals("true", prop("P1/Owner/U1", "visible"));
        assertEquals("true", prop("P1/P3", "visible"));
        assertEquals(5, ids().size());
        expand("P1", "[Part Of, Owner]");
        assertEquals(5, ids().size());
    }

    @Test
    public void reloadBranchesAndNodes() {
        start(newWidget());
        GraphAppDefaultSDMNode engine = (GraphAppDefaultSDMNode) model().getObject("P1");
        expand("P1", "[Part Of, Owner]");
        TreeSet before = ids();
        model().reloadChildTree(engine);
        assertEquals(before, ids());
        model().removeChildBranch(engine, "Part_Of");
        assertNull(model().getObject("P1/P2"));
        assertEquals(2, model().getRoots().length);
        model().reloadChildBranch(engine, "Part_Of");
        assertEquals(before, ids());
        expand("P1/P3", "Part_Of");
        expand("P5", "Part_Of");
        expand("P5/P6", "Part_Of");
        // Both copies of P6 get a local Status of x, so the ReloadNodes callback below is seen to
        // refresh each of them from the server.
        model().setObjectProperty(model().getObject("P1/P3/P6"), "Status", "x");
        model().setObjectProperty(model().getObject("P5/P6"), "Status", "x");
        assertTrue(logic.callback_ReloadNodes(xml("<ReloadNodes><Object PortalUID='P6'/></ReloadNodes>")));
        assertEquals("Released", prop("P1/P3/P6", "Status"));
        assertEquals("Released", prop("P5/P6", "Status"));
        // An Invalid object with NodeID * removes every node of that portal UID, the links to them
        // and P5/P6's own child P5/P6/P1, while the parent P1/P3 stays.
        logic.callback_ObjectList(xml("<ObjectList><InstanceData><Object PortalUID='P6' NodeID='*' Invalid='true'/></InstanceData></ObjectList>"));
        assertEquals(0, nodes("Bearing").size());
        assertNull(model().getObject("P5/Part_Of/P6"));
        assertNull(model().getObject("P1/P3/Part_Of/P6"));
        assertNull(model().getObject("P5/P6/P1"));
        assertNotNull(model().getObject("P1/P3"));
    }

    /**
     * The menu for P1 has two Item entries, Release first, and a nested Menu starting with Delete;
     * Delete on P3 removes the node and its link but not its sibling P1/P2.
     */
    @Test
    public void objectCommandsMenuReleaseAndDelete() {
        start(newWidget());
        expand("P1", "Part_Of");
        AppletXmlNode menu = model().getObjectCommands(new String[] { "P1" }).getChildNode("Menu");
        assertEquals(2, menu.getChildren("Item").size());
        assertEquals("Release", menu.getChildNode("Item").getAttr("ID", null));
        assertEquals("Delete", menu.getChildNode("Menu").getChildNode("Item").getAttr("ID", null));
        assertEquals("In Work", prop("P1/P3", "Status"));
        assertTrue(model().executeCommand(new String[] { "P3" }, new String[] { "Part" }, "Release", new Hashtable()));
        assertEquals("Released", prop("P1/P3", "Status"));
        assertTrue(model().executeCommand(new String[] { "P3" }, new String[] { "Part" }, "Delete", new Hashtable()));
        assertNull(model().getObject("P1/P3"));
        assertNull(model().getObject("P1/Part_Of/P3"));
        assertNotNull(model().getObject("P1/P2"));
    }

    /**
     * reloadGraph sends five requests ending with RefreshObject; refreshGraph keeps the saved XML
     * identical, and an empty graph saves as null.
     */
    @Test
    public void reloadRefreshAndClearGraph() {
        start(newWidget());
        expand("P1", "[Part Of, Owner]");
        server.requests.clear();
        logic.reloadGraph();
        assertEquals(5, server.requests.size());
        assertEquals("RefreshObject", server.requests.lastElement());
        String xml = logic.saveGraphXML();
        logic.refreshGraph();
        assertEquals(xml, logic.saveGraphXML());
        assertEquals(5, ids().size());
        logic.clearGraph();
        assertEquals(0, ids().size());
        assertNull(logic.saveGraphXML());
    }

    /**
     * Mapping the origin through the shifted view's transformer before and after the expand gives
     * the same point, so an expand answer does not move the view.
     */
    @Test
    public void expandAnswerKeepsViewAndCarriesInstanceData() {
        start(newWidget());
        view.getManagerView().translate(300, 200, true);
        IlvPoint p = new IlvPoint();
        view.getManagerView().getTransformer().apply(p);
        expand("P1", "Owner");
        IlvPoint q = new IlvPoint();
        view.getManagerView().getTransformer().apply(q);
        assertEquals(p, q);
        // The Link becomes the first child, flagged islink, and U1's instance data is carried as
        // alias, icon, color and the Focal attribute Dept, while Phone, which is not Focal, is
        // dropped.
        AppletXmlNode sdm = XSLTransformUtils.runXSLTransform(applet.getResource("applet/xsl/xrpt2sdm.xsl"),
            "<ObjectTree><InstanceData><Object PortalUID='U1' NodeID='x' Alias='Ann' Icon='i.gif' Color='#F00'>"
            + "<Attribute Alias='Dept' Focal='true'>E</Attribute><Attribute Alias='Phone'>5</Attribute></Object></InstanceData>"
            + "<Link From='P1' NodeID='P1/Owner/U1' Name='Owner' Alias='Owner'><Object NodeID='P1/U1' PortalUID='U1' Type='Person'/></Link></ObjectTree>");
        assertEquals("true", sdm.getFirstChild().getAttr("islink", null));
        String s = sdm.toString();
        for (String v : new String[] { "alias\">Ann<", "icon\">i.gif<", "color\">#F00<", "Dept\">E<" }) assertTrue(s, s.contains(v));
        assertFalse(s.contains("Phone"));
    }

    @Test
    public void removeObjectByNodeAndRelationshipNameForms() {
        start(newWidget());
        expand("P1", "Part Of");
        assertEquals(4, ids().size());
        expand("P5", "Part_Of");
        expand("P1/P3", "Part_Of");
        // removeObject takes the portal UID and one path ID and removes only that node and its
        // link; the other copy at P1/P3/P6 stays.
        logic._model.removeObject("P6", "P5/P6");
        assertNull(model().getObject("P5/P6"));
        assertNull(model().getObject("P5/Part_Of/P6"));
        assertNotNull(model().getObject("P1/P3/P6"));
    }
}
