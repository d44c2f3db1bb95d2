// Stand-in for Minecraft's chat Component: styled text in a tree of siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** Looked up in assets/&lt;namespace&gt;/lang/en_us.json; a missing key reads as the key. */
    static MutableComponent translatable(String key) {
        // Translated at creation here, while Minecraft translates each time the text is read.
        return new MutableComponent(MutableComponent.translate(key));
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** This node's own text, without its siblings. */
    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of the whole tree. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }
}
