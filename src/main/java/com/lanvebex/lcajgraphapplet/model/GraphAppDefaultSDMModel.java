/*
 * Extends the default SDM model to keep its own registries of nodes and root nodes, update each
 * custom node's incoming and outgoing link lists as links are added, retargeted or removed, and
 * give new nodes starting x/y positions. Command and expand requests go to single delegates
 * registered through addGraphCommandListener and addGraphExpandListener, and a successful expand
 * marks the node expanded and shows its branches. Popup command menus are built from an XML menu
 * spec plus fixed Remove/Reload entries. Branch reload and removal recurse through outgoing links
 * and remove objects through removeObject, so the registries stay in step.
 */
package com.lanvebex.lcajgraphapplet.model;

import com.lanvebex.lcajcommonapplet.CommonApplet;
import com.lanvebex.lcajgraphapplet.GraphAppCommandMenuInterface;
import com.lanvebex.lcajgraphapplet.GraphAppExpandMenuInterface;
import com.lanvebex.lcajgraphapplet.view.CommonGraphActionListener;
import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;

import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.model.IlvSDMLink;
import ilog.views.sdm.model.IlvSDMNode;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//----------------------------------------------------------------------------------------------------
// Default SDM model extended to provide additional features:
//----------------------------------------------------------------------------------------------------
// > Implement expand and command capabilities
// > Maintain lists of roots and nodes
// > Implement object removal
//----------------------------------------------------------------------------------------------------

