/*
 * Draws and drives the client-side professions menu from a MenuPayload snapshot: a scrollable list
 * of entries on the left, and on the right a paper permit for the selected entry with one action
 * button, whose label and state refreshAction() derives from that snapshot. Selection is kept as
 * an id. update() swaps in a fresh snapshot, picks a new selection if the old one vanished, clamps
 * the scroll and rebuilds the widgets. The action sends 1 with the id through ClientHooks.send for
 * an unowned entry, and sends 2 for an owned one only on a second press within four seconds;
 * tick() expires that pending confirmation. Each frame, render() draws the header, list, permit
 * and footer, collects hover areas for gate lines and shows the tooltip of the first one under the
 * mouse.
 */
package com.velnotix.warbornprofessions.client;

import com.velnotix.warbornprofessions.GateAction;
import com.velnotix.warbornprofessions.net.MenuPayload;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

/**
 * The professions menu.
 *
 * <p>The list on the left holds every profession; selecting a row shows its
 * permit on the right, with a button below to buy it or give it up. A permit
 * you already hold wears a "LICENSED" stamp.</p>
 */
public class ProfessionScreen extends Screen {

    // colours ---------------------------------------------------------------

    private static final int PANEL    = 0xE6151210;
    private static final int ACCENT   = 0xFFB0452F;
    private static final int TEXT     = 0xFFE2DAC6;
    private static final int DIM      = 0xFF9496A2;
    private static final int GOOD     = 0xFF55E06A;
    private static final int BAD      = 0xFFE0554F;
    private static final int ROW_SELECTED = 0xFF2B241F;
    /**
     * Alpha 0x22 makes the hover highlight a faint white wash over the panel rather than an opaque
     * fill.
     */
    private static final int ROW_HOVER    = 0x22FFFFFF;

    // The permit -- cream stock laid over the dark stone.
    private static final int PAPER      = 0xFFEDE2C8;
    /**
     * Also colours the dashed rule under the permit's title, not only the paper's outline.
     */
    private static final int PAPER_EDGE = 0xFFC9B48C;
    private static final int INK        = 0xFF3B2F25;
    private static final int INK_DIM    = 0xFF7A6A58;
    private static final int STAMP      = 0xC8B0452F; // translucent, never opaque
    /**
     * Used for coin faces and for a positive token count; a count of zero is drawn in DIM instead.
     */
    private static final int COIN      = 0xFFD9A441;
    private static final int COIN_RIM  = 0xFF8A6420;

    // geometry --------------------------------------------------------------

    private static final int W     = 368;
    /**
     * W by H is the panel size in GUI pixels; together with HEADER, FOOTER and ROW it yields
     * visibleRows() = (212 - 38 - 34) / 22 = 6 list rows.
     */
    private static final int H     = 212;
    private static final int PAD   = 10;
    private static final int HEADER = 38;
    private static final int FOOTER = 34;
    /**
     * Width of the list column; row names are cut to LIST_W - 50 = 78 px so the cost and coin at
     * the right edge still fit.
     */
    private static final int LIST_W = 128;
    private static final int ROW    = 22;

    /**
     * Replaced wholesale by update(); every label, row and button state is read from it when
     * needed rather than cached.
     */
    private MenuPayload data;
    /**
     * Held as an id instead of a row index, so the selection survives a refreshed list whose order
     * or length changed; null when the list is empty.
     */
    private String selectedId;
    /**
     * Index of the first visible row, kept between 0 and entries().size() - visibleRows().
     */
    private int scroll;
    /** Id waiting for a second press to confirm giving it up, valid until {@link #confirmUntil}. */
    private String confirmAbandon;
    /**
     * Deadline in Util.getMillis() time, set four seconds ahead by pressAction().
     */
    private long confirmUntil;

    /**
     * Created in init(), so refreshAction() can only run once init has built it.
     */
    private Button action;
    /**
     * Tooltip areas gathered while drawing the permit; cleared and refilled every frame in
     * render().
     */
    private final List<Hover> hovers = new ArrayList<>();

    /**
     * Picks the starting selection right away; the widgets themselves come later, in init().
     */
    public ProfessionScreen(MenuPayload data) {
        super(Component.literal("Professions"));
        this.data = data;
        this.selectedId = firstInterestingId(data);
    }

