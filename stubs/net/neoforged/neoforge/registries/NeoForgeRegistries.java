// Stand-in for NeoForge's NeoForgeRegistries: the registry of attachment types.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {

    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = new Registry<>(
            new ResourceKey<>(ResourceLocation.parse("neoforge:attachment_types")), () -> {});

    private NeoForgeRegistries() {}
}
