/*
 * Contract for easing functions that turn elapsed time into a value.
 */
package com.zenvifen.wheel.widget;

public interface Easing {

    public double ease(double time, double begin, double complete, double completeTime);
}
