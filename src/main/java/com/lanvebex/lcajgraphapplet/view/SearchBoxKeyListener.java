package com.lanvebex.lcajgraphapplet.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchBoxKeyListener extends KeyAdapter {
   private final CommonGraphToolBar toolbar;

   SearchBoxKeyListener(CommonGraphToolBar bar) {
      this.toolbar = bar;
   }

   public void keyPressed(KeyEvent e) {
      // Escape clears the name selection, empties the search box and resets the tooltip to the
      // zero-matches text.
      if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
         if(this.toolbar._appview != null) {
            this.toolbar._appview.selectNodesByName(null);
         }

         this.toolbar._searchbox.setText(null);
         this.toolbar._searchbox.setToolTipText(this.toolbar.getNls("Toolbar_Search.Found0"));
      }

   }
}
