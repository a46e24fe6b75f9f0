// Working replacement, written from the app's calls, of OkSocket's OkSocketOptions: framing, byte order, reconnect.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This stub keeps only framing, read byte order and reconnect; OkSocket's options also cover
 * heartbeats, timeouts, write byte order and reconnection managers.
 */
public class OkSocketOptions {
    private IReaderProtocol readerProtocol;
    private ByteOrder readByteOrder;
    private boolean connectionHolden;

    /** Defaults: a 4-byte length header, big-endian, reconnect after a dropped connection. */
    public OkSocketOptions() {
        readerProtocol = new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                return 4;
            }

            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                return ByteBuffer.wrap(header).order(byteOrder).getInt();
            }
        };
        readByteOrder = ByteOrder.BIG_ENDIAN;
        connectionHolden = true;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public boolean isConnectionHolden() {
        return connectionHolden;
    }

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder(OkSocketOptions from) {
            options.readerProtocol = from.readerProtocol;
            options.readByteOrder = from.readByteOrder;
            options.connectionHolden = from.connectionHolden;
        }

        public Builder setReaderProtocol(IReaderProtocol protocol) {
            options.readerProtocol = protocol;
            return this;
        }

        public Builder setReadByteOrder(ByteOrder order) {
            options.readByteOrder = order;
            return this;
        }

        /** Whether the connection is made again after it drops (not after disconnect()). */
        public Builder setConnectionHolden(boolean holden) {
            options.connectionHolden = holden;
            return this;
        }

        public OkSocketOptions build() {
            OkSocketOptions built = new OkSocketOptions();
            built.readerProtocol = options.readerProtocol;
            built.readByteOrder = options.readByteOrder;
            built.connectionHolden = options.connectionHolden;
            return built;
        }
    }
}
