// Stand-in for Minecraft's AxeItem: an axe.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {

    public AxeItem(Properties properties) {
        super(properties);
    }
}
