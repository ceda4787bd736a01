package com.TalnoVex.FiiRichHumanLogistics.data.item;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewForWaterWave;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a ViewForWaterWave: the water rises from empty to its level, and the waves keep rolling
 * until the view leaves the window.
 */
public class WaveHelper {

    private static final String TAG = "[FMP]" + WaveHelper.class.getSimpleName();

    private final ViewForWaterWave mWaveView;
    private final float mWaterLevelRatio;
    private AnimatorSet mAnimatorSet;

    public WaveHelper(ViewForWaterWave waveView, float waterLevelRatio) {
        mWaveView = waveView;
        mWaterLevelRatio = waterLevelRatio;
    }

    public void start() {
        List<Animator> animators = new ArrayList<>();

        ObjectAnimator shift = ObjectAnimator.ofFloat(mWaveView, "waveShiftRatio", 0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1500);
        shift.setInterpolator(new LinearInterpolator());
        animators.add(shift);

        ObjectAnimator level = ObjectAnimator.ofFloat(mWaveView, "waterLevelRatio", 0f, mWaterLevelRatio);
        level.setDuration(1000);
        level.setInterpolator(new DecelerateInterpolator());
        animators.add(level);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();

        mWaveView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mAnimatorSet.cancel();
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
