/*
 * Runs the token economy for professions. A screen packet reaches handle, which opens the menu,
 * buys or abandons; refresh then sends either a rebuilt MenuPayload or a chat line, depending on
 * Network.canShowScreen. buy and abandon read Settings from ProfessionConfig, change the balance
 * and held professions in ProfessionData, run the profession's hook commands as the server, and
 * return a Result whose text becomes the menu notice. addTokens changes the balance and re-syncs
 * the menu. sendChatMenu draws the same choices as clickable /profession commands for clients
 * without the screen.
 */
package com.velnotix.warbornprofessions;

import com.velnotix.warbornprofessions.net.ActionPayload;
import com.velnotix.warbornprofessions.net.MenuPayload;
import com.velnotix.warbornprofessions.net.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Professions as something a player <em>buys</em> with tokens.
 */
public final class Permits {

    /**
     * Holds static methods only, so it is never instantiated.
     */
    private Permits() {
    }

    /** The wallet's dialect, in one place, so the chat and the screen never disagree. */
    public record Settings(boolean enabled, int maxProfessions, boolean allowAbandon,
                           boolean refundOnAbandon, String tokenName, String tokenNamePlural,
                           String tokenHint) {

        /**
         * A maxProfessions of 0 means no cap, because buy only enforces the cap when it is above
         * zero. Abandoning is allowed by default, with no refund.
         */
        public static final Settings DEFAULTS = new Settings(true, 0, true, false,
                "token", "tokens", "This server hands out tokens. Ask an admin how to earn one.");

        /** "1 token" and "3 tokens" both read as written. */
        public String tokens(int count) {
            // Only a count of exactly 1 takes the singular, so 0 reads "0 tokens" and 1 reads "1
            // token".
            return count + " " + (count == 1 ? tokenName : tokenNamePlural);
        }
    }

    /** What a buy or abandon decided, for the sentence that says so. */
    public record Result(boolean ok, String message) {
        /**
         * Only failures use this helper; successful results are built directly with ok set to
         * true.
         */
        static Result fail(String message) {
            return new Result(false, message);
        }
    }

    // ----- screen actions (runs on the server, from a packet) -------------------------------

    public static void handle(ServerPlayer player, ActionPayload action) {
        // Kind 0 opens the menu, 1 buys and 2 abandons; any other kind is ignored. Buy and abandon
        // hand their Result to refresh so the verdict reaches the screen or chat.
        switch (action.kind()) {
            case 0 -> open(player);
            case 1 -> refresh(player, buy(player, action.professionId()));
            case 2 -> refresh(player, abandon(player, action.professionId()));
            default -> { }
        }
    }

    /** Shows the screen when the client can draw it, the chat menu otherwise. */
    public static void open(ServerPlayer player) {
        if (Network.canShowScreen(player)) {
            // A fresh open carries an empty notice marked good, so no leftover verdict is shown.
            Network.send(player, menu(player, true, "", true));
        } else {
            sendChatMenu(player);
        }
    }

