/*
 * A single-method callback; implementers receive onFinished with no arguments and return nothing.
 */
package com.obsalio.widget.wheel;

public interface WheelScrollListener
{
  void onFinished();
}
