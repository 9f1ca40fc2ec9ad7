/*
 * Turns touch gestures on a WheelView into scrolling by writing the view's scroller and
 * lastScrollY fields directly. A drag moves the wheel immediately, and a fling hands off to the
 * view's scroll animation.
 */
package com.obsalio.widget.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
   final WheelView wheelView;

   WheelGestureListener(WheelView wheelView) {
      this.wheelView = wheelView;
   }

   @Override
   public final boolean onDown(MotionEvent e) {
      // A touch during a running scroll stops the scroller and drops pending animation messages;
      // returning true claims the gesture.
      if(this.wheelView.isScrollingPerformed) {
         this.wheelView.scroller.forceFinished(true);
         this.wheelView.clearMessages();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      this.wheelView.startScrolling();
      // distanceY is positive when the finger moves up, so it is negated to make the content
      // follow the finger.
      WheelView.doScroll(this.wheelView, (int)(-distanceY));
      return true;
   }

   @Override
   public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // A fling starts from the absolute position: for example, item 3 with a 40-pixel item height
      // and an offset of 5 gives 125. A cyclic wheel gets an almost unbounded range, and the
      // velocity is inverted and halved.
      this.wheelView.lastScrollY = this.wheelView.currentItem * this.wheelView.getItemHeight() + this.wheelView.scrollingOffset;
      int maxY = this.wheelView.isCyclic?Integer.MAX_VALUE:this.wheelView.adapter.getItemsCount() * this.wheelView.getItemHeight();
      int minY = this.wheelView.isCyclic?-maxY:0;
      this.wheelView.scroller.fling(0, this.wheelView.lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
      WheelView.startScrollAnimation(this.wheelView);
      return true;
   }
}