    /** Re-renders the menu, carrying an action's verdict up to the buttons. */
    public static void refresh(ServerPlayer player, Result result) {
        if (Network.canShowScreen(player)) {
            // A null result, as sent by addTokens, re-renders with an empty notice marked good.
            // Unlike open, it passes open as false.
            Network.send(player, menu(player, false, result == null ? "" : result.message(),
                    result == null || result.ok()));
        } else if (result != null) {
            // No screen: the outcome still has to be read somewhere.
            player.displayClientMessage(Component.literal(result.message())
                    .withStyle(result.ok() ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        }
    }

    // ----- the wallet -----------------------------------------------------------------------

    /**
     * Spends tokens on a permit: the price is taken and the permit granted in the same call.
     */
    public static Result buy(ServerPlayer player, String professionId) {
        // The checks run in a fixed order: switched off, unknown id, already held, not for sale,
        // cap reached, then price. A player who already holds an unbuyable profession therefore
        // hears "already" rather than "not bought".
        Settings s = ProfessionConfig.permits();
        if (!s.enabled()) {
            return Result.fail("Permits are switched off on this server.");
        }
        Optional<ProfessionDef> found = ProfessionConfig.byId(professionId);
        if (found.isEmpty()) {
            return Result.fail("There is no profession called " + professionId + ".");
        }
        ProfessionDef def = found.get();

        if (ProfessionData.has(player, def)) {
            // The article follows the first letter of the display name, so a name starting with a
            // vowel reads "an", for example "You are already an Engineer."
            return Result.fail("You are already " + Gating.article(def.display()) + " " + def.display() + ".");
        }
        if (!def.buyable()) {
            return Result.fail(def.display() + " is granted by the server, not bought.");
        }
        // Holding 2 with a cap of 2 fails here. A cap of exactly 1 gets its own wording that tells
        // the player to give up the current profession first.
        if (s.maxProfessions() > 0 && ProfessionData.heldCount(player) >= s.maxProfessions()) {
            return Result.fail(s.maxProfessions() == 1
                    ? "You already have a profession. Give it up first to take another."
                    : "You already hold " + s.maxProfessions() + " professions, the most this server allows.");
        }

        int tokens = ProfessionData.tokens(player);
        if (tokens < def.cost()) {
            // With a cost of 3 and a balance of 2, this reads "A Miner permit costs 3 tokens. You
            // have 2.", with capital raising the article's first letter.
            return Result.fail(capital(Gating.article(def.display())) + " " + def.display()
                    + " permit costs " + s.tokens(def.cost()) + ". You have " + tokens + ".");
        }

        // The price is deducted, then the permit is granted, and only then do the onBuy hooks run,
        // so a hook already sees the player holding the profession.
        ProfessionData.setTokens(player, tokens - def.cost());
        ProfessionData.grant(player, def.id());
        runHooks(player, def, def.onBuy());

        WarbornProfessions.LOGGER.info("{} bought the {} permit for {}",
                player.getGameProfile().getName(), def.id(), s.tokens(def.cost()));
        // The chat line colours the profession name with its own colour. The returned Result
        // carries the same sentence as plain text for the menu notice.
        player.displayClientMessage(Component.literal("You are now " + Gating.article(def.display()) + " ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(def.display()).withStyle(def.color()))
                .append(Component.literal(".").withStyle(ChatFormatting.GREEN)), false);
        return new Result(true, "You are now " + Gating.article(def.display()) + " " + def.display() + ".");
    }

    /** Gives a profession up, refunding its cost if the server allows. */
    public static Result abandon(ServerPlayer player, String professionId) {
        Settings s = ProfessionConfig.permits();
        if (!s.allowAbandon()) {
            return Result.fail("This server doesn't let you give up a profession.");
        }
        Optional<ProfessionDef> found = ProfessionConfig.byId(professionId);
        if (found.isEmpty()) {
            return Result.fail("There is no profession called " + professionId + ".");
        }
        ProfessionDef def = found.get();
        // revoke both removes the profession and reports whether it was held, so a false result
        // means nothing changed and no refund is paid.
        if (!ProfessionData.revoke(player, def.id())) {
            return Result.fail("You aren't " + Gating.article(def.display()) + " " + def.display() + ".");
        }

        // The refund is the profession's cost as configured now, and only when refundOnAbandon is
        // set; otherwise it is 0 and the balance is left alone.
        int refund = s.refundOnAbandon() ? def.cost() : 0;
        if (refund > 0) {
            ProfessionData.setTokens(player, ProfessionData.tokens(player) + refund);
        }
        runHooks(player, def, def.onAbandon());

        WarbornProfessions.LOGGER.info("{} gave up {} (refund {})",
                player.getGameProfile().getName(), def.id(), refund);
        // With a refund of 3, this reads "You gave up Miner. 3 tokens back."; with no refund, the
        // second sentence is left out.
        String message = "You gave up " + def.display() + "."
                + (refund > 0 ? " " + s.tokens(refund) + " back." : "");
        player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.YELLOW), false);
        return new Result(true, message);
    }

    // ----- handing tokens out ---------------------------------------------------------------

    /** Adds tokens (or, with a negative amount, takes some, never below zero) and re-syncs the menu. */
    public static int addTokens(ServerPlayer player, int amount, boolean notify) {
        // The balance is clamped at zero, so a balance of 2 with an amount of -5 is stored as 0,
        // and that stored value is what gets returned.
        int balance = Math.max(0, ProfessionData.tokens(player) + amount);
        ProfessionData.setTokens(player, balance);
        // Only gains are announced; takings and zero amounts stay silent, even when notify is set.
        if (notify && amount > 0) {
            Settings s = ProfessionConfig.permits();
            MutableComponent note = Component.literal("You received " + s.tokens(amount) + ". ")
                    .withStyle(ChatFormatting.GOLD);
            // The link runs /profession, the same command family that the chat menu buttons use.
            note.append(Component.literal("[Choose a profession]").withStyle(style -> style
                    .withColor(ChatFormatting.AQUA)
                    .withUnderlined(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/profession"))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            Component.literal("Open the Professions menu")))));
            player.displayClientMessage(note, false);
        }
        // The menu is always re-synced. With a null result and no screen, refresh prints nothing.
        refresh(player, null);
        return balance;
    }

    // ----- hooks ----------------------------------------------------------------------------

    /**
     * Runs a profession's hook commands as the server, at permission level 4.
     * {@code {player}}, {@code {uuid}} and {@code {profession}} are substituted first, and a
     * line that fails is logged rather than stopping the rest.
     */
    private static void runHooks(ServerPlayer player, ProfessionDef def, List<String> commands) {
        MinecraftServer server = player.getServer();
        // A player with no server, or a profession with no hook lines, skips all command work.
        if (server == null || commands.isEmpty()) {
            return;
        }
        // The source is placed at the player's entity, position, rotation and level, so @s and
        // relative coordinates resolve to the player. Output is suppressed so command feedback
        // never reaches chat.
        CommandSourceStack source = server.createCommandSourceStack()
                .withEntity(player)
                .withPosition(player.position())
                .withRotation(player.getRotationVector())
                .withLevel(player.serverLevel())
                .withPermission(4)
                .withSuppressedOutput();
        for (String raw : commands) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            // {profession} becomes the id rather than the display name, and {player} becomes the
            // profile name, so "give {player} bread" turns into a command aimed at that player.
            String command = raw
                    .replace("{player}", player.getGameProfile().getName())
                    .replace("{uuid}", player.getStringUUID())
                    .replace("{profession}", def.id());
            try {
                server.getCommands().performPrefixedCommand(source, command);
            } catch (RuntimeException e) {
                WarbornProfessions.LOGGER.error("Hook command for {} failed: {}", def.id(), command, e);
            }
        }
    }

    // ----- the menu's view of the world -----------------------------------------------------

    public static MenuPayload menu(ServerPlayer player, boolean open, String notice, boolean good) {
        Settings s = ProfessionConfig.permits();
        List<MenuPayload.Entry> entries = new ArrayList<>();
        // Each entry's gate lists follow the order of GateAction.values(), so the client must
        // index them by that same enum order.
        for (ProfessionDef def : ProfessionConfig.professions()) {
            // The raw lines, so the screen shows what the author wrote.
            List<List<String>> gates = new ArrayList<>();
            for (GateAction action : GateAction.values()) {
                gates.add(List.copyOf(ProfessionConfig.rawList(def.id(), action)));
            }

            // getColor is null for a formatting code that is not a colour, and white is sent in
            // its place.
            Integer rgb = def.color().getColor();
            entries.add(new MenuPayload.Entry(
                    def.id(), def.display(), rgb == null ? 0xFFFFFF : rgb, def.description(),
                    def.icons(), def.cost(), def.buyable(), ProfessionData.has(player, def), gates));
        }
        return new MenuPayload(open, ProfessionData.tokens(player), s.maxProfessions(),
                ProfessionData.heldCount(player), s.enabled(), s.allowAbandon(), s.refundOnAbandon(),
                s.tokenName(), s.tokenNamePlural(), s.tokenHint(), notice, good, entries);
    }

    /**
     * The same menu, with live buttons, for a player whose client has nothing to draw it with.
     */
    private static void sendChatMenu(ServerPlayer player) {
        Settings s = ProfessionConfig.permits();
        int tokens = ProfessionData.tokens(player);

        // The balance text is appended to a bold header, so it turns bold off explicitly to avoid
        // inheriting it.
        player.displayClientMessage(Component.literal("Professions")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal("  You have " + s.tokens(tokens) + ".")
                        .withStyle(ChatFormatting.GRAY)
                        .withStyle(style -> style.withBold(false))), false);

        for (ProfessionDef def : ProfessionConfig.professions()) {
            MutableComponent line = Component.literal("  ")
                    .append(Component.literal(def.display()).withStyle(def.color()));
            if (!def.description().isBlank()) {
                // The description hover sits on the whole line; the buttons appended below carry
                // their own hover, which replaces it over the button text.
                line.withStyle(style -> style.withHoverEvent(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT, Component.literal(def.description()))));
            }

            // Each profession falls into one of three cases: held, not for sale (permits off or
            // not buyable), or buyable.
            if (ProfessionData.has(player, def)) {
                line.append(Component.literal("  yours").withStyle(ChatFormatting.GREEN));
                if (s.allowAbandon()) {
                    line.append(Component.literal("  "))
                            .append(button("[Give up]", ChatFormatting.YELLOW,
                                    "/profession abandon " + def.id(),
                                    s.refundOnAbandon()
                                            ? "Give it up and get " + s.tokens(def.cost()) + " back"
                                            : "Give it up. No refund."));
                }
            } else if (!s.enabled() || !def.buyable()) {
                line.append(Component.literal("  granted by the server")
                        .withStyle(ChatFormatting.DARK_GRAY));
            } else {
                // An unaffordable permit still gets a button, greyed, with the token hint as its
                // hover; clicking it runs buy, which answers with the price message.
                ChatFormatting color = tokens >= def.cost() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY;
                line.append(Component.literal("  "))
                        .append(button("[Buy for " + s.tokens(def.cost()) + "]", color,
                                "/profession buy " + def.id(),
                                tokens >= def.cost()
                                        ? "Spend " + s.tokens(def.cost()) + " on this permit"
                                        : s.tokenHint()));
            }
            player.displayClientMessage(line, false);
        }

        // The hint appears only when the wallet is empty and permits are switched on.
        if (tokens == 0 && s.enabled()) {
            player.displayClientMessage(Component.literal(s.tokenHint())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
        }
    }

    /**
     * Used to start a sentence with the article, turning "an" into "An"; an empty string is
     * returned unchanged.
     */
    private static String capital(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Builds a coloured label that runs the given command when clicked and shows the hover text
     * when pointed at.
     */
    private static Component button(String label, ChatFormatting color, String command, String hover) {
        return Component.literal(label).withStyle(style -> style
                .withColor(color)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(hover))));
    }
}
