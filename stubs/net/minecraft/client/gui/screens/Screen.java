// Stand-in for Minecraft's Screen: a full-window GUI holding widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** The title is not shown here. */
public abstract class Screen {

    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
    }

    /** Host side: sets the client and the GUI size, then builds the widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    /** Adds the widgets; called on every (re)build. */
    protected void init() {
    }

    protected final void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Host side: the widgets in the order they were added. */
    public List<AbstractWidget> widgets() {
        return Collections.unmodifiableList(widgets);
    }

    /** The background, then the visible widgets. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : widgets) {
            if (widget.visible) widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** A dark translucent wash over the whole screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /**
     * A left click on a visible, active widget focuses it (every other widget loses focus) and
     * presses it if it is a button.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        AbstractWidget hit = null;
        for (AbstractWidget widget : widgets) {
            if (hit == null && widget.isMouseOver(mouseX, mouseY)) hit = widget;
        }
        for (AbstractWidget widget : widgets) widget.setFocused(widget == hit);
        if (hit instanceof Button pressed) pressed.onPress();
        return hit != null;
    }

    /**
     * Always false in this stub, unlike Minecraft's Screen, which passes the scroll to the child
     * under the mouse.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Escape closes the screen; other keys go to the focused edit box. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape always closes here, and Tab does nothing. Minecraft's Screen first checks
        // shouldCloseOnEsc, and Tab moves the focus.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        EditBox box = focusedBox();
        return box != null && box.keyPressed(key, scanCode, modifiers);
    }

    /** Types into the focused edit box. */
    public boolean charTyped(char c, int modifiers) {
        EditBox box = focusedBox();
        return box != null && box.charTyped(c, modifiers);
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    @Nullable
    private EditBox focusedBox() {
        for (AbstractWidget widget : widgets) {
            if (widget instanceof EditBox box && box.isFocused()) return box;
        }
        return null;
    }
}
