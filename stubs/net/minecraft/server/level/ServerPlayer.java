// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    private final ServerLevel level;
    /** The link to this player's client. */
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.level = level;
    }

    @Override
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public boolean hasPermissions(int level) {
        return getServer().getProfilePermissions(getGameProfile()) >= level;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Host side: a command source for this player, at its operator level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, position(), getRotationVector(), level,
                getServer().getProfilePermissions(getGameProfile()), false);
    }
}