    /** New tokens and new ownership arrive without closing the panel. */
    public void update(MenuPayload fresh) {
        this.data = fresh;
        // If the selected id is no longer among the fresh entries, fall back to the first owned
        // entry, else the first entry.
        if (selected() == null) selectedId = firstInterestingId(fresh);
        // A shorter list pulls the scroll back, so its first rows can still be reached.
        scroll = Math.min(scroll, Math.max(0, fresh.entries().size() - visibleRows()));
        // A pending give-up is dropped, so the next press on an owned entry starts the two-step
        // confirmation again.
        confirmAbandon = null;
        // rebuildWidgets clears the widgets and re-runs init(), which rebuilds both buttons and
        // calls refreshAction() against the fresh data.
        rebuildWidgets();
    }

    /**
     * Returns the first owned entry's id, else the first entry's id, else null for an empty list.
     */
    private static String firstInterestingId(MenuPayload data) {
        // Start on something yours, so the first screenful isn't a price list.
        for (MenuPayload.Entry e : data.entries()) if (e.owned()) return e.id();
        return data.entries().isEmpty() ? null : data.entries().get(0).id();
    }

    // geometry ---------------------------------------------------------------

    private int left() { return (width - W) / 2; }
    private int top()  { return (height - H) / 2; }

    private int listX()  { return left() + PAD; }
    private int listY()  { return top() + HEADER; }
    /**
     * Whole rows only: 140 px of list height over 22 px rows gives 6, and the 8 px remainder stays
     * unused.
     */
    private int visibleRows() { return (H - HEADER - FOOTER) / ROW; }

    /**
     * The paper starts one PAD right of the list, at left + 10 + 128 + 10 = left + 148, which
     * leaves paperW() = 368 - 10 - 148 = 210 px.
     */
    private int paperX() { return left() + PAD + LIST_W + PAD; }
    private int paperY() { return top() + HEADER; }
    private int paperW() { return (left() + W - PAD) - paperX(); }
    /**
     * The list height plus 6 px gives 146 px, ending at top + 184, 2 px above the buttons at
     * footerY().
     */
    private int paperH() { return H - HEADER - FOOTER + 6; }

    /**
     * 212 - 34 + 8 puts the buttons at top + 186; being 20 px tall, they end 6 px inside the
     * panel's bottom edge.
     */
    private int footerY() { return top() + H - FOOTER + 8; }

    @Override
    protected void init() {
        // Done sits under the list and is 54 px wide; drawFooter() places the slot count just to
        // its right.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(listX(), footerY(), 54, 20).build());

        // The action button spans the paper's full width; its label stays empty until
        // refreshAction() fills it in below.
        action = addRenderableWidget(Button.builder(Component.empty(), b -> pressAction())
                .bounds(paperX(), footerY(), paperW(), 20).build());
        refreshAction();
    }

    /**
     * Starts from a shown but inactive button with no tooltip, so nothing from the previous entry
     * lingers; each branch then sets only what differs.
     */
    private void refreshAction() {
        MenuPayload.Entry e = selected();
        action.visible = true;
        action.active = false;
        action.setTooltip(null);

        // With nothing selected, which happens when the list is empty, the button is hidden
        // entirely.
        if (e == null) { action.visible = false; return; }

        if (e.owned()) {
            // An owned entry can only be given up, and only when the server allows it; otherwise
            // the button is hidden.
            if (!data.allowAbandon()) { action.visible = false; return; }
            // Inside the confirmation window the same button turns red, and a press now sends the
            // give-up.
            if (e.id().equals(confirmAbandon) && Util.getMillis() < confirmUntil) {
                action.active = true;
                action.setMessage(Component.literal("Click again to give it up").withStyle(ChatFormatting.RED));
            } else {
                action.active = true;
                action.setMessage(Component.literal("Give up this profession"));
                // The tooltip says whether the cost comes back, using the text
                // data.tokens(e.cost()) gives for that amount.
                action.setTooltip(Tooltip.create(Component.literal(data.refundOnAbandon()
                        ? "You get " + data.tokens(e.cost()) + " back."
                        : "Your " + data.tokenName() + " isn't refunded.")));
            }
        } else if (!data.permitsEnabled()) {
            // From here on the entry is unowned; the checks run in a fixed order so the first
            // blocking reason wins, and each label before the final branch leaves the button
            // inactive.
            action.setMessage(Component.literal("Permits are off on this server"));
        } else if (!e.buyable()) {
            action.setMessage(Component.literal("Granted by the server"));
        } else if (data.maxProfessions() > 0 && data.held() >= data.maxProfessions()) {
            // A maxProfessions of 0 or less means no cap; with a cap of 1 the message speaks of a
            // single profession.
            action.setMessage(Component.literal(data.maxProfessions() == 1
                    ? "You already have a profession" : "You hold the most allowed"));
        } else if (data.tokens() < e.cost()) {
            // For example, a cost of 5 with 2 tokens gives missing = 3, and the label reads "Need"
            // plus the text for 3.
            int missing = e.cost() - data.tokens();
            action.setMessage(Component.literal("Need " + data.tokens(missing) + " more"));
        } else {
            // Only this branch makes a purchase possible.
            action.active = true;
            action.setMessage(Component.literal("Buy permit for " + data.tokens(e.cost())));
        }
    }

