package com.transitionseverywhere.f;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Property;

import androidx.annotation.NonNull;

import android.util.IntProperty;

@TargetApi(14)
public abstract class b_2<T> extends Property<T, Integer> {

    public b_2() {
        super(Integer.class, null);
    }

    @Override
    @NonNull
    public Integer get(T object) {
        return 0;
    }

    @Override
    public final void set(@NonNull T object, @NonNull Integer value) {
        // Unboxes once, so subclasses implement only the primitive setter a(object, int).
        a(object, value.intValue());
    }

    public abstract void a(@NonNull T object, int value);

    @SuppressLint("NewApi")
    @NonNull
    public Property<T, Integer> a() {
        // Above API 18 an IntProperty wrapper forwards set and get to this instance;
        // otherwise this property itself is returned.
        if (Build.VERSION.SDK_INT > 18) {
            return new IntProperty<T>(null) {
                @Override
                public void setValue(@NonNull T object, int value) {
                    b_2.this.a(object, value);
                }

                @NonNull
                @Override
                public Integer get(@NonNull T object) {
                    return b_2.this.get(object);
                }
            };
        }
        return this;
    }
}
