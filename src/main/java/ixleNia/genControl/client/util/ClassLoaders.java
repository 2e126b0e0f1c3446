/*
 * Prints to standard output the class of the current thread and three class loader chains, each
 * followed through getParent until null: from the system loader, from the thread's context loader
 * and from the loader of the thread's own class.
 */
package ixleNia.genControl.client.util;

public class ClassLoaders {
	public static void print() {
		Thread l_rThread = Thread.currentThread();
		System.out.println( l_rThread.getClass());
		System.out.println( "SystemCL:");
		ClassLoader l_rClassLoader = ClassLoader.getSystemClassLoader();
		while( l_rClassLoader != null) {
			System.out.println( "\t" + l_rClassLoader);
			l_rClassLoader = l_rClassLoader.getParent();
		}
		System.out.println( "ContextCL:");
		l_rClassLoader = l_rThread.getContextClassLoader();
		while( l_rClassLoader != null) {
			System.out.println( "\t" + l_rClassLoader);
			l_rClassLoader = l_rClassLoader.getParent();
		}
		System.out.println( "CurrentCL:");
		l_rClassLoader = l_rThread.getClass().getClassLoader();
		while( l_rClassLoader != null) {
			System.out.println( "\t" + l_rClassLoader);
			l_rClassLoader = l_rClassLoader.getParent();
		}
	}
}