    private void pressAction() {
        // Acts on whatever entry is selected at the moment of the press.
        MenuPayload.Entry e = selected();
        if (e == null) return;

        if (!e.owned()) {
            // Buying sends code 1 with the id through ClientHooks.send; the screen changes nothing
            // locally, and ownership only changes when fresh data reaches update().
            ClientHooks.send(1, e.id());
        } else if (e.id().equals(confirmAbandon) && Util.getMillis() < confirmUntil) {
            confirmAbandon = null;
            // On a second press inside the window, disarm first, then send code 2 with the id.
            ClientHooks.send(2, e.id());
        } else {
            // A first press on an owned entry only arms a four-second window and relabels the
            // button through refreshAction().
            confirmAbandon = e.id();
            confirmUntil = Util.getMillis() + 4000;
            refreshAction();
        }
    }

    @Override
    public void tick() {
        // A pending give-up confirmation lapses on its own; reset the button when it does.
        if (confirmAbandon != null && Util.getMillis() >= confirmUntil) {
            confirmAbandon = null;
            refreshAction();
        }
    }

    /**
     * Finds the id by a linear scan of the current entries; returns null when nothing is selected
     * or when a refreshed list no longer holds the id.
     */
    private MenuPayload.Entry selected() {
        if (selectedId == null) return null;
        for (MenuPayload.Entry e : data.entries()) if (e.id().equals(selectedId)) return e;
        return null;
    }

    // input ------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks on a list row are handled here; anything else, including clicks on the
        // buttons, goes to the superclass.
        if (button == 0) {
            int index = rowAt(mx, my);
            if (index >= 0) {
                selectedId = data.entries().get(index).id();
                // Changing rows cancels a pending give-up, so a confirmation does not carry over
                // to another profession.
                confirmAbandon = null;
                refreshAction();
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // max is the last valid scroll offset; with 10 entries and 6 visible rows it is 4.
        int max = Math.max(0, data.entries().size() - visibleRows());
        // Only the area left of the paper scrolls the list, and only when the list overflows.
        if (mx < paperX() && max > 0) {
            // signum moves one row per wheel event whatever the scroll amount; a positive dy
            // (wheel up) lowers the offset, clamped to 0..max.
            scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(dy)));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Close with the same key that opens it.
        if (ClientHooks.OPEN_KEY.matches(key, scan)) { onClose(); return true; }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * Maps a mouse position to an entry index, or returns -1 outside the list column, above the
     * list, below the visible rows or past the last entry.
     */
    private int rowAt(double mx, double my) {
        if (mx < listX() || mx >= listX() + LIST_W || my < listY()) return -1;
        // Example: my = listY() + 50 falls in row 50 / 22 = 2, so with a scroll of 3 the index is
        // 5.
        int row = (int) ((my - listY()) / ROW);
        int index = row + scroll;
        return row < visibleRows() && index < data.entries().size() ? index : -1;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // render -----------------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The superclass draws its usual backdrop first; the panel and the blank paper go on top,
        // and render() draws everything else over them.
        super.renderBackground(g, mouseX, mouseY, partialTick);

        int l = left(), t = top();
        g.fill(l, t, l + W, t + H, PANEL);
        g.renderOutline(l, t, W, H, ACCENT);

        // The permit's paper.
        int px = paperX(), py = paperY();
        g.fill(px, py, px + paperW(), py + paperH(), PAPER);
        g.renderOutline(px, py, paperW(), paperH(), PAPER_EDGE);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick); // the wash, then the buttons

        // Cleared before drawing because drawPermit() adds this frame's gate-line areas.
        hovers.clear();
        drawHeader(g);
        drawList(g, mouseX, mouseY);
        drawPermit(g);
        drawFooter(g);

        // Areas are tested in the order they were added, and only the first hit shows a tooltip,
        // drawn last so it sits above everything else.
        for (Hover h : hovers) if (h.contains(mouseX, mouseY)) {
            g.renderComponentTooltip(font, h.lines(), mouseX, mouseY);
            break;
        }
    }

