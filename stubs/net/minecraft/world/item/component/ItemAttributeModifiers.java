// Stand-in for Minecraft's ItemAttributeModifiers: the attribute changes an item brings.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Entries carry no slot here, unlike Minecraft's, which also name an EquipmentSlotGroup.
 */
public record ItemAttributeModifiers(List<Entry> modifiers) {

    public record Entry(Attribute attribute, AttributeModifier modifier) {}
}
