// Stand-in for Minecraft's MinecraftServer: players, operators, commands, tasks and the tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {

    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private final Map<UUID, Map<String, JsonElement>> savedPlayers = new HashMap<>();
    private final Queue<TickTask> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** The level from the operator list; 0 for a player who is not on it. */
    public int getProfilePermissions(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    /** Host side: puts a player on the operator list at a level. */
    public void setOperator(GameProfile profile, int level) {
        operators.put(profile.getId(), level);
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console, at level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, Vec3.ZERO, Vec2.ZERO, overworld, 4, false);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public void tell(TickTask task) {
        tasks.add(task);
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Host side: runs the tasks handed over so far, then posts the end of the tick. */
    public void tick() {
        tickCount++;
        overworld.tickTime();
        for (int n = tasks.size(); n > 0; n--) tasks.poll().runnable().run();
        // Only the end-of-tick event is posted. NeoForge's server also posts ServerTickEvent.Pre
        // before the tick's work.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /**
     * Host side: a player joins, with the data saved when they last left. A modded client has
     * the mod's channels.
     */
    public ServerPlayer join(GameProfile profile, boolean moddedClient) {
        ServerPlayer player = new ServerPlayer(overworld, profile);
        // No PlayerLoggedInEvent is posted on joining here, unlike NeoForge.
        player.loadAttachments(savedPlayers.getOrDefault(profile.getId(), Map.of()));
        player.connection = new ServerGamePacketListenerImpl(moddedClient);
        playerList.getPlayers().add(player);
        return player;
    }

    /** Host side: a player logs out; their data is saved through the attachments' codecs. */
    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayers.put(player.getUUID(), player.saveAttachments());
        playerList.getPlayers().remove(player);
    }

    /** Host side: a player dies and respawns as a new player object, keeping copyOnDeath data. */
    public ServerPlayer respawn(ServerPlayer dead) {
        ServerPlayer player = new ServerPlayer(overworld, dead.getGameProfile());
        // No Clone or respawn event is posted here, unlike NeoForge.
        dead.copyAttachmentsOnDeath(player);
        player.connection = dead.connection;
        playerList.getPlayers().set(playerList.getPlayers().indexOf(dead), player);
        return player;
    }
}
