// Stand-in for Minecraft's CommandSourceStack: who runs a command, and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * A player or the console (no entity) running commands. Replies go to the player's chat, or to
 * standard output for the console, unless output is suppressed.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final Vec3 position;
    private final Vec2 rotation;
    @Nullable
    private final ServerLevel level;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, Vec3 position, Vec2 rotation,
            @Nullable ServerLevel level, int permission, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permission = permission;
        this.silent = silent;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        ServerPlayer player = getPlayer();
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** Tells the source; other operators are not told here. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (!silent) {
            tell(message.get());
        }
    }

    /** Tells the source, in red. */
    public void sendFailure(Component message) {
        if (!silent) {
            tell(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    private void tell(Component message) {
        ServerPlayer player = getPlayer();
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            // The console's replies go straight to standard output in this stub, whereas
            // Minecraft's server writes them to its log.
            System.out.println(message.getString());
        }
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, entity, position, rotation, level, permission, silent);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(server, entity, position, rotation, level, permission, silent);
    }

    public CommandSourceStack withRotation(Vec2 rotation) {
        return new CommandSourceStack(server, entity, position, rotation, level, permission, silent);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(server, entity, position, rotation, level, permission, silent);
    }

    public CommandSourceStack withPermission(int permission) {
        return new CommandSourceStack(server, entity, position, rotation, level, permission, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, position, rotation, level, permission, true);
    }
}
