/*
 * Decodes an exception from bytes on its own thread and hands the result to a resource packet. The
 * constructor copies the logger, byte array reference and packet out of its arguments. run
 * brackets work with START and END log calls, which are made only when the logger's call flag is
 * set. If decoding fails, the failure is passed to the packet in its place.
 */
package ixleNia.genControl.client.protocol;

import ixleNia.genControl.client.server.Convert;
import ixleNia.genControl.client.util.Logger;

class ResourceExceptionThread extends Thread
{

    ResourceExceptionThread(TransportContext rContext,
                    final Tube.ResourceExceptionData rResourceExceptionData,
                    final ResourcePacket rResourcePacket)
    {
        // Joins the context's thread group; a prefix of "tc" with count 3 names the thread
        // "tc-ResourceException#3".
        super(rContext.mf_rThreadGroup,
              rContext.mf_strPrefix + "-ResourceException#" +
              rResourcePacket.mf_iCount);

        this.mf_rLogger =  rContext.mf_rLogger;
        this.mf_abyteException = rResourceExceptionData.mf_abyteException;
        this.mf_rResourcePacket = rResourcePacket;
    }

    public void run()
    {
        if(this.mf_rLogger.call)
        {
           this.mf_rLogger.call(this, "START");
        }

        try
        {
            this.work();
        }
        finally
        {
            // work catches every Exception, so this finally mainly matters when an Error escapes.
            if(this.mf_rLogger.call)
            {
               this.mf_rLogger.call(this, "END");
            }
        }
    }

    private void work()
    {
        try
        {
            if(this.mf_rLogger.call)
            {
               this.mf_rLogger.call(this, "Convert bytes to exception");
            }

            final Exception rException = Convert.bytes2exception(this.mf_abyteException);
            this.mf_rResourcePacket.setException(rException);
        }
        catch (Exception rException)
        {
            if(this.mf_rLogger.call)
            {
               this.mf_rLogger.call(this, rException);
            }

            // Conversion failed: hand the conversion error to the packet instead
            this.mf_rResourcePacket.setException(rException);
        }
    }

    private final Logger               mf_rLogger;
    private final byte[]               mf_abyteException;
    private final ResourcePacket       mf_rResourcePacket;

}
