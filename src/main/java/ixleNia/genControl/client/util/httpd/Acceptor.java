/*
 * Serves one accepted connection on its own daemon thread. run reads the first request line, which
 * must start with "GET /", takes the file name up to the next blank, and loads its bytes either as
 * a class loader resource (null path) or from below a base directory. It answers with an HTTP/1.0
 * 200 response, or with a 404 line when reading the request or the file fails. Whatever happens,
 * run closes the socket and removes itself from the shared AcceptorList; _Acceptor, called from
 * another thread, closes the socket early so that a blocked read ends with a SocketException.
 */
package ixleNia.genControl.client.util.httpd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class Acceptor extends Thread {
	private final Socket		mf_rSocket;
	private final AcceptorList	mf_rAcceptorList;
	private final HttpOutput	mf_rHttpOutput;
	private final String		mf_strPath;

	Acceptor( ThreadGroup p_rThreadGroup, Socket p_rSocket, AcceptorList p_rAcceptorList, HttpOutput p_rHttpOutput, String p_strPath) {
		super(
			p_rThreadGroup,
			p_rThreadGroup.getName() +
				"-acceptor" +
				"-" +
				p_rSocket.getInetAddress().getHostAddress() +
				":" +
				p_rSocket.getPort()
		);
		mf_rSocket			= p_rSocket;
		mf_rAcceptorList	= p_rAcceptorList;
		mf_rHttpOutput		= p_rHttpOutput;
		mf_strPath			= p_strPath;
		setDaemon( true);
	}

	/**
	 * Closing from outside makes a pending read or write in run throw, and run's finally then
	 * removes this thread from the list.
	 */
	void _Acceptor() {
		closeSocket();
	}

	private void closeSocket() {
		try {
			mf_rSocket.close();
		} catch( IOException l_rException) {
			mf_rHttpOutput.explain( this, "Error closing client socket: " + l_rException);
		}
	}

	public void run() {
		mf_rHttpOutput.hint( this, "BEGIN");
		try {
			mf_rHttpOutput.explain( this, "Serving client at port " + mf_rSocket.getLocalPort() + " with priority " + getPriority());
			serveClient( mf_rSocket.getInetAddress().getHostAddress() + ":" + mf_rSocket.getPort());
		} catch( SocketException l_rSocketException) {
			mf_rHttpOutput.hint( this, "Socket has been closed");
		} catch( IOException l_rException) {
			mf_rHttpOutput.explain( this, "Error serving client: " + l_rException);
		} finally {
			// Closing ends the response, since no keep-alive is offered; a second close after
			// _Acceptor has no effect on a Socket.
			closeSocket();
			mf_rAcceptorList.remove( this);
			mf_rHttpOutput.hint( this, "END");
		}
	}

	private void serveClient( String p_strName) throws IOException {
		mf_rHttpOutput.hint( this, "Client name is " + p_strName);
		OutputStream	l_rOutputStream	= mf_rSocket.getOutputStream();
		BufferedOutputStream	l_rBufferedOutputStream	= new BufferedOutputStream( l_rOutputStream);
		DataOutputStream	l_rDataOutputStream	= new DataOutputStream( l_rBufferedOutputStream);
		String	l_strFile;
		byte[]	l_bytes;
		// A SocketException means the connection is gone, so it is rethrown without writing; any
		// other IOException here, such as a bad request line, a missing resource or a file outside
		// the base, gets the 404 line before being rethrown for run to log.
		try {
			l_strFile	= getRequestedFile();
			mf_rHttpOutput.explain( this, l_strFile + " requested from " + p_strName);
			l_bytes	= getBytes( mf_strPath, l_strFile);
		} catch( SocketException l_rSocketException) {
			throw l_rSocketException;
		} catch( IOException l_rException) {
			l_rDataOutputStream.writeBytes( "HTTP/1.0 404 Not found\r\n\r\n");
			l_rDataOutputStream.flush();
			throw l_rException;
		}
		// Outside the try, so a failure while sending the answer never appends a 404 to a
		// half-written 200.
		writeAnswer( l_rDataOutputStream, l_strFile, l_bytes);
	}

	private String getRequestedFile() throws IOException {
		InputStream					l_rInputStream			= mf_rSocket.getInputStream();
		BufferedInputStream			l_rBufferedInputStream	= new BufferedInputStream( l_rInputStream);
		InputStreamReader			l_rInputStreamReader	= new InputStreamReader( l_rBufferedInputStream);
		BufferedReader				l_rBufferedReader		= new BufferedReader( l_rInputStreamReader);
		// Only the first line is read and any headers that follow are ignored; null means the
		// client closed without sending a line.
		String						l_strRequest			= l_rBufferedReader.readLine();
		if( l_strRequest == null || !l_strRequest.startsWith( mfs_strGET))
			throw new IOException( "'" + mfs_strGET + "' as command in client socket input stream expected");
		mf_rHttpOutput.hint( this, "Client request: " + l_strRequest);
		// Example: "GET /img/a.gif HTTP/1.0" becomes "img/a.gif HTTP/1.0" and then "img/a.gif";
		// the leading slash goes with the prefix, so the name stays relative, and no URL decoding
		// is done.
		String	l_strFile	= l_strRequest.substring( mfs_strGET.length());
		int	l_iBlank	= l_strFile.indexOf( ' ');
		if( l_iBlank >= 0)
			l_strFile	= l_strFile.substring( 0, l_iBlank);
		return	l_strFile;
	}

	private byte[]	getBytes( String p_strPath, String p_strFile) throws IOException {
		byte	l_ab[];
		if( p_strPath == null) {
			Thread	l_rThread			= Thread.currentThread();
			ClassLoader	l_rClassLoader;
			l_rClassLoader	= l_rThread.getContextClassLoader();
			// Falls back from the context loader to the loader of the thread's class and then to
			// the system loader, so there is always a loader to ask.
			if( l_rClassLoader == null) {
				l_rClassLoader	= l_rThread.getClass().getClassLoader();
				if( l_rClassLoader == null)
					l_rClassLoader	= ClassLoader.getSystemClassLoader();
			}
			InputStream	l_rInputStream	= l_rClassLoader.getResourceAsStream( p_strFile);
			if( l_rInputStream == null)
				throw new IOException( "Resource not found");
			ByteArrayOutputStream	l_rByteArrayOutputStream	= new ByteArrayOutputStream();
			byte[]	l_buffer	= new byte[4096];
			int	l_iRead	= 0;
			while( (l_iRead = l_rInputStream.read( l_buffer, 0, l_buffer.length)) != -1)
				l_rByteArrayOutputStream.write( l_buffer, 0, l_iRead);
			l_rInputStream.close();
			l_rByteArrayOutputStream.close();
			l_ab	= l_rByteArrayOutputStream.toByteArray();
		} else {
			// An empty path means the working directory. Canonical forms resolve ".." and links so
			// that isInside compares real locations: base /srv/www with "../etc/x" yields
			// /srv/etc/x, which is rejected.
			File				l_rBase					= new File( p_strPath.length() == 0 ? "." : p_strPath).getCanonicalFile();
			File				l_rFile					= new File( l_rBase, p_strFile).getCanonicalFile();
			if( !isInside( l_rBase, l_rFile))
				throw new IOException( "File not found");
			FileInputStream		l_rFileInputStream		= new FileInputStream( l_rFile);
			BufferedInputStream	l_rBufferedInputStream	= new BufferedInputStream( l_rFileInputStream);
			DataInputStream		l_rDataInputStream		= new DataInputStream( l_rBufferedInputStream);
			l_ab	= new byte[(int)l_rFile.length()];
			try {
				l_rDataInputStream.readFully( l_ab);
			} finally {
				l_rDataInputStream.close();
			}
		}
		return	l_ab;
	}

	/**
	 * Walks up from the file's parent, so only files strictly below the base pass; a request for
	 * the base itself, which "GET / " produces, fails.
	 */
	private static boolean isInside( File p_rBase, File p_rFile) {
		File	l_rParent	= p_rFile.getParentFile();
		while( l_rParent != null) {
			if( l_rParent.equals( p_rBase))
				return	true;
			l_rParent	= l_rParent.getParentFile();
		}
		return	false;
	}

	private void writeAnswer( DataOutputStream p_rDataOutputStream, String p_strFile, byte[] p_ab) throws IOException {
		p_rDataOutputStream.writeBytes( "HTTP/1.0 200 OK\r\n");
		// The blank line after the content type, if any, closes the header block, also for a file
		// of another type; the body is written right after it.
		p_rDataOutputStream.writeBytes( "Content-Length: " + p_ab.length + "\r\n");
		writeContentType( p_rDataOutputStream, p_strFile);
		p_rDataOutputStream.writeBytes( "\r\n");
		p_rDataOutputStream.write( p_ab);
		p_rDataOutputStream.flush();
	}

	/**
	 * The suffix tests are case-sensitive and mutually exclusive, so at most one Content-Type line
	 * is written; other names, or ".GIF", get none.
	 */
	private void writeContentType( DataOutputStream p_rDataOutputStream, String p_strFile) throws IOException {
		if( p_strFile.endsWith( mfs_strType_class) || p_strFile.endsWith( mfs_strType_jar))
			p_rDataOutputStream.writeBytes( mfs_strCT_app_java);
		if( p_strFile.endsWith( mfs_strType_html) || p_strFile.endsWith( mfs_strType_htm))
			p_rDataOutputStream.writeBytes( mfs_strCT_txt_html);
		if( p_strFile.endsWith( mfs_strType_jpeg) || p_strFile.endsWith( mfs_strType_jpg))
			p_rDataOutputStream.writeBytes( mfs_strCT_img_jpg);
		if( p_strFile.endsWith( mfs_strType_gif))
			p_rDataOutputStream.writeBytes( mfs_strCT_img_gif);
	}

	private static final String	mfs_strGET				= "GET /";
	private static final String	mfs_strType_jar			= ".jar";
	private static final String	mfs_strType_class		= ".class";
	private static final String	mfs_strCT_app_java		= "Content-Type: application/java\r\n";
	private static final String	mfs_strType_html		= ".html";
	private static final String	mfs_strType_htm			= ".htm";
	private static final String	mfs_strCT_txt_html		= "Content-Type: text/html\r\n";
	private static final String	mfs_strType_jpeg		= ".jpeg";
	private static final String	mfs_strType_jpg			= ".jpg";
	private static final String	mfs_strCT_img_jpg		= "Content-Type: image/jpg\r\n";
	private static final String	mfs_strType_gif			= ".gif";
	private static final String	mfs_strCT_img_gif		= "Content-Type: image/gif\r\n";
}
