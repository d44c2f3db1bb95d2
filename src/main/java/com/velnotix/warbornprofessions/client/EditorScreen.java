/*
 * Draws a centred editor panel with a list of professions plus a server-rules entry on the left,
 * and a pane on the right that edits whichever is selected. Every click or save becomes an
 * op/key/value triple passed to ClientHooks.sendEdit. The screen never changes its EditorPayload
 * itself; it redraws from whatever update() last delivered. Buttons and text fields are rebuilt
 * per pane in init(). The hand-drawn rows, tick boxes, chips and swatches instead register click
 * and tooltip regions into hits and tips on every frame, and mouseClicked acts on those. Typed
 * text lives in drafts so the frequent rebuilds keep it, and the open tab and item gate are static
 * so they persist between openings.
 */
package com.velnotix.warbornprofessions.client;

import com.velnotix.warbornprofessions.GateAction;
import com.velnotix.warbornprofessions.net.EditorPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/** The profession editor: professions, their gates and permits, and the server's permit rules.
 *  Every edit is sent to the server as it is made. */
public class EditorScreen extends Screen {

    /**
     * ARGB colours; PANEL and ROW_HOVER have less than full alpha, so they blend over what lies
     * beneath them.
     */
    private static final int PANEL = 0xE6151210;
    private static final int ACCENT = 0xFFB0452F;
    private static final int TEXT = 0xFFE2DAC6;
    private static final int DIM = 0xFF9496A2;
    private static final int FAINT = 0xFF5A5650;
    private static final int GOOD = 0xFF55E06A;
    private static final int BAD = 0xFFE0554F;
    private static final int ROW_SELECTED = 0xFF2B241F;
    private static final int ROW_HOVER = 0x22FFFFFF;
    private static final int WELL = 0xFF0E0C0B;

    /** Panel size and layout metrics. */
    private static final int W = 410;
    private static final int H = 244;
    private static final int PAD = 10;
    /**
     * Height of the title and notice band; the list and the pane both start below it.
     */
    private static final int HEADER = 34;
    /**
     * Width of the left list column; the pane begins one PAD after it.
     */
    private static final int LIST_W = 112;
    /**
     * Vertical pitch of a list row; the highlight fills ROW - 2 so adjacent rows keep a 2 px gap.
     */
    private static final int ROW = 20;

    /** What the list shows in place of a profession: the server's own rules. */
    private static final String SERVER = "\0server";

    /** The mod tab's columns: the actions a whole mod can be gated on. */
    private static final GateAction[] MOD_COLUMNS = {
            GateAction.CRAFT, GateAction.PLACE, GateAction.INTERACT, GateAction.USE};

    /**
     * Matched to MOD_COLUMNS by index, since drawMods reads both arrays with the same c, so both
     * must keep the same length and order.
     */
    private static final String[] MOD_LABELS = {"Craft", "Place", "Station", "Use"};

    /** Width of one mod-tab column. */
    private static final int COL_W = 34;

    /** Static, so the open tab survives reopening the screen. */
    private static Tab tab = Tab.MODS;
    /** The gate the items tab shows, kept the same way. */
    private static GateAction itemGate = GateAction.CRAFT;

    /**
     * The declaration order matters: drawTabs pairs Tab.values() by index with its labels Mods,
     * Items, Permit.
     */
    private enum Tab { MODS, ITEMS, PERMIT }

    /**
     * Replaced only by update(), never edited here, so what is drawn always comes from the last
     * payload received.
     */
    private EditorPayload data;

    /** Selected profession id, or {@link #SERVER}. */
    private String selected;

    /**
     * Scroll offsets counted in rows. mouseScrolled only keeps them at or above zero; the draw
     * methods clamp the upper end against the current content.
     */
    private int listScroll;
    private int modScroll;
    private int itemScroll;

    /** The first delete click only arms it for a few seconds. Cleared on any selection change. */
    private String confirmDelete;
    /**
     * Deadline on the Util.getMillis() clock; the arm counts only while the current time is below
     * it.
     */
    private long confirmUntil;

    /** What's typed, by field. Kept across the widget rebuilds, so typing isn't lost.
     *  Keys are stable per field, so an edit to another profession never strands an unfinished one. */
    private final Map<String, String> drafts = new HashMap<>();

    /**
     * Click regions for the hand-drawn parts, refilled on every render. mouseClicked runs the
     * first one that contains the point.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Tooltip regions, refilled on every render; only the first one under the mouse is shown.
     */
    private final List<Tip> tips = new ArrayList<>();

    /** Text fields of the current pane; null when the pane has none. */
    private EditBox search;
    /**
     * Set only by initItems, so a non-null value means the items pane is open.
     */
    private EditBox entry;
    /**
     * Built on every pane, since the new-profession row sits under the list regardless of
     * selection.
     */
    private EditBox newName;

    public EditorScreen(EditorPayload data) {
        super(Component.literal("Profession editor"));
        this.data = data;
        // Opens on the first profession, or on the server rules when the payload has none.
        this.selected = data.professions().isEmpty() ? SERVER : data.professions().get(0).id();
    }

    /** Takes a fresh payload. If the selected profession is gone, selects the last one instead. */
    public void update(EditorPayload fresh) {
        // The draft map is kept, so unsaved typing survives the refresh while prefill updates only
        // untouched fields.
        this.data = fresh;
        // prof() searches the fresh payload, so null here means the selected id is absent, for
        // example after a delete or when an id guessed by Add doesn't exist.
        if (!selected.equals(SERVER) && prof() == null) {
            selected = fresh.professions().isEmpty() ? SERVER
                    : fresh.professions().get(fresh.professions().size() - 1).id();
        }
        // Any new server state disarms a pending delete.
        confirmDelete = null;
        // Rebuilding relabels the buttons whose text shows current values, such as For sale /
        // Granted only.
        rebuildWidgets();
    }

