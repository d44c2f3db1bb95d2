package com.velnotix.warbornprofessions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * A list of things, parsed from the string lines that config authors write.
 * <p>
 * Entries are namespaces, {@code namespace:path} ids, {@code *} wildcards, {@code #}tags and
 * {@code @}categories; a leading {@code !} turns an entry into an exception.
 */
public final class Matcher {

    /** What matches nothing. Never {@code null}, so callers can always ask it a question. */
    public static final Matcher EMPTY = new Matcher(new Rules(), new Rules());

    /**
     * Rules from entries without a leading "!".
     */
    private final Rules include;
    /**
     * Rules from "!" entries; a match here overrides any include.
     */
    private final Rules exclude;

    private Matcher(Rules include, Rules exclude) {
        this.include = include;
        this.exclude = exclude;
    }

    /**
     * Only the includes count: a list of nothing but exceptions still matches nothing.
     */
    public boolean isEmpty() {
        return include.isEmpty();
    }

    /**
     * Reads {@code entries} into a matcher. Forgiving by design: an unreadable entry is logged
     * and skipped rather than failing the whole list.
     */
    public static Matcher parse(Iterable<String> entries) {
        Rules include = new Rules();
        Rules exclude = new Rules();

        for (String entry : entries) {
            if (entry == null) {
                continue;
            }
            // Commas, semicolons and whitespace all separate entries.
            for (String token : entry.replaceAll("!\\s+", "!").split("[,;\\s]+")) {
                // Lowercased with the root locale, so entries are case-insensitive whatever the
                // server's language.
                String t = token.trim().toLowerCase(Locale.ROOT);
                if (t.isEmpty()) {
                    continue;
                }
                boolean except = t.charAt(0) == '!';
                if (except) {
                    // "! minecraft:wheat" reads the same as "!minecraft:wheat"; a lone "!" is
                    // dropped.
                    t = t.substring(1).trim();
                    if (t.isEmpty()) {
                        continue;
                    }
                }
                (except ? exclude : include).add(t);
            }
        }
        return new Matcher(include, exclude);
    }

    /**
     * Does this list cover {@code target}, given which things must stay free?
     * <p>
     * {@code neverGate} carves targets back out of whole-namespace rules only; a target named
     * by a specific rule is never carved out.
     */
    public boolean matches(@Nullable GateTarget target, @Nullable Matcher neverGate) {
        if (target == null) {
            return false;
        }
        // An exception always wins: "!minecraft:wheat" carves one crop out of a "minecraft" rule.
        if (exclude.matches(target)) {
            return false;
        }
        // A specific rule wins over neverGate, so naming an item outright gates it even if it is
        // kept free elsewhere.
        if (include.matchesSpecific(target)) {
            return true;
        }
        // The neverGate list is asked without its own neverGate, so the check never recurses
        // further.
        return include.matchesNamespace(target)
                && (neverGate == null || !neverGate.matches(target, null));
    }

    /** {@code *} stands for any run of characters; anything else is matched literally. */
    private static Pattern compileWildcard(String token) {
        StringBuilder regex = new StringBuilder();
        // A token without a namespace gets one matched for it, so a bare "*" still covers all.
        if (token.indexOf(':') < 0) {
            // "*_ore" becomes "[^:]+:.*_ore", so a bare path pattern matches in every namespace.
            regex.append("[^:]+:");
        }
        // The limit of -1 keeps trailing empty parts, so "minecraft:*" still yields the final
        // ".*".
        String[] parts = token.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                regex.append(Pattern.quote(parts[i]));
            }
            if (i < parts.length - 1) {
                regex.append(".*");
            }
        }
        // Matched with matches(), so the pattern must cover the whole id.
        return Pattern.compile(regex.toString());
    }

    /** One side of a list, the positives or the {@code !} exceptions. */
    private static final class Rules {
        /** {@code minecraft} or {@code warborn}: everything from that addon. */
        private final Set<String> namespaces = new HashSet<>();
        /** A specific {@code namespace:path} id. */
        private final Set<String> ids = new HashSet<>();
        private final List<Pattern> patterns = new ArrayList<>();
        private final List<TagKey<Item>> itemTags = new ArrayList<>();
        private final List<TagKey<Block>> blockTags = new ArrayList<>();

        /** {@code @}categories; see {@link Category}. */
        private final List<Category> categories = new ArrayList<>();

        void add(String token) {
            // Checked in order: category, tag, wildcard, id, then namespace, so "#minecraft:logs"
            // is a tag, not an id.
            if (token.charAt(0) == '@') {
                Category.byKey(token.substring(1)).ifPresentOrElse(
                        categories::add,
                        () -> WarbornProfessions.LOGGER.warn(
                                "Unknown category '{}' in the config; ignoring it. "
                                        + "Known: gear, weapon, tool, armor, machine, building, "
                                        + "block, item, food, potion, seed", token));
            } else if (token.charAt(0) == '#') {
                ResourceLocation id = ResourceLocation.tryParse(token.substring(1));
                if (id == null) {
                    WarbornProfessions.LOGGER.warn("Unreadable tag '{}' in the config; ignoring it", token);
                    return;
                }
                // A tag is checked against both the item and the block registries.
                itemTags.add(TagKey.create(Registries.ITEM, id));
                // The same tag id is registered for both registries; it matches a target whose
                // stack or block carries it.
                blockTags.add(TagKey.create(Registries.BLOCK, id));
            } else if (token.indexOf('*') >= 0) {
                patterns.add(compileWildcard(token));
            } else if (token.indexOf(':') >= 0) {
                ids.add(token);
            } else {
                namespaces.add(token);
            }
        }

        boolean isEmpty() {
            return namespaces.isEmpty() && ids.isEmpty() && patterns.isEmpty()
                    && itemTags.isEmpty() && blockTags.isEmpty() && categories.isEmpty();
        }

        /** By id, wildcard, tag or category. */
        boolean matchesSpecific(GateTarget target) {
            String fullId = target.id().toString();
            if (ids.contains(fullId)) {
                return true;
            }
            for (Pattern p : patterns) {
                if (p.matcher(fullId).matches()) {
                    return true;
                }
            }
            for (TagKey<Item> tag : itemTags) {
                // An empty stack never matches an item tag, so a target with only a block is
                // checked by block tags alone.
                if (!target.stack().isEmpty() && target.stack().is(tag)) {
                    return true;
                }
            }
            for (TagKey<Block> tag : blockTags) {
                // Tests the block's default state, so tags that vary by block state are not seen.
                if (target.block() != null && target.block().defaultBlockState().is(tag)) {
                    return true;
                }
            }
            for (Category category : categories) {
                if (category.matches(target)) {
                    return true;
                }
            }
            return false;
        }

        /** Whole namespace, e.g. "everything from {@code minecraft}". Carvable out, see above. */
        boolean matchesNamespace(GateTarget target) {
            // Compares only the namespace, so "minecraft" covers every minecraft id.
            return namespaces.contains(target.id().getNamespace());
        }

        boolean matches(GateTarget target) {
            return matchesSpecific(target) || matchesNamespace(target);
        }
    }
}
