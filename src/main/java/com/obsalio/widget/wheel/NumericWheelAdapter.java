/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue inclusive, each one
 * optionally formatted with String.format.
 */
package com.obsalio.widget.wheel;

public final class NumericWheelAdapter
  implements WheelAdapter
{
  private int minValue;
  private int maxValue;
  private String format;

  public NumericWheelAdapter()
  {
    // The default range is 0 to 9, which gives ten items.
    this(0, 9);
  }

  public NumericWheelAdapter(int minValue, int maxValue)
  {
    this(minValue, maxValue, null);
  }

  public NumericWheelAdapter(int minValue, int maxValue, String format)
  {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.format = format;
  }

  @Override
  public final String getItem(int index)
  {
    // Index i maps to minValue + i; for a range of 5..8, index 2 gives 7. Out-of-range indexes
    // return null, and so does every index when maxValue is below minValue.
    if(index >= 0 && index < this.getItemsCount()) {
      int value = this.minValue + index;
      return this.format != null?String.format(this.format, value):Integer.toString(value);
    } else {
      return null;
    }
  }

  @Override
  public final int getItemsCount()
  {
    return this.maxValue - this.minValue + 1;
  }

  @Override
  public final int getMaxTextLength()
  {
    // Example: for a range of -12..5 the larger magnitude is 12, so length is 2 and the result is
    // 3.
    int length = Integer.toString(Math.max(Math.abs(this.maxValue), Math.abs(this.minValue))).length();
    // one extra character for the minus sign
    return this.minValue < 0?length + 1:length;
  }
}
