// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection to a server.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {

    private final MinecraftServer server;
    private final UUID playerId;
    private final boolean serverHasMod;

    /** The loopback to {@code server}, as the player {@code playerId}. */
    public ClientPacketListener(MinecraftServer server, UUID playerId, boolean serverHasMod) {
        this.server = server;
        this.playerId = playerId;
        this.serverHasMod = serverHasMod;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return serverHasMod && PayloadRegistrar.find(type, true) != null;
    }

    public MinecraftServer server() {
        return server;
    }

    /** This client's player on the server, as it is now (a respawn makes a new one). */
    public ServerPlayer serverPlayer() {
        return server.getPlayerList().getPlayer(playerId);
    }
}
