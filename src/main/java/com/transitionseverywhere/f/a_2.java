package com.transitionseverywhere.f;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import android.util.FloatProperty;

@SuppressLint("NewApi, Override")
public abstract class a_2<T> extends FloatProperty<T> {
    public a_2() {
        super(null);
    }

    @Override
    @NonNull
    public Float get(@NonNull T object) {
        return 0f;
    }
}
