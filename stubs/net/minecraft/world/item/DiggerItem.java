// Stand-in for Minecraft's DiggerItem: a tool that digs.
package net.minecraft.world.item;

public class DiggerItem extends Item {

    public DiggerItem(Properties properties) {
        super(properties);
    }
}