    /**
     * Centres the fixed panel; a 480 px wide screen gives (480 - 410) / 2 = 35.
     */
    private int left() { return (width - W) / 2; }
    private int top() { return (height - H) / 2; }
    /**
     * The pane starts 10 + 112 + 10 = 132 px into the panel.
     */
    private int paneX() { return left() + PAD + LIST_W + PAD; }
    /**
     * 410 - 10 - 112 - 20 = 268 px, which leaves PAD free on the right edge.
     */
    private int paneW() { return W - PAD - LIST_W - PAD * 2; }
    private int paneY() { return top() + HEADER; }
    /**
     * Inner bottom edge; the bottom rows of fields and buttons are placed 18 px above it.
     */
    private int bottomY() { return top() + H - PAD; }

    /**
     * A linear search; returns null when the selection is SERVER or is absent from the payload.
     */
    private EditorPayload.Prof prof() {
        for (EditorPayload.Prof p : data.professions()) if (p.id().equals(selected)) return p;
        return null;
    }

    /** Every edit goes through here, for the selected profession (empty for the server rules). */
    private void send(String op, String key, String value) {
        // Server rules go out with an empty profession id.
        String who = selected.equals(SERVER) ? "" : selected;
        ClientHooks.sendEdit(op, who, key, value);
    }

    @Override
    protected void init() {
        int l = left();

        // Built before the pane branch, because this field and its Add button appear under the
        // list on every pane.
        newName = box(l + PAD, bottomY() - 18, LIST_W - 34, "new", "New profession");
        addRenderableWidget(Button.builder(Component.literal("Add"), b -> {
            String name = newName.getValue().trim();
            // A blank name sends nothing.
            if (name.isEmpty()) return;
            // Dropping the draft makes the next rebuild create the field empty.
            drafts.remove("new");
            ClientHooks.sendEdit("create", "", "", name);
            // Select the id derived from the name and open its permit tab to name and colour it.
            selected = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
            tab = Tab.PERMIT;
        }).bounds(l + PAD + LIST_W - 30, bottomY() - 18, 30, 18).build());

        // Reset before branching so a pane without these fields leaves them null, which addEntry,
        // keyPressed and drawMods all test for.
        search = null;
        entry = null;

        if (selected.equals(SERVER)) {
            initServer();
            return;
        }
        // Nothing is built for an unknown profession; render skips the pane in the same case.
        if (prof() == null) return;

        switch (tab) {
            case MODS -> {
                // This is the mods pane's only widget. Its rows and tick boxes are drawn and
                // hit-tested in drawMods.
                search = box(paneX(), paneY() + 18, paneW(), "search", "Find a mod");
            }
            case ITEMS -> initItems();
            case PERMIT -> initPermit();
        }
    }

