/*
 * Keeps one integer state per binder and, on applyState, passes a show flag to the holder's
 * setGone for each of three views whose ids the subclass supplies; in any one state at most one
 * view gets true. Subclasses provide the layout and ids. setState only stores the value, so a
 * caller must call applyState again before the views change.
 */
package app.adapter;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 描述：根据状态切换 section 中三个 view 的显示
 */
public abstract class ItemStateBinder {
    /**
     * Starts at 1, the state in which applyState passes false for all three views.
     */
    private int state = 1;
    /**
     * Nothing shown here ever sets this, so isKeepVisible is true only when the optional id is 0.
     */
    private boolean keepVisible = false;

    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * 可选 view 的 id，没有时返回 0
     */
    @IdRes
    protected abstract int getOptionalViewId();
    @IdRes
    protected abstract int getFirstViewId();
    @IdRes
    protected abstract int getSecondViewId();

    /**
     * True whenever the subclass has no optional view (id 0); otherwise it follows keepVisible.
     */
    public final boolean isKeepVisible() {
        return getOptionalViewId() == 0 || keepVisible;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private void updateOptionalView(BaseViewHolder holder, boolean isShow) {
        int viewId = getOptionalViewId();
        // An id of 0 means there is no optional view, so the holder is not called for it at all.
        if (viewId != 0) {
            holder.setGone(viewId, isShow);
        }
    }

    private void updateFirstView(BaseViewHolder holder, boolean isShow) {
        holder.setGone(getFirstViewId(), isShow);
    }

    private void updateSecondView(BaseViewHolder holder, boolean isShow) {
        holder.setGone(getSecondViewId(), isShow);
    }

    // 状态 1 全部隐藏，2~4 各只显示一个 view，其他状态不做改动
    public void applyState(BaseViewHolder holder) {
        // State 2 gives true only to the second view, 3 only to the first, and 4 only to the
        // optional one; any value outside 1 to 4 leaves every view as it was.
        switch (state) {
            case 1:
                updateSecondView(holder, false);
                updateFirstView(holder, false);
                updateOptionalView(holder, false);
                break;
            case 2:
                updateSecondView(holder, true);
                updateFirstView(holder, false);
                updateOptionalView(holder, false);
                break;
            case 3:
                updateSecondView(holder, false);
                updateFirstView(holder, true);
                updateOptionalView(holder, false);
                break;
            case 4:
                updateSecondView(holder, false);
                updateFirstView(holder, false);
                updateOptionalView(holder, true);
                break;
            default:
                break;
        }
    }
}