public class GraphAppDefaultSDMModel extends IlvDefaultSDMModel
                                  implements GraphAppCommandMenuInterface, 
                                             GraphAppExpandMenuInterface
{
    /**
     * Single expand delegate; addGraphExpandListener replaces any earlier one, and while it is
     * null getObjectLinks returns null and expandObject and refreshObject return false.
     */
    private GraphAppExpandMenuInterface _expand;
    /**
     * Single command delegate, replaced rather than added to by addGraphCommandListener.
     */
    private GraphAppCommandMenuInterface _command;

    //----------
    protected Vector _nodes = new Vector();
    /**
     * _roots holds custom nodes that reported isRoot when added or after losing an incoming link;
     * _nodes above holds every default SDM node added, in insertion order.
     */
    protected Vector _roots = new Vector();

    public GraphAppDefaultSDMModel()
    {
        super();
    }


    /**
     * Every type name yields a GraphAppDefaultSDMNode, so nodes the model creates get the link
     * bookkeeping and root handling below.
     */
    public Object createNode(String type)
    {
        return new GraphAppDefaultSDMNode(type);
    }

    //------------------------------------------------------------------------------------------------
    // Need to update node/link lists after adding object to model:
    //------------------------------------------------------------------------------------------------

    protected void addObjectImpl(Object obj, Object objContainer, Object objPlacementContext)
    {
        // The superclass adds the object first, and the bookkeeping below runs only if that call
        // returns normally.
        super.addObjectImpl(obj, objContainer, objPlacementContext);
        
        if (obj instanceof IlvDefaultSDMLink)
        {
            IlvDefaultSDMLink link = (IlvDefaultSDMLink)obj;

            IlvSDMNode from = link.getFrom();
            if (from instanceof GraphAppDefaultSDMNode)
                ((GraphAppDefaultSDMNode)from).addOutgoingLink(link);

            IlvSDMNode to = link.getTo();
            if (to instanceof GraphAppDefaultSDMNode)
            {
                // isRoot is checked before the incoming link is registered, so a node that was a
                // root leaves _roots once a link reaches it.
                if (((GraphAppDefaultSDMNode)to).isRoot()) _roots.remove(to);
                ((GraphAppDefaultSDMNode)to).addIncomingLink(link);
            }
        }

        else
        if (obj instanceof IlvDefaultSDMNode)
        {
            IlvDefaultSDMNode node = (IlvDefaultSDMNode)obj;

            // Every default SDM node is recorded, custom or not, but only custom nodes get
            // positions and root tracking.
            _nodes.addElement(node);
            
            if (node instanceof GraphAppDefaultSDMNode)
            {
                if (((GraphAppDefaultSDMNode)node).isRoot())
                {
                    // A new root is registered before the scan below, so the scan also covers it.
                    _roots.addElement(node);

                    //---------------
                    // Determine minimum Y position for root nodes:

                    int minY = 0;
                    // The new root's own y is read too, and a missing y counts as -10, so minY is
                    // at most -10.
                    for (int i = 0;  i < _roots.size();  i++)
                    {
                        String sy = (String)((IlvDefaultSDMNode)_roots.elementAt(i)).getProperty("y");
                        float yy = Float.parseFloat(sy != null ? sy : "-10");
                        if (yy < minY) minY = (int)yy;
                    }

                    node.setProperty("x", "0");
                    // Each new root goes 10 above the highest root: roots at y -10 and -20 give
                    // minY -20, and the new root gets y "-30" at x "0".
                    node.setProperty("y", "" + (minY - 10));
                }
                
                else
                {
                    node.setProperty("x", "0");
                    // Non-roots are stacked by count: after the third node is added, _nodes.size()
                    // is 3 and y becomes "30".
                    node.setProperty("y", "" + (10 * _nodes.size()));
                }
            }
        }
    }


    //------------------------------------------------------------------------------------------------
    // Need to update node/link lists when objects are removed:
    //------------------------------------------------------------------------------------------------

    public void removeObject(Object obj)
    {
        // The link lists and registries are updated before the superclass removal, so they change
        // even if that removal fails.
        if (obj instanceof IlvDefaultSDMLink)
        {
            IlvDefaultSDMLink link = (IlvDefaultSDMLink)obj;
            
            IlvSDMNode from = link.getFrom();
            if (from instanceof GraphAppDefaultSDMNode)
                ((GraphAppDefaultSDMNode)from).removeOutgoingLink(link);

            IlvSDMNode to = link.getTo();
            if (to instanceof GraphAppDefaultSDMNode)
            {
                ((GraphAppDefaultSDMNode)to).removeIncomingLink(link);
                // Once the link is gone, the target is checked again, and a node left as a root
                // goes back into _roots.
                if (((GraphAppDefaultSDMNode)to).isRoot()) _roots.addElement(to);
            }
        }
        
        else
        if (obj instanceof IlvDefaultSDMNode)
        {
            _nodes.remove(obj);
            _roots.remove(obj);
        }

        // Failures from the superclass removal are printed and swallowed, so callers such as
        // removeChildBranches keep going through the remaining links.
        try
        {
            System.out.println("removeObject(" + obj + ")");
            super.removeObject(obj);
        }

        catch (RuntimeException e)
        {
            System.err.println(e);
        }
    }


    //------------------------------------------------------------------------------------------------
    // Accessor methods:
    //------------------------------------------------------------------------------------------------

    public IlvSDMNode[] getNodes()
    {
        // Copies into a fresh array in insertion order, so changing the array leaves _nodes
        // untouched; getRoots below does the same for _roots.
        IlvSDMNode nodes[] = new IlvSDMNode[_nodes.size()];
        _nodes.toArray(nodes);
        return nodes;
    }

    public IlvSDMNode[] getRoots()
    {
        IlvSDMNode roots[] = new IlvSDMNode[_roots.size()];
        _roots.toArray(roots);
        return roots;
    }


    //------------------------------------------------------------------------------------------------
    // model clearing method:
    //------------------------------------------------------------------------------------------------

    public void clear()
    {
        // The registries are emptied before the superclass clears its own objects.
        _nodes.clear();
        _roots.clear();
        super.clear();
    }


    //------------------------------------------------------------------------------------------------
    // set/unset link endpoint:
    //------------------------------------------------------------------------------------------------

    public void setFrom(Object obj, Object nodeFrom)
    {
        // Only the new source node gets the link registered, and _roots is not touched here,
        // unlike in addObjectImpl.
        super.setFrom(obj, nodeFrom);

        if ((obj instanceof IlvDefaultSDMLink) &&
            (nodeFrom instanceof GraphAppDefaultSDMNode))
            ((GraphAppDefaultSDMNode)nodeFrom).addOutgoingLink((IlvDefaultSDMLink)obj);    
    }

    public void setTo(Object obj, Object nodeTo)
    {
        // Works like setFrom for the target end; root membership is not recomputed.
        super.setTo(obj, nodeTo);

        if ((obj instanceof IlvDefaultSDMLink) &&
            (nodeTo instanceof GraphAppDefaultSDMNode))
            ((GraphAppDefaultSDMNode)nodeTo).addIncomingLink((IlvDefaultSDMLink)obj);    
    }

    //------------------------------------------------------------------------------------------------
    // command listener interface:
    //------------------------------------------------------------------------------------------------

    public void addGraphCommandListener(GraphAppCommandMenuInterface c)
    {
        _command = c;
    }

    public AppletXmlNode getObjectCommands(String objectsID[])
    {
        // There is no null check here, so addGraphCommandListener must have been called first or
        // this throws NullPointerException.
        return _command.getObjectCommands(objectsID);
    }

    public boolean executeCommand(String objectsID[], String objectClass[],
                               String commandLabel, Hashtable settings)
    {
        // Without a command delegate, the command is reported as not executed.
        if (_command != null) return _command.executeCommand(objectsID, objectClass, commandLabel, settings);
        return false;
    }

    //------------------------------------------------------------------------------------------------
    // xml command/menu methods:
    //------------------------------------------------------------------------------------------------
    // > Build command menu from xml menu spec
    // > Add submenu items
    //------------------------------------------------------------------------------------------------

    public JPopupMenu buildCommandMenu(GraphAppDefaultSDMNode nodes[], AppletXmlNode cmdNode)
    {
        // One listener, holding the selected nodes and this model, is attached to every item; the
        // items differ only by name and action command.
        CommonGraphActionListener listener = new CommonGraphActionListener(nodes, this);
        JPopupMenu menu = new JPopupMenu("Commands:");

        if (cmdNode != null && cmdNode.getChildCount("Menu") > 0)
        {
            addSubMenuItems(menu, cmdNode.getChildNode("Menu"), listener);
            // The separator is added only when the XML produced at least one entry, so an empty
            // spec leaves Remove/Reload without a leading separator.
            if (menu.getComponentCount() > 0) menu.addSeparator();
        }
        
        boolean allRoots = true;
        // The loop stops at the first non-root; an empty nodes array leaves allRoots true, so
        // Remove Tree is still offered.
        for (int i = 0;  i < nodes.length && allRoots;  i++)
            allRoots = nodes[i].isRoot();

        CommonApplet applet = CommonApplet.getCurrentInstance();

        if (allRoots)
        {
            JMenuItem item = new JMenuItem(applet.getNls("Command_RemoveTree"));
            ImageIcon icon = applet.getIcon("icons/small/I_PNRRemoveTree.gif");
            item.setName("_relnav_JNavAppletCommonGraph_removenode");
            item.setActionCommand("Remove");
            item.addActionListener(listener);
            if (icon != null) item.setIcon(icon);
            menu.add(item);
        }

        // Reload is offered for any selection, root or not.
        JMenuItem item = new JMenuItem(applet.getNls("Command_ReloadNode"));
        ImageIcon icon = applet.getIcon("icons/small/I_PNRReloadNode.gif");
        item.setName("_relnav_JNavAppletCommonGraph_reloadnode");
        item.setActionCommand("Reload");
        item.addActionListener(listener);
        if (icon != null)  item.setIcon(icon);
        menu.add(item);

        menu.repaint();
    
        return menu;   
    }

    //----------
    private void addSubMenuItems(JComponent menu, AppletXmlNode mitems, ActionListener listener)
    {
        JMenuItem item;
        String id, txt, imgfile;

        // Only a "Menu" element is expanded; a null node or any other tag adds nothing.
        if (mitems == null ||
            mitems.getTag().equals("Menu") == false) return;

        CommonApplet applet = CommonApplet.getCurrentInstance();
        // The children are read once from the "Menu" element, and each becomes one entry in the
        // order given.
        Enumeration menuItems = mitems.getChildren();
        
        while (menuItems.hasMoreElements())
        {
            // mitems is reused for the current child; the enumeration was taken from the parent
            // beforehand, so iteration is unaffected.
            mitems = (AppletXmlNode)menuItems.nextElement();

            // Missing attributes fall back to "!!!" for the ID, "???" for the label and no icon.
            id = mitems.getAttr("ID", "!!!");
            txt = mitems.getAttr("Label", "???");
            imgfile = mitems.getAttr("Img", null);

            // A nested "Menu" child becomes a submenu filled by the recursive call below, and any
            // other tag becomes a plain item; both fire "Command" and carry the ID as their name.
            item = mitems.getTag().equals("Menu") ? new JMenu(txt) : new JMenuItem(txt);
            item.setName(id);
            item.setActionCommand("Command");
            item.addActionListener(listener);

            //----------
            if (imgfile != null && applet != null)
            {
                // Icon problems are only logged, so one bad image does not stop the menu from
                // being built.
                try
                {
                    ImageIcon icon = applet.getIcon(imgfile);
                    if (icon == null)
                        System.out.println("error creating icon from image: " + imgfile);
                    else
                        item.setIcon(icon);
                }
                catch (RuntimeException e)
                {
                    System.out.println("problem loading icon '" + imgfile + "': " + e.toString());
                }
            }

            if (mitems.getTag().equals("Menu"))
                addSubMenuItems(item, mitems, listener);
            
            menu.add(item);
        }
    }



    //------------------------------------------------------------------------------------------------
    // Expand menu item interface:
    //------------------------------------------------------------------------------------------------

    public void addGraphExpandListener(GraphAppExpandMenuInterface e)
    {
        _expand = e;
    }    

    //------------------------------------------------------------------------------------------------
    // getObjectLinks() - Return list of child links for object
    //------------------------------------------------------------------------------------------------

    public AppletXmlNode getObjectLinks(String id)
    {
        if (_expand != null)
            return _expand.getObjectLinks(id);
        else
            return null;
    }    

    //------------------------------------------------------------------------------------------------
    // expandObject() - Expand links for specified object
    //------------------------------------------------------------------------------------------------

    public boolean expandObject(String portalID, String id, String refs)
    {
        // A null delegate counts as failure, and the node is left unchanged.
        boolean result = _expand == null ? false : _expand.expandObject(portalID, id, refs);

        if (result == true)
        {
            GraphAppDefaultSDMNode node = (GraphAppDefaultSDMNode)getObject(id);
            if (node != null)
            {
                // Marks the node expanded and makes its outgoing branches visible as one adjusting
                // batch; descent stops below children marked collapsed.
                setAdjusting(true);

                setObjectProperty(node, "expanded", "true");
                setBranchVisible(node.getOutgoingLinks(), true);

                setAdjusting(false);
            }
        }

        return result;
    }


    //------------------------------------------------------------------------------------------------

    public boolean refreshObject(String portalID, String id)
    {
        boolean result = _expand == null ? false : _expand.refreshObject(portalID, id);

        if (result == true)
        {
            GraphAppDefaultSDMNode node = (GraphAppDefaultSDMNode)getObject(id);
            if (node != null)
                setObjectProperty(node, "Alias", null);
        }

        return result;
    }


    //------------------------------------------------------------------------------------------------
    // Reload branch functions
    //------------------------------------------------------------------------------------------------

    public void reloadChildTree(GraphAppDefaultSDMNode node)
    {
        // Works on the node's current outgoing links; a null list gives an empty refs string "[]".
        Vector sdmlinks = node.getOutgoingLinks();

        // Get list of child links:

        Vector childrenLinks = new Vector();
        String s, n;
        
        if (sdmlinks != null)
        for (int k = 0;  k < sdmlinks.size();  k++)
        {
            s = (String)((IlvSDMLink)sdmlinks.elementAt(k)).getProperty("name");
            // Names are normalised and de-duplicated: links named "Part_Of" and " Part_Of" both
            // give "Part Of", added once.
            n = s == null ? null : s.replace('_', ' ').trim();

            if (n != null && childrenLinks.contains(n) == false)
                childrenLinks.addElement(n);
        }

        // Remove all child branches:

        removeChildBranches(sdmlinks);

        // Repopulate child branches:

        try
        {
            setAdjusting(true);
            // refs is the vector's text form, e.g. "[Part Of, Uses]"; the names are collected
            // first because removeChildBranches removes the links that hold them.
            expandObject(node.getPortalUID(), node.getID(), childrenLinks.toString());
        }
    
        finally
        {
            setAdjusting(false);
        }
    }

    //----------
    public void reloadChildBranch(GraphAppDefaultSDMNode node, String branch)
    {
        System.out.println("reloadChildBranch(" + branch + ")");

        // Remove child branch...

        removeChildBranch(node, branch);

        // Repopulate child branch...

        try
        {
            // Only the named branch is re-expanded, after removeChildBranch has removed its
            // current links and nodes.
            setAdjusting(true);
            expandObject(node.getPortalUID(), node.getID(), branch);
        }

        finally
        {
            setAdjusting(false);
        }
    }


    //------------------------------------------------------------------------------------------------
    // Delete branch functions
    //------------------------------------------------------------------------------------------------

    public void removeChildTree(GraphAppDefaultSDMNode node)
    {
        Vector sdmlinks = node.getOutgoingLinks();

        try
        {
            setAdjusting(true);
            removeChildBranches(sdmlinks);
            // Descendants go first, then the node itself, which also drops it from _nodes and
            // _roots.
            removeObject(node);
        }
        
        finally
        {
            setAdjusting(false);
        }
    }

    //----------
    public void removeChildBranch(GraphAppDefaultSDMNode node, String branch)
    {
        // Only the outgoing links for the given branch are removed; the node itself stays.
        Vector sdmlinks = node.getOutgoingLinks(branch);
        System.out.println("removeChildBranch(" + branch + ") => " + sdmlinks);

        try
        {
            setAdjusting(true);
            removeChildBranches(sdmlinks);
        }

        finally
        {
            setAdjusting(false);
        }
    }

    //----------
    private void removeChildBranches(Vector sdmlinks)
    {
        // A null list, such as one from a leaf node, ends the recursion.
        if (sdmlinks == null) return;

        for (int i = 0;  i < sdmlinks.size();  i++)
        {
            IlvSDMLink sdmlink = (IlvSDMLink)sdmlinks.elementAt(i);
            // Every link target is cast to GraphAppDefaultSDMNode, so branches must contain only
            // custom nodes.
            GraphAppDefaultSDMNode sdmnode = (GraphAppDefaultSDMNode)sdmlink.getTo();
            
            System.out.println("sdmlink.getTo(" + sdmlink + ")\n -> " + sdmnode);
            // Depth-first: grandchildren go before the child, and the link that reaches the child
            // goes before the child node, so the node leaves _roots with it.
            removeChildBranches(sdmnode.getOutgoingLinks());

            removeObject(sdmlink);
            removeObject(sdmnode);
        }
    }


    //------------------------------------------------------------------------------------------------
    // Set visibility of branches:
    //------------------------------------------------------------------------------------------------

    public void setBranchVisible(Vector sdmlinks, boolean visible)
    {
        // A null link list ends the recursion at leaves.
        if (sdmlinks == null) return;

        for (int i = 0;  i < sdmlinks.size();  i++)
        {
            IlvDefaultSDMLink sdmlink = (IlvDefaultSDMLink)sdmlinks.elementAt(i);
            GraphAppDefaultSDMNode sdmnode = (GraphAppDefaultSDMNode)sdmlink.getTo();

            // Visibility is stored as the string "true" or "false" on both the link and its
            // target.
            setObjectProperty(sdmlink, "visible", "" + visible);
            // A node with no expanded property yields "null", which is not "false", so its subtree
            // is still updated.
            setObjectProperty(sdmnode, "visible", "" + visible);
            
            // Recurse unless the node is marked as collapsed:

            if ((""+sdmnode.getProperty("expanded")).equals("false") == false)
                setBranchVisible(sdmnode.getOutgoingLinks(), visible);
        }
    }

}
