/*
 * Drives the profession editor screen the way a player would, with simulated clicks, typing and
 * key presses, and then checks three things: the server's reply shown in the header, the texts
 * drawn in a frame, and the config as it reads back after a reload. Each test calls open first,
 * which sets a config and joins a new player. That player runs the edit command, so the later
 * helpers all act on whatever MC.screen holds. The helpers click at fixed points that follow the
 * layout in the class comment. Every click first renders a frame at the pointer and only then
 * delivers the press. The static clock now is shared by all tests, and adding to it is how the
 * four-second double-click window gets checked.
 */
package com.velnotix.warbornprofessions.client;

import static org.junit.jupiter.api.Assertions.*;

import com.velnotix.warbornprofessions.Editor;
import com.velnotix.warbornprofessions.Game;
import com.velnotix.warbornprofessions.GateAction;
import com.velnotix.warbornprofessions.Permits;
import com.velnotix.warbornprofessions.ProfessionConfig;
import com.velnotix.warbornprofessions.ProfessionDef;
import com.velnotix.warbornprofessions.example.Host;
import com.velnotix.warbornprofessions.net.Network;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Panel at (35, 13); list rows 20 px from y 47; the pane from x 167, its tabs at y 47. */
class EditorScreenTest {

    static final Minecraft MC = Game.HOST.client;
    /**
     * Professions are given as single-quoted entries. A bare namespace such as 'minecraft' stands
     * for a whole mod, as the mods test shows when the raw list gains irons_spellbooks.
     */
    static final String SMITH = "{'id':'smith','color':'gold','craft':['minecraft','minecraft:iron_sword']}";
    static final String GUARD = "{'id':'guard','color':'aqua','craft':['minecraft'],'use':['minecraft:bow']}";
    /**
     * This is a fake clock that the static block feeds to Util.timeSource. It is counted in
     * milliseconds, as the 4001 and 3999 steps in the delete test show, and it only moves when a
     * test adds to it.
     */
    static long now = 1_000_000;
    /**
     * This counter gives every joined player a new name (Editor0, Editor1, …), because all tests
     * share one host.
     */
    static int players;

    static {
        Util.timeSource = () -> now;
    }

    /**
     * The neverGate entry is what the server-rules test later expects to see as "Never gated:
     * minecraft:stick".
     */
    static ServerPlayer open(String professions) {
        Game.config("'neverGate':['minecraft:stick']", professions);
        ServerPlayer p = Game.HOST.joinLocal("Editor" + players++, 2);
        // Clearing the screen first means the instance check below proves that the command opened
        // the editor, not that a screen from an earlier test was left over.
        MC.setScreen(null);
        Game.HOST.command(p, "/profession edit");
        Game.tick(1);
        assertInstanceOf(EditorScreen.class, MC.screen);
        return p;
    }

    /**
     * The frame is drawn with the pointer at (0, 0), which is outside the panel since the panel
     * starts at (35, 13).
     */
    static List<String> shown() {
        return MC.render(0, 0).texts();
    }

    /** The server's sentence in the header. */
    static String notice() {
        List<String> t = shown();
        // The header sentence is the text drawn right after the title. If the title is missing,
        // indexOf gives -1, so this returns the first text instead of failing.
        return t.get(t.indexOf("Profession editor") + 1);
    }

    static void click(double x, double y) {
        MC.render((int) x, (int) y);
        MC.screen.mouseClicked(x, y, 0);
    }

    static AbstractWidget widget(String label) {
        // This matches widgets by their label text. The reduce keeps the last match in widget
        // order, so when two widgets share a label the later one is pressed. orElseThrow fails the
        // test when no widget has that label.
        return MC.screen.widgets().stream().filter(w -> w.getMessage().getString().equals(label)).reduce((a, b) -> b).orElseThrow();
    }

    static void press(String label) {
        AbstractWidget w = widget(label);
        // The click lands 2 px inside the widget's top-left corner.
        click(w.getX() + 2, w.getY() + 2);
    }

    /**
     * The click focuses the field at (x, y), and then each character is sent through charTyped
     * with no modifiers.
     */
    static void type(int x, int y, String text) {
        click(x, y);
        for (char c : text.toCharArray()) MC.screen.charTyped(c, 0);
    }

    static void erase(int n) {
        for (int i = 0; i < n; i++) MC.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
    }

    /**
     * Tabs sit at y 47, so y 50 falls inside them. The tests use x 180 for mods, 220 for items and
     * 270 for the permit tab.
     */
    static void tab(int x) {
        click(x, 50);
    }

    static void row(int i) {
        // Rows are 20 px tall from y 47, so row i is clicked 5 px into it. For example, row 1 is
        // clicked at y 72. The row after the last profession is "Server rules".
        click(60, 52 + 20 * i);
    }

