package com.velnotix.warbornprofessions.example;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;
import com.velnotix.warbornprofessions.WarbornProfessions;
import com.velnotix.warbornprofessions.client.ClientHooks;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays the loader and the game over the stand-in: loads the mod on a mod bus, starts a server
 * and joins players. Holds no mod logic; every answer comes from the mod.
 */
public final class Host {

    /**
     * This is the mod's own bus, kept apart from NeoForge.EVENT_BUS. Registration events are
     * posted here.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final MinecraftServer server;
    public final Minecraft client = Minecraft.getInstance();

    private Host(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        // The mod list must be filled before the mod is built, or getModContainerById is empty and
        // orElseThrow fails.
        ModList.get().setMods(List.of(new ModContainer("minecraft", "Minecraft"),
                new ModContainer("neoforge", "NeoForge"),
                new ModContainer(WarbornProfessions.MODID, "Professions"),
                new ModContainer("irons_spellbooks", "Iron's Spells 'n Spellbooks")));
        // The mod and the client hooks subscribe first. Registration events posted before that
        // would reach no listener.
        new WarbornProfessions(modBus, ModList.get().getModContainerById(WarbornProfessions.MODID).orElseThrow());
        new ClientHooks(modBus);
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // The server is built only after payloads are registered, and commands are registered
        // before anyone can join.
        server = new MinecraftServer(gameDir.resolve("world"));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** Loads the mod with its game folder at {@code gameDir}; once a process, as the game does. */
    public static Host start(Path gameDir) {
        return new Host(gameDir);
    }

    /** A player on a plain client, not an operator; one who left joins with their saved data. */
    public ServerPlayer join(String name) {
        // The UUID comes from the name's bytes, so the same name always gets the same id and finds
        // its saved data.
        return server.join(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name), false);
    }

    /** The local player, whose client has the mod, at operator level {@code level}. */
    public ServerPlayer joinLocal(String name, int level) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        // The operator level is set before joining, so the player's command source has it from the
        // start.
        server.setOperator(profile, level);
        ServerPlayer player = server.join(profile, true);
        client.player = new LocalPlayer(new Level(true), profile);
        // With "true" the client counts as having the mod, so the mod's payload channels are open
        // to it.
        client.setConnection(new ClientPacketListener(server, profile.getId(), true));
        return player;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tick();
        client.tick();
    }

    /** Runs a command line as the player, as typed in chat. */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** What may follow a partial command line, for the player. */
    public List<String> complete(ServerPlayer player, String partial) {
        // The dispatcher parses without the slash, so "/profession " becomes "profession ".
        String line = partial.startsWith("/") ? partial.substring(1) : partial;
        CommandSourceStack source = player.createCommandSourceStack();
        try {
            return server.getCommands().getDispatcher()
                    .getCompletionSuggestions(server.getCommands().getDispatcher().parse(line, source))
                    .get().getList().stream().map(Suggestion::getText).toList();
        } catch (Exception e) {
            // Any parse or suggestion failure gives no suggestions instead of an exception.
            return List.of();
        }
    }

    /** An item by id; {@code minecraft:} may be left out. */
    public static Item item(String id) {
        // An id without a namespace reads as minecraft. An unknown id throws with the id in the
        // message.
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("No item " + id));
    }

    /** A block by id; {@code minecraft:} may be left out. */
    public static Block block(String id) {
        return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("No block " + id));
    }

    /** Puts a stack in the player's main hand. */
    public static void hold(ServerPlayer player, ItemStack stack) {
        // This overwrites whatever is in inventory slot 0.
        player.getInventory().setItem(0, stack);
    }

    /** The player places a block; it stands unless the event is cancelled. */
    public BlockEvent.EntityPlaceEvent place(ServerPlayer player, Block block) {
        // The event carries no position, so the block always goes to this one spot. It is placed
        // only if no listener cancels.
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockEvent.EntityPlaceEvent event = NeoForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(player.level(), block.defaultBlockState(), player));
        if (!event.isCanceled()) player.serverLevel().setBlock(pos, block.defaultBlockState());
        return event;
    }

    /** The player right-clicks a block of this kind with what they hold. */
    public PlayerInteractEvent.RightClickBlock click(ServerPlayer player, Block block) {
        BlockPos pos = new BlockPos(1, 64, 0);
        // This spot sits next to the place spot, so clicking never overwrites a placed block.
        player.serverLevel().setBlock(pos, block.defaultBlockState());
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
    }

    /** The player right-clicks what they hold in the air. */
    public PlayerInteractEvent.RightClickItem use(ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
    }

    /** The player right-clicks an animal with what they hold. */
    public PlayerInteractEvent.EntityInteract entity(ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player));
    }

    /**
     * Opens a crafting table with the ingredients in its grid and {@code result} in its output;
     * with {@code take}, the player takes the output at once.
     */
    public CraftingMenu craft(ServerPlayer player, ItemStack result, List<ItemStack> ingredients, boolean take) {
        CraftingMenu menu = new CraftingMenu(player);
        // The menu is made the open one before its slots are filled.
        player.containerMenu = menu;
        // Ingredients fill the grid slots from 0, one stack each, in list order.
        for (int i = 0; i < ingredients.size(); i++) menu.craftSlots.setItem(i, ingredients.get(i));
        menu.resultSlot.set(result);
        // The result is set before taking, so the take takes this stack.
        if (take) menu.resultSlot.take(player, menu);
        return menu;
    }

    /** The player casts a spell. */
    public SpellPreCastEvent cast(ServerPlayer player, String spell) {
        return NeoForge.EVENT_BUS.post(new SpellPreCastEvent(player, spell));
    }
}
