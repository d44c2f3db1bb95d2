// Stand-in for Minecraft's Minecraft: the client, with its player, open screen and connection.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The GUI is always 480 x 270. */
public class Minecraft {

    private static final int GUI_WIDTH = 480;
    private static final int GUI_HEIGHT = 270;
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    /** Host side: the key mappings registered through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens the screen at the GUI size; null closes the open one. */
    public void setScreen(@Nullable Screen screen) {
        // Unlike the game, the old screen gets no removed() call, and null with no world opens no
        // title screen.
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host side: joins a server (or leaves, with null). */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Host side: queues a task for the start of the next tick. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** Host side: runs the tasks queued so far, ticks the open screen, then posts ClientTickEvent.Post. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Host side: a key press goes to the open screen, or else clicks every mapping bound to it. */
    public void pressKey(int glfwKey) {
        if (screen != null) {
            screen.keyPressed(glfwKey, 0, 0);
            return;
        }
        for (KeyMapping mapping : keyMappings) {
            if (mapping.matches(glfwKey, 0)) mapping.click();
        }
    }

    /** Host side: draws the open screen over a plain backdrop for the world; null with no screen. */
    @Nullable
    public GuiGraphics render(int mouseX, int mouseY) {
        if (screen == null) return null;
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF4F6F8F);
        screen.render(graphics, mouseX, mouseY, 0f);
        return graphics;
    }
}