    /** Whether the pane is the named one's: its name shows in the list and over the pane. */
    static boolean selected(String name) {
        // A name counts as selected when it is drawn at least twice.
        return Collections.frequency(shown(), name) >= 2;
    }

    static ProfessionDef saved(String id) {
        // A reload that reports nothing must come first; after it, the lookup fails the test if
        // the id is gone.
        assertEquals(Optional.empty(), ProfessionConfig.reload());
        return ProfessionConfig.byId(id).orElseThrow();
    }

    static void save(String name) throws Exception {
        // Screenshots go to screens/ under the working directory. createDirectories does nothing
        // if that folder already exists.
        Path dir = Files.createDirectories(Path.of("screens"));
        ImageIO.write(MC.render(0, 0).image(), "png", dir.resolve(name + ".png").toFile());
    }

    @Test
    void theModsTabFindsAModAndGatesItWhole() throws Exception {
        open(SMITH + "," + GUARD);
        tab(180);
        // The pointer is held over the Minecraft entry. Because GUARD also gates crafting for
        // 'minecraft', the tooltip is expected to name Guard.
        assertTrue(MC.render(293, 108).texts().containsAll(List.of("Also gated for:", "  Guard")));
        save("editor-mods");
        type(170, 70, "iron");
        assertFalse(shown().contains("Minecraft"));
        // The first click gates the found mod for Smith. The same click at 126 ungates it, as the
        // notice at 128 shows.
        click(316, 106);
        Game.tick(1);
        assertEquals("Smith now owns crafting all of Iron's Spells 'n Spellbooks.", notice());
        saved("smith");
        assertTrue(ProfessionConfig.rawList("smith", GateAction.CRAFT).contains("irons_spellbooks"));
        click(316, 106);
        Game.tick(1);
        assertTrue(notice().startsWith("Anyone can go back to crafting all of Iron's"));
    }

    @Test
    void theItemsTabAddsPicksHeldItemsAndRemoves() throws Exception {
        ServerPlayer p = open(SMITH);
        tab(220);
        // SMITH gates no placing, so the view this click opens is expected to be empty.
        click(220, 72);
        assertTrue(shown().contains("Nothing gated here yet."));
        type(170, 232, "pickaxe");
        // The suggestion row sits just above the input field at y 232. Clicking it fills in the
        // item, and Enter then adds it.
        click(170, 215);
        MC.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        Game.tick(1);
        assertEquals("Smith now owns placing Iron Pickaxe.", notice());
        Host.hold(p, new ItemStack(Items.BOW));
        press("Held item");
        type(170, 232, "@food");
        press("Add");
        Game.tick(1);
        // Entries keep the order in which they were added: the typed item, then the held bow, then
        // the category.
        assertEquals(List.of("minecraft:iron_pickaxe", "minecraft:bow", "@food"), ProfessionConfig.rawList("smith", GateAction.PLACE));
        save("editor-items");
        // This removes the first entry, the pickaxe, and leaves the later two in order.
        click(424, 90);
        Game.tick(1);
        assertEquals("Anyone can go back to placing Iron Pickaxe.", notice());
        saved("smith");
        assertEquals(List.of("minecraft:bow", "@food"), ProfessionConfig.rawList("smith", GateAction.PLACE));
    }

    @Test
    void suggestionsOfferCategoriesTagsOrItemsFromTwoCharacters() {
        open(SMITH);
        tab(220);
        type(170, 232, "@we");
        assertTrue(shown().contains("@weapon"));
        erase(3);
        type(170, 232, "#sa");
        assertTrue(shown().contains("#minecraft:saplings"));
        erase(3);
        // A single character gives no item suggestions, while the two characters at 169 do.
        type(170, 232, "x");
        assertFalse(shown().contains("Iron Axe"));
        erase(1);
        type(170, 232, "ax");
        assertTrue(shown().contains("Iron Axe"));
        click(170, 215);
        assertTrue(shown().contains("minecraft:iron_axe"));
    }

