package com.velnotix.warbornprofessions.net;

import com.velnotix.warbornprofessions.Editor;
import com.velnotix.warbornprofessions.Permits;
import com.velnotix.warbornprofessions.client.ClientHooks;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** The mod's four payloads: registered once on the mod bus, sent one player at a time. */
public final class Network {

    private Network() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // ClientHooks is named only inside the client-bound handlers, so a dedicated server never
        // loads it.
        event.registrar("1")
                .playToServer(ActionPayload.TYPE, ActionPayload.STREAM_CODEC,
                        (p, ctx) -> Permits.handle((ServerPlayer) ctx.player(), p))
                .playToServer(EditPayload.TYPE, EditPayload.STREAM_CODEC,
                        (p, ctx) -> Editor.handle((ServerPlayer) ctx.player(), p))
                .playToClient(MenuPayload.TYPE, MenuPayload.STREAM_CODEC, (p, ctx) -> ClientHooks.onMenu(p))
                .playToClient(EditorPayload.TYPE, EditorPayload.STREAM_CODEC, (p, ctx) -> ClientHooks.onEditor(p));
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // This goes to this one player only.
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** Whether the player's client has the mod, and so can draw the profession screen. */
    public static boolean canShowScreen(ServerPlayer player) {
        // The channel is open only when the client registered this payload, so each payload is
        // checked on its own.
        return player.connection.hasChannel(MenuPayload.TYPE);
    }

    public static boolean canShowEditor(ServerPlayer player) {
        // This is the same check for the editor payload.
        return player.connection.hasChannel(EditorPayload.TYPE);
    }
}
