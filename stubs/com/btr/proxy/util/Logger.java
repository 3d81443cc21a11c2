// Stands in for Logger of proxy-vole (com.btr.proxy, not served by a registry): the library's
// log messages go to the back end set here.
package com.btr.proxy.util;

public class Logger {
	public enum LogLevel {ERROR, WARNING, INFO, TRACE, DEBUG}

	public interface LogBackEnd {
		void log(Class<?> logClass, LogLevel logLevel, String msg, Object... params);

		boolean isLogginEnabled(LogLevel logLevel);
	}

	private static volatile LogBackEnd backend = null;

	public static void setBackend(LogBackEnd backend) {
		Logger.backend = backend;
	}
}
