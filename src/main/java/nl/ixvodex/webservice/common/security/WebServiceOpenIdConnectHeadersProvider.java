package nl.ixvodex.webservice.common.security;

import jakarta.servlet.http.HttpServletRequest;

import java.net.http.HttpHeaders;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.http.HttpHeadersProvider;

/**
 * The HTTP headers that the web services send on to the archive server for a request: the
 * request's Authorization header (the OpenID Connect bearer token the web services filter checked),
 * so the archive sees the same user. A request without one gives no headers.
 */
public class WebServiceOpenIdConnectHeadersProvider implements HttpHeadersProvider {

	private final String authorization;

	public WebServiceOpenIdConnectHeadersProvider(HttpServletRequest request) {
		this.authorization = request.getHeader("Authorization");
	}

	@Override
	public HttpHeaders getHttpHeaders() {
		if (authorization == null) return HttpHeadersProvider.super.getHttpHeaders();
		Map<String, List<String>> headers = new LinkedHashMap<>();
		headers.put("Authorization", List.of(authorization));
		return HttpHeaders.of(headers, (name, value) -> true);
	}
}
