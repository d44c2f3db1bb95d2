// Stand-in for Minecraft's TickTask: work handed to the server for its next tick.
package net.minecraft.server;

public record TickTask(int tick, Runnable runnable) {
}
