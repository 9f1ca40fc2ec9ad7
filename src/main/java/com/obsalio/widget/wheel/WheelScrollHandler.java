/*
 * Drives the scroll animation one message at a time. Each message advances the scroller, applies
 * the change to the WheelView, and posts itself again until the scroller finishes.
 */
package com.obsalio.widget.wheel;

import android.os.Handler;
import android.os.Message;

final class WheelScrollHandler extends Handler {
   final WheelView wheelView;

   WheelScrollHandler(WheelView view) {
      this.wheelView = view;
   }

   @Override
   public final void handleMessage(Message message) {
      this.wheelView.scroller.computeScrollOffset();
      int currY = this.wheelView.scroller.getCurrY();
      // Example: a lastScrollY of 300 and a currY of 280 give a delta of 20, which is passed to
      // doScroll.
      int delta = this.wheelView.lastScrollY - currY;
      this.wheelView.lastScrollY = currY;
      if(delta != 0) {
         WheelView.doScroll(this.wheelView, delta);
      }

      if(Math.abs(currY - this.wheelView.scroller.getFinalY()) <= 0) {
         this.wheelView.scroller.getFinalY();
         this.wheelView.scroller.forceFinished(true);
      }

      // When the scroller has finished, a message whose what is 0 leads to justify, and any other
      // value ends scrolling.
      if(!this.wheelView.scroller.isFinished()) {
         this.wheelView.animationHandler.sendEmptyMessage(message.what);
      } else if(message.what == 0) {
         this.wheelView.justify();
      } else {
         this.wheelView.finishScrolling();
      }
   }
}
