/*
 * Serves the operator config editor on the server. open sends the full editable state. handle
 * checks permission, turns one EditPayload into a ProfessionConfig call through apply, and replies
 * with a fresh payload carrying a notice. On success, spoken and label rewrite that notice into a
 * plain sentence about the new rule; on failure, the message from apply or the config is sent as
 * it is. payload packs every profession with its raw gate lists, the installed mods and the permit
 * settings into one EditorPayload, so each reply carries the whole state.
 */
package com.velnotix.warbornprofessions;

import com.velnotix.warbornprofessions.net.EditPayload;
import com.velnotix.warbornprofessions.net.EditorPayload;
import com.velnotix.warbornprofessions.net.Network;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/** Server side of the live config editor: reads and writes the config, tests nothing. */
public final class Editor {

    private Editor() {}

    /** Who can shape the professions: operators (permission level 2). */
    public static boolean canEdit(ServerPlayer player) {
        // Level 2 is the vanilla operator level that gives access to cheat commands.
        return player.hasPermissions(2);
    }

    /** Opens the editor for a player. */
    public static void open(ServerPlayer player) {
        // An empty notice marked good, so the screen opens with no message.
        Network.send(player, payload(true, "", true));
    }

    /** Applies one edit from the screen and answers with the refreshed state. */
    public static void handle(ServerPlayer player, EditPayload edit) {
        if (!canEdit(player)) {
            // A packet can always be forged. This is the check that matters, not the button.
            WarbornProfessions.LOGGER.warn("{} sent a profession edit without permission; ignored",
                    player.getGameProfile().getName());
            return;
        }
        ProfessionConfig.EditResult result = apply(player, edit);
        String message = result.message();
        if (result.success()) {
            WarbornProfessions.LOGGER.info("{} edited professions: {} {} {} {}",
                    player.getGameProfile().getName(), edit.op(), edit.profession(), edit.key(), edit.value());
            // Say what it now means in plain speech, not what was clicked.
            message = spoken(edit, message);
        }
        // Sent whether or not the edit succeeded, with good carrying the outcome, so a rejected
        // edit still comes back with the current state and the reason.
        Network.send(player, payload(false, message, result.success()));
    }

    /** A plain one-line summary of what an edit now means. */
    private static String spoken(EditPayload e, String fallback) {
        // When no profession has that id, the raw id is used as the name.
        String who = ProfessionConfig.byId(e.profession()).map(ProfessionDef::display).orElse(e.profession());
        // An unknown key falls through as itself, so the sentence still reads with the key as its
        // verb.
        String verb = switch (e.key()) {
            case "craft" -> "crafting";
            case "place" -> "placing";
            case "interact" -> "using the stations of";
            case "use" -> "using";
            case "cast" -> "casting";
            default -> e.key();
        };
        return switch (e.op()) {
            // For a gate_add of craft on minecraft:iron_sword this reads as the profession name
            // followed by now owns crafting Iron Sword.
            case "gate_add" -> who + " now owns " + verb + " " + label(e.value()) + ".";
            case "gate_remove" -> "Anyone can go back to " + verb + " " + label(e.value()) + ".";
            case "create" -> "Made a new profession. Give it a colour, a price and something to own.";
            case "delete" -> "Deleted " + who + ".";
            // cost and buyable get friendlier field names; any other key is named as sent.
            case "set" -> "Saved " + who + "'s "
                    + (e.key().equals("cost") ? "price" : e.key().equals("buyable") ? "sale setting" : e.key()) + ".";
            case "permit" -> "Saved the server rules.";
            default -> fallback;
        };
    }

    /** A gated entry in words: "Iron Sword" instead of a raw id. */
    private static String label(String entry) {
        // A leading ! is dropped before labelling, so !x and x read the same in the notice.
        String body = entry.startsWith("!") ? entry.substring(1) : entry;
        // @ marks a category key, so @weapon reads every weapon.
        if (body.startsWith("@")) return "every " + body.substring(1);
        // Tags and wildcard patterns are shown as typed.
        if (body.startsWith("#") || body.contains("*")) return body;
        // An entry with no namespace separator is taken as a mod id: the mod's display name is
        // used when that mod is loaded, otherwise the id as given.
        if (!body.contains(":")) {
            return ModList.get().getModContainerById(body)
                    .map(c -> "all of " + c.getModInfo().getDisplayName())
                    .orElse("all of " + body);
        }
        ResourceLocation id = ResourceLocation.tryParse(body);
        if (id != null) {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            // Ids not in the item registry, and air itself, fall through to the raw id.
            if (item.isPresent() && item.get() != Items.AIR) {
                // The item's hover name, such as Iron Sword for minecraft:iron_sword.
                return new ItemStack(item.get()).getHoverName().getString();
            }
        }
        return body;
    }

