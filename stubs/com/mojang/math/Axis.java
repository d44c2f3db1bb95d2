// Stand-in for Mojang's Axis: rotations about a fixed axis as quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {

    /** The positive Z axis: on screen, positive degrees turn clockwise. */
    Axis ZP = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    Quaternionf rotationDegrees(float degrees);
}
