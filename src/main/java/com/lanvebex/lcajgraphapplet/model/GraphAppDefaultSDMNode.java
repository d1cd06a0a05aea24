/*
 * A graph model node that keeps its own incoming and outgoing link lists, derives root and leaf
 * status from them, and builds a popup menu for choosing which outgoing relationship types to
 * expand. Link names are compared after one leading and one trailing underscore are stripped, both
 * when filtering links by name and when collecting expandable link types. Each buildExpandMenu
 * variant first calls initExpandMenu, which refills _expLinks and _expNames from the current
 * outgoing links and lays out a label, two separators and an Apply button. Checkbox items for each
 * link type are then inserted between the separators. getProperty("*") returns a formatted summary
 * of the node's displayable string properties.
 */
package com.lanvebex.lcajgraphapplet.model;

import com.lanvebex.lcajcommonapplet.CommonApplet;
import com.lanvebex.lcajgraphapplet.view.GraphAppAutoExpandListener;
import com.lanvebex.lcajgraphapplet.view.GraphAppExpandListener;
import com.lanvebex.lcajgraphapplet.view.GraphAppExpandMenuListener;
import com.lanvebex.lcajnavmessage.xml.AppletXmlNode;

import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.model.IlvSDMLink;
import ilog.views.sdm.model.IlvSDMNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;

public class GraphAppDefaultSDMNode extends IlvDefaultSDMNode
{

  // PROPERTIES
  private static String       ALL_PROPERTIES       = "*";

  // ATTRIBUTES
  protected Vector            _inLinks             = null;
  /**
   * Both link lists stay null rather than empty when the node has no such links, which is what
   * isRoot and isLeaf test for.
   */
  protected Vector            _outLinks            = null;
  /**
   * Distinct normalized outgoing link names, in order of first appearance; initExpandMenu rebuilds
   * it, and buildExpandMenu(model) treats the first entry as the primary type.
   */
  protected Vector            _expLinks            = new Vector();
  /**
   * Maps a normalized link name to the first non-null alias seen among outgoing links with that
   * name.
   */
  protected Hashtable         _expNames            = new Hashtable();

  public GraphAppDefaultSDMNode(String uid)
  {
    super(uid);
  }

  /**
   * Creates the list on first use and ignores a link already present, as judged by Vector.contains
   * (equals).
   */
  public void addIncomingLink(IlvSDMLink link)
  {
    if ((_inLinks == null) || !_inLinks.contains(link))
    {
      if (_inLinks == null)
      {
        _inLinks = new Vector();
      }
      _inLinks.addElement(link);
    }
  }

  public void addOutgoingLink(IlvSDMLink link)
  {
    if ((_outLinks == null) || !_outLinks.contains(link))
    {
      if (_outLinks == null)
      {
        _outLinks = new Vector();
      }
      _outLinks.addElement(link);
    }
  }

  public void removeIncomingLink(IlvSDMLink link)
  {
    if (_inLinks != null)
    {
      _inLinks.removeElement(link);
      // Going back to null when the last link is removed keeps the null checks in isRoot and
      // isLeaf accurate.
      if (_inLinks.size() == 0)
      {
        _inLinks = null;
      }
    }
  }

  public void removeOutgoingLink(IlvSDMLink link)
  {
    if (_outLinks != null)
    {
      _outLinks.removeElement(link);
      if (_outLinks.size() == 0)
      {
        _outLinks = null;
      }
    }
  }

  /**
   * Returns a shallow copy, so callers can add or remove entries without touching the node's list;
   * returns null when there are no incoming links.
   */
  public Vector getIncomingLinks()
  {
    return (Vector)((_inLinks == null) ? null
                                       : _inLinks.clone());
  }

  public Vector getOutgoingLinks()
  {
    return (Vector)((_outLinks == null) ? null
                                        : _outLinks.clone());
  }

  /**
   * A node is a root only if nothing links into it and it has no parent from the superclass.
   */
  public boolean isRoot()
  {
    return ((_inLinks == null) && (getParent() == null));
  }

  public boolean isLeaf()
  {
    return (_outLinks == null);
  }

  public String getPortalUID()
  {
    return ((String)getProperty("portal_uid"));
  }
  
