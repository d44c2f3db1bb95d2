/*
 * Carries one press from the client as an integer kind and a profession id; STREAM_CODEC writes a
 * var-int then a UTF string, and the private constructor reads them back in that order.
 */
package com.velnotix.warbornprofessions.net;

import com.velnotix.warbornprofessions.WarbornProfessions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A press on the profession screen, client to server: kind 0 opens, 1 buys, 2 abandons. */
public record ActionPayload(int kind, String professionId) implements CustomPacketPayload {

    /**
     * Channel id under the mod's namespace; Network registers this payload by it.
     */
    public static final Type<ActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(WarbornProfessions.MODID, "action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(ActionPayload::write, ActionPayload::new);

    private ActionPayload(RegistryFriendlyByteBuf buf) {
        // Reads in the order write writes; changing one side alone misreads the id.
        this(buf.readVarInt(), buf.readUtf());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(kind).writeUtf(professionId);
    }

    @Override
    public Type<ActionPayload> type() {
        return TYPE;
    }
}