    /** One edit, mapped onto the right call into {@link ProfessionConfig}. */
    private static ProfessionConfig.EditResult apply(ServerPlayer player, EditPayload e) {
        switch (e.op()) {
            case "gate_add", "gate_remove" -> {
                Optional<GateAction> action = GateAction.byKey(e.key());
                // Both gate ops need a known action key and a non-blank value before the config is
                // touched; the boolean passed on chooses add or remove.
                if (action.isEmpty()) return fail("Unknown gate: " + e.key());
                if (e.value().isBlank()) return fail("Type or pick something to gate first.");
                return ProfessionConfig.edit(e.profession(), action.get(), e.value(), e.op().equals("gate_add"));
            }
            case "held" -> {
                ItemStack held = player.getMainHandItem();
                if (held.isEmpty()) return fail("Hold the item in your main hand first.");
                // The held item's registry id becomes the entry, so an operator can gate what is
                // in hand without typing its id.
                String id = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
                if (e.key().equals("icon")) {
                    JsonArray icon = new JsonArray();
                    icon.add(id);
                    // The icon is stored as a one-element array, the same shape the icon branch of
                    // set writes.
                    return ProfessionConfig.setProfessionField(e.profession(), "icon", icon);
                }
                Optional<GateAction> action = GateAction.byKey(e.key());
                return action.isEmpty() ? fail("Unknown gate: " + e.key())
                        : ProfessionConfig.edit(e.profession(), action.get(), id, true);
            }
            case "set" -> {
                return switch (e.key()) {
                    case "cost" -> {
                        try {
                            // Out-of-range prices are clamped, not rejected: 1500 saves 999 and -3
                            // saves 0. Non-numbers and numbers too big for an int throw and get
                            // the message below.
                            int cost = Math.max(0, Math.min(999, Integer.parseInt(e.value().trim())));
                            yield ProfessionConfig.setProfessionField(e.profession(), "cost",
                                    new JsonPrimitive(cost));
                        } catch (NumberFormatException ex) {
                            yield fail("The price has to be a number.");
                        }
                    }
                    case "buyable" -> ProfessionConfig.setProfessionField(e.profession(), "buyable",
                            new JsonPrimitive(Boolean.parseBoolean(e.value())));
                    case "icon" -> {
                        JsonArray icon = new JsonArray();
                        // A blank value saves an empty array; otherwise the id is trimmed and
                        // lowercased first.
                        if (!e.value().isBlank()) icon.add(e.value().trim().toLowerCase());
                        yield ProfessionConfig.setProfessionField(e.profession(), "icon", icon);
                    }
                    // Any other field is saved as the raw string value.
                    default -> ProfessionConfig.setProfessionField(e.profession(), e.key(),
                            new JsonPrimitive(e.value()));
                };
            }
            case "create" -> {
                return ProfessionConfig.createProfession(e.value());
            }
            case "delete" -> {
                return ProfessionConfig.deleteProfession(e.profession());
            }
            case "permit" -> {
                return switch (e.key()) {
                    // The three on/off settings share one boolean parse, with the same rule as
                    // buyable.
                    case "enabled", "allowAbandon", "refundOnAbandon" ->
                            ProfessionConfig.setPermitSetting(e.key(),
                                    new JsonPrimitive(Boolean.parseBoolean(e.value())));
                    case "maxProfessions" -> {
                        try {
                            // The same clamping as cost but with a ceiling of 99, so 150 saves 99.
                            int max = Math.max(0, Math.min(99, Integer.parseInt(e.value().trim())));
                            yield ProfessionConfig.setPermitSetting(e.key(),
                                    new JsonPrimitive(max));
                        } catch (NumberFormatException ex) {
                            yield fail("The limit has to be a number.");
                        }
                    }
                    default -> ProfessionConfig.setPermitSetting(e.key(),
                            new JsonPrimitive(e.value()));
                };
            }
            case "nevergate_add", "nevergate_remove" -> {
                return ProfessionConfig.editNeverGate(e.value(), e.op().equals("nevergate_add"));
            }
            default -> {
                return fail("Unknown edit: " + e.op());
            }
        }
    }

    private static ProfessionConfig.EditResult fail(String message) {
        return new ProfessionConfig.EditResult(false, message);
    }

    /** The whole editable state, packed for the screen. */
    public static EditorPayload payload(boolean open, String notice, boolean good) {
        List<EditorPayload.Prof> profs = new ArrayList<>();
        for (ProfessionDef def : ProfessionConfig.professions()) {
            List<List<String>> gates = new ArrayList<>();
            for (GateAction action : GateAction.values()) {
                // One list per GateAction in declaration order, so each list's index equals its
                // action's ordinal: craft first, cast last.
                gates.add(List.copyOf(ProfessionConfig.rawList(def.id(), action)));
            }
            // A colour with no RGB value is sent as white, 0xFFFFFF.
            Integer rgb = def.color().getColor();
            profs.add(new EditorPayload.Prof(def.id(), def.display(), ProfessionConfig.colorName(def),
                    rgb == null ? 0xFFFFFF : rgb, def.description(), def.icons(),
                    def.cost(), def.buyable(), gates));
        }
        // Every installed mod, for the "from mod" picker. Minecraft first, the rest by name.
        List<IModInfo> mods = new ArrayList<>(ModList.get().getMods());
        // minecraft is removed here and added back at the front below; neoforge and this mod are
        // left out of the picker.
        mods.removeIf(m -> m.getModId().equals("minecraft") || m.getModId().equals("neoforge")
                || m.getModId().equals(WarbornProfessions.MODID));
        // Sorting on the lowercased display name keeps case differences from splitting the order.
        mods.sort(Comparator.comparing(m -> m.getDisplayName().toLowerCase()));
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // ids and names are parallel lists: the same index in each refers to the same mod.
        ids.add("minecraft");
        names.add("Minecraft");
        for (IModInfo m : mods) {
            ids.add(m.getModId());
            names.add(m.getDisplayName());
        }

        Permits.Settings s = ProfessionConfig.permits();
        return new EditorPayload(open, profs, s.enabled(), s.maxProfessions(), s.allowAbandon(),
                s.refundOnAbandon(), s.tokenName(), s.tokenNamePlural(), s.tokenHint(),
                List.copyOf(ProfessionConfig.rawNeverGate()), ids, names, notice, good);
    }
}
