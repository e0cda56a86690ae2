package com.transitionseverywhere.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Property;

import androidx.annotation.NonNull;

@TargetApi(14)
public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty() {
        super(Integer.class, null);
    }

    @Override
    @NonNull
    public Integer get(T object) {
        return 0;
    }

    @Override
    public final void set(@NonNull T object, @NonNull Integer value) {
        // Unboxes once, so subclasses implement only the primitive setter setValue(object, int).
        setValue(object, value.intValue());
    }

    public abstract void setValue(@NonNull T object, int value);

    @SuppressLint("NewApi")
    @NonNull
    public Property<T, Integer> optimize() {
        // Above API 18 an IntProperty wrapper forwards set and get to this instance;
        // otherwise this property itself is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new android.util.IntProperty<T>(null) {
                @Override
                public void setValue(@NonNull T object, int value) {
                    IntProperty.this.setValue(object, value);
                }

                @NonNull
                @Override
                public Integer get(@NonNull T object) {
                    return IntProperty.this.get(object);
                }
            };
        }
        return this;
    }
}
