package nl.ixvodex.fews.common.security.openid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.ConfigurableJWTProcessor;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.auth.OpenIdData;
import nl.ixvodex.util.io.auth.OpenIdUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extract roles and expiry time from a JWT JSON string.
 */
public final class OpenIdTokenUtils {

    private static final Logger log = LogManager.getLogger();

    private OpenIdTokenUtils() {
    }

    /**
     * Obtains the logged user's roles and expire time.
     * Creates an {@link OpenIdData}  populated with a logged user's roles retrieved from the JWT String,
     * converted to JSON.
     *
     * @param jwToken the JWT to treat as a JSON string.
     * @return the JSON object containing the JWT roles and expire time.
     * @throws JsonProcessingException if the JWT String cannot be converted to JSON.
     */
    public static OpenIdData createOpenIdDataFromJWT(String jwToken) throws JsonProcessingException {
        OpenIdData openIdData = new OpenIdData();
        updateOpenIdDataFromJWT(openIdData, jwToken);
        return openIdData;
    }

    /**
     * Obtains the logged user's roles and expire time.
     * Updates an existing {@link OpenIdData} with a logged user's roles retrieved from the JWT String,
     * converted to JSON.
     *
     * @param jwToken the JWT to treat as a JSON string.
     * @throws JsonProcessingException if the JWT String cannot be converted to JSON.
     */
    public static void updateOpenIdDataFromJWT(OpenIdData openIdData, String jwToken) throws JsonProcessingException {
        openIdData.setJwtToken(jwToken);
        ObjectMapper mapper = new ObjectMapper();

        // jwToken is the token endpoint's JSON response holding the tokens, not a bare JWT; only
        // the access token inside it is decoded.
        final JsonNode root = mapper.readTree(jwToken);
        final String refreshToken = root.get("refresh_token") != null ? root.get("refresh_token").asText() : null;
        openIdData.setRefreshToken(refreshToken);

        final String idToken = root.get("id_token") != null? root.get("id_token").asText() : null;
        openIdData.setIdToken(idToken);

        // access_token is required here, unlike refresh_token and id_token, which may be absent
        // and then stay null.
        String accessToken = root.get("access_token").asText();

        JsonNode accessNode = mapper.readTree(OpenIdUtils.decodeJwt(accessToken));
        // exp is in seconds since the epoch and the expiry is kept in milliseconds, e.g. exp
        // 1700000000 becomes 1700000000000.
        openIdData.setExpiryTimeMillis(accessNode.get("exp").asLong() * 1000);
        openIdData.setAccessToken(accessToken);

        determineRoles(openIdData, accessNode);
        if (accessNode.get("email") != null) {
            openIdData.setEmail(accessNode.get("email").asText());
        }
        // Email is taken from the access token's email claim first, then the id token's email
        // claim, then a upn containing '@'. Each step runs only while no email is set.
        if (idToken != null && openIdData.getEmail() == null) {
            JsonNode idNode = mapper.readTree(OpenIdUtils.decodeJwt(idToken));
            if (idNode.get("email") != null) {
                openIdData.setEmail(idNode.get("email").asText());
            }
        }
        if (openIdData.getEmail() == null && accessNode.get("upn") != null) {
            String upn = accessNode.get("upn").asText();
            if (upn != null && upn.contains("@")) {
                openIdData.setEmail(upn);
            }
        }
        // Name is only overwritten when the claim is present, so an earlier name survives.
        if (accessNode.get("name") != null) {
            openIdData.setName(accessNode.get("name").asText());
        }
    }

