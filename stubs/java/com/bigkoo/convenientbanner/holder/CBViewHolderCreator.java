/*
 * A small stand-in for ConvenientBanner's holder factory (com.bigkoo:convenientbanner 2.0.x); no registry
 * serves the library. ConvenientBanner asks it for one Holder per page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T> {
    Holder<T> createHolder();
}
