/*
 * Callback contract that hands an implementer each new speed as float.
 */
package com.lorrovo.drivesafer;

public interface SpeedChangeListener {
    void onSpeedChanged(float speed);
}
