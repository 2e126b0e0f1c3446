/*
 * Runs the accept loop for an HttpServer: each accepted socket goes to handleClient, which,
 * holding the object lock, either closes it once _Listener has run or starts an Acceptor in the
 * same thread group and registers it in the AcceptorList. The loop stops on the first IOException
 * from accept, including the SocketException thrown when the server socket is closed.
 */
package ixleNia.genControl.client.util.httpd;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class Listener extends Thread {
	public Listener( ThreadGroup p_rThreadGroup, int p_iPriority, ServerSocket p_rServerSocket, HttpOutput p_rHttpOutput, String p_strPath) throws IOException {
		super(
			p_rThreadGroup,
			p_rThreadGroup.getName() + "-listener" + "-" + p_rServerSocket.getLocalPort()
		);
		// A daemon group is destroyed once its last thread ends; the priority cap also binds the
		// Acceptors, which inherit this thread's priority.
		getThreadGroup().setDaemon( true);
		getThreadGroup().setMaxPriority( p_iPriority);
		// setPriority is clamped to the group maximum, which is itself limited by the parent
		// group, so the effective priority can be lower than asked.
		setPriority( p_iPriority);
		setDaemon( true);
		mf_rServerSocket	= p_rServerSocket;
		mf_rHttpOutput		= p_rHttpOutput;
		mf_strPath			= p_strPath;
		mf_rAcceptorList	= new AcceptorList();
	}

	/**
	 * Shares the lock with handleClient, so no Acceptor can be added between setting the flag and
	 * closing the registered ones.
	 */
	public synchronized void _Listener() {
		mf_rHttpOutput.hint( this, "Disallow new client threads");
		m_bFinish	= true;
		mf_rHttpOutput.hint( this, "End all client serving threads");
		mf_rAcceptorList._AcceptorList();
	}

	public int getLocalPort() {
		return	mf_rServerSocket.getLocalPort();
	}

	public void run() {
		mf_rHttpOutput.hint( this, "Listener thread started");
		mf_rHttpOutput.explain( this, "Listening at port " + mf_rServerSocket.getLocalPort() + " with priority " + getPriority());
		while( true) {
			Socket	l_socket	= null;
			try {
				l_socket	= mf_rServerSocket.accept();
			} catch( SocketException l_rSocketException) {
				mf_rHttpOutput.hint( this, "Server socket has been closed");
				break;
			} catch( IOException l_rException) {
				mf_rHttpOutput.inform( this, "Error listening server socket: " + l_rException);
				break;
			}
			mf_rHttpOutput.hint( this, "Accepted new client");
			handleClient( l_socket);
		}
		mf_rHttpOutput.hint( this, "Listener thread ended");
	}

	private synchronized void handleClient( Socket p_rSocket) {
		if( m_bFinish) {
			mf_rHttpOutput.hint( this, "No new client threads allowed");
			try {
				p_rSocket.close();
			} catch( IOException l_rException) {
				mf_rHttpOutput.explain( this, "Error closing client socket: " + l_rException);
			}
			return;
		}
		Acceptor	l_rAcceptor	= new Acceptor( getThreadGroup(), p_rSocket, mf_rAcceptorList, mf_rHttpOutput, mf_strPath);
		mf_rAcceptorList.add( l_rAcceptor);
		mf_rHttpOutput.hint( this, "Start client thread");
		// Started only after being added, so its own remove in run's finally always finds it.
		l_rAcceptor.start();
	}

	private final ServerSocket		mf_rServerSocket;
	private final HttpOutput		mf_rHttpOutput;
	private final String			mf_strPath;
	private final AcceptorList		mf_rAcceptorList;
	private	boolean					m_bFinish		= false;
}
