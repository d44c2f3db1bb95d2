/*
 * Tests the player's profession menu: opening it with the O key, the listing of permits with
 * prices and the token balance, buying in place, scrolling, and the label and state of the action
 * button. Players join at level 0. Their tokens and professions are set through ProfessionData,
 * and open builds the screen straight from Permits.menu, without the key. The shared clock now
 * lets the give-up test step just past or just inside four seconds.
 */
package com.velnotix.warbornprofessions.client;

import static org.junit.jupiter.api.Assertions.*;

import com.velnotix.warbornprofessions.Game;
import com.velnotix.warbornprofessions.Permits;
import com.velnotix.warbornprofessions.ProfessionData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ProfessionScreenTest {

    static final Minecraft MC = Game.HOST.client;
    static long now = 1_000_000;
    static int players;

    static {
        Util.timeSource = () -> now;
    }

    /**
     * This wraps the rest of an entry after the id. For example, prof("miner", "'cost':2") gives
     * {'id':'miner','cost':2}. A comma is always added, so rest should not be empty.
     */
    static String prof(String id, String rest) {
        return "{'id':'" + id + "'," + rest + "}";
    }

    static final String SMITH = prof("smith", "'color':'gold','description':'Shapes iron into tools and blades.',"
            + "'craft':['minecraft:iron_pickaxe','minecraft:iron_axe','minecraft:iron_sword','minecraft:shears']");
    static final String FARMER = prof("farmer", "'color':'green','cost':3,'place':['minecraft:wheat_seeds']");
    /**
     * Guard is not buyable, so its row shows no price and its button reads "Granted by the
     * server".
     */
    static final String GUARD = prof("guard", "'color':'aqua','buyable':false,'use':['minecraft:bow','minecraft:shield','minecraft:bread','minecraft:potion']");

    /** A fresh local player with these tokens and the given professions held; no screen open. */
    static ServerPlayer join(int tokens, String... held) {
        ServerPlayer p = Game.HOST.joinLocal("Menu" + players++, 0);
        ProfessionData.setTokens(p, tokens);
        for (String id : held) ProfessionData.grant(p, id);
        // No screen is left open, so a test that presses O starts from a closed menu.
        MC.setScreen(null);
        return p;
    }

    static void open(ServerPlayer p) {
        MC.setScreen(new ProfessionScreen(Permits.menu(p, true, "", true)));
    }

    static AbstractWidget action() {
        // The action button is taken to be the second widget, so this depends on the screen's
        // widget order.
        return MC.screen.widgets().get(1);
    }

    static String label() {
        // A hidden button reads as empty text.
        return action().visible ? action().getMessage().getString() : "";
    }

    static void click(double x, double y) {
        MC.render((int) x, (int) y);
        MC.screen.mouseClicked(x, y, 0);
    }

    static void press(AbstractWidget w) {
        click(w.getX() + 2, w.getY() + 2);
    }

    static void row(int i) {
        // Rows are 22 px tall and are clicked from y 72. For example, row 2 is clicked at y 116.
        click(70, 72 + 22 * i);
    }

    static List<String> shown(int mx, int my) {
        return MC.render(mx, my).texts();
    }

    static void save(String name, int mx, int my) throws Exception {
        Path dir = Files.createDirectories(Path.of("screens"));
        ImageIO.write(MC.render(mx, my).image(), "png", dir.resolve(name + ".png").toFile());
    }

    @Test
    void theKeyOpensTheMenuAndClosesItOrSaysTheServerLacksTheMod() {
        Game.config("", SMITH);
        join(0);
        MC.pressKey(GLFW.GLFW_KEY_O);
        Game.tick(2);
        assertInstanceOf(ProfessionScreen.class, MC.screen);
        MC.pressKey(GLFW.GLFW_KEY_O);
        assertNull(MC.screen);

        // This is a connection to a player that just joined. players - 1 at 383 names that player,
        // since join had already advanced the counter.
        MC.setConnection(new ClientPacketListener(Game.HOST.server, join(0).getUUID(), false));
        MC.pressKey(GLFW.GLFW_KEY_O);
        Game.tick(2);
        assertNull(MC.screen);
        assertEquals(List.of("[Menu" + (players - 1) + "] This server doesn't have the Professions mod."), MC.player.messages);
    }

    @Test
    void theMenuShowsPermitsBuysInPlaceAndScrolls() throws Exception {
        Game.config("", String.join(",", SMITH, FARMER, GUARD, prof("miner", "'cost':2"), prof("cook", "'cost':2"),
                prof("hunter", "'cost':2"), prof("brewer", "'cost':5")));
        ServerPlayer p = join(1);
        MC.pressKey(GLFW.GLFW_KEY_O);
        Game.tick(2);
        var screen = MC.screen;
        assertEquals(List.of("What you're licensed to make", "1", "token", "Smith", "1", "Farmer", "3", "Guard",
                "Miner", "2", "Cook", "2", "Hunter", "2"), shown(0, 0).subList(3, 17));
        save("menu", 0, 0);
        row(2);
        assertTrue(shown(0, 0).containsAll(List.of("Guard", "Use Bow, Shield and 2 more")));
        assertTrue(shown(230, 129).containsAll(List.of("Use:", "  Bread", "  Potion")));
        save("menu-guard", 230, 129);
        row(0);
        assertEquals("Buy permit for 1 token", label());
        // Buying leaves the same screen open at 405, and the balance drops from 1 to 0.
        press(action());
        Game.tick(1);
        assertSame(screen, MC.screen);
        assertEquals(List.of("smith"), List.copyOf(ProfessionData.ids(p)));
        List<String> bought = shown(0, 0);
        assertEquals(List.of("You are now a Smith.", "0", "tokens", "Smith", "Farmer"), bought.subList(3, 8));
        assertTrue(bought.contains("LICENSED"));
        save("menu-bought", 0, 0);
        MC.screen.mouseScrolled(100, 100, 0, -1);
        MC.screen.mouseScrolled(100, 100, 0, -1);
        row(5);
        // Brewer costs 5 and the player has 0 tokens, so the button asks for all 5.
        assertEquals("Need 5 tokens more", label());
    }

    @Test
    void theButtonSaysWhatThePlayerMayDo() {
        Game.config("'permits':{'maxProfessions':1}", SMITH + "," + FARMER + "," + GUARD);
        ServerPlayer p = join(1);
        open(p);
        assertEquals("Buy permit for 1 token", label());
        assertTrue(action().active);
        row(1);
        // Farmer costs 3 and the player has 1 token, so the shortfall shown is 2.
        assertEquals("Need 2 tokens more", label());
        assertFalse(action().active);
        row(2);
        assertEquals("Granted by the server", label());
        assertFalse(action().active);
        ProfessionData.grant(p, "guard");
        // The menu is built when it opens, so it has to be reopened to reflect the granted
        // profession.
        open(p);
        assertEquals("Give up this profession", label());
        assertTrue(action().active);
        row(0);
        // With maxProfessions set to 1, holding Guard blocks buying Smith.
        assertEquals("You already have a profession", label());
        assertFalse(action().active);
        Game.config("'permits':{'enabled':false,'allowAbandon':false}", SMITH + "," + GUARD);
        open(p);
        assertFalse(action().visible);
        row(0);
        assertEquals("Permits are off on this server", label());
        assertFalse(action().active);
    }

    @Test
    void givingUpTakesTwoPressesWithinFourSeconds() {
        Game.config("", SMITH + "," + FARMER);
        ServerPlayer p = join(0, "smith");
        open(p);
        press(action());
        assertEquals("Click again to give it up", label());
        now += 4001;
        press(action());
        Game.tick(1);
        assertTrue(ProfessionData.has(p, "smith"));
        assertEquals("Click again to give it up", label());
        now += 4001;
        Game.tick(1);
        assertEquals("Give up this profession", label());
        press(action());
        row(1);
        row(0);
        assertEquals("Give up this profession", label());
        press(action());
        // This second press is 3999 ms after the arming one, which is inside the window. It gives
        // up Smith, and with 0 tokens the singular "Need 1 token more" follows.
        now += 3999;
        press(action());
        Game.tick(1);
        assertFalse(ProfessionData.has(p, "smith"));
        assertEquals("Need 1 token more", label());
    }

    @Test
    void anUpdateKeepsTheSelectionWhileItExistsAndDropsAnArmedGiveUp() {
        Game.config("", SMITH + "," + FARMER + "," + GUARD);
        ServerPlayer p = join(5, "guard");
        open(p);
        press(action());
        // A refresh drops the armed give-up. The label reverts without any time passing.
        Permits.refresh(p, null);
        Game.tick(1);
        assertEquals("Give up this profession", label());
        row(1);
        Permits.refresh(p, null);
        Game.tick(1);
        // The Farmer selection survives the refresh. With 5 tokens, its price of 3 can be paid.
        assertEquals("Buy permit for 3 tokens", label());
        Game.config("", SMITH + "," + GUARD);
        Permits.refresh(p, null);
        Game.tick(1);
        // Farmer is removed, and the label returns to the give-up one.
        assertEquals("Give up this profession", label());
    }
}