    /**
     * Obtains the logged user's roles and expire time.
     * Updates an existing {@link OpenIdData} with a logged user's roles retrieved from the JWT String,
     * converted to JSON.
     *
     * @param accessToken the access token string to treat as a JSON string.
     * @throws JsonProcessingException if the JWT String cannot be converted to JSON.
     */
    public static void updateOpenIdDataFromJWT(OpenIdData openIdData, String accessToken, String refreshToken) throws JsonProcessingException {

        // Refresh variant: there is no id token, so the email fallback skips that step, and the
        // stored JWT response and id token are left unchanged.
        ObjectMapper mapper = new ObjectMapper();

        JsonNode accessNode = mapper.readTree(OpenIdUtils.decodeJwt(accessToken));
        openIdData.setExpiryTimeMillis(accessNode.get("exp").asLong() * 1000);
        openIdData.setAccessToken(accessToken);
        openIdData.setRefreshToken(refreshToken);
        determineRoles(openIdData, accessNode);

        if (accessNode.get("email") != null) {
            openIdData.setEmail(accessNode.get("email").asText());
        }
        if (openIdData.getEmail() == null && accessNode.get("upn") != null) {
            String upn = accessNode.get("upn").asText();
            if (upn != null && upn.contains("@")) {
                openIdData.setEmail(upn);
            }
        }
    }

    /**
     * Merges groups first, then roles. LinkedHashSet keeps first-seen order and drops duplicates.
     * A claim that is missing or not an array adds nothing.
     */
    private static void determineRoles(OpenIdData openIdData, JsonNode accessNode) {
        Set<String> roles = new LinkedHashSet<>();
        // Groups:
        JsonNode groupsNode = accessNode.get("groups");
        if (groupsNode != null && groupsNode.isArray()) {
            for (int i = 0; i < groupsNode.size(); i++) {
                roles.add(groupsNode.get(i).asText());
            }
        }
        // Roles:
        JsonNode rolesNode = accessNode.get("roles");
        if (rolesNode != null && rolesNode.isArray()) {
            for (int i = 0; i < rolesNode.size(); i++) {
                roles.add(rolesNode.get(i).asText());
            }
        }
        openIdData.setRoles(Clasz.strings.list(roles));
    }

    /**
     * Decodes a JWT token from a JSON string.
     *
     * @param jsonResponse The token to treat as a JSON string.
     * @return A JWT token with assigned roles.
     * @throws Exception when unable to parse JSON.
     */
    public static FewsJwtToken decodeToken(String jsonResponse) throws Exception {
        // Expects the JSON to carry the token in plain form under "token"; getDelftFewsToken
        // expects it Base64-encoded instead.
        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(factory);

        JsonNode rootNode;
        try (LineReader jsonReader = new LineReader(jsonResponse, "token")) {
            //noinspection UnnecessaryLocalVariable
            rootNode = mapper.readTree(jsonReader);
        }

        UnmodifiableList<String> assignedRoles = determineAssignedRoles(rootNode);
        String name = null;
        JsonNode nameNode = rootNode.get("name");
        if (nameNode != null) {
            name = nameNode.asText();
        }

        // The "token" field is required; roles and name are optional.
        JsonNode tokenNode = rootNode.get("token");
        String token = tokenNode.asText();

        return new FewsJwtToken(token, assignedRoles, name);
    }

    /**
     * Uses "roles" when present and falls back to "groups" only when "roles" is absent. Elements
     * may be plain strings or objects with a "name" field, as RefreshJwtTokenSerializer writes
     * them; an object element must have a name.
     */
    private static UnmodifiableList<String> determineAssignedRoles(JsonNode rolesNode) {
        Set<String> assignedRoles = new LinkedHashSet<>();
        JsonNode currentNode = rolesNode.get("roles");
        if (currentNode == null) {
            currentNode = rolesNode.get("groups");
        }
        if (currentNode != null && currentNode.isArray()) {
            for (int i = 0; i < currentNode.size(); i++) {
                JsonNode roleObject = currentNode.get(i);
                if (roleObject instanceof TextNode) {
                    assignedRoles.add(roleObject.asText());
                }
                else {
                    JsonNode roleName = roleObject.get("name");
                    assignedRoles.add(roleName.asText());
                }
            }
        }
        return Clasz.strings.list(assignedRoles);
    }

