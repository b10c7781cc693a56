package com.syrerix.video;

/**
 * Filters the jitter of the G-sensor before the live view is turned: process tells whether a
 * heading lies within the noise around the recent headings, processX whether the axis reading
 * jumped (the device being shaken), in which case the sample is not used.
 */
public class SmoothRotator {
    private static final double ANGLE_NOISE = 3.0;
    private static final double SMOOTHING = 0.3;
    private static final int AXIS_JUMP = 4096;

    private double mean = Double.NaN;
    private Integer lastAxis;

    /** True when the heading differs from the smoothed heading by less than the noise. */
    public boolean process(double angle) {
        if (Double.isNaN(mean)) {
            mean = angle;
            return false;
        }
        double diff = Math.IEEEremainder(angle - mean, 360.0);
        boolean steady = Math.abs(diff) < ANGLE_NOISE;
        mean += SMOOTHING * diff;
        return steady;
    }

    /** True when the axis reading jumped since the previous sample. */
    public boolean processX(int axis) {
        Integer last = lastAxis;
        lastAxis = axis;
        return last != null && Math.abs(axis - last) > AXIS_JUMP;
    }
}
