/*
 * A small stand-in for ConvenientBanner's page holder (com.bigkoo:convenientbanner 2.0.x); no registry
 * serves the library. One holder makes and fills the view of one banner page.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
