/*
 * Registers the /profession command tree with Brigadier when the commands event fires, and sends
 * each subcommand to a static handler in this class. The menu, buy, abandon and self-list branches
 * need only a player source. All other branches sit behind the ADMIN predicate. Handlers read and
 * change state through ProfessionConfig, ProfessionData and Permits, then report with sendSuccess
 * or sendFailure. The int each handler returns is the Brigadier result: 0 on failure, otherwise 1
 * or a count.
 */
package com.velnotix.warbornprofessions;

import com.velnotix.warbornprofessions.net.Network;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ProfessionCommand {

    /**
     * Checked through hasPermission at level 2; nodes that carry this predicate cannot be used by
     * sources below that level.
     */
    private static final Predicate<CommandSourceStack> ADMIN = src -> src.hasPermission(2);

    /**
     * Reads ProfessionConfig.professions() each time suggestions are requested, so ids added by a
     * reload show up without registering the command again.
     */
    private static final SuggestionProvider<CommandSourceStack> PROFESSIONS = (ctx, builder) -> {
        for (var def : ProfessionConfig.professions()) builder.suggest(def.id());
        return builder.buildFuture();
    };

    /**
     * Suggestions do not restrict what can be typed, so gateEdit still has to validate the action
     * word with GateAction.byKey.
     */
    private static final SuggestionProvider<CommandSourceStack> ACTIONS = (ctx, builder) -> {
        for (var action : GateAction.values()) builder.suggest(action.key());
        return builder.buildFuture();
    };

    private ProfessionCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // A bare /profession opens the menu for the calling player.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("profession")
                .executes(ProfessionCommand::openMenu);

        // buy and abandon share playerAction; the boolean chooses between Permits.buy and
        // Permits.abandon.
        root.then(Commands.literal("buy")
                .then(Commands.argument("profession", StringArgumentType.word()).suggests(PROFESSIONS)
                        .executes(ctx -> playerAction(ctx, true))));
        root.then(Commands.literal("abandon")
                .then(Commands.argument("profession", StringArgumentType.word()).suggests(PROFESSIONS)
                        .executes(ctx -> playerAction(ctx, false))));

        // Without an argument, list reports on the caller, so it fails for a non-player source;
        // naming another player is admin-only.
        root.then(Commands.literal("list")
                .executes(ctx -> list(ctx, ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("target", EntityArgument.player()).requires(ADMIN)
                        .executes(ctx -> list(ctx, EntityArgument.getPlayer(ctx, "target")))));

        root.then(Commands.literal("edit").requires(ADMIN).executes(ProfessionCommand::openEditor));

        root.then(Commands.literal("grant").requires(ADMIN)
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("profession", StringArgumentType.word()).suggests(PROFESSIONS)
                                .executes(ctx -> set(ctx, true)))));

        root.then(Commands.literal("revoke").requires(ADMIN)
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("profession", StringArgumentType.word()).suggests(PROFESSIONS)
                                .executes(ctx -> set(ctx, false)))));

        root.then(tokens());

        root.then(Commands.literal("professions").requires(ADMIN)
                .executes(ProfessionCommand::professions));

        root.then(Commands.literal("reload").requires(ADMIN).executes(ProfessionCommand::reload));

        root.then(gate());
        root.then(neverGate());

        event.getDispatcher().register(root);
    }

    /** Admin tools for adding, removing, setting and reading a player's permit tokens. */
    private static LiteralArgumentBuilder<CommandSourceStack> tokens() {
        // For add and remove the amount is optional, defaults to 1 and must be between 1 and
        // 10000; set requires an amount and also accepts 0, to clear a balance.
        return Commands.literal("tokens").requires(ADMIN)
                .then(Commands.literal("add")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> changeTokens(ctx, 1, Mode.ADD))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 10_000))
                                        .executes(ctx -> changeTokens(ctx,
                                                IntegerArgumentType.getInteger(ctx, "amount"), Mode.ADD)))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> changeTokens(ctx, 1, Mode.REMOVE))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 10_000))
                                        .executes(ctx -> changeTokens(ctx,
                                                IntegerArgumentType.getInteger(ctx, "amount"), Mode.REMOVE)))))
                .then(Commands.literal("set")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 10_000))
                                        .executes(ctx -> changeTokens(ctx,
                                                IntegerArgumentType.getInteger(ctx, "amount"), Mode.SET)))))
                .then(Commands.literal("get")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ProfessionCommand::getTokens)));
    }

    /**
     * Chooses how changeTokens turns the typed amount into the delta passed to Permits.addTokens.
     */
    private enum Mode { ADD, REMOVE, SET }

    private static int changeTokens(CommandContext<CommandSourceStack> ctx, int amount, Mode mode)
            throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        Permits.Settings permits = ProfessionConfig.permits();

        // Holds the balance returned for the last target processed; it is only shown when exactly
        // one player was targeted.
        int last = 0;
        for (ServerPlayer target : targets) {
            // Every mode becomes a delta for addTokens. For SET the delta is the amount minus the
            // current balance: a balance of 7 set to 3 gives -4. Only ADD passes true as the last
            // argument.
            last = switch (mode) {
                case ADD -> Permits.addTokens(target, amount, true);
                case REMOVE -> Permits.addTokens(target, -amount, false);
                case SET -> Permits.addTokens(target, amount - ProfessionData.tokens(target), false);
            };
        }

        String what = switch (mode) {
            case ADD -> "Gave " + permits.tokens(amount) + " to ";
            case REMOVE -> "Took " + permits.tokens(amount) + " from ";
            case SET -> "Set " + permits.tokenNamePlural() + " to " + amount + " for ";
        };
        // With one target, the message names the player and their new balance; with several, it
        // only counts them.
        String who = targets.size() == 1
                ? targets.iterator().next().getGameProfile().getName() + " (now " + last + ")"
                : targets.size() + " players";
        // Passing true lets the feedback reach other admins, not only the sender.
        ctx.getSource().sendSuccess(() -> Component.literal(what + who + "."), true);
        // The result is the number of targeted players, not the number whose balance actually
        // changed.
        return targets.size();
    }

    /**
     * Returns the balance itself as the command result, so a player with no tokens yields 0.
     */
    private static int getTokens(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        int tokens = ProfessionData.tokens(target);
        ctx.getSource().sendSuccess(() -> Component.literal(target.getGameProfile().getName() + " has "
                + ProfessionConfig.permits().tokens(tokens) + "."), false);
        return tokens;
    }

    /** Open the profession menu for yourself. */
    private static int openMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws for a non-player source such as the console, and Brigadier
        // reports that as a command error.
        Permits.open(ctx.getSource().getPlayerOrException());
        return 1;
    }

    private static int openEditor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Network.canShowEditor decides per player whether the editor screen can be shown; when it
        // cannot, the command fails with 0 instead of opening it.
        if (!Network.canShowEditor(player)) {
            // Everything under /profession gate still works with just this mod; only the GUI is optional.
            ctx.getSource().sendFailure(Component.literal(
                    "The editor needs Licensed to Craft installed on your client too. "
                            + "The /profession gate commands still work without it."));
            return 0;
        }
        Editor.open(player);
        return 1;
    }

    private static int playerAction(CommandContext<CommandSourceStack> ctx, boolean buy)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "profession");

        // Permits decides whether the buy or abandon is allowed; on failure its message is shown
        // and nothing is refreshed.
        Permits.Result result = buy ? Permits.buy(player, id) : Permits.abandon(player, id);
        if (!result.ok()) {
            ctx.getSource().sendFailure(Component.literal(result.message()));
            return 0;
        }

        // Only a successful change refreshes the player's view through Permits.refresh.
        Permits.refresh(player, null);
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> ctx, boolean grant) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "profession");
        // An unknown id fails before any player is touched, and the message lists the ids that are
        // defined.
        Optional<ProfessionDef> found = ProfessionConfig.byId(id);
        if (found.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Unknown profession: " + id
                    + " (have: " + definedIds() + ")"));
            return 0;
        }
        ProfessionDef profession = found.get();

        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        int changed = 0;
        // ProfessionData.grant and revoke return false when nothing changes, so players who
        // already held a granted profession, or lacked a revoked one, get no message and are not
        // counted. For example, granting to three players when one already has it gives a count of
        // 2.
        for (ServerPlayer target : targets) {
            boolean did = grant
                    ? ProfessionData.grant(target, profession.id())
                    : ProfessionData.revoke(target, profession.id());
            if (did) {
                changed++;
                // The grant message uses Gating.article for the word before the profession's
                // display name.
                Component note = grant
                        ? Component.literal("You are now " + Gating.article(profession.display()) + " ")
                                .withStyle(ChatFormatting.GREEN)
                                .append(Component.literal(profession.display()).withStyle(profession.color()))
                                .append(Component.literal(".").withStyle(ChatFormatting.GREEN))
                        : Component.literal("Your ").withStyle(ChatFormatting.YELLOW)
                                .append(Component.literal(profession.display()).withStyle(profession.color()))
                                .append(Component.literal(" profession was removed.").withStyle(ChatFormatting.YELLOW));
                target.displayClientMessage(note, false);
                // Each changed player's view is refreshed right after the change.
                Permits.refresh(target, null);
            }
        }

        // The count is copied into an effectively final local because the feedback lambda captures
        // it.
        int count = changed;
        String verb = grant ? "Granted" : "Revoked";
        ctx.getSource().sendSuccess(() -> Component.literal(
                verb + " " + profession.display() + " for " + count + " player(s)."), true);
        return count;
    }

    private static int list(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // Ids no longer in the config are still listed, with a note, instead of being dropped, and
        // they are counted in the returned size.
        Set<String> ids = ProfessionData.ids(target);
        String value = ids.isEmpty() ? "none" : ids.stream()
                .map(id -> ProfessionConfig.byId(id).map(ProfessionDef::display).orElse(id + " (not in the config)"))
                .collect(Collectors.joining(", "));
        String tokens = ProfessionConfig.permits().tokens(ProfessionData.tokens(target));
        ctx.getSource().sendSuccess(() -> Component.literal(
                target.getGameProfile().getName() + " professions: " + value + ". " + tokens + " unspent."), false);
        return ids.size();
    }

    /** List every profession defined in warbornprofessions.json with its gate counts. */
    private static int professions(CommandContext<CommandSourceStack> ctx) {
        // With no professions defined the command fails with 0 and prints nothing else.
        List<ProfessionDef> defs = ProfessionConfig.professions();
        if (defs.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No professions are defined in warbornprofessions.json."));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.literal(
                defs.size() + " profession(s) in warbornprofessions.json:").withStyle(ChatFormatting.GRAY), false);

        // Each profession gets one line. Only actions with a non-empty raw list are named: a
        // profession with three craft entries and one place entry shows "craft 3, place 1", and
        // one with no entries shows "gates nothing".
        for (ProfessionDef def : defs) {
            StringBuilder counts = new StringBuilder();
            for (GateAction action : GateAction.values()) {
                int size = ProfessionConfig.rawList(def.id(), action).size();
                if (size > 0) {
                    if (!counts.isEmpty()) counts.append(", ");
                    counts.append(action.key()).append(' ').append(size);
                }
            }
            String gates = counts.isEmpty() ? "gates nothing" : counts.toString();
            // Buyable professions show their cost through the permit settings' token wording.
            String permit = def.buyable() ? ", permit " + ProfessionConfig.permits().tokens(def.cost())
                    : ", not for sale";

            ctx.getSource().sendSuccess(() -> Component.literal("  ")
                    .append(Component.literal(def.display()).withStyle(def.color()))
                    .append(Component.literal(" (" + def.id() + "): " + gates + permit)
                            .withStyle(ChatFormatting.GRAY)), false);
        }
        return defs.size();
    }

    /**
     * Re-read warbornprofessions.json. A failed reload keeps the previous settings active.
     */
    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // An empty Optional means the reload succeeded; a present one carries the error text that
        // is shown to the sender.
        Optional<String> error = ProfessionConfig.reload();
        if (error.isPresent()) {
            ctx.getSource().sendFailure(Component.literal("Reload failed: " + error.get()
                    + " (the previous settings are still active)"));
            return 0;
        }

        // The success line reports the new profession count and whether gating and permits are on.
        // The count is also the result, so a successful reload that defines no professions returns
        // 0.
        int count = ProfessionConfig.professions().size();
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Reloaded warbornprofessions.json: " + count + " profession(s), gating "
                        + (ProfessionConfig.isEnabled() ? "on" : "off") + ", permits "
                        + (ProfessionConfig.permits().enabled() ? "on" : "off") + ".")
                .withStyle(ChatFormatting.GREEN), true);
        return count;
    }

    /** Show and edit the entries that no profession ever gates. */
    private static LiteralArgumentBuilder<CommandSourceStack> neverGate() {
        // The entries argument is a greedy string that takes the rest of the line, so several
        // entries can go in one command; ProfessionConfig.editNeverGate parses them.
        return Commands.literal("nevergate").requires(ADMIN)
                .then(Commands.literal("show")
                        .executes(ProfessionCommand::showNeverGate))
                .then(Commands.literal("add")
                        .then(Commands.argument("entries", StringArgumentType.greedyString())
                                .executes(ctx -> neverGateEdit(ctx, true))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("entries", StringArgumentType.greedyString())
                                .executes(ctx -> neverGateEdit(ctx, false))));
    }

    /** Edit one profession's gate lists. */
    private static LiteralArgumentBuilder<CommandSourceStack> gate() {
        // add and remove take a profession, an action word and then a greedy entries string, in
        // that order, because the greedy argument must come last.
        return Commands.literal("gate").requires(ADMIN)
                .then(Commands.literal("show")
                        .then(Commands.argument("profession", StringArgumentType.word()).suggests(PROFESSIONS)
                                .executes(ProfessionCommand::show)))
                .then(Commands.literal("add")
                        .then(Commands.argument("profession", StringArgumentType.word()).suggests(PROFESSIONS)
                                .then(Commands.argument("action", StringArgumentType.word()).suggests(ACTIONS)
                                        .then(Commands.argument("entries", StringArgumentType.greedyString())
                                                .executes(ctx -> gateEdit(ctx, true))))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("profession", StringArgumentType.word()).suggests(PROFESSIONS)
                                .then(Commands.argument("action", StringArgumentType.word()).suggests(ACTIONS)
                                        .then(Commands.argument("entries", StringArgumentType.greedyString())
                                                .executes(ctx -> gateEdit(ctx, false))))));
    }

    /**
     * Prints a header and then one line per GateAction, including "(nothing)" for empty lists, so
     * every action is always listed.
     */
    private static int show(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "profession");
        Optional<ProfessionDef> found = ProfessionConfig.byId(id);
        if (found.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Unknown profession: " + id
                    + " (have: " + definedIds() + ")"));
            return 0;
        }
        ProfessionDef def = found.get();

        ctx.getSource().sendSuccess(() -> Component.literal(def.display()).withStyle(def.color())
                .append(Component.literal(" blocks these for players without it:").withStyle(ChatFormatting.GRAY)),
                false);

        for (GateAction action : GateAction.values()) {
            List<String> entries = ProfessionConfig.rawList(def.id(), action);
            String value = entries.isEmpty() ? "(nothing)" : String.join(", ", entries);
            ctx.getSource().sendSuccess(() -> Component.literal("  " + action.key() + ": " + value)
                    .withStyle(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private static int gateEdit(CommandContext<CommandSourceStack> ctx, boolean add) {
        String id = StringArgumentType.getString(ctx, "profession");
        String actionKey = StringArgumentType.getString(ctx, "action");
        String entries = StringArgumentType.getString(ctx, "entries");

        // The action is validated here because it arrives as a plain word. The profession id is
        // left to ProfessionConfig.edit, whose EditResult message is shown whether the edit
        // succeeds or fails.
        Optional<GateAction> action = GateAction.byKey(actionKey);
        if (action.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Unknown action: " + actionKey
                    + " (craft, place, interact, use, cast)"));
            return 0;
        }

        ProfessionConfig.EditResult result = ProfessionConfig.edit(id, action.get(), entries, add);
        if (!result.success()) {
            ctx.getSource().sendFailure(Component.literal(result.message()));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.literal(result.message()).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int showNeverGate(CommandContext<CommandSourceStack> ctx) {
        // Returns how many raw never-gate entries there are, so an empty list gives a result of 0.
        List<String> entries = ProfessionConfig.rawNeverGate();
        String value = entries.isEmpty() ? "(nothing)" : String.join(", ", entries);
        ctx.getSource().sendSuccess(() -> Component.literal("Never gated, whatever any profession lists: " + value)
                .withStyle(ChatFormatting.GRAY), false);
        return entries.size();
    }

    private static int neverGateEdit(CommandContext<CommandSourceStack> ctx, boolean add) {
        String entries = StringArgumentType.getString(ctx, "entries");
        ProfessionConfig.EditResult result = ProfessionConfig.editNeverGate(entries, add);
        if (!result.success()) {
            ctx.getSource().sendFailure(Component.literal(result.message()));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.literal(result.message()).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Used in the unknown-profession failures to list the ids that are currently configured.
     */
    private static String definedIds() {
        List<ProfessionDef> defs = ProfessionConfig.professions();
        return defs.isEmpty() ? "none defined"
                : defs.stream().map(ProfessionDef::id).collect(Collectors.joining(", "));
    }
}
