/*
 * Sends one player's view of the profession screen: their tokens, held count and limit, the permit
 * flags, the token wording, a notice, and one Entry per profession with its cost, whether it can
 * be bought and whether the player owns it. STREAM_CODEC writes the scalar fields first and the
 * entries last; the private constructors mirror that order exactly.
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

/** Everything the profession screen shows, server to client. */
public record MenuPayload(boolean open, int tokens, int maxProfessions, int held, boolean permitsEnabled,
                          boolean allowAbandon, boolean refundOnAbandon, String tokenName,
                          String tokenNamePlural, String tokenHint, String notice, boolean noticeGood,
                          List<Entry> entries) implements CustomPacketPayload {

    public static final Type<MenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(WarbornProfessions.MODID, "menu"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MenuPayload> STREAM_CODEC =
            StreamCodec.ofMember(MenuPayload::write, MenuPayload::new);

    /** One profession as the screen shows it, with one raw gate list per action. */
    public record Entry(String id, String name, int rgb, String description, List<String> icons, int cost,
                        boolean buyable, boolean owned, List<List<String>> gates) {

        /**
         * Same order as write: id, name, var-int rgb, description, icons, cost, buyable, owned,
         * gates.
         */
        private Entry(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readUtf(),
                    buf.readList(FriendlyByteBuf::readUtf), buf.readVarInt(), buf.readBoolean(),
                    buf.readBoolean(), buf.readList(b -> b.readList(FriendlyByteBuf::readUtf)));
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeUtf(id).writeUtf(name).writeVarInt(rgb).writeUtf(description);
            buf.writeCollection(icons, FriendlyByteBuf::writeUtf);
            // buyable and owned are adjacent booleans; swapping them on one side only would decode
            // without error but wrongly.
            buf.writeVarInt(cost).writeBoolean(buyable).writeBoolean(owned);
            buf.writeCollection(gates, (b, list) -> b.writeCollection(list, FriendlyByteBuf::writeUtf));
        }

        /** The raw lines for one action; the lists come in GateAction declaration order. */
        public List<String> gate(GateAction action) {
            // Needs one list per GateAction constant, by ordinal; a shorter gates list throws
            // IndexOutOfBoundsException.
            return gates.get(action.ordinal());
        }
    }

    /**
     * open, tokens, maxProfessions and held lead; entries must stay last, after noticeGood, to
     * match write.
     */
    private MenuPayload(RegistryFriendlyByteBuf buf) {
        this(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                buf.readUtf(), buf.readBoolean(), buf.readList(Entry::new));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(open).writeVarInt(tokens).writeVarInt(maxProfessions).writeVarInt(held)
                .writeBoolean(permitsEnabled).writeBoolean(allowAbandon).writeBoolean(refundOnAbandon)
                .writeUtf(tokenName).writeUtf(tokenNamePlural).writeUtf(tokenHint).writeUtf(notice)
                .writeBoolean(noticeGood);
        buf.writeCollection(entries, (b, e) -> e.write(b));
    }

    /** "1 token" and "3 tokens", worded as Permits.Settings words them. */
    public String tokens(int count) {
        return count + " " + (count == 1 ? tokenName : tokenNamePlural);
    }

    @Override
    public Type<MenuPayload> type() {
        return TYPE;
    }
}
