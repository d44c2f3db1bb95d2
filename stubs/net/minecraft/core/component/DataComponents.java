// Stand-in for Minecraft's DataComponents: the item data kinds the mod asks about.
package net.minecraft.core.component;

public final class DataComponents {

    public static final DataComponentType<Object> TOOL = new DataComponentType<>("tool");
    public static final DataComponentType<Object> FOOD = new DataComponentType<>("food");
    public static final DataComponentType<Object> POTION_CONTENTS = new DataComponentType<>("potion_contents");

    private DataComponents() {}
}
