/*
 * Lets a pager page defer its data load until it is first shown to the user. Visibility hints and
 * view creation can arrive in either order. The first visible hint loads at once if the view
 * exists; otherwise it leaves a flag that onCreateView consumes after initView has run.
 */
package com.ixleto.jingzi.cpu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    /**
     * loaded is never cleared, so onLazyLoad runs at most once per fragment instance; pendingLoad
     * is true only between an early visible hint and the next view creation.
     */
    private boolean loaded, pendingLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        initView(contentView);
        // Runs after initView so a subclass's onLazyLoad can use the views it has just looked up.
        dispatchPendingLoad();
        return contentView;
    }

    private void dispatchPendingLoad() {
        if (pendingLoad) {
            onLazyLoad();
            pendingLoad = false;
        }
    }

    /**
     * 初始化view,加载布局结束之后回调,方便按钮点击事件的监听,数据的初始化等
     *
     * @param contentView 初始化好的 content布局
     */
    protected abstract void initView(View contentView);

    /**
     * 在这里实现Fragment数据的缓加载.
     *
     * @param isVisibleToUser 此Fragement是否显示
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden hints and any visible hint after the first do nothing here.
        if (isVisibleToUser && !loaded) {
            loaded = true;
            //如果已经加载完布局，直接加载数据，否则延迟数据加载
            if (getView() != null) {
                onLazyLoad();
            } else {
                pendingLoad = true;
            }
        }
    }

    /**
     * 设置布局id
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 获取字符串类型的参数,
     *
     * @param key 参数名
     * @return 参数值
     */
    protected String getStringArg(String key) {
        return getStringArgOrDefault(key, null);
    }

    /**
     * 根据参数key获取参数的value,如果获取不到就返回 defaultValue
     *
     * @param key          参数名
     * @param defaultValue 默认值
     * @return 参数值 or default
     */
    protected String getStringArgOrDefault(String key, String defaultValue) {
        if (getArguments() != null) {
            return getArguments().getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 当前界面可见并且数据可以使用时调用
     */
    protected void onLazyLoad() {
        // lazy load
    }
}
