// Stand-in for Minecraft's Attributes: the attack damage attribute.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {

    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage");

    private Attributes() {}
}
