/*
 * Carries out one incoming write request on its own thread. It finds the relay for the requested
 * slot, hands it the bytes and, once the relay is done, queues a packet that answers the request's
 * count. Success yields a WriteResultPacket. Any failure, including a missing relay or a closed
 * input stream, is turned into bytes and sent back as a WriteExceptionPacket.
 */
package ixleNia.genControl.client.protocol;

import ixleNia.genControl.client.server.Convert;
import ixleNia.genControl.client.util.Logger;

import java.io.IOException;

class WriteThread extends Thread {

    private final Logger logger;
    private final Queues queues;
    private final int count;
    private final int slot;
    private final byte[] data;
    private final InputStreamMap inputStreamMap;

    WriteThread(final TransportContext context, final Queues queues, final Tube.WriteData data, final InputStreamMap inputStreamMap) {
        // Each thread is named from the context prefix and the request count, for example
        // prefix-Write#7.
        super(context.mf_rThreadGroup, context.mf_strPrefix + "-Write#" + data.mf_iCount);

        logger=context.mf_rLogger;
        this.queues=queues;
        this.count=data.mf_iCount;
        this.slot=data.mf_iSlot;
        this.data=data.mf_abyte;
        this.inputStreamMap = inputStreamMap;
    }
    /**
     * Waits for the write operation and schedules the result packet to the output queue.
     */
    public void run() {
        if(logger.call) logger.call(this, "START");

        try {
            work();
        } finally {
            if(logger.call) logger.call(this, "END");
        }
    }

    private void work() {
        try {
            if(logger.call) logger.call(this, "Write " + data.length + " byte(s) to slot @" + slot);

            final WriteRelay writeRelay = inputStreamMap.getWriteRelay(slot);
            // A missing relay for the slot is treated like a closed stream, so the failure still
            // reaches the requester as an exception packet.
            if (writeRelay==null)
                throw new IOException("Input stream closed");

            // Blocks until a reader has consumed all the bytes or the stream is closed.
            writeRelay.write(data);

            final WriteResultPacket writeResultPacket = new WriteResultPacket(logger, count);
            if(logger.call) logger.call(this, "Append " + writeResultPacket);
            queues.append(writeResultPacket);
        } catch (final Exception ex) {
            if(logger.call) logger.call(this, ex);

            try {
                final byte[] aby = Convert.exception2bytes(ex);
                final WriteExceptionPacket writeExceptionPacket = new WriteExceptionPacket(logger, count, aby);
                queues.append(writeExceptionPacket);
            } catch (final IOException e) {
                if(logger.call) logger.call(this, e);
            }
        }
    }

}
