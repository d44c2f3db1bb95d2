/*
 * Drives screen requests end to end. ClientHooks sends a request, one host tick lets it be
 * answered, and the test reads the payload the open screen now holds through reflection. reset()
 * gives every test the same two-profession config and no open screen. Menu actions come back as a
 * refreshed MenuPayload on the same screen. Editor edits come back as an EditorPayload whose
 * notice is the sentence shown to the editor. A player joined with 1 as joinLocal's second
 * argument has its edit requests ignored, while editors are joined with 2.
 */
package com.velnotix.warbornprofessions;

import static com.velnotix.warbornprofessions.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velnotix.warbornprofessions.client.ClientHooks;
import com.velnotix.warbornprofessions.net.EditorPayload;
import com.velnotix.warbornprofessions.net.MenuPayload;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreenRequestsTest {

    @BeforeEach
    void reset() {
        // Miner comes first, which later checks read through entries().get(0) and
        // professions().get(0). It costs 2, and smith is not for sale.
        config("", "{id:miner,name:Miner,cost:2,craft:['minecraft:iron_pickaxe']},{id:smith,buyable:false}");
        // Clearing the screen means a test's first menu answer opens a new one.
        HOST.client.setScreen(null);
    }

    /** The payload the open screen holds. */
    @SuppressWarnings("unchecked")
    static <T> T shown() throws Exception {
        // Reads the screen's private data field by reflection. The unchecked cast lets each caller
        // pick MenuPayload or EditorPayload, and a wrong pick fails with ClassCastException at the
        // caller.
        Screen s = HOST.client.screen;
        Field f = s.getClass().getDeclaredField("data");
        f.setAccessible(true);
        return (T) f.get(s);
    }

    static MenuPayload act(int kind, String id) throws Exception {
        ClientHooks.send(kind, id);
        // The tests rely on a single tick to carry both the request and its answer.
        tick(1);
        return shown();
    }

    static String edit(String op, String who, String key, String value) throws Exception {
        ClientHooks.sendEdit(op, who, key, value);
        tick(1);
        return ScreenRequestsTest.<EditorPayload>shown().notice();
    }

    static ServerPlayer editor(String name) {
        ServerPlayer op = HOST.joinLocal(name, 2);
        // Runs the edit command so an editor screen is open before any sendEdit.
        HOST.command(op, "/profession edit");
        tick(1);
        return op;
    }

    @Test
    void screenActionsAnswerWithARefreshedMenuAndLowLevelEditsAreIgnored() throws Exception {
        ServerPlayer p = HOST.joinLocal("Screen", 1);
        // Kind 0 with no id opens the menu. Kind 1 buys and kind 2 gives up, as the notices below
        // show.
        MenuPayload m = act(0, "");
        Screen screen = HOST.client.screen;
        assertTrue(m.open());
        // Two tokens buy the miner at cost 2, leaving 0.
        ProfessionData.setTokens(p, 2);
        m = act(1, "miner");
        assertSame(screen, HOST.client.screen);
        assertEquals("You are now a Miner.", m.notice());
        assertTrue(m.noticeGood() && m.entries().get(0).owned() && m.tokens() == 0);
        m = act(1, "smith");
        // Smith is not buyable, so the attempt answers with a bad notice and no purchase.
        assertEquals("Smith is granted by the server, not bought.", m.notice());
        assertFalse(m.noticeGood());
        m = act(2, "miner");
        assertEquals("You gave up Miner.", m.notice());
        assertFalse(m.entries().get(0).owned());
        // This player's create request makes no profession and leaves the menu screen in place.
        // Two ticks are given, one more than an answered request needs.
        ClientHooks.sendEdit("create", "", "", "thief");
        tick(2);
        assertTrue(ProfessionConfig.byId("thief").isEmpty());
        assertSame(screen, HOST.client.screen);
    }

    @Test
    void anEditorEditAnswersWithTheSpokenSentence() throws Exception {
        editor("Editor");
        // The answer names the profession and the item's display name. The entry is also written
        // to the file and shows in the editor's refreshed list.
        assertEquals("Miner now owns crafting Iron Sword.", edit("gate_add", "miner", "craft", "minecraft:iron_sword"));
        assertTrue(Files.readString(configFile()).contains("minecraft:iron_sword"));
        assertTrue(ScreenRequestsTest.<EditorPayload>shown().professions().get(0).gate(GateAction.CRAFT).contains("minecraft:iron_sword"));
        // A non-numeric cost is refused with a bad notice.
        assertEquals("The price has to be a number.", edit("set", "miner", "cost", "abc"));
        assertFalse(ScreenRequestsTest.<EditorPayload>shown().noticeGood());
    }

    @Test
    void editorOpsClampCheckAndWord() throws Exception {
        ServerPlayer op = editor("Ops");
        // Removal is worded from the players' side.
        assertEquals("Anyone can go back to crafting Iron Pickaxe.", edit("gate_remove", "miner", "craft", "minecraft:iron_pickaxe"));
        assertEquals("Unknown gate: dig", edit("gate_add", "miner", "dig", "minecraft:stone"));
        assertEquals("Type or pick something to gate first.", edit("gate_add", "miner", "place", " "));
        // A held edit uses the editor's main-hand item. With gate place it adds the item's id, and
        // with icon it sets it as the icon list.
        assertEquals("Hold the item in your main hand first.", edit("held", "miner", "place", ""));
        HOST.hold(op, new ItemStack(Items.STICK));
        assertEquals("Unknown gate: dig", edit("held", "miner", "dig", ""));
        assertEquals("Added minecraft:stick to miner.place", edit("held", "miner", "place", ""));
        edit("held", "miner", "icon", "");
        assertEquals(List.of("minecraft:stick"), def().icons());
        // Cost is clamped to 0..999: 5000 saves as 999 and -5 as 0.
        assertEquals("Saved Miner's price.", edit("set", "miner", "cost", "5000"));
        assertEquals(999, def().cost());
        edit("set", "miner", "cost", "-5");
        assertEquals(0, def().cost());
        assertEquals("Saved Miner's sale setting.", edit("set", "miner", "buyable", "false"));
        assertFalse(def().buyable());
        // Icon text is trimmed and lowercased, and a blank value clears the icons.
        edit("set", "miner", "icon", " Minecraft:Stone ");
        assertEquals(List.of("minecraft:stone"), def().icons());
        edit("set", "miner", "icon", "");
        assertEquals(List.of(), def().icons());
        // Colour must be a Minecraft colour name, so pink is refused.
        assertEquals("Not a Minecraft colour: pink", edit("set", "miner", "color", "pink"));
        assertEquals("Saved Miner's color.", edit("set", "miner", "color", "red"));
        assertEquals("Saved Miner's description.", edit("set", "miner", "description", "Digs."));
        // The name confirmation already uses the new name.
        assertEquals("Saved Digger's name.", edit("set", "miner", "name", "Digger"));
        assertEquals("Digs.", def().description());
        // The id comes from the trimmed name, lowercased, with the space and the ! each turned to
        // _. The display name keeps the trimmed text, and a name of only symbols is refused.
        assertEquals("Made a new profession. Give it a colour, a price and something to own.", edit("create", "", "", " Gem Cutter!"));
        assertEquals("Gem Cutter!", ProfessionConfig.byId("gem_cutter_").orElseThrow().display());
        assertEquals("Give the profession a name first.", edit("create", "", "", "!!"));
        // Delete takes the id in any case and echoes it as given.
        assertEquals("Deleted GEM_CUTTER_.", edit("delete", "GEM_CUTTER_", "", ""));
        assertTrue(ProfessionConfig.byId("gem_cutter_").isEmpty());
        // The profession limit is clamped: 150 saves as 99.
        assertEquals("Saved the server rules.", edit("permit", "", "maxProfessions", "150"));
        assertEquals(99, ProfessionConfig.permits().maxProfessions());
        assertEquals("The limit has to be a number.", edit("permit", "", "maxProfessions", "x"));
        edit("permit", "", "enabled", "false");
        assertFalse(ProfessionConfig.permits().enabled());
        assertEquals("Added minecraft:stone to settings.neverGate", edit("nevergate_add", "", "", "minecraft:stone"));
        assertEquals(List.of("minecraft:stone"), ProfessionConfig.rawNeverGate());
        edit("nevergate_remove", "", "", "minecraft:stone");
        assertEquals(List.of(), ProfessionConfig.rawNeverGate());
        assertEquals("Unknown edit: frob", edit("frob", "", "", ""));
    }

    static ProfessionDef def() {
        return ProfessionConfig.byId("miner").orElseThrow();
    }
}
