/*
 * Cosine-shaped curve giving b at t=0, b+c/2 at d/2 and b+c at d.
 */
package com.zenvifen.wheel.widget;

public class SineEasing implements Easing {

    // sinusoidal ease-in-out
    @Override
    public double ease(double t, double b, double c, double d) {
        return -c / 2.0 * (Math.cos(Math.PI * t / d) - 1.0) + b;
    }
}
