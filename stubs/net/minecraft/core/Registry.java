// Stand-in for Minecraft's Registry: ids to values, with tags naming groups of values.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {

    private final ResourceKey<Registry<T>> key;
    private final Runnable bootstrap;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    /** {@code bootstrap} fills the registry before its first read. */
    public Registry(ResourceKey<Registry<T>> key, Runnable bootstrap) {
        this.key = key;
        this.bootstrap = bootstrap;
    }

    /** Host side: adds a value under an id. */
    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** Host side: puts a value in a tag of this registry. */
    public void tag(String tag, T value) {
        tags.computeIfAbsent(new TagKey<>(key, ResourceLocation.parse(tag)), t -> new HashSet<>()).add(value);
    }

    public boolean isIn(TagKey<T> tag, T value) {
        bootstrap.run();
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        bootstrap.run();
        return ids.get(value);
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        bootstrap.run();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public Set<ResourceLocation> keySet() {
        bootstrap.run();
        return byId.keySet();
    }

    public Stream<TagKey<T>> getTagNames() {
        bootstrap.run();
        return tags.keySet().stream();
    }
}