  /**
   * Collects the target nodes of the outgoing links whose normalized name equals the given name,
   * keeping only GraphAppDefaultSDMNode targets; returns an empty Vector, never null.
   */
  public Vector getLinkedNodes(String name)
  {
    Vector linkList = getOutgoingLinks(name);
    Vector rawNodeList = new Vector();
    
    // The loop guard covers the null that getOutgoingLinks(name) returns when there are no
    // outgoing links or the name is null.
    for(int nn=0; (linkList != null) && (nn < linkList.size()); nn++)
    {
      IlvSDMNode node = ((IlvSDMLink)linkList.elementAt(nn)).getTo();
      System.out.println("linkedNode["+nn+"] = "+node);
      if (node instanceof GraphAppDefaultSDMNode)
      {
        rawNodeList.addElement(node);
      }
    }
    
    return(rawNodeList);
  }
  
  /**
   * Returns null when the node has no outgoing links or name is null; otherwise returns a Vector,
   * possibly empty, of the links whose trimmed name equals name.
   */
  public Vector getOutgoingLinks(String name)
  {
    Vector outList = null;

    if ((_outLinks != null) && (name != null))
    {
      outList = new Vector();

      for (int nn = 0; nn < _outLinks.size(); nn++)
      {
        IlvSDMLink link = (IlvSDMLink)_outLinks.elementAt(nn);
        Object  objVal  = link.getProperty("name");
        // A link without a name property is compared as the empty string.
        String  linkVal = (objVal == null) ? ""
                                           : (String)objVal;
        int     offset1 = (linkVal.startsWith("_")) ? 1
                                                    : 0;
        int     offset2 = (linkVal.endsWith("_")) ? 1
                                                  : 0;

        // For example "_owns_" gives offsets 1 and 1 and becomes substring(1, 5) = "owns", so it
        // matches "owns"; "owns_x" keeps its inner underscore and does not match.
        linkVal = linkVal.substring(offset1, (linkVal.length() - offset2));

        if (name.equals(linkVal))
        {
          outList.addElement(link);
        }
      }
    }

    return (outList);
  }

  /**
   * Builds the menu from the link types just collected by initExpandMenu; returns null when the
   * node has no outgoing links, so there is nothing to offer.
   */
  public JPopupMenu buildExpandMenu(GraphAppDefaultSDMModel model)
  {
    JPopupMenu menu = initExpandMenu(model);

    // =======================
    // EXISTING EXPANSION OPTIONS
    // =======================

    if ((_expLinks != null) && (_expLinks.size() != 0))
    {
      for (int nn = 0; nn < _expLinks.size(); nn++)
      {
        String linkName = (String)_expLinks.elementAt(nn);
        String linkAlias = (String)_expNames.get(linkName);
        // Only the first collected link type gets "primary,recursive", which gives it the ">>>"
        // auto-expand button.
        String linkFlags  = ((linkName != null) && (nn == 0)) ? "primary,recursive"
                                                              : null;

        if (linkName != null)
        {
          // add new expand menu item
          JMenuItem item = newExpandItem(linkName, linkAlias, linkFlags);
          if (item == null)
          {
            continue;
          }
          // The item has a child component only when the recursive flag added the ">>>" button, so
          // only those items get an auto-expand listener.
          if (item.getComponentCount() > 0)
          {
            ((JButton)item.getComponent(0)).addActionListener(new GraphAppAutoExpandListener(this, model, linkName, linkAlias));
          }
          // After initExpandMenu the menu holds label, separator, separator, button, so the first
          // item goes in at index 2, and the next at 3 once the count is 5; items therefore keep
          // their order just above the second separator.
          menu.add(item, (menu.getComponentCount() - 2));
        }
      }
    }
    else
    {
      return (null);
    }

    // Resizes the popup to fit the inserted items.
    menu.pack();
    return (menu);
  }

