/*
 * Carries an exception, as bytes, for the write numbered by the count, and sends it as one
 * resource-exception packet through a Tube. When transport logging is on, send logs before and
 * after the write, so a missing second entry shows that the write threw IOException.
 */
package ixleNia.genControl.client.protocol;

import ixleNia.genControl.client.util.Logger;

import java.io.IOException;

class WriteExceptionPacket extends Packet {
	final public int mf_iCount;

	final public byte[] mf_abyteException;

	// __________________________________________________ CONSTRUCTOR
	WriteExceptionPacket(Logger logger, int count, byte[] exceptionBytes) {
		super();
		this.logger = logger;
		this.mf_iCount = count;
		this.mf_abyteException = exceptionBytes;
	}
	// end CONSTRUCTOR

	// __________________________________________________ send
	void send(Tube tube) throws IOException {
		if (logger.transport)
			logger.transport(this, "WRITE " + this + " ...");
		// The count goes with the bytes so the receiver can match this exception to its write; an
		// IOException skips the closing log line.
		tube.writePacketResourceException(mf_iCount, mf_abyteException);
		if (logger.transport)
			logger.transport(this, "... wrote " + this);
		return;
	}
	// end send

	// __________________________________________________ toString
	public String toString() {
		// Only the count is shown, not the bytes, keeping log lines short.
		return "WriteExceptionPacket for #" + mf_iCount;
	}
	// end toString

	private final Logger logger;

} // end class WriteExceptionPacket
