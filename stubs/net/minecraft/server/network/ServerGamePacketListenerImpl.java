// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {

    private final boolean moddedClient;

    /** A modded client registered the mod's client-bound payloads; a plain one has no channels. */
    public ServerGamePacketListenerImpl(boolean moddedClient) {
        this.moddedClient = moddedClient;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return moddedClient && PayloadRegistrar.find(type, false) != null;
    }
}