    private void drawHeader(GuiGraphics g) {
        int l = left(), t = top();

        g.drawString(font, Component.literal("Professions").withStyle(ChatFormatting.BOLD),
                l + PAD, t + 9, ACCENT, false);

        // The server's latest notice, or a subtitle when there is none.
        String note = data.notice();
        if (!note.isBlank()) {
            // The notice is cut to W - 90 = 278 px, leaving room for the token count on the right.
            String fitted = font.plainSubstrByWidth(note, W - 90);
            g.drawString(font, fitted, l + PAD, t + 21, data.noticeGood() ? GOOD : BAD, false);
        } else {
            g.drawString(font, Component.literal("What you're licensed to make"),
                    l + PAD, t + 21, DIM, false);
        }

        // What you can spend, drawn at double size in the top right.
        String amount = Integer.toString(data.tokens());
        // The count is drawn at double scale, so its width on screen is twice the font width;
        // subtracting that from the right edge right-aligns it.
        int bigW = font.width(amount) * 2;
        int right = l + W - PAD;
        int numX = right - bigW;

        g.pose().pushPose();
        // Translate first, then scale, so drawing at 0,0 places the doubled text at numX.
        g.pose().translate(numX, t + 7, 0);
        g.pose().scale(2f, 2f, 1f);
        g.drawString(font, amount, 0, 0, data.tokens() > 0 ? COIN : DIM, true);
        g.pose().popPose();
        // A radius-6 coin is 12 px across, so placed at numX - 15 it ends 3 px before the number.
        drawCoin(g, numX - 15, t + 8, 6);

        // Exactly one token uses the singular name; zero and every other count use the plural.
        String label = data.tokens() == 1 ? data.tokenName() : data.tokenNamePlural();
        g.drawString(font, label, right - font.width(label), t + 26, DIM, false);
    }

    private void drawList(GuiGraphics g, int mouseX, int mouseY) {
        List<MenuPayload.Entry> entries = data.entries();
        int x = listX(), y = listY();
        // The hovered index uses the same row mapping as clicks, so the highlight and the click
        // target agree.
        int hovered = rowAt(mouseX, mouseY);

        // Rows drawn are the visible count, or fewer when the list ends first; update() keeps
        // the scroll offset inside the list.
        int rows = Math.min(visibleRows(), entries.size() - scroll);
        // Example: 8 entries with a scroll of 2 give min(6, 6) = 6 rows, showing entries 2 to 7.
        for (int r = 0; r < rows; r++) {
            int index = r + scroll;
            MenuPayload.Entry e = entries.get(index);
            int ry = y + r * ROW;
            // Setting the alpha byte makes the entry's rgb fully opaque.
            int color = 0xFF000000 | e.rgb();

            if (e.id().equals(selectedId)) {
                // A selected row gets a darker band plus a 2 px strip in the profession's colour
                // at its left edge; bands are 2 px shorter than ROW, leaving a gap between rows.
                g.fill(x, ry, x + LIST_W, ry + ROW - 2, ROW_SELECTED);
                g.fill(x, ry, x + 2, ry + ROW - 2, color);
            } else if (index == hovered) {
                g.fill(x, ry, x + LIST_W, ry + ROW - 2, ROW_HOVER);
            }

            g.renderItem(iconOf(e), x + 5, ry + 2);
            // Names are cut to 78 px so they end before the status column.
            String name = font.plainSubstrByWidth(e.name(), LIST_W - 50);
            g.drawString(font, name, x + 25, ry + 6, color, true);

            // Status at the right edge: what you have, or what it costs.
            int rx = x + LIST_W - 6;
            if (e.owned()) {
                drawTick(g, rx - 8, ry + 6, GOOD);
            } else if (e.buyable() && data.permitsEnabled()) {
                // Costs are shown only for entries that can be bought while permits are on, so
                // granted-only rows show nothing here; the number is right-aligned to rx and greys
                // out when it can't be afforded.
                String cost = Integer.toString(e.cost());
                int cw = font.width(cost);
                g.drawString(font, cost, rx - cw, ry + 6,
                        data.tokens() >= e.cost() ? TEXT : DIM, false);
                // A radius-3 coin, 6 px wide, sits 3 px left of the number.
                drawCoin(g, rx - cw - 9, ry + 6, 3);
            }
        }

        if (entries.isEmpty()) {
            g.drawString(font, "Nothing here yet.", x + 4, y + 6, DIM, false);
        }

        // The rail is drawn only when the list overflows, which also keeps maxScroll below at 1 or
        // more, so the division there has a non-zero divisor.
        if (entries.size() > visibleRows()) {
            // A thin rail on the gutter -- where you are out of how many.
            int railH = visibleRows() * ROW - 2;
            // The thumb's share of the rail matches the visible share of the list, with a floor of
            // 8 px; with 10 entries, railH is 130 and the thumb is 130 * 6 / 10 = 78.
            int thumbH = Math.max(8, railH * visibleRows() / entries.size());
            int maxScroll = entries.size() - visibleRows();
            // Example: scroll 2 of maxScroll 4 puts the thumb (130 - 78) * 2 / 4 = 26 px down.
            int thumbY = y + (railH - thumbH) * scroll / maxScroll;
            g.fill(x + LIST_W + 2, y, x + LIST_W + 3, y + railH, 0x33FFFFFF);
            g.fill(x + LIST_W + 2, thumbY, x + LIST_W + 3, thumbY + thumbH, ACCENT);
        }
    }

