/*
 * Wraps a ProxySelector and remembers each authority, scheme and host for which it answered with
 * only Proxy.NO_PROXY, then answers later requests for that key directly. Remembered keys live in
 * a concurrent set and are never removed; every other answer is passed through uncached.
 */
package nl.ixvodex.fews.common.util;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.util.TripleKey;

public final class NoProxyDetector extends ProxySelector {
	private static final List<Proxy> NO_PROXY_LIST = List.of(Proxy.NO_PROXY);
	private final ProxySelector proxySelector;
	private final Set<TripleKey<String, String, String>> noProxyUsed
			= Collections.newSetFromMap(new ConcurrentHashMap<>());

	public NoProxyDetector(final ProxySelector proxySelector) {
		this.proxySelector = proxySelector;
	}

	@Override public List<Proxy> select(URI uri) {
		final TripleKey<String, String, String> key = new TripleKey<>(uri.getAuthority(), uri.getScheme(), uri.getHost());
		if (noProxyUsed.contains(key)) return NO_PROXY_LIST;
		final List<Proxy> proxies = proxySelector.select(uri);
		// Only a single NO_PROXY answer is remembered.
		if (proxies.size() != 1) return proxies;
		if (proxies.get(0) != Proxy.NO_PROXY) return proxies;
		noProxyUsed.add(key);
		return NO_PROXY_LIST;
	}

	@Override public void connectFailed(URI uri, SocketAddress address, IOException e) {
		proxySelector.connectFailed(uri, address, e);
	}
}
