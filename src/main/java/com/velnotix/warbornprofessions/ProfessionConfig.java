/*
 * Reads the config JSON from the config directory, binds its values into static fields and
 * rewrites it when an edit command changes something. load() must run first: it fixes the file
 * path, copies the bundled defaults out if the file is missing, and falls back to the jar's copy
 * if the file cannot be read. Edits change the live JSON tree in root, then commit() writes the
 * whole tree and rebinds it, so the typed accessors and the file agree. If a write fails, root is
 * reset from bound, the deep copy taken at the last bind. While fromJar is set, every write is
 * refused, so an unreadable file is never overwritten.
 */
package com.velnotix.warbornprofessions;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Loads, holds and edits {@code warbornprofessions.json}.
 *
 * <p>The file is parsed leniently. Edits rewrite it as pretty-printed JSON, so any comments
 * in it are not preserved.</p>
 *
 * <p>If the file cannot be read, the copy of the defaults bundled in the jar is used
 * instead.</p>
 */
public final class ProfessionConfig {

    public static final String FILE_NAME = "warbornprofessions.json";
    /**
     * The leading slash makes Class.getResourceAsStream look this up from the classpath root
     * rather than next to this class's package.
     */
    private static final String DEFAULTS_RESOURCE = "/warbornprofessions/default-config.json";

    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_PROFESSIONS = "professions";
    private static final String KEY_NEVER_GATE = "neverGate";
    private static final String KEY_MESSAGES = "denyMessages";

    /**
     * Stays null until load() runs, and every reload and edit returns a message instead of
     * touching the file while it is null.
     */
    private static Path file;
    /**
     * The tree that edits change in place. bind() replaces it with each newly parsed tree, and
     * commit() rebinds it after a write.
     */
    private static JsonObject root = new JsonObject();
    /** A copy of the tree as last bound, so a failed write can put {@link #root} back. */
    private static JsonObject bound = new JsonObject();
    /** Set while the values come from the jar because the file could not be read. */
    private static boolean fromJar = false;
    /**
     * Volatile so a thread calling isReady() sees the latest value. bind() sets it last; only a
     * failure to read the bundled defaults clears it.
     */
    private static volatile boolean ready = false;

    // ----------------------------------------------------------------------- settings
    private static boolean enabled = true;
    /**
     * The scalar defaults here match the fallbacks bind() passes to the getters, so values read
     * before the first load are the same as those from an empty settings object.
     */
    private static boolean creativeBypass = true;
    private static boolean ignoreFakePlayers = true;
    private static int opBypassLevel = 0;
    private static int messageCooldownTicks = 40;
    private static String denyMessage = "You do not have the %s profession, so you cannot use this.";
    /**
     * Holds only actions with non-blank text; denyMessage(action) uses the generic denyMessage for
     * every other action.
     */
    private static Map<GateAction, String> denyMessages = Map.of();
    private static Matcher neverGate = Matcher.EMPTY;
    private static List<ProfessionDef> professions = List.of();
    /**
     * Keyed by the trimmed, lowercased id, which is also how byId(String) looks entries up.
     */
    private static Map<String, ProfessionDef> byId = Map.of();
    private static Permits.Settings permits = Permits.Settings.DEFAULTS;

    private ProfessionConfig() {}

    /* ----------------------------------------------------------------------- loading */

