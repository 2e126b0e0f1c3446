/*
 * Reports that a write request succeeded by sending that request's count to the tube through
 * writePacketWriteResult.
 */
package ixleNia.genControl.client.protocol;

import ixleNia.genControl.client.util.Logger;

import java.io.IOException;

class WriteResultPacket extends Packet {
    /**
     * Count of the write request being acknowledged.
     */
    public final int mf_iCount;

    private final Logger logger;


    WriteResultPacket(final Logger logger, final int count) {
        this.logger=logger;
        this.mf_iCount = count;
    }

    void send(final Tube tube) throws IOException {
        if(logger.transport) logger.transport(this, "WRITE WriteResultPacket for #" + mf_iCount + " ..."
                );
        tube.writePacketWriteResult(mf_iCount);
        if(logger.transport) logger.transport(this, "... wrote WriteResultPacket for #" + mf_iCount
                );
    }

    public String toString() {
        return "WriteResultPacket for #" + mf_iCount;
    }
}
