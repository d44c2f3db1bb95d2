// Stand-in for Minecraft's EntityArgument: a player name or selector, resolved when read.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reads one word: a player name (any case), {@code @s} (the source's player), {@code @p} (the
 * source's player, else the first online) or {@code @a} (everyone online). The raw word is kept
 * and matched against the online players when the command asks for it.
 */
public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /**
     * Same as players() here. Minecraft's player() rejects a selector that could match more than
     * one player when it parses.
     */
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readWord();
        if (word.startsWith("@") && !List.of("@s", "@p", "@a").contains(word)) {
            throw new CommandSyntaxException("Unknown selector type '" + word + "'");
        }
        return word;
    }

    /** Exactly one player. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Collection<ServerPlayer> found = getPlayers(context, name);
        if (found.size() > 1) {
            throw new CommandSyntaxException(
                    "Only one player is allowed, but the provided selector allows more than one");
        }
        return found.iterator().next();
    }

    /** At least one player. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        ServerPlayer self = source.getPlayer();
        List<ServerPlayer> found = switch (selector) {
            case "@a" -> List.copyOf(online);
            case "@s" -> self == null ? List.of() : List.of(self);
            // The nearest player in Minecraft; here the source's player, else the first online.
            case "@p" -> self != null ? List.of(self) : online.stream().limit(1).toList();
            default -> online.stream()
                    .filter(player -> player.getGameProfile().getName().equalsIgnoreCase(selector))
                    .limit(1).toList();
        };
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }
}
