// Stand-in for Minecraft's CustomPacketPayload: a mod's message between client and server.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** The id a payload's channel goes by. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
