/*
 * Contract a wheel uses to read item labels, the item count and the widest label length.
 */
package com.obsalio.widget.wheel;

public interface WheelAdapter
{
  String getItem(int index);

  int getItemsCount();

  int getMaxTextLength();
}
