// Stand-in for Mojang's PoseStack: a stack of 2D transforms applied to what is drawn.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;

/** Depth (z) is ignored: later drawing simply lands on top. */
public class PoseStack {

    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new AffineTransform());
    }

    public void pushPose() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        stack.peek().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    /** Applies the quaternion's rotation about Z. */
    public void mulPose(Quaternionf q) {
        // Rotation about X or Y is dropped here, unlike Minecraft, which applies the whole
        // quaternion.
        stack.peek().rotate(2 * Math.atan2(q.z, q.w));
    }

    /** Host side: the current transform, for GuiGraphics to draw with. */
    public AffineTransform transform() {
        return new AffineTransform(stack.peek());
    }
}
