package ixleNia.genControl.client.protocol;

import ixleNia.genControl.client.util.Logger;

import java.io.IOException;

/**
 * Hands one byte array at a time from a writing thread to a reading thread. A writer stays blocked
 * until every byte of its array has been read or the input stream is closed.
 */
class WriteRelay {
    private final Logger logger;

    private boolean inputStreamClosed;

    private byte[] data;
    private int index;

    //Conditions:
    //Empty ==> data==null

    WriteRelay(final Logger logger) {
        this.logger=logger;
    }

    synchronized void notifyInputStreamClosed() {
        if(logger.stream) logger.stream(this, "notifyInputStreamClosed () - begin");
        try {
            inputStreamClosed = true;
            if(logger.stream) logger.stream(this, "NOTIFY all that reading stream is closed");
            notifyAll();
        } finally {
            if(logger.stream) logger.stream(this, "notifyInputStreamClosed () - end");
        }
    }

    /**
     * Writes the content of the passed data to the stream.
     * This call may block, i.e., wait until the data are read from the stream.
     * @param data Data to transfer via the stream, must not be <code>null</code>
     */
    synchronized void write(final byte[] data) throws InterruptedException, IOException {
        if(logger.stream) logger.stream(this, "write (...[" + data.length + "]) - begin");

        try {
            // An empty array is never stored, because it would give read() no byte to return.
            if(data.length==0) {
                if(logger.stream) logger.stream(this, "Nothing to write");
                return;
            }
            // No notify comes once the reading stream is closed, so a writer fails at once then.
            if(inputStreamClosed)
                throw new IOException("Input stream closed");

            // Only one array is held at a time. A further writer waits until the previous array
            // has been fully drained.
            while(this.data!=null) {
                if(logger.stream) logger.stream(this, "WAIT till existing data read or stream closed ...");
                wait();
                if(logger.stream) logger.stream(this, "... waited till existing data read or stream closed");
                // A wake-up caused by notifyInputStreamClosed ends the wait with an IOException.
                if(inputStreamClosed)
                    throw new IOException("Input stream closed");
            }
            this.data = data;
            index = 0;

            if(logger.stream) logger.stream(this, "NOTIFY all that new data is there");
            notifyAll();
            
            // This compares identity, so the writer returns once its own array is gone. That holds
            // even if another writer has already stored a new array before this one wakes.
            while(this.data==data) {
                if(logger.stream) logger.stream(this, "WAIT till own data read or stream closed ...");
                wait();
                if(logger.stream) logger.stream(this, "... waited till own data read or stream closed");
                if(inputStreamClosed)
                    throw new IOException("Input stream closed");
            }
        } finally {
            if(logger.stream) logger.stream(this, "write (...[" + data.length + "]) - end");
        }
    }

    /**
     * Reads a single byte from this stream, waiting until data are available.
     * @return The byte read, in the range 0 to 255.
     * @throws java.io.IOException If the thread has been interrupted.
     */
    synchronized int read() throws IOException {
        if(logger.stream) logger.stream(this, "read () - begin");

        try {
            while(data==null) {
                if(logger.stream) logger.stream(this, "WAIT till data available ...");
                wait();
                if(logger.stream) logger.stream(this, "... waited till data available");
            }

            // Masking turns the signed byte into 0..255. For example, byte -1 gives 255.
            final int result = data[index++] & 0xff;
            if(logger.stream) logger.stream(this, "read " + index + ". of " + data.length + " -> " + result);
            // Clearing data after the last byte is what releases the waiting writer and the next
            // one.
            if(index==data.length) {
                data = null;
                if(logger.stream) logger.stream(this, "NOTIFY all that data is out");
                notifyAll();
            }
            return result;
        } catch(final InterruptedException e) {
            if(logger.stream) logger.stream(this, e);
            // The interrupt is rethrown as an IOException because the method may throw only that.
            throw new IOException("IO operation interrupted");
        } finally {
            if(logger.stream) logger.stream(this, "read () - end");
        }
    }

    /**
     * Reads data from this stream up to maxLength bytes, waiting until data are available.
     * @return Number of bytes read, 0 only if maxLength is zero.
     * @throws java.io.IOException If the thread has been interrupted.
     */
    synchronized int read(final byte[] buffer, final int offset, final int maxLength) throws IOException {
        if(logger.stream) logger.stream(this, "read (...," + offset + "," + maxLength + ") - begin");

        try {
            // A zero length returns at once without waiting for data.
            if(maxLength==0) {
                if(logger.stream) logger.stream(this, "length is zero");
                return 0;
            }

            while(data==null) {
                if(logger.stream) logger.stream(this, "WAIT till data available ...");
                wait();
                if(logger.stream) logger.stream(this, "... waited till data available");
            }

            final int rest = data.length-index;
            // At most the rest of the current array is copied, never bytes from two writers'
            // arrays. For example, with rest 3 and maxLength 10, 3 bytes are copied.
            final int  length = rest<maxLength ? rest : maxLength;
                if(logger.stream) logger.stream(this, "arraycopy (...," + index + ",...," + (offset) + "," + length + ") -> "+(index+length));

                System.arraycopy(data, index, buffer, offset, length);
            index += length;
            if(index==data.length) {
                data = null;
                if(logger.stream) logger.stream(this, "NOTIFY all that data is out");
                notifyAll();
            }
            return length;
        } catch(final InterruptedException e) {
            if(logger.stream) logger.stream(this, e);
            throw new IOException("IO operation interrupted");
        } finally {
            if(logger.stream) logger.stream(this, "read (...," + offset + "," + maxLength + ") - end");
        }
    }

    synchronized int available() throws IOException {
        // This counts only the bytes left in the array currently held.
        final int result = data==null?0:data.length-index;
        if(logger.stream) logger.stream(this, "available () -> " + result);
        return result;
    }
}
