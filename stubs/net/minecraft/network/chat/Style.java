// Stand-in for Minecraft's text Style: colour, weight and the click and hover actions.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public record Style(@Nullable Integer color, boolean bold, boolean italic, boolean underlined,
                    @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, false, false, false, null, null);

    /** The RGB colour, null when the text takes the colour it is drawn with. */
    @Nullable
    public Integer getColor() {
        // Minecraft's Style returns a TextColor here, not a raw RGB integer.
        return color;
    }

    public Style withColor(ChatFormatting format) {
        return new Style(format.getColor(), bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withBold(boolean on) {
        return new Style(color, on, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean on) {
        return new Style(color, bold, italic, on, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, italic, underlined, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, italic, underlined, clickEvent, event);
    }

    Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return withColor(format);
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> new Style(color, bold, true, underlined, clickEvent, hoverEvent);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> this;
        };
    }
}
