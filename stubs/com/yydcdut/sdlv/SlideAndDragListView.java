/*
 * Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv), which no registry serves: a
 * ListView whose rows move while a drag started by startDrag follows the finger, and whose rows
 * slide right to show their menu buttons.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Rows never follow the finger as they do in the library: a horizontal swipe past the touch slop
 * only shows or hides the menu buttons at once, and every open or close is reported as the right
 * direction. A drag only reports each one-place move to the listener and redraws the list.
 */
public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        void onDragViewStart(int beginPosition);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int finalPosition);
    }

    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        /** Returns Menu.ITEM_NOTHING or Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP. */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDeleteAnimationFinished(View view, int position);
    }

    private Menu mMenu = new Menu(false);
    private MenuAdapter mMenuAdapter;
    private OnDragDropListener mOnDragDropListener;
    private OnSlideListener mOnSlideListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnItemDeleteListener mOnItemDeleteListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSliding;
    /** The adapter position whose menu shows. */
    private int mOpenPosition = INVALID_POSITION;
    /** The adapter position of the dragged row, from startDrag until the finger lifts. */
    private int mDragPosition = INVALID_POSITION;
    private boolean mDragMoved;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    /**
     * Called while the finger is down, for instance from a drag handle's touch listener: the row
     * at this adapter position then follows the finger.
     */
    public void startDrag(int position) {
        mDragPosition = position;
        mDragMoved = false;
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        mOnDragDropListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mOnSlideListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(mMenuAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = position;
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition != INVALID_POSITION) {
                    if (!mDragMoved) {
                        mDragMoved = true;
                        cancelListTouch(ev);
                        if (mOnDragDropListener != null) {
                            mOnDragDropListener.onDragViewStart(mDragPosition);
                        }
                    }
                    dragTo(position - getHeaderViewsCount());
                    return true;
                }
                float dx = ev.getX() - mDownX;
                if (!mSliding && mDownPosition != INVALID_POSITION && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSliding = true;
                    cancelListTouch(ev);
                    // The choice is made once per gesture and does not track the finger. A right
                    // swipe opens the row, and a left swipe closes it only if it is the open one.
                    slide(mDownPosition - getHeaderViewsCount(), dx > 0);
                }
                if (mSliding) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dragged = mDragPosition;
                mDragPosition = INVALID_POSITION;
                if (dragged != INVALID_POSITION && mDragMoved) {
                    if (mOnDragDropListener != null) {
                        mOnDragDropListener.onDragViewDown(dragged);
                    }
                    return true;
                }
                if (mSliding) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Stops the list's own tap, press and scroll handling of the gesture taken over. */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /** Moves the dragged row one place at a time until it stands at the target. */
    private void dragTo(int target) {
        if (target < 0 || target >= mMenuAdapter.getCount()) {
            return;
        }
        while (mDragPosition != target) {
            int next = mDragPosition + (target > mDragPosition ? 1 : -1);
            if (mOnDragDropListener != null) {
                mOnDragDropListener.onDragDropViewMoved(mDragPosition, next);
            }
            mDragPosition = next;
        }
        mMenuAdapter.notifyDataSetChanged();
    }

    private void slide(int position, boolean open) {
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (open && mOpenPosition != position) {
            mOpenPosition = position;
            mMenuAdapter.notifyDataSetChanged();
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlideOpen(row, this, position, MenuItem.DIRECTION_RIGHT);
            }
        } else if (!open && mOpenPosition == position) {
            mOpenPosition = INVALID_POSITION;
            mMenuAdapter.notifyDataSetChanged();
            if (mOnSlideListener != null) {
                mOnSlideListener.onSlideClose(row, this, position, MenuItem.DIRECTION_RIGHT);
            }
        }
    }

    private void onMenuButtonClick(View row, View button, int buttonPosition) {
        int position = (Integer) row.getTag();
        MenuItem item = mMenu.items.get(buttonPosition);
        int result = mOnMenuItemClickListener == null ? Menu.ITEM_NOTHING
                : mOnMenuItemClickListener.onMenuItemClick(button, position, buttonPosition, item.direction);
        if (result == Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP) {
            mOpenPosition = INVALID_POSITION;
            if (mOnItemDeleteListener != null) {
                // The listener's position counts the header views, as the list's positions do.
                mOnItemDeleteListener.onItemDeleteAnimationFinished(row, position + getHeaderViewsCount());
            }
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /** Puts each row beside its menu buttons, which show while the row is slid open. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int buttons = mMenu.items.size();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                final LinearLayout newRow = new LinearLayout(getContext());
                for (int i = 0; i < buttons; i++) {
                    MenuItem item = mMenu.items.get(i);
                    ImageView button = new ImageView(getContext());
                    button.setBackground(item.background.getConstantState().newDrawable());
                    button.setImageDrawable(item.icon.getConstantState().newDrawable());
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    final int buttonPosition = i;
                    button.setOnClickListener(v -> onMenuButtonClick(newRow, v, buttonPosition));
                    newRow.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                }
                row = newRow;
            }
            View itemView = row.getChildCount() > buttons ? row.getChildAt(buttons) : null;
            View bound = mAdapter.getView(position, itemView, row);
            if (bound != itemView) {
                if (itemView != null) {
                    row.removeView(itemView);
                }
                row.addView(bound, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            for (int i = 0; i < buttons; i++) {
                row.getChildAt(i).setVisibility(position == mOpenPosition ? VISIBLE : GONE);
            }
            row.setTag(position);
            return row;
        }
    }
}
