/*
 * List whose rows slide left to uncover a menu for each row. setAdapter wraps the given adapter in
 * MenuAdapter, which wraps each row view in a SwipeRow holding the content plus item views built
 * by menuCreator, so the creator must be set before rows are made. onTouchEvent follows one row
 * per gesture: once a horizontal drag passes the touch slop it cancels the list's own handling and
 * scrolls that row, then on release snaps it open or shut. openRow remembers the open row, so the
 * next touch on another row closes it.
 */
package com.obsalio.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 行可左滑的列表：向左滑动一行露出 SwipeMenuCreator 创建的菜单，点击菜单条目回调
 * OnMenuItemClickListener（行位置、菜单、条目序号）；回调返回 false 时菜单收回。
 */
public class SwipeMenuListView extends ListView
{
    public interface OnMenuItemClickListener
    {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Distance in pixels a finger must move before a drag counts as a swipe, from the platform's
     * scaled value.
     */
    private final int touchSlop;
    SwipeMenuCreator menuCreator;
    OnMenuItemClickListener menuItemClickListener;
    private float downX, downY;
    /**
     * Row under the finger at ACTION_DOWN, or null when the touch missed a SwipeRow.
     */
    private SwipeRow touchRow;
    /**
     * Set when a swipe ends more than half open and cleared by SwipeRow.close on this row.
     */
    SwipeRow openRow;
    /**
     * The row's scrollX when the gesture began, so dragging an open row continues from its open
     * position.
     */
    private int startScrollX;
    /**
     * True once the current gesture is claimed as a horizontal swipe; reset on down and on
     * release.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context)
    {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator)
    {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
    {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Only SwipeRow children can slide, so every adapter is wrapped; null passes through so
        // the adapter can still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index.
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                // Touching anywhere but the open row closes it before the new gesture goes on.
                if (openRow != null && openRow != touchRow)
                {
                    openRow.close();
                }
                // No row means a start of 0, which is unused since swiping needs a row.
                startScrollX = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                float dx = ev.getX() - downX;
                // A swipe starts only on a row with a menu, after passing the slop, and when the
                // move is more horizontal than vertical; vertical drags stay with the list's
                // scrolling.
                if (!swiping && touchRow != null && touchRow.menuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
                {
                    swiping = true;
                    // A copy marked ACTION_CANCEL ends the list's own press and scroll tracking,
                    // so the row is neither clicked nor the list scrolled; the copy is recycled
                    // after use.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping)
                {
                    // Dragging left makes dx negative and raises scrollX, clamped to 0..menuWidth;
                    // with a 200 px menu, start 0 and dx -250 give 250, clamped to 200.
                    int x = (int) (startScrollX - dx);
                    touchRow.scrollTo(Math.max(0, Math.min(x, touchRow.menuWidth())), 0);
                    // Returning true keeps these moves from the list.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (swiping)
                {
                    swiping = false;
                    // Snaps open past half the menu width, else shut; with a 200 px menu, scrollX
                    // 101 opens and 100 closes.
                    if (touchRow.getScrollX() > touchRow.menuWidth() / 2)
                    {
                        touchRow.scrollTo(touchRow.menuWidth(), 0);
                        openRow = touchRow;
                    } else
                    {
                        touchRow.close();
                    }
                    // Consumes the release so the list does not treat it as an item click.
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 把每一行包进 SwipeRow，其余交给原来的 adapter。
     */
    final class MenuAdapter extends BaseAdapter
    {
        /**
         * The caller's adapter; count, items, ids, enabled state and observers pass straight
         * through to it.
         */
        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public int getCount()
        {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds()
        {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position)
        {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The cast holds because this adapter reports the default single view type, so any
            // recycled view was made here as a SwipeRow.
            SwipeRow row = (SwipeRow) convertView;
            if (row == null)
            {
                // A new row asks the inner adapter for a fresh view with no convertView.
                row = new SwipeRow(adapter.getView(position, null, parent));
            } else
            {
                // A recycled row may have been left open for another position, so it is scrolled
                // shut first.
                row.close();
                // The old content is offered for reuse; if the inner adapter returns a different
                // view, it replaces the old one at index 0.
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content)
                {
                    row.setContent(content);
                }
            }
            // Stored so menu clicks report the position this row now shows.
            row.position = position;
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Observers sit on the inner adapter, so its notifyDataSetChanged reaches the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * 一行：原来的行内容占满行宽，菜单条目排在行宽之外，行左滑（scrollX）时露出。
     */
    final class SwipeRow extends LinearLayout implements View.OnClickListener
    {
        /**
         * The row content, always child 0; the menu item views follow it in order.
         */
        View content;
        final SwipeMenu menu;
        int position;

        SwipeRow(View content)
        {
            super(SwipeMenuListView.this.getContext());
            setOrientation(HORIZONTAL);
            // Content goes in before the menu views so it keeps index 0.
            setContent(content);
            menu = new SwipeMenu(getContext());
            // Without a creator the menu stays empty, menuWidth is 0 and the row cannot be swiped.
            if (menuCreator != null)
            {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++)
            {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setOrientation(VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                // The tag holds the item index, read back in onClick for the listener.
                itemView.setTag(i);
                itemView.setOnClickListener(this);
                if (item.getIcon() != 0)
                {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(item.getIcon());
                    itemView.addView(icon);
                }
                if (item.getTitle() != null)
                {
                    TextView title = new TextView(getContext());
                    title.setText(item.getTitle());
                    title.setGravity(Gravity.CENTER);
                    if (item.getTitleSize() > 0)
                    {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    }
                    title.setTextColor(item.getTitleColor());
                    itemView.addView(title);
                }
                // Each item view takes its item's pixel width and the row's full height.
                addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        void setContent(View view)
        {
            // The old content is removed before the new one goes in at index 0, so the menu views
            // keep their places.
            if (content != null)
            {
                removeView(content);
            }
            content = view;
            // WRAP_CONTENT lets the content set the row height, which the menu views then match.
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Sum of item widths, which is also the furthest the row can scroll; widths 120 and 80
         * give 200.
         */
        int menuWidth()
        {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems())
            {
                width += item.getWidth();
            }
            return width;
        }

        /**
         * Scrolls back at once with no animation, and clears openRow only when it points at this
         * row.
         */
        void close()
        {
            scrollTo(0, 0);
            if (openRow == this)
            {
                openRow = null;
            }
        }

        @Override
        public void onClick(View view)
        {
            // With no listener the row always closes; a listener returning true keeps it open.
            if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, (Integer) view.getTag()))
            {
                close();
            }
        }
    }
}
