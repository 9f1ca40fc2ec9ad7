/*
 * Called once for each new SwipeRow to fill that row's empty menu.
 */
package com.obsalio.widget.swipe;

/**
 * 为列表的每一行创建滑出菜单的条目。
 */
public interface SwipeMenuCreator
{
    void create(SwipeMenu menu);
}
