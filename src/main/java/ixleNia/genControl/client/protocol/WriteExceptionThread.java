/*
 * Turns received exception bytes into an Exception on its own thread and hands the result to the
 * waiting WritePacket. The thread is named from the context prefix plus the packet's count, and
 * runs in the context's thread group.
 */
package ixleNia.genControl.client.protocol;

import ixleNia.genControl.client.server.Convert;
import ixleNia.genControl.client.util.Logger;

class WriteExceptionThread extends Thread {
	WriteExceptionThread(TransportContext context,
			Tube.WriteExceptionData data, WritePacket writePacket) {
		super(context.mf_rThreadGroup, context.mf_strPrefix + "-WriteException#"
				+ writePacket.mf_iCount);
		logger = context.mf_rLogger;
		this.exceptionBytes = data.mf_abyteException;
		this.writePacket = writePacket;
	} // end constructor

	public void run() {
		if (logger.call)
			logger.call(this, "START");
		try {
			// The finally block logs END even when work ends with an Error that its catch does not
			// cover.
			work();
		} finally {
			if (logger.call)
				logger.call(this, "END");
		}
	} // end run

	private void work() {
		try {
			if (logger.call)
				logger.call(this, "Convert bytes to exception");
			Exception e = Convert.bytes2exception(exceptionBytes);
			writePacket.setException(e);
		} catch (Exception e) {
			if (logger.call)
				logger.call(this, e);
			// If decoding fails, the decoding exception is stored instead, so setException is
			// called on both paths.
			writePacket.setException(e);
		}
	}

	private final Logger logger;

	private final byte[] exceptionBytes;

	private final WritePacket writePacket;
} // end class
