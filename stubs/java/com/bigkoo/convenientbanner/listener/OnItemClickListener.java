/*
 * A small stand-in for ConvenientBanner's page click listener (com.bigkoo:convenientbanner 2.0.x); no
 * registry serves the library.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
