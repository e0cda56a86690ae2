/*
 * Combines two optional animators. If either is null, the other is returned as it is, so two nulls
 * give null. Two non-null animators are wrapped in an AnimatorSet that starts both at once.
 */
package com.transitionseverywhere;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;

import androidx.annotation.Nullable;

@TargetApi(14)
public class TransitionUtils {

    @Nullable
    public static Animator mergeAnimators(@Nullable Animator animator1, @Nullable Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2);
            return set;
        }
    }
}