    private void drawFooter(GuiGraphics g) {
        // Shown only when there is a cap, and placed at listX() + 60, just right of the 54 px Done
        // button.
        if (data.maxProfessions() > 0) {
            String slots = data.held() + " of " + data.maxProfessions() + " held";
            g.drawString(font, slots, listX() + LIST_W - 68, footerY() + 6, DIM, false);
        }
    }

    // the permit -------------------------------------------------------------

    private void drawPermit(GuiGraphics g) {
        int px = paperX(), py = paperY(), pw = paperW(), ph = paperH();
        MenuPayload.Entry e = selected();

        // An empty list leaves nothing selected, so the paper shows one wrapped message instead.
        if (e == null) {
            g.drawWordWrap(font, FormattedText.of("No professions are set up on this server yet."),
                    px + PAD, py + 12, pw - 20, INK);
            return;
        }

        int color = 0xFF000000 | e.rgb();
        // The left edge carries the profession's colour.
        g.fill(px, py, px + 4, py + ph, color);

        // Text starts 12 px in, clear of the 4 px colour strip, and may run pw - 24 px wide,
        // keeping a matching right margin.
        int x = px + 12;
        int textW = pw - 24;

        // Prefix, name, icon.
        g.drawString(font, "Permit to work as a", x, py + 8, INK_DIM, false);
        g.pose().pushPose();
        g.pose().translate(x, py + 19, 0);
        g.pose().scale(2f, 2f, 1f);
        // The width limit is halved because the pose doubles it; with pw = 210 the name may take
        // 75 font pixels, which is 150 on screen and stops short of the icon.
        g.drawString(font, font.plainSubstrByWidth(e.name(), (pw - 60) / 2), 0, 0, INK, false);
        g.pose().popPose();

        g.pose().pushPose();
        // The 16 px item is doubled to 32 px and placed 40 px from the paper's right edge, so it
        // ends 8 px inside.
        g.pose().translate(px + pw - 40, py + 6, 0);
        g.pose().scale(2f, 2f, 1f);
        g.renderItem(iconOf(e), 0, 0);
        g.pose().popPose();

        // The dashed rule sits under the title block at a fixed 42 px down.
        int y = py + 42;
        drawDashes(g, x, y, px + pw - 10);
        y += 6;

        if (!e.description().isBlank()) {
            List<FormattedCharSequence> lines = font.split(FormattedText.of(e.description()), textW);
            // At most three description lines are drawn; the rest is dropped.
            for (int i = 0; i < Math.min(3, lines.size()); i++) {
                g.drawString(font, lines.get(i), x, y, INK, false);
                y += 10;
            }
            y += 4;
        }

        // Reserve the foot first, so the list knows how tall it may stand.
        boolean showHint = !e.owned() && e.buyable() && data.permitsEnabled()
                && data.tokens() < e.cost() && !data.tokenHint().isBlank();
        // The hint appears only when the player could buy this permit but lacks tokens, and the
        // server supplied hint text.
        List<FormattedCharSequence> hint = showHint
                ? font.split(FormattedText.of(data.tokenHint()), textW) : List.of();
        // An owned permit keeps 30 px for the stamp; otherwise the reserve is 10 px per hint line
        // plus 4 px, which is just 4 px when there is no hint.
        int reserve = (e.owned() ? 12 + 18 : (hint.size() * 10) + 4);

        // What this profession's gates cover, as far as the space allows.
        int bottom = py + ph - 8 - reserve;
        // bottom is the lowest y a gate line may reach; with ph = 146 and an owned permit it is py
        // + 146 - 8 - 30 = py + 108.
        List<Line> gates = gateLines(e);
        // The heading needs room for itself and at least one line, hence 20 px.
        if (!gates.isEmpty() && y + 20 <= bottom) {
            g.drawString(font, e.owned() ? "You may:" : "Without it you can't:",
                    x, y, INK_DIM, false);
            y += 11;

            for (Line line : gates) {
                if (y + 9 > bottom) break; // never draw across the reserved foot
                String text = font.plainSubstrByWidth(line.text(), textW - 6);
                // When a line is cut, it is cut again narrower by the width of the dots and given
                // "...", so the dots stay within textW - 6.
                if (text.length() < line.text().length()) {
                    text = font.plainSubstrByWidth(line.text(), textW - 6 - font.width("...")) + "...";
                }
                g.fill(x, y + 3, x + 2, y + 5, INK_DIM);
                g.drawString(font, text, x + 6, y, INK, false);
                // Each drawn line registers its whole row as a tooltip area; lines stopped by
                // bottom get none.
                hovers.add(new Hover(x, y - 1, x + textW, y + 9, line.tooltip()));
                y += 10;
            }
        }

        // The token hint, pinned to the paper's foot.
        int hy = py + ph - 8 - hint.size() * 10;
        // Hint lines are laid out upward from 8 px above the paper's bottom, inside the space the
        // reserve held back.
        for (FormattedCharSequence line : hint) {
            g.drawString(font, line, x, hy, INK_DIM, false);
            hy += 10;
        }

        // The stamp is centred 20 px right of the paper's middle and 20 px above its bottom, over
        // the owned permit's reserved foot.
        if (e.owned()) drawStamp(g, e.id(), px + pw / 2 + 20, py + ph - 20);
    }

