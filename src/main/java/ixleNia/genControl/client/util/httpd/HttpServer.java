/*
 * Starts a small file server: the constructor binds a ServerSocket, creates a child thread group
 * named after the caller's group plus "-http", and starts a Listener in it, which spawns one
 * Acceptor per client. The shorter constructors default the group to the calling thread's group
 * and the path to null, which serves class loader resources. _HttpServer is the shutdown call: it
 * closes the server socket so that the listener's accept ends, then has the Listener stop and
 * close all client sockets.
 */
package ixleNia.genControl.client.util.httpd;

import java.io.IOException;
import java.net.ServerSocket;

//	- "Serves" to get a client with the required information.
//	- "Simple" since it can only handle GET requests and only there with the
//	parameter "/filename".
public class HttpServer {
	public HttpServer( HttpOutput p_rHttpOutput, int p_iPort, int p_iPriority) throws IOException {
		this( p_rHttpOutput, p_iPort, p_iPriority, null);
	}

	public HttpServer( HttpOutput p_rHttpOutput, int p_iPort, ThreadGroup p_rThreadGroup, int p_iPriority) throws IOException {
		this( p_rHttpOutput, p_iPort, p_rThreadGroup, p_iPriority, null);
	}

	public HttpServer( HttpOutput p_rHttpOutput, int p_iPort, int p_iPriority, String p_strPath) throws IOException {
		this( p_rHttpOutput, p_iPort, Thread.currentThread().getThreadGroup(), p_iPriority, p_strPath);
	}

	public HttpServer( HttpOutput p_rHttpOutput, int p_iPort, ThreadGroup p_rThreadGroup, int p_iPriority, String p_strPath) throws IOException {
		mf_rHttpOutput	= p_rHttpOutput;
		mf_rHttpOutput.hint( this, "Create server socket at " + p_iPort);
		// Port 0 lets the system pick a free port, which getLocalPort then reports; a bind failure
		// throws before any thread starts.
		mf_rServerSocket	= new ServerSocket( p_iPort);
		mf_rHttpOutput.hint( this, "Listening at " + getLocalPort());
		mf_rHttpOutput.hint( this, "Create and start listener thread");
		mf_rListener	= new Listener(
			new ThreadGroup( p_rThreadGroup, p_rThreadGroup.getName() + "-http"),
			p_iPriority,
			mf_rServerSocket,
			mf_rHttpOutput,
			p_strPath);
		mf_rListener.start();
	}

	public void _HttpServer() {
		mf_rHttpOutput.hint( this, "Closing server socket");
		try {
			mf_rServerSocket.close();
		} catch( IOException l_rException) {
			mf_rHttpOutput.explain( this, "Error closing server socket: " + l_rException);
		}
		mf_rHttpOutput.hint( this, "End listener thread");
		mf_rListener._Listener();
	}

	public int getLocalPort() {
		return	mf_rServerSocket.getLocalPort();
	}

	private final HttpOutput	mf_rHttpOutput;
	private final ServerSocket	mf_rServerSocket;
	private final Listener		mf_rListener;
}