  /**
   * Builds the menu from an XML shape definition: each LinkType child gives the link name as its
   * content, with optional Alias and Flags attributes; returns null when instShape is null or has
   * no LinkType children.
   */
  public JPopupMenu buildExpandMenu(GraphAppDefaultSDMModel model, AppletXmlNode instShape)
  {
    // Check arguments
    if ((instShape == null) || (instShape.getChildCount("LinkType") == 0))
    {
      System.out.println("\nInvalid menu def:\n"+instShape);
      return(null);
    }

    JPopupMenu menu = initExpandMenu(model);

    // =======================
    // EXISTING EXPANSION OPTIONS
    // =======================

    Vector linkDefs = instShape.getChildren("LinkType");

    // With exactly one LinkType the default flags are "primary", otherwise empty; a Flags
    // attribute on the entry replaces this default.
    String baseFlags = ((linkDefs.size() == 1) ? "primary" : "");

    for (int nn = 0; nn < linkDefs.size(); nn++)
    {
      AppletXmlNode linkDef = (AppletXmlNode)linkDefs.elementAt(nn);
      String linkName = linkDef.getContent();
      String linkAlias = linkDef.getAttr("Alias", linkName);
      String linkFlags = linkDef.getAttr("Flags", baseFlags);

      if (linkName != null)
      {
        // add new expand menu item
        JMenuItem item = newExpandItem(linkName, linkAlias, linkFlags);
        if (item == null)
        {
          continue;
        }
        if (item.getComponentCount() > 0)
        {
          ((JButton)item.getComponent(0)).addActionListener(new GraphAppAutoExpandListener(this, model, linkName, linkAlias));
        }
        menu.add(item, (menu.getComponentCount() - 2));
      }
    }

    menu.pack();
    return (menu);
  }

  /**
   * Besides building the fixed menu frame, this resets _expLinks and _expNames from the current
   * outgoing links, so newExpandItem's checked state depends on it running first.
   */
  private JPopupMenu initExpandMenu(GraphAppDefaultSDMModel model)
  {
    // Get NLS text strings
    CommonApplet app = CommonApplet.getCurrentInstance();
    // Fixed English text is used when no applet instance is current.
    String labelText = (app == null) ? "Relationships:"
                                     : app.getNls("Menu_ExpandLink");
    String buttonText = (app == null) ? "Apply"
                                      : app.getNls("Menu_ExpandOK");

    // Build initial Expand menu elements
    JPopupMenu menu = new JPopupMenu();
    JLabelMenuItem label = new JLabelMenuItem(this, labelText);
    JButtonMenuItem button = new JButtonMenuItem(this, buttonText);

    // Save the list of outgoing link types
    Vector outLinks = getOutgoingLinks();
    _expLinks.clear();
    _expNames.clear();

    for (int nn = 0; (outLinks != null) && (nn < outLinks.size()); nn++)
    {
      IlvSDMLink link = (IlvSDMLink)outLinks.elementAt(nn);
      Object  objName = link.getProperty("name");
      String  linkName = (objName == null) ? "" : (String)objName;
      String  linkAlias = (String)link.getProperty("alias");

      int     offset1 = (linkName.startsWith("_")) ? 1
                                                 : 0;
      int     offset2 = (linkName.endsWith("_")) ? 1
                                               : 0;

      linkName = linkName.substring(offset1, (linkName.length() - offset2));

      // Several links with the same normalized name yield one entry, so the menu offers one item
      // per relationship type.
      if ((linkName != null) && !_expLinks.contains(linkName))
      {
        _expLinks.addElement(linkName);
      }
      // Only the first alias found for a name is kept.
      if ((linkAlias != null) && !_expNames.containsKey(linkName))
      {
        _expNames.put(linkName, linkAlias);
      }
    }

    // Finish populating the initial Expand menu contents
    menu.setLightWeightPopupEnabled(false);
    menu.add(label);
    menu.addSeparator();
    // NOTE: Placeholder for the location where existing relationship expansion entries appear.
    menu.addSeparator();
    // The Apply button passes this node and the model to GraphAppExpandListener.
    button.addActionListener(new GraphAppExpandListener(this, model));
    menu.add(button);

    return(menu);
  }
  