    /**
     * One gate summary: the short text drawn on the paper and the lines its tooltip shows.
     */
    private record Line(String text, List<Component> tooltip) {}

    /**
     * Builds at most one line per gate action, in the enum's order, skipping actions whose list is
     * empty or holds only vetoes.
     */
    private List<Line> gateLines(MenuPayload.Entry e) {
        List<Line> out = new ArrayList<>();
        for (GateAction action : GateAction.values()) {
            List<String> raw = e.gate(action);
            if (raw.isEmpty()) continue;

            String verb = switch (action) {
                case CRAFT    -> "Craft";
                case PLACE    -> "Place";
                case INTERACT -> "Work at";
                case USE      -> "Use";
                case CAST     -> "Cast";
            };

            // A bare "*" in the cast gate gives one blanket line, whatever else the list holds.
            if (action == GateAction.CAST && raw.contains("*")) {
                out.add(new Line("Cast any spell", List.of(
                        Component.literal("Every spell needs this profession."))));
                continue;
            }

            // Copied into a list for index access; the set has already dropped vetoes and repeated
            // names.
            List<String> names = new ArrayList<>(namesOf(raw));
            if (names.isEmpty()) continue;

            // Example: four names A, B, C and D under the craft gate read "Craft A, B and 2 more".
            String text = switch (names.size()) {
                case 1 -> verb + " " + names.get(0);
                case 2 -> verb + " " + names.get(0) + " and " + names.get(1);
                default -> verb + " " + names.get(0) + ", " + names.get(1)
                        + " and " + (names.size() - 2) + " more";
            };

            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal(verb + ":").withStyle(ChatFormatting.GOLD));
            // The tooltip lists up to 14 names; 20 names would show 14 and then "and 6 more".
            int shown = Math.min(names.size(), 14);
            for (int i = 0; i < shown; i++) {
                tip.add(Component.literal("  " + names.get(i)).withStyle(ChatFormatting.GRAY));
            }
            if (names.size() > shown) {
                tip.add(Component.literal("  and " + (names.size() - shown) + " more")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            out.add(new Line(text, tip));
        }
        return out;
    }

    /** Tokens rendered as names, keeping the order they were given in. */
    private static Set<String> namesOf(List<String> raw) {
        // LinkedHashSet drops repeats while keeping first-seen order, so two tokens that render to
        // the same name appear once.
        Set<String> names = new LinkedHashSet<>();
        for (String entry : raw) {
            // Lowercased before naming, so the registry lookups and the @ keywords below see
            // lower-case text.
            String t = entry.trim().toLowerCase(Locale.ROOT);
            if (t.isEmpty() || t.charAt(0) == '!') continue; // vetoes are skipped
            names.add(nameOf(t));
        }
        return names;
    }

    /**
     * Expects a non-empty, trimmed, lower-case token, as namesOf() supplies, and checks in order:
     * @ category, # tag, bare *, wildcard pattern, namespace alone, then a full item id.
     */
    private static String nameOf(String token) {
        if (token.charAt(0) == '@') return switch (token.substring(1)) {
            case "weapon"   -> "weapons";
            case "armor"    -> "armour";
            case "tool"     -> "tools";
            case "food"     -> "food";
            case "potion"   -> "potions";
            case "block"    -> "blocks";
            case "machine"  -> "machines";
            case "seed"     -> "seeds";
            case "item"     -> "items";
            case "building" -> "building blocks";
            case "gear"     -> "gear";
            // An unknown category falls back to the word after @ as written.
            default         -> token.substring(1);
        };

        if (token.charAt(0) == '#') {
            ResourceLocation tag = ResourceLocation.tryParse(token.substring(1));
            // A tag reads as its path, so "#minecraft:logs" gives "Logs"; a tag that can't be
            // parsed shows the raw token.
            return tag == null ? token : pretty(tag.getPath());
        }
        if (token.equals("*")) return "everything";

        int colon = token.indexOf(':');
        if (token.indexOf('*') >= 0) {
            String ns = colon < 0 ? "" : token.substring(0, colon);
            // Example: "examplemod:*_ore" splits into the namespace examplemod and the path "
            // _ore", trimmed to "_ore", which pretty() turns into "Ore" after that mod's display
            // name.
            String path = (colon < 0 ? token : token.substring(colon + 1)).replace("*", " ").trim();
            return (ns.isEmpty() ? "" : modName(ns) + " ") + pretty(path);
        }
        if (colon < 0) return modName(token); // a namespace on its own

        ResourceLocation id = ResourceLocation.tryParse(token);
        if (id != null) {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            // An id naming a real item shows the item's own hover name; an unknown id falls back
            // to its prettified path, and one that can't be parsed to the raw token.
            if (item.isPresent() && item.get() != Items.AIR) {
                return new ItemStack(item.get()).getHoverName().getString();
            }
            return pretty(id.getPath());
        }
        return token;
    }

    /**
     * Uses the display name of a loaded mod with that id when there is one, else prettifies the
     * namespace itself.
     */
    private static String modName(String namespace) {
        return ModList.get().getModContainerById(namespace)
                .map(c -> c.getModInfo().getDisplayName())
                .orElseGet(() -> pretty(namespace));
    }

    /** {@code iron_pickaxe} -> {@code Iron Pickaxe} */
    private static String pretty(String path) {
        StringBuilder out = new StringBuilder();
        // Splits on runs of underscores, slashes and whitespace and capitalises only each word's
        // first letter, so "tools/iron_pickaxe" gives "Tools Iron Pickaxe".
        for (String word : path.split("[_/\\s]+")) {
            // A leading separator yields an empty first word, which is skipped.
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * A half-open rectangle: x0 and y0 lie inside, x1 and y1 outside.
     */
    private record Hover(int x0, int y0, int x1, int y1, List<Component> lines) {
        boolean contains(int x, int y) { return x >= x0 && x < x1 && y >= y0 && y < y1; }
    }

    /** The row's icon: the first configured icon that resolves to an item. */
    private static ItemStack iconOf(MenuPayload.Entry e) {
        for (String icon : e.icons()) {
            ItemStack stack = stackOf(icon);
            if (!stack.isEmpty()) return stack;
        }
        // No icon named: take the first thing the job is seen doing, so
        // every row still has a face.
        for (GateAction action : new GateAction[]{GateAction.INTERACT, GateAction.PLACE, GateAction.CRAFT, GateAction.USE}) {
            // Gates are tried in the order INTERACT, PLACE, CRAFT, USE; CAST is not consulted for
            // icons.
            for (String entry : e.gate(action)) {
                // Only plain namespaced ids qualify: a colon after the first character, no
                // wildcard, not a veto and not a tag.
                if (entry.indexOf(':') > 0 && entry.indexOf('*') < 0 && entry.charAt(0) != '!' && entry.charAt(0) != '#') {
                    ItemStack stack = stackOf(entry);
                    if (!stack.isEmpty()) return stack;
                }
            }
        }
        // Paper is the last resort, so every row draws some icon.
        return new ItemStack(Items.PAPER);
    }

    private static ItemStack stackOf(String id) {
        // Trims before parsing; an id that can't be parsed, or one that resolves to air, yields
        // the empty stack, which callers read as no match.
        ResourceLocation rl = ResourceLocation.tryParse(id.trim());
        if (rl == null) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(rl)
                .filter(i -> i != Items.AIR)
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }

    // drawn by hand ------------------------------------------------------------

    /** A coin: a rim disc, a face disc, and a centre bar on larger sizes. */
    private static void drawCoin(GuiGraphics g, int x, int y, int r) {
        // The face is one pixel smaller than the rim, leaving a one-pixel ring; for r = 6 the
        // centre bar runs from x + 5 to x + 7 and from y + 2 to y + 11.
        disc(g, x + r, y + r, r, COIN_RIM);
        disc(g, x + r, y + r, r - 1, COIN);
        if (r >= 4) g.fill(x + r - 1, y + 2, x + r + 1, y + r * 2 - 1, COIN_RIM);
    }

    /** The widest span of a filled circle at each row. */
    private static void disc(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy < r; dy++) {
            double yy = dy + 0.5;
            // Draws 2r one-pixel rows, each measured at its centre yy; for r = 3 the top row (yy =
            // -2.5) has a half-width of round(sqrt(2.75)) = 2, so it is 4 px wide, while the
            // middle rows are 6 px.
            int half = (int) Math.round(Math.sqrt(r * r - yy * yy));
            g.fill(cx - half, cy + dy, cx + half, cy + dy + 1, color);
        }
    }

    /** An 8px tick, short stroke down and a long one up, as it would be drawn. */
    private static void drawTick(GuiGraphics g, int x, int y, int color) {
        // Eight 2 by 2 squares whose y offsets go 4, 5, 6 and then back up to 1, giving the
        // down-then-up stroke within a 9 by 8 area.
        int[][] px = {{0, 4}, {1, 5}, {2, 6}, {3, 5}, {4, 4}, {5, 3}, {6, 2}, {7, 1}};
        for (int[] p : px) g.fill(x + p[0], y + p[1], x + p[0] + 2, y + p[1] + 2, color);
    }

    /** A dashed rule across the paper. */
    private void drawDashes(GuiGraphics g, int x0, int y, int x1) {
        // Draws 3 px dashes every 6 px; the last dash is clipped at x1.
        for (int x = x0; x < x1; x += 6) g.fill(x, y, Math.min(x + 3, x1), y + 1, PAPER_EDGE);
    }

    private void drawStamp(GuiGraphics g, String id, int cx, int cy) {
        // Tilted between 6 and 14 degrees, differently for each permit.
        // floorMod keeps the offset 0..8 even for negative hashes, giving -6 to -14 degrees; the
        // same id always gets the same tilt.
        float angle = -6f - Math.floorMod(id.hashCode(), 9);

        String word = "LICENSED";
        int tw = font.width(word);
        // The box is 10 px wider than the word and 16 px tall, centred on the origin.
        int w = tw + 10, h = 16;

        g.pose().pushPose();
        // The z offset of 200 moves the stamp forward in depth, so it is layered over what the
        // paper already shows.
        g.pose().translate(cx, cy, 200);
        // Rotation comes before scaling, so the 1.5x box tilts about its own centre at cx, cy.
        g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
        g.pose().scale(1.5f, 1.5f, 1f);

        // No fill: brush above, type below, and you can read the paper through.
        int x0 = -w / 2, y0 = -h / 2;
        g.renderOutline(x0, y0, w, h, STAMP);
        g.renderOutline(x0 + 2, y0 + 2, w - 4, h - 4, STAMP);
        g.drawString(font, word, -tw / 2, -4, STAMP, false);
        g.drawString(font, word, -tw / 2 + 1, -4, STAMP, false); // a second pass, never a shadow
        g.pose().popPose();
    }
}
