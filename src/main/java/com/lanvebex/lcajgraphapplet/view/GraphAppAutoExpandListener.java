/*
 * Expands a graph node along one relation type, level by level, on a worker thread until no unseen
 * nodes remain or the user stops it. A click in a popup menu expands the chosen node once on the
 * calling thread. If that yields children, it starts run(), which reloads each node of the current
 * level through the model and keeps, for the next level, only children whose portal UID has not
 * been seen yet. Progress goes to a window that is built and updated through
 * SwingUtilities.invokeLater and shared with later expansions through an applet property. The
 * _stopped flag links the worker loop to the window's stop button, which turns into a close button
 * once the loop ends.
 */
package com.lanvebex.lcajgraphapplet.view;

import com.lanvebex.lcajcommonapplet.CommonApplet;
import com.lanvebex.lcajgraphapplet.CommonGraphAppView;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMModel;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class GraphAppAutoExpandListener extends GraphAppExpandListener implements Runnable {
   private static final String PROGRESS_KEY = "ProgressDialog";
   CommonApplet _appl = CommonApplet.getCurrentInstance();
   JFrame _progress = null;
   /**
    * Set by the first click on the stop button and by the worker's final task. While false, the
    * button stops the expansion; once true, the next click disposes the window.
    */
   boolean _stopped = false;
   String _reltype;
   String _relname;
   JLabel _prog_level;
   JLabel _prog_count;
   JLabel _prog_total;
   JLabel _prog_etime;
   long _prog_start;
   JButton _prog_bstop;
   /**
    * Holds the nodes of the level being expanded; run() replaces it with a fresh Vector at the
    * start of each level.
    */
   Vector _kidnodes;
   /**
    * Holds every portal UID met so far, including repeats, so that a node reached twice is queued
    * for expansion only once.
    */
   ArrayList _kidpuids;

   /**
    * reltype selects which links are reloaded and followed; relname only labels the progress
    * window and the log.
    */
   public GraphAppAutoExpandListener(GraphAppDefaultSDMNode node, GraphAppDefaultSDMModel model, String reltype, String relname) {
      super(node, model);
      this._reltype = reltype;
      this._relname = relname;
   }

   /**
    * Relies on the button sitting inside a JMenuItem inside a JPopupMenu; any other nesting fails
    * with a ClassCastException.
    */
   public void actionPerformed(ActionEvent e) {
      JButton button = (JButton)e.getSource();
      JMenuItem parent = (JMenuItem)button.getParent();
      JPopupMenu popup = (JPopupMenu)parent.getParent();
      popup.setVisible(false);
      System.out.println("AutoExpand(" + this._relname + ") ...");
      // The first level is expanded here, on the calling thread. The worker thread starts only if
      // at least one child exists, so run() always begins with a non-empty level.
      this._kidnodes = this.expandNextLevel(this._snode);
      if(this._kidnodes != null && this._kidnodes.size() > 0) {
         (new Thread(this)).start();
      }

   }

   /**
    * Reloads the node's branch for the relation type before reading its links, so the returned
    * nodes reflect the model after the reload.
    */
   protected Vector expandNextLevel(GraphAppDefaultSDMNode node) {
      System.out.println("expanding node: ID = " + node.getID());
      this._model.reloadChildBranch(node, this._reltype);
      return node.getLinkedNodes(this._reltype);
   }

   private void buildProgressPanel(String title, int total) {
      Color tranp_purple = new Color(0.7F, 0.5F, 0.7F, 0.4F);
      this._prog_level = new JLabel(this.getNls("Panel_ProgressLevel", 1));
      this._prog_count = new JLabel(this.getNls("Panel_ProgressCount", 1));
      this._prog_total = new JLabel(this.getNls("Panel_ProgressTotal", total));
      this._prog_etime = new JLabel(this.getNls("Panel_ProgressTime", "00:00"));
      this._prog_bstop = new JButton(this.getNls("Panel_ProgressStop"));
      this._prog_bstop.setText(this.getNls("Panel_ProgressStop"));
      // One listener serves both roles: while the expansion runs, it disables itself and sets
      // _stopped; after run() has finished, it disposes the shared window and clears the applet
      // property so the next expansion builds a new one.
      this._prog_bstop.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if(GraphAppAutoExpandListener.this._stopped) {
               GraphAppAutoExpandListener.this._appl.setProperty(PROGRESS_KEY, null);
               GraphAppAutoExpandListener.this._progress.dispose();
               GraphAppAutoExpandListener.this._progress = null;
            } else {
               GraphAppAutoExpandListener.this._prog_bstop.setEnabled(false);
               GraphAppAutoExpandListener.this._stopped = true;
            }

         }
      });
      JPanel panel = new JPanel();
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(5, 0, 5, 0);
      panel.setLayout(new GridBagLayout());
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      panel.add(this._prog_level, gridBagConstraints);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      panel.add(this._prog_count, gridBagConstraints);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      panel.add(this._prog_total, gridBagConstraints);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      panel.add(this._prog_etime, gridBagConstraints);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      panel.add(this._prog_bstop, gridBagConstraints);
      // One progress window is shared through the applet property; a later expansion reuses it and
      // swaps in its own panel and, for closing the window, its own button.
      this._progress = (JFrame)this._appl.getProperty(PROGRESS_KEY);
      if(this._progress == null) {
         this._progress = new JFrame(this.getNls("Panel_Progress", title)) {
            // The closing event does not reach super, so the default close operation never
            // fires; the button of the expansion shown decides whether to stop or dispose.
            protected void processWindowEvent(WindowEvent e) {
               // closing the window acts like pressing the stop/close button
               if(e.getID() == WindowEvent.WINDOW_CLOSING) {
                  ((JButton)this.getRootPane().getClientProperty(PROGRESS_KEY)).doClick();
               } else {
                  super.processWindowEvent(e);
               }

            }
         };
         this._appl.setProperty(PROGRESS_KEY, this._progress);
         this._progress.getContentPane().setLayout(new BorderLayout());
         this._progress.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         this._progress.getContentPane().setBackground(tranp_purple);
         this._progress.getLayeredPane().setDoubleBuffered(true);
         this._progress.getContentPane().add(panel, BorderLayout.CENTER);
         this._progress.pack();
         // Grows the packed size by a margin with a floor of 300 by 200. For example, a preferred
         // size of 250 by 150 gives 300 by 200, and 320 by 190 gives 340 by 220.
         int w = Math.max(300, this._progress.getPreferredSize().width + 20);
         int h = Math.max(this._progress.getPreferredSize().height + 30, 200);
         this._progress.setSize(w, h);
         // Centres the window over the frame that contains the applet; when no such frame exists,
         // the window keeps its default location.
         Frame parentFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this._appl);
         if(parentFrame != null && this._appl != null) {
            Point screenCenter = new Point(parentFrame.getLocationOnScreen().x + parentFrame.getSize().width / 2, parentFrame.getLocationOnScreen().y + parentFrame.getSize().height / 2);
            Point screenPos = new Point(screenCenter.x - this._progress.getSize().width / 2, screenCenter.y - this._progress.getSize().height / 2);
            this._progress.setLocation(screenPos.x, screenPos.y);
         }
      } else {
         this._progress.setTitle(this.getNls("Panel_Progress", title));
         this._progress.getContentPane().removeAll();
         this._progress.getContentPane().add(panel, BorderLayout.CENTER);
      }

      // Points the window-closing handler at this expansion's button, replacing the button of any
      // earlier expansion that used the same window.
      this._progress.getRootPane().putClientProperty(PROGRESS_KEY, this._prog_bstop);
      // Restores a minimised window before it is shown.
      this._progress.setState(Frame.NORMAL);
      this._progress.setVisible(true);
      this._progress.toFront();
   }

   /**
    * Runs on the event thread. It is queued after buildProgressPanel, and queued tasks run in
    * order, so the labels already exist when it is called.
    */
   private void updateProgressPanel(int level, int count, int children, int total) {
      long elapsedTime = System.currentTimeMillis() - this._prog_start;
      // Minutes are not wrapped at an hour. For example, 125000 ms gives m = 2 and s = 5, shown as
      // "02:05", while 3720000 ms gives "62:00".
      int m = (int)(elapsedTime / 60000L);
      int s = (int)(elapsedTime / 1000L) % 60;
      String mstr = m < 10?"0" + m:"" + m;
      String sstr = s < 10?"0" + s:"" + s;
      System.out.println("Level #" + level + ", object " + count + " of " + children + ", total = " + total);
      this._prog_level.setText(this.getNls("Panel_ProgressLevel", level));
      this._prog_count.setText(this.getNls("Panel_ProgressCount", count) + " / " + children);
      this._prog_total.setText(this.getNls("Panel_ProgressTotal", total));
      this._prog_etime.setText(this.getNls("Panel_ProgressTime", mstr + ":" + sstr));
      this._progress.getContentPane().repaint(0L);
   }

   /**
    * When there is no applet instance, the key itself is returned, so labels show raw keys instead
    * of failing.
    */
   String getNls(String key) {
      return this._appl == null?key:this._appl.getNls(key);
   }

   String getNls(String key, int value) {
      return this._appl == null?key:this._appl.getNls(key, value);
   }

   String getNls(String key, String value) {
      return this._appl == null?key:this._appl.getNls(key, value);
   }

   /**
    * Returns null when the applet property holds no view; callers then skip the busy indicator.
    */
   private CommonGraphAppView getAppView() {
      Object g = this._appl.getProperty(CommonGraphAppView.VIEW_KEY);
      CommonGraphAppView appview = null;
      if(g instanceof CommonGraphAppView) {
         appview = (CommonGraphAppView)g;
      } else {
         System.out.println("ERROR! Failed to get the current view");
      }

      return appview;
   }

   /**
    * Runs on the worker thread. level, children and total start from the first level that
    * actionPerformed already expanded; total counts that level's nodes.
    */
   public void run() {
      final CommonGraphAppView appview = this.getAppView();
      int level = 1;
      int children = this._kidnodes.size();
      int total = children;
      this._prog_start = System.currentTimeMillis();

      try {
         // Swing is changed on the event dispatch thread only; the expansion stays on this thread.
         if(appview != null) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  appview.setBizy(true);
               }
            });
         }

         // Seeds the seen set with the first level, so none of those nodes is queued again when
         // reached from a sibling.
         this._kidpuids = new ArrayList();

         int j;
         GraphAppDefaultSDMNode node;
         for(j = 0; j < children; ++j) {
            node = (GraphAppDefaultSDMNode)this._kidnodes.elementAt(j);
            this._kidpuids.add(node.getPortalUID());
         }

         // Copied into a final local because the anonymous Runnable can only capture final
         // variables.
         final int first = children;
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               GraphAppAutoExpandListener.this.buildProgressPanel(GraphAppAutoExpandListener.this._relname, first);
            }
         });

         // expand level by level until stopped or no new nodes are found
         while(!this._stopped && children > 0) {
            // Keeps the level being walked in kids while new unseen nodes collect in a fresh
            // _kidnodes, so the walk never sees the level it is building.
            Vector kids = this._kidnodes;
            this._kidnodes = new Vector();

            // j1 counts from 1 so that it can be shown directly as the position within the level.
            // _stopped is checked before each node, so a node already being expanded finishes
            // first.
            for(int j1 = 1; !this._stopped && j1 <= children; ++j1) {
               Vector grandkids = this.expandNextLevel((GraphAppDefaultSDMNode)kids.elementAt(j1 - 1));

               for(int k = 0; k < grandkids.size(); ++k) {
                  node = (GraphAppDefaultSDMNode)grandkids.elementAt(k);
                  String puid = node.getPortalUID();
                  // A node is queued only when its UID is new. Its UID is added afterwards either
                  // way, which leaves duplicates in the list but does not change the result of
                  // contains.
                  if(!this._kidpuids.contains(puid)) {
                     this._kidnodes.addElement(grandkids.elementAt(k));
                  }

                  this._kidpuids.add(puid);
               }

               // Adds every linked node returned, including those already seen. For example, a
               // level of 3 nodes returning 4, 0 and 2 links raises total by 6, even if only 5 are
               // new.
               total += grandkids.size();
               // Fresh final copies for each update, so each queued task shows the values from its
               // own iteration.
               final int lvl = level, count = j1, all = children, sum = total;
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     GraphAppAutoExpandListener.this.updateProgressPanel(lvl, count, all, sum);
                  }
               });
            }

            // The next level holds only unseen nodes; when it is empty, the loop ends.
            children = this._kidnodes.size();
            ++level;
         }
      } finally {
         // Runs even if the expansion throws. It turns the stop button into a close button and
         // sets _stopped, so that the next click or window close disposes the window, and it
         // clears the busy state on the event thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               GraphAppAutoExpandListener.this._prog_bstop.setText(GraphAppAutoExpandListener.this.getNls("Panel_ProgressClose"));
               GraphAppAutoExpandListener.this._prog_bstop.setEnabled(true);
               GraphAppAutoExpandListener.this._stopped = true;
               if(appview != null) {
                  appview.setBizy(false);
               }
            }
         });
      }
   }
}
