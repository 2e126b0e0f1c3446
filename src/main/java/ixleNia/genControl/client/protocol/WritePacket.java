/*
 * Carries one write request, identified by a count, for a slot and a range of a byte array, and
 * lets the thread that issued it block until the outcome arrives. send passes the fields to
 * Tube.writePacketWrite. Another thread later calls setResult or setException, and the issuer's
 * getResult then returns or rethrows the stored exception. The answered flag is set under the
 * packet's monitor, so getResult skips waiting when the outcome arrived before it asked.
 */
package ixleNia.genControl.client.protocol;

import ixleNia.genControl.client.util.Logger;

import java.io.IOException;

class WritePacket extends Packet {
    /**
     * Request number echoed by the answer; isLike compares it to find the packet an answer belongs
     * to.
     */
    final int mf_iCount;
    private final int slot;
    private final byte[] data;
    private final int offset;
    private final int length;

    /**
     * Written only under the packet's monitor and true once either setResult or setException has
     * run.
     */
    private boolean answered;
    private Exception exception;

    private final Logger logger;


    WritePacket(final Logger logger, final int count, final int slot, final byte[] data, final int offset, final int length) {
        this.logger=logger;
        this.mf_iCount = count;
        this.slot = slot;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    void setResult() {
        synchronized(this) {
            if(logger.transport) logger.transport(this, "Set result for WritePacket #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")");
            answered = true;
            if(logger.transport) logger.transport(this, "NOTIFY waiter for WritePacket #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")");
            // notify wakes a single waiter, and getResult is the only method here that waits.
            notify();
        }
    }

    void setException(final Exception exception) {
        synchronized(this) {
            if(logger.transport) logger.transport(this, "Set exception for WritePacket #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")" + " to " + exception
                    );
            this.exception = exception;
            answered = true;
            if(logger.transport) logger.transport(this, "NOTIFY waiter for WritePacket #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")"
                    );
            notify();
        }
    }

    void getResult() throws InterruptedException, Exception {
        synchronized(this) {
            // Checking answered before waiting keeps an outcome that was set first, because its
            // notify found no waiter to wake.
            if(!answered) {
                if(logger.transport) logger.transport(this, "WAIT for WritePacket result or exception #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")" + " ...");
                wait();
                if(logger.transport) logger.transport(this, "... finished waiting to WritePacket result or exception #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")"
                        );
            }
        }

        if(logger.transport) logger.transport(this, "WritePacket  #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")" + " results in " + (exception==null?"OK":exception.toString())
                );

        // A null exception means setResult ran and the write succeeded, so the method just
        // returns.
        if(exception!=null)
            throw exception;
    }

    void send(final Tube tube) throws IOException {
        if(logger.transport) logger.transport(this, "WRITE WritePacket #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")" + " packet ..."
                );
        tube.writePacketWrite(mf_iCount, slot, data, offset, length);
        if(logger.transport) logger.transport(this, "... wrote WritePacket #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")" + " packet"
                );
    }

    boolean isLike(final Class type, final int number) {
        // The class must match exactly, so a subclass instance never counts; a WritePacket with
        // count 7 matches only (WritePacket.class, 7).
        return this.getClass()==type && mf_iCount==number;
    }

    public String toString() {
        return "WritePacket #" + mf_iCount + " (@" + slot + ",...," + offset + "," + length + ")" + ": " + (answered?"OK":"unanswered");
    }
}
