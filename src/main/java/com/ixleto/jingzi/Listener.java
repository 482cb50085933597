/*
 * An empty interface whose instances ViewHolder.setListener accepts.
 */
package com.ixleto.jingzi;

public interface Listener {
}
