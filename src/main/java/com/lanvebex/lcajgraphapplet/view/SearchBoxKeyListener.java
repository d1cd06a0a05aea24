package com.lanvebex.lcajgraphapplet.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchBoxKeyListener extends KeyAdapter {
   private final CommonGraphToolBar this$0;

   SearchBoxKeyListener(CommonGraphToolBar bar) {
      this.this$0 = bar;
   }

   public void keyPressed(KeyEvent e) {
      // Key code 27 is Escape: it clears the name selection, empties the search box and resets the
      // tooltip to the zero-matches text.
      if(e.getKeyCode() == 27) {
         if(this.this$0._appview != null) {
            this.this$0._appview.selectNodesByName((String)null);
         }

         this.this$0._searchbox.setText((String)null);
         this.this$0._searchbox.setToolTipText(this.this$0.getNls("Toolbar_Search.Found0"));
      }

   }
}
