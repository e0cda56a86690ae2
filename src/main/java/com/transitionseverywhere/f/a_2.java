package com.transitionseverywhere.f;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import platform.util.PlatformFloatProperty;

@SuppressLint("NewApi, Override")
public abstract class a_2<T> extends PlatformFloatProperty<T> {
    public a_2() {
        super(null);
    }

    @Override
    @NonNull
    public Float get(@NonNull T object) {
        return 0f;
    }
}
