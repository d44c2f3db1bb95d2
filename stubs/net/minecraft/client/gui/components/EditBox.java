// Stand-in for Minecraft's EditBox: a one-line text field with a cursor.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** No selection or clipboard: typing, Backspace, and Left / Right only. */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Applies to values set or typed afterwards. */
    public void setMaxLength(int maxLength) {
        // A longer current value is kept here; the game's EditBox cuts it to the new length.
        this.maxLength = maxLength;
    }

    /** Shown in place of an empty value. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Called with the new value on every change. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Cuts the value to the max length and puts the cursor at its end. */
    public void setValue(String value) {
        change(value.length() > maxLength ? value.substring(0, maxLength) : value, value.length());
    }

    /** There is no selection here, so {@code select} changes nothing. */
    public void moveCursorToStart(boolean select) {
        cursor = 0;
    }

    /** Inserts a printable character at the cursor. */
    public boolean charTyped(char c, int modifiers) {
        // Typing works unfocused here; the game's EditBox takes characters only while focused, and
        // refuses §.
        if (c < ' ' || c == 127 || value.length() >= maxLength) return false;
        change(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        return true;
    }

    /** Backspace, Left and Right; other keys are left unhandled. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A black box framed grey (white when focused), the value scrolled to show the cursor
     *  (or the hint while empty and unfocused). */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.renderOutline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, x + 4, ty, 0xFF808080, false);
        int start = Math.max(0, cursor - font.plainSubstrByWidth(value, width - 8).length());
        g.drawString(font, font.plainSubstrByWidth(value.substring(start), width - 8), x + 4, ty, 0xFFE0E0E0, false);
        if (isFocused()) {
            int cx = x + 4 + font.width(value.substring(start, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    private void change(String newValue, int newCursor) {
        value = newValue;
        cursor = Math.min(newCursor, value.length());
        if (responder != null) responder.accept(value);
    }
}
