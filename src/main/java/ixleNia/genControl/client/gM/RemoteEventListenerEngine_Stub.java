/*
 * Forwards notify from a remote caller to the exported listener through its RemoteRef, passing the
 * event as the only argument. The reflected Method is looked up once when the class loads, and a
 * failed lookup becomes a NoSuchMethodError.
 */
package ixleNia.genControl.client.gM;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * RemoteEventListener Stub
 */

public final class RemoteEventListenerEngine_Stub
    extends RemoteStub
    implements RemoteEventListener
{
    private static final long serialVersionUID = 2;
    
    private static Method $method_notify_0;
    
    static {
	try {
	    $method_notify_0 = RemoteEventListener.class.getMethod("notify", new Class[] {RemoteEvent.class});
	} catch (NoSuchMethodException e) {
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    // constructor
    public RemoteEventListenerEngine_Stub(RemoteRef ref) { super(ref); }
    
    // implementation of remote methods
    public void notify(RemoteEvent $param_RemoteEvent_1)
   	throws RemoteException, UnknownEventException
    {
	// Runtime, remote and unknown-event exceptions pass through unchanged; any other checked
	// exception is wrapped in UnexpectedException, since notify may declare only those two.
	try {
	    ref.invoke(this, $method_notify_0, new Object[] {$param_RemoteEvent_1}, 1042791172444620860L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownEventException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
