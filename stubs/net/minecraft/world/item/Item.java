// Stand-in for Minecraft's Item: a kind of item, with the few properties the mod reads.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {

    /** The item that places each block. */
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** What an item is made with. */
    public static class Properties {
        int durability;
        boolean enchantable;
        double attackDamage;
        @Nullable
        Item craftRemainder;
        final Set<DataComponentType<?>> components = new HashSet<>();

        public Properties durability(int durability) {
            this.durability = durability;
            this.enchantable = true;
            return this;
        }

        public Properties attackDamage(double damage) {
            this.attackDamage = damage;
            return this;
        }

        public Properties craftRemainder(Item remainder) {
            this.craftRemainder = remainder;
            return this;
        }

        /**
         * Records only the type; Minecraft's component also takes the value.
         */
        public Properties component(DataComponentType<?> type) {
            components.add(type);
            return this;
        }
    }

    ItemAttributeModifiers modifiers() {
        // Carries only an attack damage entry, none at zero; Minecraft's weapons also carry attack
        // speed.
        return new ItemAttributeModifiers(properties.attackDamage == 0 ? List.of()
                : List.of(new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(properties.attackDamage))));
    }
}
