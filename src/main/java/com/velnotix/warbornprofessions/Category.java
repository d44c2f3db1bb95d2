/*
 * Sorts a gate target into broad categories that admins can name instead of listing ids. Each
 * constant implements test over the target's item stack and, where there is one, its block. GEAR
 * builds on WEAPON, TOOL and ARMOR, and MACHINE and BUILDING split the block targets that BLOCK
 * accepts by whether the block is an EntityBlock. Callers go through matches, which turns any
 * runtime exception from test into false, and look constants up by their lowercase key with byKey.
 */
package com.velnotix.warbornprofessions;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;

/**
 * Broad item/block categories an admin can gate without listing every id. Each category
 * maps to a predicate over a {@link GateTarget}; defensive so a mod quirk can only fail
 * the check, never crash.
 */
public enum Category {

    GEAR {
        @Override boolean test(GateTarget t) {
            // Any of the three narrower categories counts, and so does any stack that can take
            // damage or be enchanted, even when its class fits none of them.
            return WEAPON.test(t) || TOOL.test(t) || ARMOR.test(t)
                    || t.stack().isDamageableItem() || t.stack().isEnchantable();
        }
    },
    WEAPON {
        @Override boolean test(GateTarget t) {
            Item i = t.stack().getItem();
            // Class checks catch the usual weapon types; ShieldItem is included, so shields gate
            // as weapons.
            if (i instanceof SwordItem || i instanceof AxeItem || i instanceof TridentItem
                    || i instanceof BowItem || i instanceof CrossbowItem
                    || i instanceof ProjectileWeaponItem || i instanceof ShieldItem) {
                return true;
            }
            ItemAttributeModifiers mods = t.stack().getAttributeModifiers();
            // An item that fits none of those classes still counts when any attribute modifier
            // raises attack damage by a positive amount; a zero or negative modifier does not
            // count.
            for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
                if (e.attribute() == Attributes.ATTACK_DAMAGE && e.modifier().amount() > 0) {
                    return true;
                }
            }
            return false;
        }
    },
    TOOL {
        @Override boolean test(GateTarget t) {
            Item i = t.stack().getItem();
            // The TOOL data component catches items that mine without extending DiggerItem;
            // shears, fishing rods and flint and steel are added by class.
            return t.stack().has(DataComponents.TOOL)
                    || i instanceof DiggerItem
                    || i instanceof ShearsItem
                    || i instanceof FishingRodItem
                    || i instanceof FlintAndSteelItem;
        }
    },
    ARMOR {
        @Override boolean test(GateTarget t) {
            return t.stack().getItem() instanceof ArmorItem;
        }
    },
    MACHINE {
        @Override boolean test(GateTarget t) {
            // instanceof on a null block is false, so targets with no block are never machines.
            return t.block() instanceof EntityBlock;
        }
    },
    BUILDING {
        @Override boolean test(GateTarget t) {
            // Together with MACHINE this splits BLOCK exactly: every target with a block is in one
            // of the two.
            return t.block() != null && !(t.block() instanceof EntityBlock);
        }
    },
    BLOCK {
        @Override boolean test(GateTarget t) {
            return t.block() != null;
        }
    },
    ITEM {
        @Override boolean test(GateTarget t) {
            // A target built from a block item carries its block, so placeable items fall under
            // BLOCK, not ITEM; bare-id targets with an empty stack match neither.
            return t.block() == null && !t.stack().isEmpty();
        }
    },
    FOOD {
        @Override boolean test(GateTarget t) {
            return t.stack().has(DataComponents.FOOD);
        }
    },
    POTION {
        @Override boolean test(GateTarget t) {
            return t.stack().has(DataComponents.POTION_CONTENTS);
        }
    },
    SEED {
        @Override boolean test(GateTarget t) {
            // A ItemNameBlockItem covers plain seeds and crops (Items.WHEAT_SEEDS, CARROTS,
            // POTATOES, BEETROOT_SEEDS…) — no need to enumerate them.
            return t.stack().getItem() instanceof ItemNameBlockItem
                    || t.block() instanceof BushBlock
                    || t.stack().is(SEEDS_TAG) || t.stack().is(SAPLINGS_TAG);
        }
    };

    /**
     * The c namespace is the shared cross-mod tag convention, so seeds from other mods that join
     * that tag are covered.
     */
    private static final TagKey<Item> SEEDS_TAG =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("c", "seeds"));
    private static final TagKey<Item> SAPLINGS_TAG =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.parse("minecraft:saplings"));

    /** True if the target is in this category. */
    abstract boolean test(GateTarget target);

    /** Like {@link #test}, but a throw means false (never crash). */
    boolean matches(GateTarget target) {
        try {
            // A null target makes every test throw as soon as it reads stack() or block(), so
            // matches returns false for it too.
            return test(target);
        } catch (RuntimeException ex) {
            return false;   // a category can only fail, never crash, on an odd target
        }
    }

    public String key() {
        // Lowercased with Locale.ROOT so the key does not change with the default locale; SEED
        // gives seed.
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<Category> byKey(String key) {
        for (Category c : values()) {
            // The match ignores case, so both Food and FOOD find FOOD; a null or unknown key gives
            // an empty Optional.
            if (c.key().equalsIgnoreCase(key)) {
                return Optional.of(c);
            }
        }
        return Optional.empty();
    }
}