  /**
   * Returns null for a null or empty name, and both callers skip such items; the checkbox starts
   * checked when the name is among the link types just collected.
   */
  private JMenuItem newExpandItem(String linkName, String linkAlias, String linkFlags)
  {
    JCheckBoxMenuItem item = null;

    if ((linkName != null) && (linkName.length() > 0))
    {
      // Because initExpandMenu has just filled _expLinks, isEmpty is true only when the node has
      // no outgoing links.
      boolean  isEmpty = _expLinks.isEmpty();
      boolean  isExp = _expLinks.contains(linkName);
      // Flags are matched by substring search, so "primary,recursive" sets both isPri and isRec.
      boolean  isPri = ((linkFlags != null) && (linkFlags.indexOf("primary") >= 0));
      boolean  isRec = ((linkFlags != null) && (linkFlags.indexOf("recursive") >= 0));
      Dimension box;

      // add new expand menu checkbox item
      item = new JCheckBoxMenuItem(linkAlias, isExp);

      // set menu item color/selection properties for primary relationship!
      // NOTE: Only applies when no link types are known yet.
      if (isPri && isEmpty)
      {
        item.setForeground(GraphAppExpandMenuListener.SHOW_LINK_COLOR);
        item.setSelected(true);
      }
      else
      {
        item.setSelected(isExp);
      }

      item.setName(linkName);
      item.setArmed(false);
      // The listener is given the item's initial expanded state.
      item.addItemListener(new GraphAppExpandMenuListener(isExp));
      // Preferred size is taken before any button is added, so the width can be widened for the
      // button.
      box = item.getPreferredSize();

      // Recursive link types get an extra ">>>" button inside the checkbox item to start recursive
      // expansion.
      if (isRec)
      {
        // Treat as special case: Recursive expansion method
        JButton auto_btn = new JButton(">>>");
        // Right-aligned flow with a 10-pixel horizontal gap; the 40-pixel button plus that gap are
        // why the item's width grows by 50.
        FlowLayout lay = new FlowLayout(FlowLayout.RIGHT, 10, 0);

        // The action command identifies this button's action to its listeners.
        auto_btn.setActionCommand("Auto*Expand");
        auto_btn.setPreferredSize(new Dimension(40, 15));
        auto_btn.setMargin(new Insets(0, 5, 0, 5));
        auto_btn.setVerticalAlignment(SwingConstants.CENTER);
        auto_btn.setVerticalTextPosition(SwingConstants.TOP);
        auto_btn.setBorderPainted(false);
        auto_btn.setOpaque(false);
        // Forward mouse clicks to the button's action
        auto_btn.addMouseListener(new MouseAdapter()
        {
          public void mouseClicked(MouseEvent e)
          {
            ((JButton)e.getSource()).doClick();
          }
        });

        // Adjust menu item size and layout to fit new button
        box = new Dimension((box.width + 50), box.height);

        // Insert the new button into the expand menu item
        item.setLayout(lay);
        item.add(auto_btn);
      }

      // Applies the size, which was widened when the button was added, and revalidates so the
      // layout places the button.
      item.setSize(box);
      item.revalidate();
    }
  
    return(item);
  }

  /**
   * Overridden so that ALL_PROPERTIES ("*") returns a list of display lines: the type and alias
   * first, followed by every non-empty string property that is not UI related.
   */
  public Object getProperty(String pname)
  {
    Object pval = null;

    if (ALL_PROPERTIES.equals(pname))
    {
      String[] names = super.getPropertyNames();
      String   type = (String)super.getProperty("type_alias");
      String   name = (String)super.getProperty("alias");
      Vector   vals = new Vector();
      int      len;

      // Without a type_alias, the NLS text for the tag is used while an applet runs, and the raw tag
      // is used if that is also null.
      type = (type == null && CommonApplet.getCurrentInstance() != null) ? CommonApplet.getCurrentInstance().getNls(super.getTag())
                            : type;
      // The first line has the form "type:  <b>alias</b>", for example "Host:  <b>db1</b>" for
      // type_alias "Host" and alias "db1".
      vals.addElement(((type == null) ? super.getTag()
                                      : type)
          + ":  <b>" + name + "</b>");

      // Collect the remaining properties
      for (len = 0; len < names.length; len++)
      {
        // Skip initial properties already listed
        // Also exclude UI oriented properties...
        if (names[len].equals("portal_uid") || names[len].equals("object_type") || names[len].equals("type_alias") || names[len].equals("alias")
            || names[len].equals("color") || names[len].equals("icon") || names[len].equals("name") || names[len].equals("expanded")
            || names[len].equals("visible") || names[len].equals("layer")
            || names[len].length() <= 1)
        {
          continue;
        }

        Object oVal = super.getProperty(names[len]);

        // Only valid string properties are displayed
        if ((oVal != null) && (oVal instanceof String) && (((String)oVal).length() > 0))
        {
          vals.addElement(names[len] + ":  " + oVal);
        }
      }

      // The lines are copied into a String[] sized to the number of lines, and the caller receives
      // it as an Object.
      pval = new String[vals.size()];
      vals.copyInto((String[])pval);
    }
    else
    {
      // Every other property name is delegated unchanged to the superclass.
      pval = super.getProperty(pname);
    }

    return (pval);
  }

