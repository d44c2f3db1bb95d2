// Stand-in for NeoForge's PayloadRegistrar: records each payload's codec and handler, by direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {

    /**
     * Every registrar shares these static maps, and no version is kept, whereas NeoForge records
     * the version that each registration declares.
     */
    private static final Map<ResourceLocation, Entry> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Entry> TO_CLIENT = new HashMap<>();

    /** A registered payload: how to read it and what handles it. */
    public record Entry(StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec,
                        IPayloadHandler<CustomPacketPayload> handler) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        // A second registration of the same id silently replaces the first here, whereas NeoForge
        // rejects duplicates.
        TO_SERVER.put(type.id(), entry(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), entry(codec, handler));
        return this;
    }

    /** The registration for a type in one direction, null when there is none. */
    @Nullable
    public static Entry find(CustomPacketPayload.Type<?> type, boolean toServer) {
        return (toServer ? TO_SERVER : TO_CLIENT).get(type.id());
    }

    @SuppressWarnings("unchecked")
    private static Entry entry(StreamCodec<?, ?> codec, IPayloadHandler<?> handler) {
        return new Entry((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec,
                (IPayloadHandler<CustomPacketPayload>) handler);
    }
}
