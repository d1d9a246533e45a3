package app.anim;

import android.view.animation.Interpolator;

/**
 * An {@link Interpolator} that delegates to a lookup table of values with
 * linear interpolation between values.
 */
public abstract class LookupTableInterpolator implements Interpolator {
    public final float[] mValues;
    public final float mStepSize;

    /**
     * Creates an interpolator based on the values stored within an array.
     */
    public LookupTableInterpolator(float[] values) {
        mValues = values;
        // At least two values are needed. For example, 5 values give a step of 0.25.
        mStepSize = 1f / (mValues.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        // Inputs at or beyond the ends return exactly 0 or 1, whatever the table's end values are.
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // Capping at length minus 2 keeps position + 1 in range. With 5 values, input 0.6 gives
        // position 2 and weight 0.4, so the result is values[2] + 0.4 * (values[3] - values[2]).
        int position = Math.min(
                (int) (input * (mValues.length - 1)), mValues.length - 2);

        float quantized = position * mStepSize;
        float difference = input - quantized;
        float weight = difference / mStepSize;

        return mValues[position] + weight * (mValues[position + 1] - mValues[position]);
    }
}
