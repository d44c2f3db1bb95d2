// Stand-in for Minecraft's GuiGraphics: draws the GUI into an image with Java2D.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Colours are ARGB; everything drawn goes through the current {@link #pose()} transform. */
public class GuiGraphics {

    private static final java.awt.Font TEXT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();

    /** Host side: a blank, fully transparent canvas. */
    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Host side: what has been drawn, e.g. to save as a PNG. */
    public BufferedImage image() {
        return image;
    }

    /** Host side: every string drawn so far, in order, as a person would read it. */
    public List<String> texts() {
        return texts;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle between the two corners. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Graphics2D g = begin(argb);
        g.fill(new Rectangle(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0)));
        g.dispose();
    }

    /** A one-pixel frame just inside the box. */
    public void renderOutline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** Draws the text with its top left at x, y and returns the x where it ends. */
    public int drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        // As in the game, text with no alpha but a colour is drawn opaque.
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        texts.add(text);
        if (shadow) drawText(text, x + 1, y + 1, (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2);
        drawText(text, x, y, argb);
        return x + font.width(text);
    }

    /** The component's plain text, in its own style colour when it has one. */
    public int drawString(Font font, Component text, int x, int y, int argb, boolean shadow) {
        Integer rgb = text.getStyle().getColor();
        // Only the root style's colour is used; the game draws each part in its own style, bold
        // and italic included.
        return drawString(font, text.getString(), x, y, rgb == null ? argb : (argb & 0xFF000000) | rgb, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        return drawString(font, text.text(), x, y, argb, shadow);
    }

    /** Word-wraps the text to the width, one line every 9 px. */
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int argb) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, argb, false);
            y += font.lineHeight;
        }
    }

    /** Items have no art here: a non-empty stack is a blank 16 x 16 frame. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) renderOutline(x, y, 16, 16, 0xFF8B8B8B);
    }

    /** A dark box of lines beside the pointer, kept inside the canvas. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() * 10 - 2;
        int x = mouseX + 12;
        if (x + w + 4 > image.getWidth()) x = Math.max(4, mouseX - 16 - w);
        int y = Math.max(4, Math.min(mouseY - 12, image.getHeight() - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (Component line : lines) {
            drawString(font, line, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }

    private Graphics2D begin(int argb) {
        Graphics2D g = image.createGraphics();
        g.setTransform(pose.transform());
        g.setColor(new Color(argb, true));
        return g;
    }

    private void drawText(String text, int x, int y, int argb) {
        Graphics2D g = begin(argb);
        g.setFont(TEXT_FONT);
        g.drawString(text, x, y + 7);
        g.dispose();
    }
}