    /** A text field whose typed value is kept in {@link #drafts} under {@code draftKey}, so it
     *  survives the rebuilds. */
    private EditBox box(int x, int y, int w, String draftKey, String hint) {
        var b = new EditBox(font, x, y, w, 18, Component.literal(hint));
        // Caps typed input at 200 characters.
        b.setMaxLength(200);
        b.setHint(Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY));
        String draft = drafts.get(draftKey);
        if (draft != null) {
            b.setValue(draft);
            // Shows the start of a long restored value rather than its end.
            b.moveCursorToStart(false);
        }
        // Records every change, including programmatic setValue calls, which is why prefill and
        // addEntry adjust the map right after setting a value.
        b.setResponder(v -> drafts.put(draftKey, v));
        return addRenderableWidget(b);
    }

    /**
     * Fills a field with the server's value only when nothing has been typed in it, so an unsaved
     * edit is not overwritten. The fill fires the responder, so its draft is dropped again and a
     * later payload still refreshes the field.
     */
    private void prefill(EditBox b, String draftKey, String value) {
        // A key that is present counts as typed even when it holds an empty string, so a field the
        // user cleared stays empty across payloads.
        if (drafts.containsKey(draftKey)) return;
        b.setValue(value);
        b.moveCursorToStart(false);
        drafts.remove(draftKey);
    }

    /** The entry field with Add and Held item buttons. Entries go to the gate chosen on the tab. */
    private void initItems() {
        int x = paneX();
        int y = bottomY() - 18;
        int w = paneW();
        // The field stops 104 px short of the edge: Add spans w-102 to w-68 and Held item spans
        // w-66 to w, with 2 px gaps between them.
        entry = box(x, y, w - 104, "entry", "Item id, #tag, @category, mod:*");
        addRenderableWidget(Button.builder(Component.literal("Add"), b -> addEntry())
                .bounds(x + w - 102, y, 34, 18).build());
        // Sends only the gate key and an empty value; the client never names the held item.
        addRenderableWidget(Button.builder(Component.literal("Held item"),
                b -> send("held", itemGate.key(), "")).bounds(x + w - 66, y, 66, 18).build());
    }

    private void addEntry() {
        // A null entry means the items pane is closed, which guards the Enter-key path.
        if (entry == null || entry.getValue().isBlank()) return;
        // itemGate is read at call time, so the entry goes to whichever chip is currently lit.
        send("gate_add", itemGate.key(), entry.getValue().trim());
        drafts.remove("entry");
        // Clears the field for the next entry; the entry itself appears in the list only once a
        // payload containing it arrives through update().
        entry.setValue("");
    }

    private void initPermit() {
        // Non-null, because init returns before this point when prof() is null.
        EditorPayload.Prof p = prof();
        int x = paneX();
        int y = paneY() + 22;
        int w = paneW();

        // The draft key includes the id, so an unsaved name typed for one profession is never
        // shown for another.
        EditBox name = box(x + 70, y, w - 70, "name:" + p.id(), "Name");
        prefill(name, "name:" + p.id(), p.name());

        var desc = box(x + 70, y + 24, w - 70, "desc:" + p.id(), "One line for the Professions screen");
        prefill(desc, "desc:" + p.id(), p.description());

        addRenderableWidget(Button.builder(Component.literal("Use held item"),
                b -> send("held", "icon", "")).bounds(x + 92, y + 72, 90, 18).build());

        // The new cost is computed from p as captured at the last rebuild and is floored at 0, so
        // "-" at cost 0 sends 0 again.
        addRenderableWidget(Button.builder(Component.literal("-"),
                b -> send("set", "cost", Integer.toString(Math.max(0, p.cost() - 1))))
                .bounds(x + 70, y + 98, 18, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+"),
                b -> send("set", "cost", Integer.toString(p.cost() + 1)))
                .bounds(x + 124, y + 98, 18, 18).build());
        // The label shows the current state and a click sends its inverse.
        addRenderableWidget(Button.builder(
                Component.literal(p.buyable() ? "For sale" : "Granted only"),
                b -> send("set", "buyable", Boolean.toString(!p.buyable())))
                .bounds(x + 152, y + 98, w - 152, 18).build());

        int by = bottomY() - 18;
        addRenderableWidget(Button.builder(Component.literal("Save name and text"), b -> {
            // getOrDefault falls back to the stored text, so an untouched field compares equal and
            // sends nothing.
            String n = drafts.getOrDefault("name:" + p.id(), p.name()).trim();
            String d = drafts.getOrDefault("desc:" + p.id(), p.description()).trim();
            // An empty name is never sent, but the description may be cleared to an empty string.
            if (!n.isEmpty() && !n.equals(p.name())) send("set", "name", n);
            if (!d.equals(p.description())) send("set", "description", d);
            // Dropping both drafts lets the next prefill show the server's values.
            drafts.remove("name:" + p.id());
            drafts.remove("desc:" + p.id());
        }).bounds(x, by, 120, 18).build());

        // Evaluated at build time; tick() rebuilds once the deadline passes, which returns the
        // label to its plain form.
        boolean armed = p.id().equals(confirmDelete) && Util.getMillis() < confirmUntil;
        addRenderableWidget(Button.builder(
                Component.literal(armed ? "Click again to delete" : "Delete profession")
                        .withStyle(armed ? ChatFormatting.RED : ChatFormatting.RESET),
                b -> {
                    // Checked again at click time, because the label can lag behind the deadline
                    // by up to a tick.
                    if (p.id().equals(confirmDelete) && Util.getMillis() < confirmUntil) {
                        send("delete", "", "");
                    } else {
                        confirmDelete = p.id();
                        // The arm lasts 4000 ms from the first click.
                        confirmUntil = Util.getMillis() + 4000;
                        // Rebuilds so the red "Click again" label appears immediately.
                        rebuildWidgets();
                    }
                })
                .bounds(x + w - 118, by, 118, 18).build());
    }

    private void initServer() {
        int x = paneX();
        int y = paneY() + 22;
        int w = paneW();

        addRenderableWidget(Button.builder(
                Component.literal(data.permitsEnabled() ? "Players can buy permits" : "Permits are off"),
                b -> send("permit", "enabled", Boolean.toString(!data.permitsEnabled())))
                .bounds(x, y, w, 18).build());

        // Floored at 0; drawServer shows 0 as "no limit".
        addRenderableWidget(Button.builder(Component.literal("-"),
                b -> send("permit", "maxProfessions", Integer.toString(Math.max(0, data.maxProfessions() - 1))))
                .bounds(x + 96, y + 24, 18, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+"),
                b -> send("permit", "maxProfessions", Integer.toString(data.maxProfessions() + 1)))
                .bounds(x + 168, y + 24, 18, 18).build());

        // Two half-width buttons with a 4 px gap; at w = 268 each is 132 px and the second starts
        // at x + 136.
        addRenderableWidget(Button.builder(
                Component.literal(data.allowAbandon() ? "Players may give one up" : "No giving up"),
                b -> send("permit", "allowAbandon", Boolean.toString(!data.allowAbandon())))
                .bounds(x, y + 48, w / 2 - 2, 18).build());
        addRenderableWidget(Button.builder(
                Component.literal(data.refundOnAbandon() ? "Tokens come back" : "No refund"),
                b -> send("permit", "refundOnAbandon", Boolean.toString(!data.refundOnAbandon())))
                .bounds(x + w / 2 + 2, y + 48, w / 2 - 2, 18).build());

        // The two word fields share the width after the label; at w = 268 each is (268 - 74) / 2 =
        // 97 px, the singular field at x + 70 and the plural at x + 171.
        EditBox single = box(x + 70, y + 74, (w - 74) / 2, "tokenName", "token");
        prefill(single, "tokenName", data.tokenName());
        EditBox plural = box(x + 74 + (w - 74) / 2, y + 74, (w - 74) / 2, "tokenNamePlural", "tokens");
        prefill(plural, "tokenNamePlural", data.tokenNamePlural());
        EditBox hint = box(x, y + 112, w, "tokenHint", "How do players earn tokens on your server?");
        prefill(hint, "tokenHint", data.tokenHint());

        addRenderableWidget(Button.builder(Component.literal("Save words"), b -> {
            // drafts.remove both reads and clears each value, so only edited fields are sent and
            // the next prefill shows what the server stored. A field the user emptied is still
            // sent, as an empty string.
            for (String key : new String[]{"tokenName", "tokenNamePlural", "tokenHint"}) {
                String v = drafts.remove(key);
                if (v != null) send("permit", key, v.trim());
            }
        }).bounds(x, bottomY() - 18, 90, 18).build());
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            // Left button only. It walks a snapshot of the regions from the last frame; the first
            // match consumes the click, so widgets never also receive it.
            for (Hit h : new ArrayList<>(hits)) {
                if (h.contains(mx, my)) {
                    h.action().run();
                    return true;
                }
            }
        }
        // Clicks outside every region fall through to the buttons and text fields.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // signum turns any wheel delta into one step; scrolling up (dy > 0) gives -1, moving
        // toward the top.
        int step = (int) -Math.signum(dy);
        // Anything left of the pane scrolls the profession list.
        if (mx < paneX()) {
            listScroll = Math.max(0, listScroll + step);
        } else if (tab == Tab.MODS) {
            // The mod list moves two rows per notch.
            modScroll = Math.max(0, modScroll + step * 2);
        } else {
            // Every other pane, including permit and server, moves the item list offset. It is
            // clamped the next time drawItems runs.
            itemScroll = Math.max(0, itemScroll + step);
        }
        // Always consumes the scroll, even where nothing scrolls.
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Enter adds the typed entry only while the items field has focus; any other key, or Enter
        // elsewhere, goes to the default handling.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && entry != null && entry.isFocused()) {
            addEntry();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void tick() {
        // The arm lasts a few seconds, then quietly disarms.
        if (confirmDelete != null && Util.getMillis() >= confirmUntil) {
            confirmDelete = null;
            // Rebuilds to return the delete button to its unarmed label.
            rebuildWidgets();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the editor.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int l = left();
        int t = top();
        // Panel fill and outline are drawn in the background pass, so the widgets and the custom
        // drawing in render() land on top.
        g.fill(l, t, l + W, t + H, PANEL);
        g.renderOutline(l, t, W, H, ACCENT);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first; the custom parts below draw over them.
        super.render(g, mouseX, mouseY, partialTick);
        // Both lists are refilled while each part is drawn, so clicks always match the last
        // frame's layout.
        hits.clear();
        tips.clear();

        drawHeader(g);
        drawList(g, mouseX, mouseY);

        if (selected.equals(SERVER)) {
            drawServer(g);
        } else if (prof() != null) {
            drawTabs(g, mouseX, mouseY);
            switch (tab) {
                case MODS -> drawMods(g, mouseX, mouseY);
                case ITEMS -> drawItems(g, mouseX, mouseY);
                case PERMIT -> drawPermit(g, mouseX, mouseY);
            }
        }

        // Tooltips last, over everything.
        for (Tip t : tips) {
            // Only the first tooltip region under the mouse is shown.
            if (t.contains(mouseX, mouseY)) {
                g.renderComponentTooltip(font, t.lines(), mouseX, mouseY);
                break;
            }
        }
    }

    private void drawHeader(GuiGraphics g) {
        int l = left();
        int t = top();
        g.drawString(font, Component.literal("Profession editor").withStyle(ChatFormatting.BOLD),
                l + PAD, t + 8, ACCENT, false);

        // Where the feedback lands.
        if (!data.notice().isBlank()) {
            // The server's notice is truncated to the panel's inner width and coloured by
            // noticeGood.
            g.drawString(font, font.plainSubstrByWidth(data.notice(), W - PAD * 2), l + PAD, t + 20,
                    data.noticeGood() ? GOOD : BAD, false);
        } else {
            g.drawString(font, "Every change saves to the server's config as you make it.",
                    l + PAD, t + 20, DIM, false);
        }
    }

    private void drawList(GuiGraphics g, int mouseX, int mouseY) {
        int x = left() + PAD;
        int y = top() + HEADER;
        // Rows that fit above the new-profession field. With H = 244 the list runs from top + 34
        // to top + 212, which gives 178 / 20 = 8 rows.
        int rows = (bottomY() - 22 - y) / ROW;
        List<String> ids = new ArrayList<>();
        for (EditorPayload.Prof p : data.professions()) ids.add(p.id());
        // The server rules entry is always the last row.
        ids.add(SERVER);
        // Clamps so that the last page is full; 10 entries in 8 rows allow at most a scroll of 2.
        listScroll = Math.min(listScroll, Math.max(0, ids.size() - rows));

        // Math.min stops early when fewer entries remain than rows.
        for (int r = 0; r < Math.min(rows, ids.size() - listScroll); r++) {
            String id = ids.get(r + listScroll);
            int ry = y + r * ROW;
            boolean sel = id.equals(selected);
            boolean hover = mouseX >= x && mouseX < x + LIST_W && mouseY >= ry && mouseY < ry + ROW - 2;

            int color;
            String name;
            ItemStack icon;
            if (id.equals(SERVER)) {
                color = TEXT;
                name = "Server rules";
                icon = new ItemStack(Items.COMPARATOR);
            } else {
                // Non-null, because the id was taken from the same payload list.
                EditorPayload.Prof p = byId(id);
                // OR-ing in full alpha makes the profession's RGB opaque.
                color = 0xFF000000 | p.rgb();
                name = p.name();
                icon = iconOf(p.icons(), p.gates());
            }

            if (sel) {
                g.fill(x, ry, x + LIST_W, ry + ROW - 2, ROW_SELECTED);
                // A 2 px stripe in the profession's colour, or in the accent colour for the server
                // rules.
                g.fill(x, ry, x + 2, ry + ROW - 2, id.equals(SERVER) ? ACCENT : color);
            } else if (hover) {
                g.fill(x, ry, x + LIST_W, ry + ROW - 2, ROW_HOVER);
            }

            g.renderItem(icon, x + 4, ry + 1);
            g.drawString(font, font.plainSubstrByWidth(name, LIST_W - 26), x + 23, ry + 5, color, true);

            // Selecting resets both pane scrolls and disarms any pending delete before the widgets
            // are rebuilt for the new selection.
            hits.add(new Hit(x, ry, x + LIST_W, ry + ROW - 2, () -> {
                selected = id;
                modScroll = 0;
                itemScroll = 0;
                confirmDelete = null;
                rebuildWidgets();
            }));
        }
    }

    private EditorPayload.Prof byId(String id) {
        for (EditorPayload.Prof p : data.professions()) if (p.id().equals(id)) return p;
        return null;
    }

    private void drawTabs(GuiGraphics g, int mouseX, int mouseY) {
        int x = paneX();
        int y = paneY();
        String[] labels = {"Mods", "Items", "Permit"};
        Tab[] tabs = Tab.values();

        int cx = x;
        for (int i = 0; i < tabs.length; i++) {
            // Each tab is its label width plus 14 px, leaving 7 px padding on each side.
            int w = font.width(labels[i]) + 14;
            boolean on = tab == tabs[i];
            if (on) g.fill(cx, y, cx + w, y + 14, ACCENT);
            else g.renderOutline(cx, y, w, 14, FAINT);
            g.drawString(font, labels[i], cx + 7, y + 3, on ? 0xFFFFFFFF : DIM, false);

            Tab t = tabs[i];
            // Switching tabs rebuilds, since each tab builds different fields; drafts keep
            // anything already typed.
            hits.add(new Hit(cx, y, cx + w, y + 14, () -> {
                tab = t;
                rebuildWidgets();
            }));
            cx += w + 4;
        }

        // What every change on this pane will belong to.
        EditorPayload.Prof p = prof();
        // The name is right-aligned to the pane edge in the profession's colour.
        String who = p.name();
        g.drawString(font, who, x + paneW() - font.width(who), y + 3, 0xFF000000 | p.rgb(), false);
    }

    private void drawMods(GuiGraphics g, int mouseX, int mouseY) {
        EditorPayload.Prof p = prof();
        int x = paneX();
        int w = paneW();
        // Starts below the search field, which sits at +18 and is 18 px tall.
        int y = paneY() + 42;

        // The columns are pinned to the right edge, each under its header label.
        int colX = x + w - COL_W * MOD_COLUMNS.length;
        for (int c = 0; c < MOD_COLUMNS.length; c++) {
            // Centres each label within its column.
            int lx = colX + c * COL_W + (COL_W - font.width(MOD_LABELS[c])) / 2;
            g.drawString(font, MOD_LABELS[c], lx, y, DIM, false);
        }
        tips.add(new Tip(colX, y, x + w, y + 9, List.of(
                Component.literal("Tick a box to stop everyone without").withStyle(ChatFormatting.GRAY),
                Component.literal("this profession from doing that with").withStyle(ChatFormatting.GRAY),
                Component.literal("anything from the whole mod.").withStyle(ChatFormatting.GRAY),
                Component.literal("Station means right-clicking its placed blocks.")
                        .withStyle(ChatFormatting.DARK_GRAY))));
        y += 12;

        // The filter is lowercased and matched as a substring against the mod id as stored and
        // against the lowercased display name.
        String filter = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<Integer> shown = new ArrayList<>();
        // modIds and modNames are parallel lists, read by the same index throughout.
        for (int i = 0; i < data.modIds().size(); i++) {
            if (filter.isEmpty() || data.modIds().get(i).contains(filter)
                    || data.modNames().get(i).toLowerCase(Locale.ROOT).contains(filter)) {
                shown.add(i);
            }
        }

        int rowH = 14;
        int rows = (bottomY() - y) / rowH;
        // The same last-page clamp as the profession list.
        modScroll = Math.min(modScroll, Math.max(0, shown.size() - rows));

        // The well is filled across all visible rows, even when fewer mods are listed.
        g.fill(x, y - 1, x + w, y + rows * rowH, WELL);
        for (int r = 0; r < Math.min(rows, shown.size() - modScroll); r++) {
            int i = shown.get(r + modScroll);
            String modId = data.modIds().get(i);
            int ry = y + r * rowH;
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= ry && mouseY < ry + rowH;
            if (hover) g.fill(x, ry, x + w, ry + rowH, ROW_HOVER);

            // Other professions that already gate this mod.
            List<EditorPayload.Prof> others = new ArrayList<>();
            // Collects every other profession that gates this mod in any of the four mod columns.
            for (EditorPayload.Prof o : data.professions()) {
                if (!o.id().equals(p.id()) && gatesNamespace(o, modId)) others.add(o);
            }

            // The name loses 6 px per swatch; with two others and colX - x = 132 that is 132 - 6 -
            // 12 = 114 px.
            int nameW = colX - x - 6 - others.size() * 6;
            g.drawString(font, font.plainSubstrByWidth(data.modNames().get(i), nameW),
                    x + 4, ry + 3, TEXT, false);

            // A swatch per foreign gate, in that profession's colour, ending a little before the cells
            // so it can't be mistaken for one
            int dx = colX - 4 - others.size() * 6;
            for (EditorPayload.Prof o : others) {
                g.fill(dx, ry + 5, dx + 4, ry + 9, 0xFF000000 | o.rgb());
                dx += 6;
            }
            if (!others.isEmpty()) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.literal("Also gated for:").withStyle(ChatFormatting.GRAY));
                for (EditorPayload.Prof o : others) tip.add(Component.literal("  " + o.name()));
                // The "Also gated for" tooltip covers just the swatch strip.
                tips.add(new Tip(colX - 4 - others.size() * 6, ry, colX, ry + rowH, tip));
            }

            for (int c = 0; c < MOD_COLUMNS.length; c++) {
                GateAction action = MOD_COLUMNS[c];
                // A cell is ticked only for an exact, case-insensitive match on the mod id, so an
                // entry such as "mod:item" does not tick it.
                boolean on = p.gate(action).stream().anyMatch(s -> s.equalsIgnoreCase(modId));
                // Centres the 10 px box in its column.
                int bx = colX + c * COL_W + COL_W / 2 - 5;
                int by = ry + 2;
                drawTickBox(g, bx, by, on, 0xFF000000 | p.rgb());
                // The whole cell is clickable. The captured on decides between remove and add, so
                // each click flips the cell's state.
                hits.add(new Hit(colX + c * COL_W, ry, colX + (c + 1) * COL_W, ry + rowH,
                        () -> send(on ? "gate_remove" : "gate_add", action.key(), modId)));
            }

            // The name tooltip stops where the swatches begin, so the two tooltips never overlap.
            tips.add(new Tip(x, ry, colX - 4 - others.size() * 6, ry + rowH, List.of(
                    Component.literal(data.modNames().get(i)),
                    Component.literal(modId).withStyle(ChatFormatting.DARK_GRAY))));
        }
        if (shown.isEmpty()) {
            g.drawString(font, "No mod matches that.", x + 4, y + 4, DIM, false);
        }
    }

    /** Whether this profession gates the whole namespace in any of the mod columns */
    private static boolean gatesNamespace(EditorPayload.Prof p, String modId) {
        for (GateAction a : MOD_COLUMNS) {
            if (p.gate(a).stream().anyMatch(e -> e.equalsIgnoreCase(modId))) return true;
        }
        return false;
    }

    /** A tick box in the profession's own colour, legible by shape where colour might not be. */
    private static void drawTickBox(GuiGraphics g, int x, int y, boolean on, int color) {
        if (on) {
            g.fill(x, y, x + 10, y + 10, color);
            int ink = 0xFF151210;
            // A hand-drawn check mark: a short down-stroke onto the elbow, then a rising spur.
            // Two pixels thick.
            int[][] px = {{1, 5}, {2, 6}, {3, 7}, {4, 6}, {5, 5}, {6, 4}, {7, 3}};
            // Each point fills a 2 x 2 block starting one row above its listed y.
            for (int[] q : px) g.fill(x + q[0], y + q[1] - 1, x + q[0] + 2, y + q[1] + 1, ink);
        } else {
            g.renderOutline(x, y, 10, 10, FAINT);
        }
    }

    private void drawItems(GuiGraphics g, int mouseX, int mouseY) {
        EditorPayload.Prof p = prof();
        int x = paneX();
        int w = paneW();
        int y = paneY() + 20;

        // One chip per gate action; the lit one is the gate the list below shows and edits.
        int cx = x;
        // Shows a chip for every GateAction, including CAST, which the mod tab has no column for.
        // The switch has no default, so a new constant in GateAction will not compile here until
        // it gets a label.
        for (GateAction a : GateAction.values()) {
            String label = switch (a) {
                case CRAFT -> "Craft";
                case PLACE -> "Place";
                case INTERACT -> "Station";
                case USE -> "Use";
                case CAST -> "Cast";
            };
            int cw = font.width(label) + 10;
            boolean on = a == itemGate;
            if (on) g.fill(cx, y, cx + cw, y + 13, 0xFF000000 | p.rgb());
            else g.renderOutline(cx, y, cw, 13, FAINT);
            g.drawString(font, label, cx + 5, y + 3, on ? 0xFF151210 : DIM, false);
            // No rebuild is needed: the entry field and both buttons read itemGate when used, so
            // they follow the lit chip.
            hits.add(new Hit(cx, y, cx + cw, y + 13, () -> {
                itemGate = a;
                itemScroll = 0;
            }));
            cx += cw + 3;
        }
        y += 18;

        // Entries starting with "!" are exceptions within the gate.
        List<String> entries = p.gate(itemGate);
        int rowH = 18;
        int listBottom = bottomY() - 22 - 20; // leaves room for the suggestion strip above the entry line
        int rows = (listBottom - y) / rowH;
        itemScroll = Math.min(itemScroll, Math.max(0, entries.size() - rows));

        g.fill(x, y, x + w, y + rows * rowH, WELL);
        for (int r = 0; r < Math.min(rows, entries.size() - itemScroll); r++) {
            String raw = entries.get(r + itemScroll);
            int ry = y + r * rowH;
            // An exception is drawn green with an "except" prefix and without its "!".
            boolean except = raw.startsWith("!");
            String body = except ? raw.substring(1) : raw;

            // Only resolvable item ids get an icon; anything else gets a kind mark instead.
            ItemStack icon = stackOf(body);
            if (!icon.isEmpty()) {
                g.renderItem(icon, x + 2, ry + 1);
            } else {
                drawKindMark(g, body, x + 5, ry + 4);
            }

            String ns = namespaceOf(body);
            // Flags entries whose namespace is not among the payload's mods, so that
            // "othermod:thing" shows "not installed" when othermod is absent.
            boolean missing = ns != null && !data.modIds().contains(ns);

            String label = (except ? "except " : "") + describe(body);
            // The label is narrowed by the suffix width so the two never overlap.
            int labelW = w - 40 - (missing ? font.width(" not installed") : 0);
            String shown = font.plainSubstrByWidth(label, labelW);
            g.drawString(font, shown, x + 22, ry + 5, except ? GOOD : TEXT, false);
            if (missing) g.drawString(font, " not installed", x + 22 + font.width(shown), ry + 5, FAINT, false);

            int rx = x + w - 14;
            boolean hoverX = mouseX >= rx - 2 && mouseX < rx + 10 && mouseY >= ry && mouseY < ry + rowH;
            g.drawString(font, "x", rx + 1, ry + 5, hoverX ? BAD : FAINT, false);
            // Removal sends raw, including any "!", so the exact stored entry is the one removed.
            hits.add(new Hit(rx - 2, ry, rx + 10, ry + rowH,
                    () -> send("gate_remove", itemGate.key(), raw)));
            tips.add(new Tip(x, ry, rx - 2, ry + rowH, List.of(Component.literal(raw).withStyle(ChatFormatting.GRAY))));
        }
        if (entries.isEmpty()) {
            g.drawString(font, "Nothing gated here yet.", x + 6, y + 6, DIM, false);
        }

        // What would match what's being typed, so you pick rather than guess an id. Regenerated every frame.
        int sy = bottomY() - 18 - 15;
        String typed = entry == null ? "" : entry.getValue().trim().toLowerCase(Locale.ROOT);
        List<String> sug = suggestions(typed);
        int sx = x;
        sy -= 4;
        for (String s : sug) {
            ItemStack stack = stackOf(s);
            String text = stack.isEmpty() ? s : stack.getHoverName().getString();
            int iconW = stack.isEmpty() ? 0 : 17;
            int sw = font.width(text) + 8 + iconW;
            // Suggestions that would overflow the pane are dropped along with every one after
            // them.
            if (sx + sw > x + w) break;
            boolean hover = mouseX >= sx && mouseX < sx + sw && mouseY >= sy && mouseY < sy + 17;
            g.fill(sx, sy, sx + sw, sy + 17, hover ? 0xFF3A322C : 0xFF26201C);
            if (!stack.isEmpty()) g.renderItem(stack, sx + 2, sy);
            g.drawString(font, text, sx + 4 + iconW, sy + 5, TEXT, false);
            tips.add(new Tip(sx, sy, sx + sw, sy + 17, List.of(Component.literal(s).withStyle(ChatFormatting.GRAY))));
            // Clicking a suggestion fills the field and its draft but sends nothing; Add or Enter
            // still commits it.
            hits.add(new Hit(sx, sy, sx + sw, sy + 17, () -> {
                if (entry != null) {
                    entry.setValue(s);
                    drafts.put("entry", s);
                }
            }));
            sx += sw + 3;
        }
    }

    /** Entries with no item to show get a mark rather than a blank. */
    private void drawKindMark(GuiGraphics g, String body, int x, int y) {
        // The mark follows this priority: "#" for a tag, then "@" for a category, then "*" for any
        // other wildcard.
        if (body.startsWith("#") || body.startsWith("@") || body.contains("*")) {
            String mark = body.startsWith("#") ? "#" : body.startsWith("@") ? "@" : "*";
            g.drawString(font, mark, x + 2, y + 1, DIM, false);
        } else {
            // A closed chest
            g.renderOutline(x, y, 9, 9, DIM);
            g.fill(x, y + 3, x + 9, y + 4, DIM);
            g.fill(x + 4, y + 3, x + 5, y + 6, DIM);
        }
    }

    /** The mod an entry belongs to, or null for tags, categories and a bare "*". */
    private static String namespaceOf(String body) {
        // Example: "somemod:gear" and "somemod:*" give "somemod", a bare "somemod" gives itself,
        // and "#c:ingots" gives null.
        if (body.startsWith("#") || body.startsWith("@") || body.equals("*")) return null;
        int colon = body.indexOf(':');
        return colon < 0 ? body : body.substring(0, colon);
    }

    /** A row's entry in words rather than {@code mod:thing}. */
    private String describe(String body) {
        // The order matters, so a tag or category holding "*" is still described as a tag or
        // category. Examples: "@tool" gives "every tool (category)", and "mod:*" gives "mod:*
        // (wildcard)".
        if (body.startsWith("@")) return "every " + body.substring(1) + " (category)";
        if (body.startsWith("#")) return "tagged " + body.substring(1);
        if (body.contains("*")) return body + " (wildcard)";
        // A body without a colon is a whole-mod entry and is shown by the mod's display name.
        if (!body.contains(":")) return "All of " + modName(body);
        ItemStack stack = stackOf(body);
        // Falls back to the raw id when no such item is registered.
        return stack.isEmpty() ? body : stack.getHoverName().getString();
    }

    private String modName(String modId) {
        int i = data.modIds().indexOf(modId);
        // Falls back to the id when the payload doesn't list the mod.
        return i < 0 ? modId : data.modNames().get(i);
    }

    /**
     * The fixed source of "@" suggestions; no category names come from the payload.
     */
    private static final String[] CATEGORIES = {
            "@gear", "@weapon", "@tool", "@armor", "@machine", "@building", "@block",
            "@item", "@food", "@potion", "@seed"};

    private List<String> suggestions(String typed) {
        List<String> out = new ArrayList<>();
        // Needs two characters, so "@" or "#" alone suggests nothing.
        if (typed.length() < 2) return out;

        // Categories come from the fixed list
        if (typed.startsWith("@")) {
            for (String c : CATEGORIES) if (c.startsWith(typed)) out.add(c);
            return out;
        }

        if (typed.startsWith("#")) {
            String t = typed.substring(1);
            // Tag names matching anywhere after the "#" are sorted alphabetically and capped at
            // six.
            BuiltInRegistries.ITEM.getTagNames()
                    .map(key -> "#" + key.location())
                    .filter(s -> s.contains(t))
                    .sorted().limit(6).forEach(out::add);
            return out;
        }

        // Takes the first six item ids containing the text in registry iteration order; the later
        // sort only reorders those six.
        for (var id : BuiltInRegistries.ITEM.keySet()) {
            String s = id.toString();
            if (!s.contains(typed)) continue;
            out.add(s);
            if (out.size() >= 6) break;
        }
        // Shortest ids first
        out.sort((a, b) -> Integer.compare(a.length(), b.length()));
        return out;
    }

    private void drawPermit(GuiGraphics g, int mouseX, int mouseY) {
        EditorPayload.Prof p = prof();
        int x = paneX();
        int y = paneY() + 22;

        // Labels sit on the line where their field's text lands.
        g.drawString(font, "Name", x, y + 5, DIM, false);
        g.drawString(font, "Description", x, y + 29, DIM, false);
        g.drawString(font, "Colour", x, y + 52, DIM, false);
        int sx = x + 70;
        for (ChatFormatting c : COLORS) {
            // Falls back to white when a formatting has no colour value.
            int rgb = 0xFF000000 | (c.getColor() == null ? 0xFFFFFF : c.getColor());
            // The current colour is matched by name against colorName and gets a white frame.
            boolean on = c.getName().equals(p.colorName());
            g.fill(sx, y + 50, sx + 9, y + 59, rgb);
            if (on) g.renderOutline(sx - 2, y + 48, 13, 13, 0xFFFFFFFF);
            // A click sends the colour's formatting name.
            hits.add(new Hit(sx - 1, y + 49, sx + 10, y + 60, () -> send("set", "color", c.getName())));
            tips.add(new Tip(sx - 1, y + 49, sx + 10, y + 60,
                    List.of(Component.literal(c.getName()).withStyle(c))));
            sx += 11;
        }

        g.drawString(font, "Icon", x, y + 77, DIM, false);
        // The same icon that the profession list shows.
        g.renderItem(iconOf(p.icons(), p.gates()), x + 70, y + 73);

        // The price, drawn at double size between the - and + buttons.
        g.drawString(font, "Permit price", x, y + 103, DIM, false);
        String price = Integer.toString(p.cost());
        g.pose().pushPose();
        // At double scale the text spans 2 x width from x + 106 - width, so it is centred on x +
        // 106, midway between "-" (ends at x + 88) and "+" (starts at x + 124).
        g.pose().translate(x + 106 - font.width(price), y + 99, 0);
        g.pose().scale(2f, 2f, 1f);
        g.drawString(font, price, 0, 0, 0xFFD9A441, true);
        g.pose().popPose();
        // Singular only for exactly 1, so 0 reads as plural.
        g.drawString(font, p.cost() == 1 ? data.tokenName() : data.tokenNamePlural(),
                x + 70, y + 120, DIM, false);
    }

    private void drawServer(GuiGraphics g) {
        int x = paneX();
        int w = paneW();
        int y = paneY() + 22;

        g.drawString(font, Component.literal("Server rules").withStyle(ChatFormatting.BOLD),
                x, paneY() + 4, TEXT, false);

        g.drawString(font, "Limit per player", x, y + 29, DIM, false);
        // 0 is shown as "no limit", matching the "-" button's floor.
        String max = data.maxProfessions() == 0 ? "no limit" : Integer.toString(data.maxProfessions());
        // Centred on x + 141, midway between "-" (ends at x + 114) and "+" (starts at x + 168).
        int mx = x + 141 - font.width(max) / 2;
        g.drawString(font, max, mx, y + 29, 0xFFD9A441, true);

        g.drawString(font, "Tokens are", x, y + 79, DIM, false);
        g.drawString(font, "What players see when they are short:", x, y + 100, DIM, false);

        List<String> neverGate = data.neverGate();
        String never = neverGate.isEmpty() ? "nothing" : String.join(", ", neverGate);
        // The list is truncated to the pane width; the tooltip below covers its line.
        g.drawString(font, font.plainSubstrByWidth("Never gated: " + never, w), x, y + 136, FAINT, false);
        tips.add(new Tip(x, y + 134, x + w, y + 145, List.of(
                Component.literal("The safety net. A whole-mod gate never covers these."),
                Component.literal("Edit with /profession nevergate add|remove")
                        .withStyle(ChatFormatting.DARK_GRAY))));
    }

    /** The first icon that resolves to an item, else the first plain item id among the gates, else paper */
    private static ItemStack iconOf(List<String> icons, List<List<String>> gates) {
        for (String icon : icons) {
            ItemStack s = stackOf(icon);
            if (!s.isEmpty()) return s;
        }
        for (List<String> gate : gates) {
            for (String entry : gate) {
                // Only plain item ids are used: a colon past the first character, no wildcard, and
                // not an exception or a tag. Categories have no colon, so they are skipped as
                // well.
                if (entry.indexOf(':') > 0 && !entry.contains("*") && !entry.startsWith("!") && !entry.startsWith("#")) {
                    ItemStack s = stackOf(entry);
                    if (!s.isEmpty()) return s;
                }
            }
        }
        // Paper is the last resort, so the list never shows a blank icon.
        return new ItemStack(Items.PAPER);
    }

    private static ItemStack stackOf(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id.trim());
        // A colon is required because tryParse would otherwise read a bare path under the default
        // namespace; ids that fail to parse, such as a leading "#", give null.
        if (rl == null || !id.contains(":")) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(rl)
                .filter(item -> item != Items.AIR)
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Half-open rectangle in mouse coordinates, which arrive as doubles.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
        boolean contains(double x, double y) { return x >= x0 && x < x1 && y >= y0 && y < y1; }
    }

    /**
     * Same half-open test as Hit, on the integer coordinates that render receives.
     */
    private record Tip(int x0, int y0, int x1, int y1, List<Component> lines) {
        boolean contains(int x, int y) { return x >= x0 && x < x1 && y >= y0 && y < y1; }
    }

    /**
     * Drawn as swatches in this order, 11 px apart, so the 16 entries span 176 px from x + 70.
     */
    private static final ChatFormatting[] COLORS = {
            ChatFormatting.WHITE, ChatFormatting.GRAY, ChatFormatting.DARK_GRAY, ChatFormatting.BLACK,
            ChatFormatting.RED, ChatFormatting.DARK_RED, ChatFormatting.GOLD, ChatFormatting.YELLOW,
            ChatFormatting.GREEN, ChatFormatting.DARK_GREEN, ChatFormatting.AQUA, ChatFormatting.DARK_AQUA,
            ChatFormatting.BLUE, ChatFormatting.DARK_BLUE, ChatFormatting.LIGHT_PURPLE, ChatFormatting.DARK_PURPLE};
}
