/*
 * Binds ItemStateBinder to one fixed layout and three view ids taken from res, so the base class's
 * state switching acts on those views.
 */
package app.adapter;

/**
 * 描述：section 状态的默认实现类
 */
public final class DefaultItemStateBinder extends ItemStateBinder {

    @Override
    public int getLayoutRes() {
        return res.Layouts.stateItem;
    }

    @Override
    protected int getOptionalViewId() {
        return res.Ids.optionalView;
    }

    @Override
    protected int getFirstViewId() {
        return res.Ids.firstView;
    }

    @Override
    protected int getSecondViewId() {
        return res.Ids.secondView;
    }
}
