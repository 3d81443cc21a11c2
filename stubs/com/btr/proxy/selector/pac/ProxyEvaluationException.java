// Stands in for ProxyEvaluationException of proxy-vole (com.btr.proxy, not served by a registry):
// a PAC script could not be loaded or evaluated.
package com.btr.proxy.selector.pac;

public class ProxyEvaluationException extends Exception {
	public ProxyEvaluationException(String message) {
		super(message);
	}

	public ProxyEvaluationException(String message, Throwable cause) {
		super(message, cause);
	}
}