    @Test
    void thePermitTabSavesNameColourPriceSaleAndIcon() throws Exception {
        ServerPlayer p = open(SMITH);
        tab(270);
        // The typed text lands before the existing name, which gives "Master Smith".
        type(240, 72, "Master ");
        type(240, 96, "Works iron.");
        press("Save name and text");
        click(283, 121);
        // The price rises from 1 to 2. Per ProfessionScreenTest's menu, a profession with no cost
        // is priced at 1 token.
        press("+");
        // This takes the permit off sale, so buyable becomes false and the pane reads "Granted
        // only".
        press("For sale");
        Host.hold(p, new ItemStack(Items.SHEARS));
        press("Use held item");
        Game.tick(1);
        save("editor-permit");
        assertEquals("Saved icon for smith.", notice());
        List<String> t = shown();
        assertTrue(t.contains("Granted only"));
        assertEquals(List.of("Master Smith", "Name", "Description", "Colour", "Icon", "Permit price", "2", "tokens"),
                t.subList(t.size() - 8, t.size()));
        ProfessionDef smith = saved("smith");
        assertEquals(List.of("Master Smith", "Works iron.", ChatFormatting.RED, 2, false, List.of("minecraft:shears")),
                List.of(smith.display(), smith.description(), smith.color(), smith.cost(), smith.buyable(), smith.icons()));
    }

    @Test
    void serverRulesAreSavedAndShown() throws Exception {
        open(SMITH);
        row(1);
        assertTrue(shown().containsAll(List.of("no limit", "Never gated: minecraft:stick")));
        save("editor-server");
        // The four presses turn permits off, raise the limit from none to 1, forbid giving one up
        // and turn refunds on. The labels at 215 show that new state.
        press("Players can buy permits");
        press("+");
        press("Players may give one up");
        press("No refund");
        // The typed "gold " goes in front of the existing singular and plural token names, giving
        // "gold token" and "gold tokens".
        type(240, 146, "gold ");
        type(341, 146, "gold ");
        press("Save words");
        Game.tick(1);
        assertEquals("Saved the server rules.", notice());
        List<String> t = shown();
        assertTrue(t.containsAll(List.of("Permits are off", "No giving up", "Tokens come back")));
        assertTrue(Collections.indexOfSubList(t, List.of("Limit per player", "1")) >= 0);
        assertEquals(Optional.empty(), ProfessionConfig.reload());
        assertEquals(new Permits.Settings(false, 1, false, true, "gold token", "gold tokens",
                Permits.Settings.DEFAULTS.tokenHint()), ProfessionConfig.permits());
    }

    @Test
    void aNameUnderTheListAddsAProfessionAndOpensItsPermit() {
        open(SMITH);
        tab(180);
        // This is the name field under the list. The id is derived from the name, so "Gem cutter"
        // is saved as gem_cutter.
        type(48, 232, "Gem cutter");
        press("Add");
        Game.tick(1);
        assertTrue(notice().startsWith("Made a new profession."));
        assertTrue(shown().contains("Save name and text"));
        assertTrue(selected("Gem cutter"));
        assertEquals("Gem cutter", saved("gem_cutter").display());
    }

    @Test
    void deletingTakesTwoClicksWithinFourSeconds() {
        open(SMITH + "," + GUARD);
        tab(270);
        press("Delete profession");
        // After 4001 ms the window has passed. The second press then deletes nothing, but the
        // label stays armed until a later tick with time past the window.
        now += 4001;
        press("Click again to delete");
        Game.tick(1);
        assertTrue(ProfessionConfig.byId("smith").isPresent());
        now += 4001;
        Game.tick(1);
        press("Delete profession");
        // Moving away and back disarms the button. That is why "Delete profession" can be found
        // again at 249.
        row(1);
        row(0);
        press("Delete profession");
        // This press is 3999 ms after the arming one, which is inside the window, so smith is
        // deleted.
        now += 3999;
        press("Click again to delete");
        Game.tick(1);
        assertEquals("Deleted smith.", notice());
        saved("guard");
        assertTrue(ProfessionConfig.byId("smith").isEmpty());
    }

    @Test
    void anUpdateKeepsTheSelectionOrFallsBackToTheLastOrTheRules() {
        ServerPlayer p = open(SMITH + "," + GUARD + ",{'id':'miner'}");
        tab(180);
        assertTrue(selected("Smith"));
        row(1);
        // Guard is moved to last place in the list. The selection is expected to follow it by
        // name, not stay at its old row.
        Game.config("", SMITH + ",{'id':'miner'}," + GUARD);
        Network.send(p, Editor.payload(false, "", true));
        Game.tick(1);
        assertTrue(selected("Guard"));
        // Guard is gone, so the selection falls back to the last profession, Miner.
        Game.config("", SMITH + ",{'id':'miner'}");
        Network.send(p, Editor.payload(false, "", true));
        Game.tick(1);
        assertTrue(selected("Miner"));
        // Once Server rules is chosen, it stays chosen across an update. An empty list at 277 also
        // leaves Server rules selected.
        row(2);
        Network.send(p, Editor.payload(false, "", true));
        Game.tick(1);
        assertTrue(selected("Server rules"));
        row(0);
        Game.config("", "");
        Network.send(p, Editor.payload(false, "", true));
        Game.tick(1);
        assertTrue(selected("Server rules"));
    }
}
