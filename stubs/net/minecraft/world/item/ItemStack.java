// Stand-in for Minecraft's ItemStack: a count of one item.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /**
     * Only 1 or 64 here; Minecraft reads each item's limit, so a bucket stacks to 16.
     */
    public int getMaxStackSize() {
        return item.properties.durability > 0 ? 1 : 64;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isIn(tag, getItem());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /**
     * Looks only at the item's kind; Minecraft checks the stack's own components, which can differ
     * from the item's.
     */
    public boolean has(DataComponentType<?> type) {
        return getItem().properties.components.contains(type);
    }

    public boolean isDamageableItem() {
        return getItem().properties.durability > 0;
    }

    public boolean isEnchantable() {
        return getItem().properties.enchantable;
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        return getItem().modifiers();
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().properties.craftRemainder;
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    /** The English name, from the item's id: iron_sword reads "Iron Sword". */
    public Component getHoverName() {
        // Minecraft gives a translated name rather than one built from the id.
        String path = BuiltInRegistries.ITEM.getKey(getItem()).getPath();
        return Component.literal(Arrays.stream(path.split("_"))
                .map(w -> w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1))
                .collect(Collectors.joining(" ")));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Items here carry no per-stack data, so this is the same item test. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.isEmpty() == b.isEmpty();
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
