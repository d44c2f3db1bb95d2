/*
 * Drives a Host from standard input: each line names one action, such as switching player, posting
 * an interaction event, filling a crafting grid, sending client input or saving a screenshot, and
 * then ticks server and client and renders a frame. The fields carry state from line to line: the
 * current player, the last mouse position, and the crafting menu and item kinds of the current
 * line. main echoes each line with "> " and prints a thrown exception as "! message", so a bad
 * line ends only its own step.
 */
package com.velnotix.warbornprofessions.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Runs the mod in the stand-in host from lines on standard input, one game tick a line. See the
 * README for the words it takes.
 */
public final class Example {

    /**
     * Created once, when main builds its single Example; the game folder is "run" under the
     * working directory.
     */
    private final Host host = Host.start(Path.of("run").toAbsolutePath());
    /**
     * Starts as the local player at operator level 4, whose client has the mod, so screens can
     * open before any "as" line.
     */
    private ServerPlayer player = host.joinLocal("Steve", 4);
    /**
     * Set only by craft and grid and cleared at the start of every step, so the crafting report
     * prints only for the line that filled the grid.
     */
    private CraftingMenu crafting;
    /**
     * Item kinds named by the last craft or grid line, result first, then each ingredient in
     * order; duplicates stay here and are dropped when counting.
     */
    private final List<Item> crafted = new ArrayList<>();
    /**
     * Last clicked position, kept across lines so every later frame and shot renders with the
     * pointer there.
     */
    private int mouseX;
    private int mouseY;

    private Example() {}

    public static void main(String[] args) throws Exception {
        Example example = new Example();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input; blank lines get no echo and no tick.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                // Completion queries keep trailing spaces: "?/profession " asks what follows the
                // space, while trimming would complete the word itself.
                example.step(line.startsWith("?") ? line : line.trim());
            } catch (Exception e) {
                // A missing word, a bad number or an unknown id surfaces here; that line then gets
                // no tick and no frame.
                System.out.println("! " + e.getMessage());
            }
        }
    }

    /** One line: the action, then one tick of server and client, then a frame. */
    private void step(String line) throws Exception {
        String[] words = line.split("\\s+");
        // Everything after the first word, e.g. "cast fire bolt" gives "fire bolt"; a one-word
        // line gives an empty string.
        String rest = line.substring(words[0].length()).trim();
        // Only wait changes this; every other line advances exactly one tick.
        int ticks = 1;
        crafting = null;
        switch (words[0]) {
            case "as" -> {
                // Switches to an online player of that name, else joins one on a plain client; a
                // player who left comes back with saved data.
                ServerPlayer online = host.server.getPlayerList().getPlayerByName(rest);
                player = online != null ? online : host.join(rest);
            }
            // The field keeps pointing at the player who left, so later lines act on them until an
            // "as" line.
            case "leave" -> host.server.leave(player);
            // Respawning yields a new player object; without taking it, later lines would act on
            // the old one.
            case "die" -> player = host.server.respawn(player);
            case "hold" -> Host.hold(player, new ItemStack(Host.item(rest)));
            case "place" -> System.out.println(host.place(player, Host.block(rest)).isCanceled() ? "cancelled" : "placed");
            case "click" -> {
                PlayerInteractEvent.RightClickBlock e = host.click(player, Host.block(rest));
                System.out.println("item use " + e.getUseItem() + ", block use " + e.getUseBlock());
            }
            case "use" -> System.out.println(host.use(player).isCanceled() ? "cancelled" : "allowed");
            case "entity" -> System.out.println(host.entity(player).isCanceled() ? "cancelled" : "allowed");
            // Both fill the grid: words[1] is the result and each later word one ingredient, one
            // per slot in order; only craft also takes the output at once.
            case "craft", "grid" -> {
                List<ItemStack> ingredients = new ArrayList<>();
                crafted.clear();
                crafted.add(Host.item(words[1]));
                for (String id : Arrays.copyOfRange(words, 2, words.length)) {
                    ingredients.add(new ItemStack(Host.item(id)));
                    crafted.add(Host.item(id));
                }
                crafting = host.craft(player, new ItemStack(Host.item(words[1])), ingredients, words[0].equals("craft"));
            }
            case "cast" -> System.out.println(host.cast(player, rest).isCanceled() ? "cancelled" : "cast");
            // wait n runs n ticks; zero or a negative n runs none.
            case "wait" -> ticks = Integer.parseInt(rest);
            case "key" -> host.client.pressKey(GLFW.GLFW_KEY_O);
            case "mouse" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                // The position is stored even with no screen open, so it still steers later
                // frames.
                if (host.client.screen != null) host.client.screen.mouseClicked(mouseX, mouseY, 0);
            }
            case "wheel" -> {
                // Arguments are x, y and the vertical scroll; horizontal scroll is always 0.
                if (host.client.screen != null) host.client.screen.mouseScrolled(Integer.parseInt(words[1]),
                        Integer.parseInt(words[2]), 0, Integer.parseInt(words[3]));
            }
            case "type" -> {
                if (host.client.screen != null) for (char c : rest.toCharArray()) host.client.screen.charTyped(c, 0);
            }
            case "enter" -> host.client.pressKey(GLFW.GLFW_KEY_ENTER);
            case "esc" -> host.client.pressKey(GLFW.GLFW_KEY_ESCAPE);
            case "shot" -> {
                // Renders a frame of its own; null means no screen is open, and nothing is
                // written.
                GuiGraphics frame = host.client.render(mouseX, mouseY);
                if (frame == null) System.out.println("no screen is open");
                else ImageIO.write(frame.image(), "png", new File(rest));
            }
            default -> {
                // Lines starting with "/" run as chat commands; "?" lines print completions for
                // what follows the question mark.
                if (line.startsWith("/")) host.command(player, line);
                else if (line.startsWith("?")) System.out.println(host.complete(player, line.substring(1)));
                else System.out.println("unknown: " + words[0]);
            }
        }
        // Ticks come after the action so its effects, such as payloads that open a screen, settle
        // before the report and the frame.
        for (int i = 0; i < ticks; i++) host.tick();
        if (crafting != null) printCraft();
        // A frame is drawn for every line, even without shot, at the last mouse position.
        host.client.render(mouseX, mouseY);
    }

    /**
     * Prints the non-empty grid slots, the output and the carried stack, then each distinct kind
     * from crafted with its total over all inventory slots; "craft minecraft:stick
     * minecraft:oak_planks minecraft:oak_planks" counts stick, then oak_planks once.
     */
    private void printCraft() {
        List<ItemStack> grid = new ArrayList<>();
        for (int i = 0; i < crafting.craftSlots.getContainerSize(); i++) {
            if (!crafting.craftSlots.getItem(i).isEmpty()) grid.add(crafting.craftSlots.getItem(i));
        }
        System.out.println("grid " + grid + ", output " + crafting.resultSlot.getItem()
                + ", carried " + crafting.getCarried());
        StringBuilder held = new StringBuilder("inventory:");
        for (Item item : crafted.stream().distinct().toList()) {
            int count = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(item)) count += player.getInventory().getItem(i).getCount();
            }
            held.append(' ').append(count).append(' ').append(BuiltInRegistries.ITEM.getKey(item));
        }
        System.out.println(held);
    }
}
