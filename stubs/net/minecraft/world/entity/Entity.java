// Stand-in for Minecraft's Entity: something in the world, carrying NeoForge data attachments.
package net.minecraft.world.entity;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Entity {

    private final Level level;
    private final UUID uuid;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    /**
     * Always the origin in this stub, unlike Minecraft, which gives the entity's own position.
     */
    public Vec3 position() {
        return Vec3.ZERO;
    }

    public Vec2 getRotationVector() {
        return Vec2.ZERO;
    }

    /**
     * Always null in this stub; Minecraft asks the entity's level for its server.
     */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    /** The attachment's value; the type's default on first read, kept from then on. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.defaultValue());
    }

    public <T> void setData(Supplier<AttachmentType<T>> type, T value) {
        attachments.put(type.get(), value);
    }

    /** Host side: the attachments that have a codec, encoded by registry id, as saved when a player leaves. */
    public Map<String, JsonElement> saveAttachments() {
        Map<String, JsonElement> out = new HashMap<>();
        attachments.forEach((type, value) -> {
            if (type.codec() != null) {
                out.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), type.encode(value));
            }
        });
        return out;
    }

    /** Host side: reads attachments saved by {@link #saveAttachments}. */
    public void loadAttachments(Map<String, JsonElement> saved) {
        saved.forEach((id, json) -> NeoForgeRegistries.ATTACHMENT_TYPES.getOptional(ResourceLocation.parse(id))
                .filter(type -> type.codec() != null)
                .ifPresent(type -> attachments.put(type, type.codec().decode(json))));
    }

    /** Host side: hands the attachments built with copyOnDeath to the respawned entity. */
    public void copyAttachmentsOnDeath(Entity to) {
        attachments.forEach((type, value) -> {
            if (type.copyOnDeath()) to.attachments.put(type, value);
        });
    }
}
