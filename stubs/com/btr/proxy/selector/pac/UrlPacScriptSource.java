// Stands in for UrlPacScriptSource of proxy-vole (com.btr.proxy, not served by a registry): a PAC
// script read from a URL (or a file path), read once and kept.
package com.btr.proxy.selector.pac;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UrlPacScriptSource implements PacScriptSource {
	private final String scriptUrl;
	private String scriptContent = null;

	public UrlPacScriptSource(String url) {
		this.scriptUrl = url;
	}

	@Override
	public synchronized String getScriptContent() throws IOException {
		if (scriptContent != null) return scriptContent;
		File file = new File(scriptUrl);
		URL url = file.exists() ? file.toURI().toURL() : new URL(scriptUrl);
		try (InputStream in = url.openStream()) {
			scriptContent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return scriptContent;
	}

	@Override
	public boolean isScriptValid() {
		try {
			String script = getScriptContent();
			return script != null && script.contains("FindProxyForURL");
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return scriptUrl;
	}
}
