package com.elmebex.common;

/**
 * An activity that can say whether it has been destroyed on every API level.
 */
public interface SimulatedDestroyActivity {
    boolean isDestroyed();
}