    public static void load(Path configDir) {
        // Set before anything can fail, so that after a failed load, reload() and the edit methods
        // still know which file to use.
        file = configDir.resolve(FILE_NAME);
        try {
            // On a missing file, the directory is created and the bundled defaults are copied out;
            // the new file is then read like any other.
            if (!Files.exists(file)) {
                Files.createDirectories(configDir);
                writeDefaults();
                WarbornProfessions.LOGGER.info("Wrote default config to {}", file);
            }
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                bind(parse(in), file.toString());
            }
        } catch (Exception e) {
            // Catches I/O errors, Gson syntax errors and the top-level-not-an-object check alike.
            WarbornProfessions.LOGGER.error(
                    "Could not read {} - falling back to built-in defaults. "
                            + "Fix the file and run /profession reload.", file, e);
            // The broken file on disk is left untouched; only the in-memory values come from the
            // jar, and edits are refused until a reload reads the file.
            loadBundledDefaults();
            // Set after loadBundledDefaults() because bind() clears the flag; the other order
            // would leave edits free to overwrite the broken file.
            fromJar = true;
        }
    }

    /**
     * Re-reads the file on disk.
     *
     * <p>Returns a message instead of throwing. If the file cannot be parsed, the previous
     * values stay in force.</p>
     */
    public static Optional<String> reload() {
        if (file == null) {
            return Optional.of("config path not known yet");
        }
        try {
            // Recreates the file if it was deleted after load.
            if (!Files.exists(file)) {
                writeDefaults();
            }
            // A parse failure throws before bind() runs, so every field keeps its previous value.
            // A successful bind also clears fromJar, so edits work again after a failed load.
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                bind(parse(in), file.toString());
            }
            return Optional.empty();
        } catch (Exception e) {
            WarbornProfessions.LOGGER.error("Reload of {} failed", file, e);
            // The reply is the exception's simple name and message, e.g. "IOException: top level
            // of the config must be a JSON object".
            return Optional.of(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private static void loadBundledDefaults() {
        try (InputStream in = ProfessionConfig.class.getResourceAsStream(DEFAULTS_RESOURCE)) {
            if (in == null) {
                throw new IOException("bundled defaults missing from the jar");
            }
            // The source label ends up in the "Loaded N profession(s) from ..." log line.
            bind(parse(new InputStreamReader(in, StandardCharsets.UTF_8)), "built-in defaults");
        } catch (Exception e) {
            WarbornProfessions.LOGGER.error("Built-in defaults are unreadable; gating stays off", e);
            // Nothing was bound, since parse() threw or the resource was absent; isReady() now
            // reports false.
            ready = false;
        }
    }

    /** Copies the bundled defaults out byte-for-byte. */
    private static void writeDefaults() throws IOException {
        try (InputStream in = ProfessionConfig.class.getResourceAsStream(DEFAULTS_RESOURCE)) {
            if (in == null) {
                throw new IOException("bundled defaults missing from the jar");
            }
            // Files.write with no options creates or truncates the file. The raw bytes are copied,
            // so comments in the bundled JSON survive until the first edit rewrites the file.
            Files.write(file, in.readAllBytes());
        }
    }

    /* --------------------------------------------------------------------- parsing */

    private static JsonObject parse(Reader in) throws IOException {
        // Closing the JsonReader also closes the Reader passed in.
        try (JsonReader reader = new JsonReader(in)) {
            // Lenient, so comments and other relaxed syntax are accepted.
            reader.setLenient(true);

            JsonElement parsed = JsonParser.parseReader(reader);
            // A top level such as an array or a bare string is rejected, so later code can always
            // call getAsJsonObject on the root.
            if (!parsed.isJsonObject()) {
                throw new IOException("top level of the config must be a JSON object");
            }
            return parsed.getAsJsonObject();
        }
    }

    private static void bind(JsonObject tree, String source) {
        // root holds the parsed tree itself, and bound a deep copy of it; later in-place edits to
        // root therefore never reach bound.
        root = tree;
        bound = tree.deepCopy();
        fromJar = false;

        // A missing or non-object settings value counts as empty, so each setting below takes its
        // fallback.
        JsonObject settings = tree.has(KEY_SETTINGS) && tree.get(KEY_SETTINGS).isJsonObject()
                ? tree.getAsJsonObject(KEY_SETTINGS) : new JsonObject();

        enabled = bool(settings, "enabled", true);
        creativeBypass = bool(settings, "creativeBypass", true);
        ignoreFakePlayers = bool(settings, "ignoreFakePlayers", true);
        opBypassLevel = integer(settings, "opBypassLevel", 0);
        // Negative cooldowns are clamped, e.g. -5 becomes 0.
        messageCooldownTicks = Math.max(0, integer(settings, "messageCooldownTicks", 40));
        denyMessage = string(settings, "denyMessage", "You do not have the %s profession, so you cannot use this.");

        Map<GateAction, String> perAction = new EnumMap<>(GateAction.class);
        if (settings.has(KEY_MESSAGES) && settings.get(KEY_MESSAGES).isJsonObject()) {
            JsonObject messages = settings.getAsJsonObject(KEY_MESSAGES);
            // Only keys named by a GateAction are read; any other key in denyMessages is ignored.
            for (GateAction action : GateAction.values()) {
                String text = string(messages, action.key(), "");
                // Blank entries leave that action on the generic message.
                if (!text.isBlank()) {
                    perAction.put(action, text);
                }
            }
        }
        // The result is immutable and holds only actions with text.
        denyMessages = Map.copyOf(perAction);

        neverGate = Matcher.parse(stringList(settings, KEY_NEVER_GATE));
        // A missing or non-object permits value gives every permit setting its default from
        // Permits.Settings.DEFAULTS.
        permits = readPermits(settings.has("permits") && settings.get("permits").isJsonObject()
                ? settings.getAsJsonObject("permits") : new JsonObject());

        List<ProfessionDef> defs = new ArrayList<>();
        Map<String, ProfessionDef> index = new LinkedHashMap<>();
        if (tree.has(KEY_PROFESSIONS) && tree.get(KEY_PROFESSIONS).isJsonArray()) {
            for (JsonElement element : tree.getAsJsonArray(KEY_PROFESSIONS)) {
                if (!element.isJsonObject()) {
                    continue;
                }
                // Returns null for an entry without an id; that entry is skipped with a warning
                // already logged.
                ProfessionDef def = readProfession(element.getAsJsonObject());
                if (def == null) {
                    continue;
                }
                // putIfAbsent returns the earlier definition on a clash, so the first one in file
                // order wins. Ids are compared after trimming and lowercasing, e.g. "Miner" and "
                // miner" collide and the second is dropped from both collections.
                if (index.putIfAbsent(def.id(), def) != null) {
                    WarbornProfessions.LOGGER.warn(
                            "Duplicate profession id '{}' in the config; the later one is ignored",
                            def.id());
                    continue;
                }
                defs.add(def);
            }
        }
        // defs keeps file order; Map.copyOf below gives no iteration order, so the log's id list
        // may come out in any order.
        professions = List.copyOf(defs);
        byId = Map.copyOf(index);

        // Set only after every field has been assigned.
        ready = true;
        WarbornProfessions.LOGGER.info("Loaded {} profession(s) from {}: {}",
                professions.size(), source, String.join(", ", byId.keySet()));
        if (professions.isEmpty()) {
            WarbornProfessions.LOGGER.warn(
                    "No professions are defined, so nothing is gated.");
        }
    }

    private static ProfessionDef readProfession(JsonObject json) {
        // The id is trimmed and lowercased but its characters are not otherwise changed, e.g. "
        // Miner " becomes "miner".
        String id = string(json, "id", "").trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) {
            WarbornProfessions.LOGGER.warn("Skipping a profession with no 'id'");
            return null;
        }

        String display = string(json, "name", "");
        if (display.isEmpty()) {
            // Without a name, the id is capitalised, e.g. "miner" becomes "Miner". The id is
            // non-empty here, so charAt(0) cannot fail.
            display = Character.toUpperCase(id.charAt(0)) + id.substring(1);
        }

        String colorName = string(json, "color", "white");
        // getByName returns null for an unknown name, and isColor() is false for formatting codes,
        // e.g. "bold", so both fall back to white.
        ChatFormatting color = ChatFormatting.getByName(colorName);
        if (color == null || !color.isColor()) {
            WarbornProfessions.LOGGER.warn("Profession '{}' has unknown colour '{}'; using white",
                    id, colorName);
            color = ChatFormatting.WHITE;
        }

        // Every action gets a matcher, built from an empty list when the key is absent.
        Map<GateAction, Matcher> gates = new EnumMap<>(GateAction.class);
        for (GateAction action : GateAction.values()) {
            gates.put(action, Matcher.parse(stringList(json, action.key())));
        }

        // A negative cost is clamped to 0, and the list fields are stored as immutable copies.
        return new ProfessionDef(
                id,
                display,
                color,
                gates,
                string(json, "description", ""),
                List.copyOf(stringList(json, "icon")),
                Math.max(0, integer(json, "cost", 1)),
                bool(json, "buyable", true),
                List.copyOf(stringList(json, "onBuy")),
                List.copyOf(stringList(json, "onAbandon"))
        );
    }

    private static Permits.Settings readPermits(JsonObject json) {
        Permits.Settings d = Permits.Settings.DEFAULTS;
        String single = string(json, "tokenName", d.tokenName());
        // The plural defaults to the singular plus "s", e.g. "permit" gives "permits"; a blank
        // singular uses both default names instead.
        String defaultPlural = single.isBlank() ? d.tokenNamePlural() : single + "s";
        return new Permits.Settings(
                bool(json, "enabled", d.enabled()),
                Math.max(0, integer(json, "maxProfessions", d.maxProfessions())),
                bool(json, "allowAbandon", d.allowAbandon()),
                bool(json, "refundOnAbandon", d.refundOnAbandon()),
                single.isBlank() ? d.tokenName() : single,
                string(json, "tokenNamePlural", defaultPlural),
                string(json, "tokenHint", d.tokenHint())
        );
    }

    /* --------------------------------------------------------------------- editing */

    /** Outcome of an edit, with a sentence describing what happened. */
    public record EditResult(boolean success, String message) {}

    /**
     * Adds (or removes) entries in one of a profession's gate lists, and writes the file.
     *
     * @return whether the list was changed, and a sentence describing the outcome either way
     */
    public static synchronized EditResult edit(String professionId, GateAction action, String raw, boolean add) {
        if (file == null) {
            return new EditResult(false, "Config path is not known yet.");
        }
        // The lowercased id is compared case-insensitively with the id string as it appears in the
        // tree.
        String wanted = professionId.toLowerCase(Locale.ROOT);

        JsonObject owner = null;
        if (root.has(KEY_PROFESSIONS) && root.get(KEY_PROFESSIONS).isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray(KEY_PROFESSIONS)) {
                if (element.isJsonObject() && string(element.getAsJsonObject(), "id", "")
                        .equalsIgnoreCase(wanted)) {
                    owner = element.getAsJsonObject();
                    break;
                }
            }
        }
        if (owner == null) {
            return new EditResult(false, "No profession '" + professionId + "' in the config.");
        }

        // The label, e.g. "miner." followed by the action key, names the list in the reply text.
        return apply(owner, action.key(), raw, add, wanted + "." + action.key());
    }

    /** The {@code neverGate} list. Same write, different owner. */
    public static synchronized EditResult editNeverGate(String raw, boolean add) {
        if (file == null) {
            return new EditResult(false, "Config path is not known yet.");
        }
        // A settings object is created when absent, then put back under its key; re-adding an
        // existing object just replaces it with itself.
        JsonObject settings = root.has(KEY_SETTINGS) && root.get(KEY_SETTINGS).isJsonObject()
                ? root.getAsJsonObject(KEY_SETTINGS) : new JsonObject();
        root.add(KEY_SETTINGS, settings);
        return apply(settings, KEY_NEVER_GATE, raw, add, "settings.neverGate");
    }

    /** The keys of a profession's own object that {@link #setProfessionField} accepts. */
    private static final Set<String> PROFESSION_FIELDS = Set.of(
            "name", "color", "description", "icon", "cost", "buyable");

    /**
     * The same keys readPermits reads; anything else is refused before the tree is touched.
     */
    private static final Set<String> PERMIT_FIELDS = Set.of(
            "enabled", "maxProfessions", "allowAbandon", "refundOnAbandon",
            "tokenName", "tokenNamePlural", "tokenHint");

    /**
     * Returns the live object inside root, so callers that change it change the tree directly; the
     * first case-insensitive id match wins.
     */
    private static JsonObject professionJson(String professionId) {
        if (root.has(KEY_PROFESSIONS) && root.get(KEY_PROFESSIONS).isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray(KEY_PROFESSIONS)) {
                if (element.isJsonObject() && string(element.getAsJsonObject(), "id", "")
                        .equalsIgnoreCase(professionId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The file is written before rebinding, so the typed values only change once the file holds
     * the same data.
     */
    private static EditResult commit(String message) {
        try {
            write();
        } catch (IOException e) {
            WarbornProfessions.LOGGER.error("Could not write {}", file, e);
            // The unsaved change is dropped, so a later edit does not write it after all.
            root = bound.deepCopy();
            return new EditResult(false, "Could not write the config: " + e.getMessage());
        }
        // Rebinding re-derives every typed value, so the edit takes effect at once, and bound
        // becomes a copy of the saved tree.
        bind(root, file.toString());
        return new EditResult(true, message);
    }

    /**
     * Sets one scalar field of a profession and writes the file.
     *
     * <p>The value is taken as a {@link JsonElement} rather than a string, so a boolean stays
     * a boolean in the file.</p>
     */
    public static synchronized EditResult setProfessionField(String professionId, String key, JsonElement value) {
        if (file == null) {
            return new EditResult(false, "Config path is not known yet.");
        }
        // The id and the gate lists cannot be set here; gate lists change through edit().
        if (!PROFESSION_FIELDS.contains(key)) {
            return new EditResult(false, "Unknown field: " + key);
        }
        JsonObject owner = professionJson(professionId);
        if (owner == null) {
            return new EditResult(false, "No profession '" + professionId + "' in the config.");
        }
        // Only the colour is checked; any other mistyped value is saved as given and becomes its
        // default when bind() reads it.
        if (key.equals("color") && (ChatFormatting.getByName(value.getAsString()) == null
                || !ChatFormatting.getByName(value.getAsString()).isColor())) {
            return new EditResult(false, "Not a Minecraft colour: " + value.getAsString());
        }
        // JsonObject.add replaces any existing value for the key.
        owner.add(key, value);
        return commit("Saved " + key + " for " + professionId + ".");
    }

    /**
     * Adds a new profession with a default shape and writes the file.
     *
     * <p>The definition is written out in full and starts with nothing gated.</p>
     *
     * @param rawId a friendly name is fine; it is normalised to a lowercase id
     */
    public static synchronized EditResult createProfession(String rawId) {
        if (file == null) {
            return new EditResult(false, "Config path is not known yet.");
        }
        // Each character outside a-z, 0-9 and underscore becomes an underscore, e.g. " Stone
        // Mason! " becomes "stone_mason_".
        String id = rawId.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        // Input made only of such characters, e.g. "!!" becoming "__", is rejected as having no
        // name.
        if (id.isEmpty() || id.chars().allMatch(c -> c == '_')) {
            return new EditResult(false, "Give the profession a name first.");
        }
        if (professionJson(id) != null) {
            return new EditResult(false, "There is already a profession called " + id + ".");
        }

        JsonArray list = root.has(KEY_PROFESSIONS) && root.get(KEY_PROFESSIONS).isJsonArray()
                ? root.getAsJsonArray(KEY_PROFESSIONS) : new JsonArray();
        root.add(KEY_PROFESSIONS, list);

        JsonObject fresh = new JsonObject();
        fresh.addProperty("id", id);
        // The display name is the trimmed input with its first character upper-cased, e.g. "stone
        // mason" gives "Stone mason". The id check above makes the trimmed input non-empty.
        fresh.addProperty("name", Character.toUpperCase(rawId.trim().charAt(0))
                + rawId.trim().substring(1));
        fresh.addProperty("color", "white");
        fresh.addProperty("description", "");
        fresh.add("icon", new JsonArray());
        fresh.addProperty("cost", 1);
        fresh.addProperty("buyable", true);
        fresh.add("onBuy", new JsonArray());
        fresh.add("onAbandon", new JsonArray());
        // Each gate key is written as an empty array, so the new entry shows every list that can
        // be filled.
        for (GateAction action : GateAction.values()) {
            fresh.add(action.key(), new JsonArray());
        }
        list.add(fresh);
        return commit("Created " + id + ".");
    }

    /** Removes a profession and writes the file. */
    public static synchronized EditResult deleteProfession(String professionId) {
        if (file == null) {
            return new EditResult(false, "Config path is not known yet.");
        }
        JsonObject owner = professionJson(professionId);
        if (owner == null) {
            return new EditResult(false, "No profession '" + professionId + "' in the config.");
        }
        // professionJson found owner inside this array, so it exists and is an array here.
        root.getAsJsonArray(KEY_PROFESSIONS).remove(owner);
        return commit("Deleted " + professionId + ".");
    }

    /** Sets one field of the {@code permits} block and writes the file. */
    public static synchronized EditResult setPermitSetting(String key, JsonElement value) {
        if (file == null) {
            return new EditResult(false, "Config path is not known yet.");
        }
        if (!PERMIT_FIELDS.contains(key)) {
            return new EditResult(false, "Unknown setting: " + key);
        }
        JsonObject settings = root.has(KEY_SETTINGS) && root.get(KEY_SETTINGS).isJsonObject()
                ? root.getAsJsonObject(KEY_SETTINGS) : new JsonObject();
        root.add(KEY_SETTINGS, settings);
        // The permits object is created when absent and attached, so the value lands in the tree
        // either way.
        JsonObject permitsJson = settings.has("permits") && settings.get("permits").isJsonObject()
                ? settings.getAsJsonObject("permits") : new JsonObject();
        settings.add("permits", permitsJson);
        permitsJson.add(key, value);
        return commit("Saved " + key + ".");
    }

    /** The file's own value, read from the in-memory tree rather than from the typed record. */
    public static String rawString(String professionId, String key) {
        JsonObject owner = professionJson(professionId);
        // Returns an empty string for an unknown profession or a missing or mistyped key.
        return owner == null ? "" : string(owner, key, "");
    }

    /** The colour as its Minecraft name, which is what the file holds. */
    public static String colorName(ProfessionDef def) {
        return def.color().getName();
    }

    private static EditResult apply(JsonObject owner, String key, String raw, boolean add, String label) {
        List<String> wanted = new ArrayList<>();
        // Input splits on commas, semicolons and whitespace and is lowercased, e.g. "Stone,
        // dirt;SAND" gives stone, dirt and sand.
        for (String part : raw.split("[,;\\s]+")) {
            String trimmed = part.trim().toLowerCase(Locale.ROOT);
            if (!trimmed.isEmpty()) {
                wanted.add(trimmed);
            }
        }
        if (wanted.isEmpty()) {
            return new EditResult(false, "No entries given.");
        }

        // An existing array is returned live, so changes to list go straight into the tree.
        JsonArray list = existingList(owner, key);
        // Written back as an array even when it was a single string in the file.
        owner.add(key, list);

        List<String> applied = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        // Entries run in order against the list as it changes, so "stone stone" adds the first
        // copy and reports the second as skipped.
        for (String entry : wanted) {
            if (!add) {
                // Removes every copy.
                int at = indexOf(list, entry);
                if (at < 0) {
                    skipped.add(entry);
                    continue;
                }
                // Repeats the search until no case-insensitive match is left.
                while (at >= 0) {
                    list.remove(at);
                    at = indexOf(list, entry);
                }
                applied.add(entry);
            } else if (indexOf(list, entry) >= 0) {
                skipped.add(entry);
            } else {
                list.add(entry);
                applied.add(entry);
            }
        }

        // Nothing changed, so nothing is written and the reply lists the skipped entries.
        if (applied.isEmpty()) {
            return new EditResult(false, (add ? "Already present: " : "Not present: ")
                    + String.join(", ", skipped) + " in " + label);
        }
        // E.g. "Added stone, dirt to miner.place (skipped: sand)", assuming the action's key is
        // "place".
        String report = (add ? "Added " : "Removed ") + String.join(", ", applied)
                + (add ? " to " : " from ") + label
                + (skipped.isEmpty() ? "" : " (skipped: " + String.join(", ", skipped) + ")");
        return commit(report);
    }

    /** The list exactly as the file holds it, read out of the tree rather than the typed record. */
    public static List<String> rawList(String professionId, GateAction action) {
        if (root.has(KEY_PROFESSIONS) && root.get(KEY_PROFESSIONS).isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray(KEY_PROFESSIONS)) {
                if (element.isJsonObject() && string(element.getAsJsonObject(), "id", "")
                        .equalsIgnoreCase(professionId)) {
                    // Returns what the file holds, including entries the typed definition may
                    // parse differently.
                    return stringList(element.getAsJsonObject(), action.key());
                }
            }
        }
        return List.of();
    }

    /** The global {@code neverGate} list, raw, for the same reason. */
    public static List<String> rawNeverGate() {
        return root.has(KEY_SETTINGS) && root.get(KEY_SETTINGS).isJsonObject()
                ? stringList(root.getAsJsonObject(KEY_SETTINGS), KEY_NEVER_GATE) : List.of();
    }

    /**
     * The array to add to, or a fresh one built from whatever was there.
     *
     * <p>A single string value is split into entries rather than discarded.</p>
     */
    private static JsonArray existingList(JsonObject owner, String key) {
        // A single string such as "stone, dirt" becomes the array stone, dirt; unlike apply's
        // input it keeps its case, which indexOf ignores anyway.
        JsonElement current = owner.get(key);
        if (current != null && current.isJsonArray()) {
            return current.getAsJsonArray();
        }
        JsonArray fresh = new JsonArray();
        // Any other value, e.g. an object, is dropped and replaced by the new array.
        if (current != null && current.isJsonPrimitive()) {
            for (String part : current.getAsString().split("[,;\\s]+")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    fresh.add(trimmed);
                }
            }
        }
        return fresh;
    }

    private static int indexOf(JsonArray list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            JsonElement element = list.get(i);
            // Non-string entries are skipped, and matching ignores case.
            if (element.isJsonPrimitive() && element.getAsString().equalsIgnoreCase(entry)) {
                return i;
            }
        }
        return -1;
    }

    /** Pretty-printed. Comments in the file are not kept; see the class comment. */
    private static void write() throws IOException {
        // While the values come from the jar, writing would replace the unreadable file with the
        // edited defaults, so it is refused.
        if (fromJar) {
            throw new IOException(FILE_NAME + " could not be read, so it is not overwritten;"
                    + " fix it and run /profession reload");
        }
        Files.createDirectories(file.getParent());
        try (Writer out = new BufferedWriter(
                Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
            new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(root, out);
            out.write(System.lineSeparator());
        }
    }

    /* --------------------------------------------------------------- typed getters */
    // Deliberately forgiving: a missing or mistyped key becomes the given default
    // instead of an exception.

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        try {
            // A string value is read with Boolean.parseBoolean, so "yes" gives false; a value that
            // cannot be read as a boolean at all, e.g. an object, throws and falls back.
            return json.has(key) ? json.get(key).getAsBoolean() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int integer(JsonObject json, String key, int fallback) {
        try {
            // A quoted number such as "40" parses; a non-numeric string throws and falls back.
            return json.has(key) ? json.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String string(JsonObject json, String key, String fallback) {
        try {
            // Numbers and booleans come back as their text; a JSON null or an object throws and
            // falls back.
            return json.has(key) ? json.get(key).getAsString() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Accepts either an array of strings or a single string. */
    private static List<String> stringList(JsonObject json, String key) {
        // Returns a new mutable list; bind and readProfession copy or parse it before keeping it.
        List<String> out = new ArrayList<>();
        if (!json.has(key)) {
            return out;
        }
        JsonElement element = json.get(key);
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                // Nested arrays, objects and nulls inside the array are skipped.
                if (item.isJsonPrimitive()) {
                    out.add(item.getAsString());
                }
            }
        } else if (element.isJsonPrimitive()) {
            out.add(element.getAsString());
        }
        return out;
    }

    /* ------------------------------------------------------------------- accessors */

    public static boolean isReady() {
        return ready;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean creativeBypass() {
        return creativeBypass;
    }

    public static boolean ignoreFakePlayers() {
        return ignoreFakePlayers;
    }

    public static int opBypassLevel() {
        return opBypassLevel;
    }

    public static int messageCooldownTicks() {
        return messageCooldownTicks;
    }

    public static String denyMessage(GateAction action) {
        // Falls back to the generic message when this action has no text of its own.
        return denyMessages.getOrDefault(action, denyMessage);
    }

    public static Matcher neverGate() {
        return neverGate;
    }

    public static Permits.Settings permits() {
        return permits;
    }

    public static List<ProfessionDef> professions() {
        return professions;
    }

    public static Optional<ProfessionDef> byId(String id) {
        // Lowercased but not trimmed, to match the keys bind() stored; a null id gives empty.
        return id == null ? Optional.empty()
                : Optional.ofNullable(byId.get(id.toLowerCase(Locale.ROOT)));
    }

    /** Whether <em>any</em> profession gates this action, for the per-action early-out. */
    public static boolean anyGates(GateAction action) {
        // Returns true at the first profession whose matcher for this action is not empty.
        for (ProfessionDef def : professions) {
            if (!def.gate(action).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static Path path() {
        // Null until load() has run.
        return file;
    }
}