  // ======================================================================================================
  // STATIC CLASSES - Menu elements used in the expand menu.
  // ======================================================================================================

  // ======================================================================================================
  // JLabelMenuItem class implements a menu label item.
  // ======================================================================================================
  static class JLabelMenuItem extends JLabel implements MenuElement
  {
    // ATTRIBUTES
    private final GraphAppDefaultSDMNode node;

    // ==================================================================================================
    // JLabelMenuItem : Constructor
    // ==================================================================================================
    public JLabelMenuItem(GraphAppDefaultSDMNode node, String text)
    {
      super(text);
      this.node = node;
      // Centers the label both within the menu's layout and within its own bounds.
      setAlignmentX(CENTER_ALIGNMENT);
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    // ==================================================================================================
    // processMouseEvent : Mouse event handler
    // ==================================================================================================
    public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager)
    {
    }

    // ==================================================================================================
    // processKeyEvent : Key event handler
    // ==================================================================================================
    public void processKeyEvent(KeyEvent event, MenuElement path[], MenuSelectionManager manager)
    {
    }

    // ==================================================================================================
    // menuSelectionChanged : Observer method
    // ==================================================================================================
    public void menuSelectionChanged(boolean flag)
    {
    }

    // ==================================================================================================
    // getSubElements : Getter method
    // ==================================================================================================
    public MenuElement[] getSubElements()
    {
      // An empty array means there is no submenu.
      return (new MenuElement[0]);
    }

    // ==================================================================================================
    // getComponent : Getter method
    // ==================================================================================================
    public Component getComponent()
    {
      // The label serves as its own menu component.
      return (this);
    }
  }

  // ======================================================================================================
  // JButtonMenuItem class implements a menu button item.
  // ======================================================================================================
  static class JButtonMenuItem extends JButton implements MenuElement
  {
    // ATTRIBUTES
    private final GraphAppDefaultSDMNode node;

    // ==================================================================================================
    // JButtonMenuItem : Constructor
    // ==================================================================================================
    public JButtonMenuItem(GraphAppDefaultSDMNode node, String text)
    {
      super(text);
      this.node = node;
      setAlignmentX(CENTER_ALIGNMENT);
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    // ==================================================================================================
    // processMouseEvent : Mouse event handler
    // ==================================================================================================
    public void processMouseEvent(MouseEvent event, MenuElement path[], MenuSelectionManager manager)
    {
      // On release it clears the selected menu path, which closes the popup, then doClick(0) fires
      // the action listeners with no visible press delay.
      if (event.getID() == MouseEvent.MOUSE_RELEASED)
      {
        // The manager is checked for null before the selection path is cleared, and the click
        // still fires without it.
        if (manager != null)
        {
          manager.clearSelectedPath();
        }
        doClick(0);
      }
    }

    // ==================================================================================================
    // processKeyEvent : Key event handler
    // ==================================================================================================
    public void processKeyEvent(KeyEvent event, MenuElement path[], MenuSelectionManager manager)
    {
    }

    // ==================================================================================================
    // menuSelectionChanged : Observer method
    // ==================================================================================================
    public void menuSelectionChanged(boolean flag)
    {
    }

    // ==================================================================================================
    // getSubElements : Getter method
    // ==================================================================================================
    public MenuElement[] getSubElements()
    {
      // An empty array means the button has no submenu.
      return (new MenuElement[0]);
    }

    // ==================================================================================================
    // getComponent : Getter method
    // ==================================================================================================
    public Component getComponent()
    {
      // The button serves as its own menu component.
      return (this);
    }
  }
}
