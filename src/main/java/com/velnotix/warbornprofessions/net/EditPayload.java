/*
 * Carries one edit from the client as four strings, op, profession, key and value; STREAM_CODEC
 * writes them in that order and the private constructor reads them back the same way.
 */
package com.velnotix.warbornprofessions.net;

import com.velnotix.warbornprofessions.WarbornProfessions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** One change made in the editor screen, client to server. */
public record EditPayload(String op, String profession, String key, String value) implements CustomPacketPayload {

    public static final Type<EditPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(WarbornProfessions.MODID, "edit"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EditPayload> STREAM_CODEC =
            StreamCodec.ofMember(EditPayload::write, EditPayload::new);

    private EditPayload(RegistryFriendlyByteBuf buf) {
        // All four fields are strings, so a mismatch between this order and write would swap
        // values without any decoding error.
        this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(op).writeUtf(profession).writeUtf(key).writeUtf(value);
    }

    @Override
    public Type<EditPayload> type() {
        return TYPE;
    }
}
