/*
 * Sends the server's editable configuration to the client as one snapshot: flags and limits, the
 * token wording, the neverGate ids, lists of mod ids and names, a notice with its good flag, and
 * one Prof per profession. STREAM_CODEC writes the top-level fields and nests each Prof's own
 * write; the private constructors read everything back in the same order, so both sides must
 * change together.
 */
package com.velnotix.warbornprofessions.net;

import com.velnotix.warbornprofessions.GateAction;
import com.velnotix.warbornprofessions.WarbornProfessions;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The whole editable config for the editor screen, server to client. */
public record EditorPayload(boolean open, List<Prof> professions, boolean permitsEnabled, int maxProfessions,
                            boolean allowAbandon, boolean refundOnAbandon, String tokenName,
                            String tokenNamePlural, String tokenHint, List<String> neverGate,
                            List<String> modIds, List<String> modNames, String notice, boolean noticeGood)
        implements CustomPacketPayload {

    public static final Type<EditorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(WarbornProfessions.MODID, "editor"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorPayload> STREAM_CODEC =
            StreamCodec.ofMember(EditorPayload::write, EditorPayload::new);

    /** One profession as the file holds it, with one raw gate list per action. */
    public record Prof(String id, String name, String colorName, int rgb, String description, List<String> icons,
                       int cost, boolean buyable, List<List<String>> gates) {

        /**
         * Mirrors write field for field: id, name, colour name, var-int rgb, description, icons,
         * cost, buyable, then the gate lists.
         */
        private Prof(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readUtf(),
                    buf.readList(FriendlyByteBuf::readUtf), buf.readVarInt(), buf.readBoolean(),
                    buf.readList(b -> b.readList(FriendlyByteBuf::readUtf)));
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeUtf(id).writeUtf(name).writeUtf(colorName).writeVarInt(rgb).writeUtf(description);
            buf.writeCollection(icons, FriendlyByteBuf::writeUtf);
            buf.writeVarInt(cost).writeBoolean(buyable);
            // Each inner gate list goes as its own length-prefixed list, so an action with no
            // entries still keeps its place.
            buf.writeCollection(gates, (b, list) -> b.writeCollection(list, FriendlyByteBuf::writeUtf));
        }

        /** The raw lines for one action; the lists come in GateAction declaration order. */
        public List<String> gate(GateAction action) {
            // Indexes by ordinal, so gates needs one list per GateAction constant in declaration
            // order; a shorter list throws IndexOutOfBoundsException.
            return gates.get(action.ordinal());
        }
    }

    /**
     * Read order must match write: open, professions, four settings, three token strings,
     * neverGate, mod ids, mod names, notice, noticeGood.
     */
    private EditorPayload(RegistryFriendlyByteBuf buf) {
        this(buf.readBoolean(), buf.readList(Prof::new), buf.readBoolean(), buf.readVarInt(), buf.readBoolean(),
                buf.readBoolean(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                buf.readList(FriendlyByteBuf::readUtf), buf.readList(FriendlyByteBuf::readUtf),
                buf.readList(FriendlyByteBuf::readUtf), buf.readUtf(), buf.readBoolean());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(open);
        // Written as a count followed by each Prof writing itself into the same buffer.
        buf.writeCollection(professions, (b, p) -> p.write(b));
        buf.writeBoolean(permitsEnabled).writeVarInt(maxProfessions).writeBoolean(allowAbandon)
                .writeBoolean(refundOnAbandon).writeUtf(tokenName).writeUtf(tokenNamePlural).writeUtf(tokenHint);
        buf.writeCollection(neverGate, FriendlyByteBuf::writeUtf);
        buf.writeCollection(modIds, FriendlyByteBuf::writeUtf);
        buf.writeCollection(modNames, FriendlyByteBuf::writeUtf);
        buf.writeUtf(notice).writeBoolean(noticeGood);
    }

    @Override
    public Type<EditorPayload> type() {
        return TYPE;
    }
}
