/*
 * Callback through which a thumbnail grid reports the adapter position of a tapped cell.
 */
package com.calbetra.waterfallhd;

/**
 * Told when a thumbnail is tapped.
 */
public interface PhotoClickListener {
    void onItemClick(int position);
}