    /**
     * Gets a {@code JWT} token created by Delft FEWS.
     *
     * @param jwToken The JWT token string to treat as a JSON string.
     * @return The JWT token with assigned roles.
     * @throws Exception when unable to parse JSON.
     */
    public static FewsJwtToken getDelftFewsToken(String jwToken) throws Exception {
        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(factory);

        JsonNode rootNode;

        try (LineReader jsonReader = new LineReader(jwToken, "token")) {
            //noinspection UnnecessaryLocalVariable
            rootNode = mapper.readTree(jsonReader);
        }

        // The token is Base64-encoded, as written by RefreshJwtTokenSerializer.getJwtToken.
        if (rootNode.get("token") == null) {
            throw new IllegalStateException("Failed to get a security token.");
        }
        String encodedToken = rootNode.get("token").asText();
        byte[] decoded = Base64.getDecoder().decode(encodedToken);
        String token = new String(decoded);

        UnmodifiableList<String> assignedRoles = determineAssignedRoles(rootNode);
        String name = null;
        JsonNode nameNode = rootNode.get("name");
        if (nameNode != null) {
            name = nameNode.asText();
        }

        return new FewsJwtToken(token, assignedRoles, name);
    }

    /**
     * A failed user-info request is ignored and leaves openIdData unchanged. The access_token
     * field must be present in jwToken.
     */
    public static void updateStateWithUserInfo(OpenIdData openIdData, String jwToken, String userInfoUri) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode accessTokenNode = mapper.readTree(jwToken).get("access_token");
        String jsonResponse = null;
        try {
            jsonResponse = OpenIdHttpUtils.getUserInfo(accessTokenNode.asText(), userInfoUri);
        }
        catch (IOException ignored) {
        }
        if (jsonResponse == null) {
            return;
        }
        JsonNode userInfoNode = mapper.readTree(jsonResponse);
        if (userInfoNode.get("email") != null) {
            openIdData.setEmail(userInfoNode.get("email").asText());
        }
        if (userInfoNode.get("name") != null) {
            openIdData.setName(userInfoNode.get("name").asText());
        }
    }

    /**
     * Reads the roles from the id token payload and replaces any roles set before.
     */
    public static void updateStateWithIdToken(OpenIdData openIdData, String jwToken) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode tokenNode = mapper.readTree(jwToken).get("id_token");
        String token = tokenNode.asText();
        // A JWT has three dot-separated parts: header, payload and signature. Only the payload,
        // the second part, is decoded.
        String[] splitToken = token.split("\\.");
        if (splitToken.length != 3) {
            throw new IllegalStateException("Invalid id token received");
        }
        String dataToken = splitToken[1];
        JsonNode rolesNode = mapper.readTree(new String(Base64.getUrlDecoder().decode(dataToken)));
        openIdData.setRoles(determineAssignedRoles(rolesNode));
    }

    private static final String BEARER = "Bearer ";

    public static String getBearerToken(HttpServletRequest httpServletRequest) {
        String authorization = httpServletRequest.getHeader("Authorization");
        if (authorization == null) {
            return null;
        }
        else {
            // Drops the first seven characters, the length of "Bearer ", so "Bearer abc" gives
            // "abc". A blank remainder gives null.
            return TextUtils.trimToNull(TextUtils.right(authorization, authorization.length() - BEARER.length()));
        }
    }

    /**
     * Claims come from jwtProcessor.process, which throws if the token does not pass its checks.
     * Roles are listed before groups and duplicates are kept. Email is the upn only when it
     * contains '@', otherwise null.
     */
    public static TripleBox<JWTClaimsSet, List<String>, String> getRolesFromBearerToken(ConfigurableJWTProcessor jwtProcessor, String bearerToken) throws ParseException, BadJOSEException, JOSEException {
        JWTClaimsSet claimsSet = jwtProcessor.process(bearerToken, null);
        List<String> allRoles = new ArrayList<>();
        String email = null;
        List<String> roles = claimsSet.getStringListClaim("roles");
        if (roles != null) {
            allRoles.addAll(roles);
        }
        List<String> groups = claimsSet.getStringListClaim("groups");
        if (groups != null) {
            allRoles.addAll(groups);
        }
        String upn = claimsSet.getStringClaim("upn");
        if (upn != null && upn.contains("@")) {
            email = claimsSet.getStringClaim("upn");
        }
        return new TripleBox<>(claimsSet, allRoles, email);
    }
}
