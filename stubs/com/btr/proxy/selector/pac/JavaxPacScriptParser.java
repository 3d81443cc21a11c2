// Stands in for JavaxPacScriptParser of proxy-vole (com.btr.proxy, not served by a registry): runs
// FindProxyForURL(url, host) of a PAC script in the JavaScript engine of javax.script. The PAC
// helper functions of the library (isPlainHostName, dnsDomainIs, ...) are not defined, and a JVM
// without a JavaScript engine (Java 15 and later bring none) refuses the script.
package com.btr.proxy.selector.pac;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class JavaxPacScriptParser {
	private final PacScriptSource source;
	private final ScriptEngine engine;

	public JavaxPacScriptParser(PacScriptSource source) throws ProxyEvaluationException {
		this.source = source;
		this.engine = new ScriptEngineManager().getEngineByName("JavaScript");
		if (engine == null) throw new ProxyEvaluationException("No JavaScript engine available to run the PAC script");
		try {
			engine.eval(source.getScriptContent());
		} catch (Exception e) {
			throw new ProxyEvaluationException("Error in PAC script: " + e.getMessage(), e);
		}
	}

	public PacScriptSource getScriptSource() {
		return source;
	}

	public String evaluate(String url, String host) throws ProxyEvaluationException {
		try {
			Object result = ((Invocable) engine).invokeFunction("FindProxyForURL", url, host);
			return result == null ? "" : result.toString();
		} catch (Exception e) {
			throw new ProxyEvaluationException("Error evaluating PAC script: " + e.getMessage(), e);
		}
	}
}
