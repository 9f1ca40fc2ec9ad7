/*
 * Draws the rows around currentItem, shifted by scrollingOffset pixels, over a tinted band marking
 * the center row. Touches go to a GestureDetector with WheelGestureListener; doScroll moves the
 * offset and rolls currentItem for each whole item height passed, and WheelScrollHandler drives
 * fling and snap animations through scroller and the two message codes. A release the detector
 * does not consume calls justify, which animates to the nearest item or ends the scroll, telling
 * listeners only if startScrolling ran before.
 */
package com.obsalio.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker: shows VISIBLE_ITEMS rows of the adapter with the current item in the
 * middle. Dragging scrolls it, a fling keeps it turning (WheelGestureListener), and when it stops
 * it snaps to the nearest item (justify) and tells the scrolling listeners.
 */
public class WheelView extends View
{
   /** Animation phases of WheelScrollHandler: 0 ends in justify, 1 in finishScrolling. */
   private static final int MESSAGE_SCROLL = 0;
   private static final int MESSAGE_JUSTIFY = 1;
   /**
    * Rows counted in the measured height; onDraw also paints one extra row past each edge for rows
    * scrolling into view.
    */
   private static final int VISIBLE_ITEMS = 5;
   private static final int TEXT_SIZE_SP = 18;
   /**
    * Snap animation length in milliseconds, passed to Scroller.startScroll.
    */
   private static final int JUSTIFY_DURATION = 400;

   WheelAdapter adapter;
   /**
    * Index of the centered row; doScroll and setCurrentItem keep it within 0..count-1.
    */
   int currentItem;
   boolean isCyclic;
   boolean isScrollingPerformed;
   /**
    * Pixel shift of the rows from their centered place; positive moves rows down and shows earlier
    * items, and doScroll keeps it within one item height.
    */
   int scrollingOffset;
   /**
    * justify resets it to 0 before starting a scroll that begins at y 0.
    */
   int lastScrollY;
   Scroller scroller;
   Handler animationHandler;

   private GestureDetector gestureDetector;
   private String label;
   private Paint itemPaint;
   private Paint valuePaint;
   private Paint centerPaint;
   private int itemHeight;
   private final List<WheelScrollListener> scrollingListeners = new LinkedList<WheelScrollListener>();

   public WheelView(Context context)
   {
      this(context, null);
   }

   public WheelView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
      // Long press is turned off, so holding still before dragging still yields scroll callbacks.
      gestureDetector.setIsLongpressEnabled(false);
      scroller = new Scroller(context);
      animationHandler = new WheelScrollHandler(this);

