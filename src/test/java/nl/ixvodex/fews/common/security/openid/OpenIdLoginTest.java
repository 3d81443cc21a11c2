package nl.ixvodex.fews.common.security.openid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import nl.ixvodex.util.io.auth.OpenIdData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The steps of an OpenID login through the database proxy (FewsHttpsProxyDataSource) that read
 * the proxy's and the identity provider's answers, against a service on a free localhost port.
 */
class OpenIdLoginTest {
    private HttpServer server;
    private String baseUrl;

    @BeforeEach
    void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // every request is answered with an error status and no body
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/info") ? 404 : 401, -1);
            exchange.close();
        });
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void infoAnsweredWithoutBodyReadsAsEmpty() throws Exception {
        // a proxy without an info page: the login goes on without OpenID
        assertEquals("", OpenIdHttpUtils.getHttpResponse(OpenIdHttpUtils.get(baseUrl + "/info", Collections.emptyList(), 1000)));
    }

    @Test
    void failedUserInfoWithoutBodyLeavesDataUnchanged() throws Exception {
        OpenIdData openIdData = new OpenIdData();
        OpenIdTokenUtils.updateStateWithUserInfo(openIdData, "{\"access_token\":\"abc\"}", baseUrl + "/userinfo");
        assertNull(openIdData.getEmail());
    }

    @Test
    void rolesAreReadFromUrlSafeIdToken() throws Exception {
        // the payload of this token holds a '_', as base64url writes it
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
            "{\"name\":\"Zoë Bakker\",\"roles\":[\"OC_USER\"]}".getBytes(StandardCharsets.UTF_8));
        OpenIdData openIdData = new OpenIdData();
        OpenIdTokenUtils.updateStateWithIdToken(openIdData, "{\"id_token\":\"eyJhbGciOiJSUzI1NiJ9." + payload + ".c2lnbmF0dXJl\"}");
        assertEquals(1, openIdData.getAssignedRoles().size());
        assertEquals("OC_USER", openIdData.getAssignedRoles().get(0));
    }
}
