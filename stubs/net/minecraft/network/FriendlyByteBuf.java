// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer with helpers for game values.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class FriendlyByteBuf {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final DataInputStream in;

    /** An empty buffer to write into. */
    public FriendlyByteBuf() {
        // Reading from this buffer fails; Minecraft's buffer reads back what was written.
        this.in = null;
    }

    /** A buffer to read these bytes from. */
    public FriendlyByteBuf(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return io(() -> out.writeBoolean(value));
    }

    public boolean readBoolean() {
        return read(() -> in.readBoolean());
    }

    public FriendlyByteBuf writeVarInt(int value) {
        // Always four bytes here, unlike Minecraft's variable-length encoding of one to five
        // bytes.
        return io(() -> out.writeInt(value));
    }

    public int readVarInt() {
        return read(() -> in.readInt());
    }

    public FriendlyByteBuf writeUtf(String value) {
        // Java's modified UTF-8 with a two-byte length, not Minecraft's VarInt length prefix.
        return io(() -> out.writeUTF(value));
    }

    public String readUtf() {
        return read(() -> in.readUTF());
    }

    public <T> void writeCollection(Collection<T> values, BiConsumer<FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        for (T value : values) writer.accept(this, value);
    }

    public <T> List<T> readList(Function<FriendlyByteBuf, T> reader) {
        int size = readVarInt();
        List<T> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) out.add(reader.apply(this));
        return out;
    }

    private FriendlyByteBuf io(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private <T> T read(Read<T> read) {
        try {
            return read.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private interface Write {
        void run() throws IOException;
    }

    private interface Read<T> {
        T run() throws IOException;
    }
}
