package com.zenvifen.wheel.widget;

/**
 * Told when a drag on a Wheel starts, moves and ends. Position runs from -1 to 1; oldTick is the
 * tick the wheel stood on before the change.
 */
public interface WheelListener {

    void onWheelStart(Wheel wheel, float position, int oldTick);

    void onWheelChanged(Wheel wheel, float position, int oldTick);

    void onWheelStop(Wheel wheel, float position, int oldTick);
}
