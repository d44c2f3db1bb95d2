// Stand-in for NeoForge's PacketDistributor: a loopback that hands payloads to the other side's next tick.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {

    private PacketDistributor() {}

    /** Sends from the local client; it arrives at the server's next tick. */
    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null || !connection.hasChannel(payload.type())) return;
        byte[] bytes = encode(payload, true);
        MinecraftServer server = connection.server();
        server.tell(new TickTask(server.getTickCount(), () -> deliver(bytes, payload.type(), true, connection.serverPlayer())));
    }

    /** Sends to a player's client; only the local client has the mod, and it gets it at its next tick. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection == null || !player.connection.hasChannel(payload.type())) return;
        byte[] bytes = encode(payload, false);
        Minecraft mc = Minecraft.getInstance();
        // Goes to the local client's player whichever player is named; NeoForge sends over that
        // player's connection.
        mc.tell(() -> deliver(bytes, payload.type(), false, mc.player));
    }

    private static byte[] encode(CustomPacketPayload payload, boolean toServer) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        PayloadRegistrar.find(payload.type(), toServer).codec().encode(buf, payload);
        return buf.toByteArray();
    }

    private static void deliver(byte[] bytes, CustomPacketPayload.Type<?> type, boolean toServer, Player player) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.find(type, toServer);
        entry.handler().handle(entry.codec().decode(new RegistryFriendlyByteBuf(bytes)), () -> player);
    }
}