      float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics());
      itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      itemPaint.setTextSize(textSize);
      itemPaint.setTextAlign(Paint.Align.CENTER);
      itemPaint.setColor(Color.GRAY);
      valuePaint = new Paint(itemPaint);
      valuePaint.setColor(Color.BLACK);
      valuePaint.setFakeBoldText(true);
      centerPaint = new Paint();
      // Semi-transparent black for the center band.
      centerPaint.setColor(0x22000000);
      // Each row is twice the text size tall; where 18 sp is 36 px, rows are 72 px.
      itemHeight = (int) (textSize * 2);
   }

   public void setAdapter(WheelAdapter adapter)
   {
      this.adapter = adapter;
      // A null adapter counts as zero items.
      int count = adapter == null ? 0 : adapter.getItemsCount();
      // Clamps currentItem into the new range: item 7 with a 5-item adapter becomes 4, and an
      // empty adapter gives 0.
      if (currentItem >= count)
      {
         currentItem = Math.max(count - 1, 0);
      }
      // Any partial scroll is dropped so the new items start centered.
      scrollingOffset = 0;
      requestLayout();
      invalidate();
   }

   public void setLabel(String label)
   {
      this.label = label;
      requestLayout();
      invalidate();
   }

   public void setCyclic(boolean isCyclic)
   {
      this.isCyclic = isCyclic;
      invalidate();
   }

   public void addScrollingListener(WheelScrollListener listener)
   {
      scrollingListeners.add(listener);
   }

   public int getCurrentItem()
   {
      return currentItem;
   }

   public void setCurrentItem(int index)
   {
      // Does nothing on a null or empty adapter.
      if (adapter == null || adapter.getItemsCount() == 0)
      {
         return;
      }
      int count = adapter.getItemsCount();
      if (index < 0 || index >= count)
      {
         if (!isCyclic)
         {
            return;
         }
         // A cyclic wheel wraps out-of-range indexes, negatives included: with 5 items, -1 becomes
         // 4 and 7 becomes 2; a non-cyclic wheel ignores them.
         index = (index % count + count) % count;
      }
      scrollingOffset = 0;
      currentItem = index;
      invalidate();
   }

   int getItemHeight()
   {
      return itemHeight;
   }

   void clearMessages()
   {
      // Drops queued steps of both phases so only the next sent message drives the animation.
      animationHandler.removeMessages(MESSAGE_SCROLL);
      animationHandler.removeMessages(MESSAGE_JUSTIFY);
   }

   void startScrolling()
   {
      isScrollingPerformed = true;
   }

   void finishScrolling()
   {
      // Tells listeners only when startScrolling ran before, and clears the flag so a second call
      // does not tell them again.
      if (isScrollingPerformed)
      {
         isScrollingPerformed = false;
         for (WheelScrollListener listener : scrollingListeners)
         {
            listener.onFinished();
         }
      }
      invalidate();
   }

   /**
    * Snaps to the nearest item: scrolls the leftover offset back to 0, or on to the next item when
    * more than half of it is already shown.
    */
   void justify()
   {
      if (adapter == null)
      {
         return;
      }
      // Matches the start y of 0 given to the scroller below.
      lastScrollY = 0;
      int offset = scrollingOffset;
      int height = getItemHeight();
      // Whether an item exists in the direction the offset points: a positive offset shows the
      // previous item, so it needs currentItem above 0.
      boolean hasNext = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
      // Past half an item the snap goes on to that neighbour instead of back; with a 72 px item,
      // offset 50 becomes -22 while 30 stays 30.
      if ((isCyclic || hasNext) && Math.abs(offset) > height / 2)
      {
         offset += offset > 0 ? -height : height;
      }
      // An offset of 0 means the wheel is already aligned, so scrolling ends at once.
      if (offset != 0)
      {
         scroller.startScroll(0, 0, 0, offset, JUSTIFY_DURATION);
         clearMessages();
         animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
      } else
      {
         finishScrolling();
      }
   }

   /**
    * Moves the wheel by delta pixels (positive shows earlier items) and changes the current item
    * for every whole item passed.
    */
   static void doScroll(WheelView view, int delta)
   {
      // A null adapter counts as zero items, and zero items leave the wheel unmoved.
      int count = view.adapter == null ? 0 : view.adapter.getItemsCount();
      if (count == 0)
      {
         return;
      }
      int height = view.getItemHeight();
      view.scrollingOffset += delta;
      // Integer division truncates toward zero, so only whole items passed count, in either
      // direction.
      int passed = view.scrollingOffset / height;
      // A positive offset moves to earlier items, so passed is subtracted.
      int position = view.currentItem - passed;
      if (view.isCyclic)
      {
         position = (position % count + count) % count;
      } else if (position < 0)
      {
         // At an end the move stops on the first or last item, and passed is cut to the items
         // actually moved, so the rest stays in the offset.
         passed = view.currentItem;
         position = 0;
      } else if (position >= count)
      {
         passed = view.currentItem - count + 1;
         position = count - 1;
      }
      view.currentItem = position;
      // With height 72, offset 30 and delta 100 give 130, passed 1, currentItem down by one and
      // offset 58.
      view.scrollingOffset -= passed * height;
      if (!view.isCyclic)
      {
         // at either end the wheel may be pulled at most one item further
         view.scrollingOffset = Math.max(-height, Math.min(view.scrollingOffset, height));
      }
      view.invalidate();
   }

   static void startScrollAnimation(WheelView view)
   {
      view.clearMessages();
      // Clearing first keeps a single chain of animation messages running.
      view.animationHandler.sendEmptyMessage(MESSAGE_SCROLL);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      if (adapter == null)
      {
         // Touches are still consumed without an adapter; they just do nothing.
         return true;
      }
      // justify runs only on a release the detector did not consume.
      if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
      {
         justify();
      }
      return true;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      // Width fits the longest item, at least 2 characters, plus two more characters' worth of
      // '0', and twice the label width when a label is set.
      int chars = adapter == null ? 2 : Math.max(adapter.getMaxTextLength(), 2);
      int width = (int) (itemPaint.measureText("0") * (chars + 2));
      if (label != null)
      {
         width += (int) itemPaint.measureText(label) * 2;
      }
      // resolveSize applies the parent's limits; the wanted height is VISIBLE_ITEMS rows plus
      // padding.
      setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
            resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
      int height = getItemHeight();
      float centerY = getHeight() / 2f;
      // The center band is drawn even with no items.
      canvas.drawRect(0, centerY - height / 2f, getWidth(), centerY + height / 2f, centerPaint);
      if (adapter == null || adapter.getItemsCount() == 0)
      {
         return;
      }
      int count = adapter.getItemsCount();
      // With a label the text column moves left by half the label width, leaving room for the
      // label on the right.
      float textX = label == null ? getWidth() / 2f : (getWidth() - itemPaint.measureText(label)) / 2f;
      // Offset from a center line to a baseline that centers the text vertically.
      float baseline = -(valuePaint.ascent() + valuePaint.descent()) / 2f;
      // half is 3, so rows -3..3 are drawn: the 5 visible ones plus one past each edge.
      int half = VISIBLE_ITEMS / 2 + 1;
      for (int i = -half; i <= half; i++)
      {
         int index = currentItem + i;
         if (isCyclic)
         {
            index = (index % count + count) % count;
         } else if (index < 0 || index >= count)
         {
            // Rows past the ends of a non-cyclic wheel stay empty.
            continue;
         }
         String text = adapter.getItem(index);
         if (text != null)
         {
            // Row i sits i item heights from the center, shifted by scrollingOffset.
            float y = centerY + i * height + scrollingOffset + baseline;
            canvas.drawText(text, textX, y, i == 0 ? valuePaint : itemPaint);
         }
      }
      if (label != null)
      {
         // The paint is set to left align for the label and restored after, since the same paint
         // draws the centered current item.
         valuePaint.setTextAlign(Paint.Align.LEFT);
         // The label starts half the longest item's length in zeros plus one zero to the right of
         // textX, just past the centered value.
         canvas.drawText(label, textX + itemPaint.measureText("0") * (adapter.getMaxTextLength() / 2f + 1), centerY + baseline, valuePaint);
         valuePaint.setTextAlign(Paint.Align.CENTER);
      }
   }
}
