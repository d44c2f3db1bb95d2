package com.velnotix.warbornprofessions.client;

import com.velnotix.warbornprofessions.WarbornProfessions;
import com.velnotix.warbornprofessions.net.ActionPayload;
import com.velnotix.warbornprofessions.net.EditPayload;
import com.velnotix.warbornprofessions.net.EditorPayload;
import com.velnotix.warbornprofessions.net.MenuPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Client-only wiring: profession screen + editor screen keybind and send helpers. */
@Mod(value = WarbornProfessions.MODID, dist = Dist.CLIENT)
public final class ClientHooks {

    /** Opens the profession screen (O by default). */
    public static final KeyMapping OPEN_KEY = new KeyMapping("key.warbornprofessions.open",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O,
            "key.categories.warbornprofessions");

    public ClientHooks(IEventBus modBus) {
        modBus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(OPEN_KEY));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> onTick());
    }

    private static void onTick() {
        Minecraft mc = Minecraft.getInstance();
        // All queued presses are drained every tick, so a press made while a screen is open is
        // discarded instead of reopening the screen later.
        while (OPEN_KEY.consumeClick()) {
            // Don't open a second screen on top of an already-open one.
            if (mc.player != null && mc.screen == null) requestOpen();
        }
    }

    /**
     * Asks the server to open the profession menu, or tells the player that the server
     * doesn't have the mod.
     */
    public static void requestOpen() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener listener = mc.getConnection();
        // The channel is only registered when the server has this mod too.
        if (listener == null || !listener.hasChannel(ActionPayload.TYPE)) {
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("warbornprofessions.no_server")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        // Kind 0 with an empty profession id is the open-menu request; the server is expected to
        // reply with a MenuPayload.
        PacketDistributor.sendToServer(new ActionPayload(0, ""));
    }

    /** Send a non-edit profession action to the server. */
    public static void send(int kind, String professionId) {
        PacketDistributor.sendToServer(new ActionPayload(kind, professionId));
    }

    /** Send an editor mutation to the server. */
    public static void sendEdit(String op, String profession, String key, String value) {
        PacketDistributor.sendToServer(new EditPayload(op, profession, key, value));
    }

    /**
     * Updates an already-open editor screen in place, otherwise opens one if the payload asks for it.
     */
    public static void onEditor(EditorPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // A payload for an already-open editor refreshes it in place even when open() is false, so
        // server updates never stack a second editor screen.
        if (mc.screen instanceof EditorScreen editor) {
            editor.update(p);
        } else if (p.open()) {
            mc.setScreen(new EditorScreen(p));
        }
    }

    /**
     * Follows the same rule as onEditor: update the open profession screen, and create a new one
     * only when the payload asks to open.
     */
    public static void onMenu(MenuPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ProfessionScreen screen) {
            screen.update(p);
        } else if (p.open()) {
            mc.setScreen(new ProfessionScreen(p));
        }
    }
}
