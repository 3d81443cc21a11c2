/*
 * Authenticates requests with OpenID Connect bearer tokens when the environment selects that mode,
 * and lets public paths, OPTIONS requests and all requests in other modes through unchanged. init
 * reads the authentication type and, for OpenID Connect, builds the JWT processor, role sets and
 * userinfo URL that doFilter later reads. doFilter verifies the token, finds an email from the
 * token, a per-subject cache, its claims or the userinfo endpoint, and adds the groups of the
 * matching database user (creating that user if absent) to the token roles. It then checks the
 * HTTP method against the viewer and admin role sets and forwards a wrapped request that carries
 * the principal and roles.
 */
package nl.ixvodex.webservice.common.filter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.jwk.source.RemoteJWKSet;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jose.proc.JWSKeySelector;
import com.nimbusds.jose.proc.JWSVerificationKeySelector;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.ConfigurableJWTProcessor;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;
import com.sun.security.auth.UserPrincipal;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.security.openid.OpenIdHttpUtils;
import nl.ixvodex.fews.common.security.openid.OpenIdTokenUtils;
import nl.ixvodex.fews.common.security.openid.OpenIdUserUtils;
import nl.ixvodex.fews.common.security.openid.WebServiceOpenIdConnectUser;
import nl.ixvodex.fews.common.tables.UserToGroupsMappingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.security.WebServicesAuthenticationType;
import nl.ixvodex.webservice.common.security.WebServicesOpenIdConnectUtils;
import nl.ixvodex.webservice.fewspiservicerest.server.FewsPiRestServiceV1;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsWebservicesOpenIdConnectFilter implements Filter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Stays null when the AUTHENTICATION_TYPE variable is unset, which makes doFilter pass every
     * request through without checks.
     */
    private WebServicesAuthenticationType webServicesAuthenticationType = null;
    /**
     * Set only by initializeOpenIdConnect; doFilter uses it only on the OpenID Connect path, where
     * it has been initialized.
     */
    private ConfigurableJWTProcessor jwtProcessor = null;
    /**
     * Replaced by immutable sets from Set.of when the matching environment variables exist;
     * otherwise they stay empty.
     */
    private Set<String> adminRolesSet = new LinkedHashSet<>();
    private Set<String> viewerRolesSet = new LinkedHashSet<>();
    private String userInfoUrl = null;
    /**
     * Maps token subject to email; synchronized because one filter instance serves concurrent
     * requests. Entries are added only when the email came from the token's "email" claim.
     */
    private final Map<String, String> subToEmailSet = Collections.synchronizedMap(new LinkedHashMap<>());

    public void init(FilterConfig filterConfig) throws ServletException {

        // Registers the thread for the duration of init and unregisters it when the try block
        // closes.
        try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
            String prefix = WebserviceInstance.getInstance().getEnvPrefix();
            final String authenticationType = SystemUtils.getenv(prefix + "AUTHENTICATION_TYPE");
            if (authenticationType != null) {
                // valueOf throws IllegalArgumentException for any value that is not an exact enum
                // constant name, so a misspelled type fails filter initialization.
                webServicesAuthenticationType = WebServicesAuthenticationType.valueOf(authenticationType);

                if (webServicesAuthenticationType == WebServicesAuthenticationType.AuthenticationOpenIdConnect) {
                    log.info("Initialized open id connect security");
                    initializeOpenIdConnect(prefix);
                }
            }
        }
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

        final HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        final HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;

        //Predefined paths are by default public paths
        if (FewsPiRestServiceV1.isPublicUrl(httpServletRequest)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // OPTIONS requests need no token even in OpenID Connect mode, so they go through before
        // any bearer token is read.
        if (webServicesAuthenticationType != WebServicesAuthenticationType.AuthenticationOpenIdConnect || ((HttpServletRequest) servletRequest).getMethod().equalsIgnoreCase("OPTIONS")) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        //perform the open id connect checks
        String jwtToken = OpenIdTokenUtils.getBearerToken(httpServletRequest);

        // A missing Authorization bearer token gets a 401 before any token processing.
        if (jwtToken == null) {
            handleJWTTokenNotProvided(httpServletResponse);
            return;
        }

        WebServiceOpenIdConnectUser webServiceOpenIdConnectUser = null;
        try {
            List<String> appRoles = new ArrayList<>();
            //validate the jwt token
            TripleBox<JWTClaimsSet, List<String>,String> claimSetBox = OpenIdTokenUtils.getRolesFromBearerToken(jwtProcessor, jwtToken);
            List<String> appRolesFromClaim = claimSetBox.getValue1();

            if(appRolesFromClaim != null){
                appRoles.addAll(appRolesFromClaim);
            }

            //use the email address from the token when available
            String email = null;
            if (claimSetBox.getValue2() != null) {
                email = claimSetBox.getValue2();
            }
            // Nimbus getStringClaim throws ParseException if "sub" is not a string, which also
            // leads to a 401.
            final String sub = claimSetBox.getValue0().getStringClaim("sub");

            //otherwise use the email address cached for this subject
            if(email == null){
                email = subToEmailSet.get(sub);
            }

            //when the email address is still unknown check if the email was in the claim of the token
            if (email == null) {
                // A claim-sourced email is cached under the subject so later tokens without value2
                // skip this lookup.
                email = claimSetBox.getValue0().getStringClaim("email");
                if (email != null) {
                    subToEmailSet.put(sub, email);
                }else if (userInfoUrl != null) {
                    //otherwise perform a http request to the userinfo url of the identity provider
                    ObjectMapper mapper = new ObjectMapper();
                    // The userinfo endpoint is called with the same bearer token; its "email"
                    // field is used for this request only.
                    final String userInfoToken = OpenIdHttpUtils.getUserInfo(jwtToken, userInfoUrl);
                    JsonNode profileNode = mapper.readTree(userInfoToken);

                    if (profileNode.get("email") != null) {
                        email = profileNode.get("email").asText();
                    }
                }
            }

            //check if there is a FEWS user for this email address using the FEWS database
            if (email != null) {
                // Any failure in this block, including database or user-creation errors, is
                // caught, so the request continues with the token roles alone.
                try (ExtendedConnection connection = WebserviceInstance.getInstance().getDataStore().getDataSource().getConnection();){
                    User user = UsersTable.getByEmail(connection, email);
                    // First sight of an email creates a FEWS user whose name is derived from the
                    // address and used as both name fields.
                    if (user == null) {
                        String userName = OpenIdUserUtils.determineUserNameByEmailAddress(connection, email);
                        UsersTable usersTable = new UsersTable(WebserviceInstance.getInstance().getDataStore().getDataSource());
                        user = usersTable.add(userName, userName, email);
                    }

                    UnmodifiableList<String> groups = UserToGroupsMappingsTable.getMappingsByUser(connection, user);

                    // Database group names are appended to the token roles, so a role may appear
                    // twice.
                    groups.forEach(appRoles::add);
                }catch (Exception e){

                }

            }

            // The principal name is the email when one was found, otherwise the subject; a token
            // with sub "abc" and no resolvable email yields principal "abc".
            UserPrincipal userPrincipal = new UserPrincipal(email == null ? sub : email);
            webServiceOpenIdConnectUser = new WebServiceOpenIdConnectUser(userPrincipal, appRoles);
        }catch (ParseException | BadJOSEException | JOSEException e){
            handleInvalidJWTToken(httpServletResponse, e);
            return;
        }

        if(webServiceOpenIdConnectUser.getUserPrincipal() == null){
            handleNoPrincipal(httpServletResponse);
            return;
        }

        //check if the requested method (get, post, put, del) is allowed for the user
        boolean methodIsAllowed = WebServicesOpenIdConnectUtils.isMethodAllowed(httpServletRequest.getMethod(), webServiceOpenIdConnectUser, viewerRolesSet, adminRolesSet);
        if(!methodIsAllowed){
            handleHttpMethodNotAllowed(httpServletResponse);
            return;
        }

        //build a decorated request which enables reacting to isUserInRole
        FewsRequestWrapper fewsRequestWrapper = new FewsRequestWrapper((HttpServletRequest)servletRequest, webServiceOpenIdConnectUser.getUserPrincipal());
        for (String role : webServiceOpenIdConnectUser.getRoles()) {
            fewsRequestWrapper.addUserToRole(role);
        }
        filterChain.doFilter(fewsRequestWrapper, servletResponse);
    }

    /**
     * Fails init with ServletException when the key set URI is missing and with
     * IllegalStateException when it is not a valid URL.
     */
    private void initializeOpenIdConnect(String prefix) throws ServletException {
        // Required properties
        final String jwkSetUri = SystemUtils.getenv(prefix + "AUTHENTICATION_OAUTH2_KEYS_URI");
        if (jwkSetUri == null) {
            throw new ServletException(String.format("Required ENV variable %s was not set", prefix + "AUTHENTICATION_OAUTH2_KEYS_URI"));
        }

        // Create a JWT processor for the access tokens
        jwtProcessor = new DefaultJWTProcessor();
        // Timeouts in milliseconds for RemoteJWKSet's default HTTP fetch of the key set, here 5000
        // ms, that is 5 seconds each.
        System.setProperty("com.nimbusds.jose.jwk.source.RemoteJWKSet.defaultHttpConnectTimeout", "5000");
        System.setProperty("com.nimbusds.jose.jwk.source.RemoteJWKSet.defaultHttpReadTimeout", "5000");

        // The JWK set keySource to supply the matching RSA keys
        JWKSource keySource = null;

        try {
            keySource = new RemoteJWKSet(new URL(jwkSetUri));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(String.format("Invalid URL for ENV variable: %s", prefix + "AUTHENTICATION_OAUTH2_KEYS_URI"));
        }


        // The expected JWS algorithm of the access tokens

        JWSAlgorithm expectedJWSAlg = JWSAlgorithm.RS256;

        // Only RS256-signed tokens verify; keys are looked up in the remote key set by the token
        // header.
        JWSKeySelector keySelector = new JWSVerificationKeySelector(expectedJWSAlg, keySource);

        // Set the expectedJWS key selector
        jwtProcessor.setJWSKeySelector(keySelector);


        // Editor groups take precedence, and admin groups are read only when no editor groups are
        // set; either one fills adminRolesSet.
        String editorRoles = SystemUtils.getenv(prefix + "AUTHENTICATION_EDITOR_GROUPS");
        if (editorRoles == null) {
            editorRoles = SystemUtils.getenv(prefix + "AUTHENTICATION_ADMIN_GROUPS");

        }
        if (editorRoles != null) {
            // Set.of throws IllegalArgumentException if the split yields a duplicate entry, so a
            // repeated group name fails init.
            adminRolesSet = Set.of(TextUtils.split(editorRoles, ','));
        }

        String viewerRoles = SystemUtils.getenv(prefix + "AUTHENTICATION_VIEWER_GROUPS");

        if (viewerRoles != null) {
            viewerRolesSet = Set.of(TextUtils.split(viewerRoles, ','));
        }

        // May be null, in which case doFilter never calls the userinfo endpoint.
        userInfoUrl = SystemUtils.getenv(prefix + "AUTHENTICATION_OAUTH2_USER_INFO_URI");
    }

    /**
     * Answers with 403 and a plain-text body; flushBuffer commits the response so the chain is not
     * invoked afterwards.
     */
    private static void handleHttpMethodNotAllowed(HttpServletResponse httpServletResponse) throws IOException {
        httpServletResponse.setHeader("Content-Type", "text/plain");
        httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
        httpServletResponse.getOutputStream().print("Forbidden to access the requested method.");
        httpServletResponse.flushBuffer();
    }

    private static void handleNoPrincipal(HttpServletResponse httpServletResponse) throws IOException {
        httpServletResponse.setHeader("Content-Type", "text/plain");
        httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        httpServletResponse.getOutputStream().print("The provided JWT token could not be analyzed.");
        httpServletResponse.flushBuffer();
    }

    /**
     * Answers with 401, echoing the verification exception message in the plain-text body.
     */
    private static void handleInvalidJWTToken(HttpServletResponse httpServletResponse, Exception e) throws IOException {
        log.debug("The provided jwt token is not valid %s", e);
        httpServletResponse.setHeader("Content-Type", "text/plain");
        httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        httpServletResponse.getOutputStream().print(String.format("The provided JWT token is not valid %s.", e.getMessage()));
        httpServletResponse.flushBuffer();
    }

    private static void handleJWTTokenNotProvided(HttpServletResponse httpServletResponse) throws IOException {
        httpServletResponse.setHeader("Content-Type", "text/plain");
        httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        httpServletResponse.getOutputStream().print("No JWT token provided.");
        httpServletResponse.flushBuffer();
    }
}
