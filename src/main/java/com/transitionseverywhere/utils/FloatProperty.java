/*
 * Float property base with a null name whose get always returns 0; subclasses implement the
 * inherited setValue.
 */
package com.transitionseverywhere.utils;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

@SuppressLint("NewApi, Override")
public abstract class FloatProperty<T> extends android.util.FloatProperty<T> {
    public FloatProperty() {
        super(null);
    }

    @Override
    @NonNull
    public Float get(@NonNull T object) {
        return 0f;
    }
}
