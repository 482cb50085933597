package com.ixleto.jingzi;

public interface ScrollListener {
    void onSelectionScrolled(int pos, boolean fromClick);
}
