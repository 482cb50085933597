/*
 * Declares one callback that takes an orientation in degrees and whether to animate the change.
 */
package com.ixleto.jingzi;

public interface ScrollListener {
    void setOrientation(int degree, boolean animated);
}
