/*
 * Obtains an OpenID Connect identity for the configured archive server. It either reuses a token
 * stored in a per-server secrets file or sends the user through a browser login.
 * askArchiveOpenIdLogin is the entry point: it derives the server base URL, looks up the secrets
 * file, and then either refreshes the stored token through OpenIdConnectHttpHeadersProvider or
 * falls back to askForLogin. askForLogin shows a dialog, runs the browser flow in
 * handleOpenIdConnectLogin and checks archive roles, and only then publishes the user's name and
 * e-mail through SystemUtils. isArchiveOpenIdConnectEnabled asks the server separately whether it
 * uses OAuth2 authentication.
 */
package nl.ixvodex.fews.system.security;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.security.authorization.AuthorizationGroups;
import nl.ixvodex.fews.common.security.openid.FewsJwtToken;
import nl.ixvodex.fews.common.security.openid.OpenIdHttpUtils;
import nl.ixvodex.fews.common.security.openid.OpenIdTokenUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.auth.OpenIdData;
import nl.ixvodex.util.io.auth.OpenIdKeyPair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Login to the archive server with open id connect.
// The user signs in in the browser; on success the archive server provides a JWT token that is used by FEWS.
public final class OpenArchiveOpenIdLogin {
    private static final Logger log = LogManager.getLogger();

    private OpenArchiveOpenIdLogin() {
        //utility class
    }

    /**
     * Login page with 2 buttons: 'Login' and 'Cancel'. If pressed on 'Login', we will trigger an open id connect
     * flow.
     *
     * @return the open id data of the logged in user
     */
    public static OpenIdData askForLogin(final String baseUrl, final String message) throws Exception {
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(new JLabel(message), BorderLayout.NORTH);

        final String[] buttonNames = new String[]{"Login", "Cancel"};
        // showOptionDialog returns the index of the pressed button, so 0 means Login. Cancel gives
        // 1 and closing the dialog gives a negative value, and both end in the cancel exception
        // below.
        final int selectedButtonIndex =
                JOptionPane.showOptionDialog(WindowUtils.findTopWindow(), contentPanel, "Archive Authorisation",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttonNames, buttonNames[0]);
        if (selectedButtonIndex == 0) {
            FewsJwtToken fewsJwtToken = handleOpenIdConnectLogin(baseUrl);
            // A missing token object is reported as a general SQL failure, while a token object
            // without JWT text is treated as a failed user login.
            if (fewsJwtToken == null) {
                throw new SQLException("Failed to login. Please try again");
            }
            final String jwtToken = fewsJwtToken.getJwtToken();
            if (jwtToken == null || jwtToken.isEmpty()) {
                throw new SQLLoginCanceledByUserException("Login by user failed");
            }
            final OpenIdData openIdData = OpenIdTokenUtils.createOpenIdDataFromJWT(jwtToken);
            openIdData.setName(fewsJwtToken.getName());
            openIdData.setRoles(fewsJwtToken.getRoles());
            // Roles are validated before any SystemUtils setter runs, so an unauthorized user
            // leaves the global user name, display name and e-mail unchanged.
            validateApplicationRoles(openIdData);
            //explicitly set the user credentials
            SystemUtils.setUserName(openIdData.getEmail());
            SystemUtils.setUserDisplayName(openIdData.getDisplayName());
            SystemUtils.setUserEmailAddress(openIdData.getEmail());
            return openIdData;
        } else {
            throw new SQLLoginCanceledByUserException("Login canceled by user");
        }
    }

    private static FewsJwtToken handleOpenIdConnectLogin(String baseUrl) throws Exception {
        // A fresh key pair is made for each login. Only the URL-encoded hash of its secret travels
        // through the browser as the state parameter, and the secret itself is passed to
        // getDecodedTokenResponse to collect the token for this login.
        final OpenIdKeyPair openIdKeyPair = new OpenIdKeyPair();
        // Without desktop browse support no login is possible, so an IOException is thrown instead
        // of waiting for a token.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            String loginUrl = String.format("%s/oauth2/authorize?client=OC&state=", baseUrl);
            loginUrl +=
                    URLEncoder.encode(openIdKeyPair.getSecretHash(), StandardCharsets.UTF_8);

            Desktop.getDesktop().browse(new URI(loginUrl));
            return OpenIdHttpUtils.getDecodedTokenResponse(baseUrl, openIdKeyPair.getSecret());
        } else {
            throw new IOException("It is not possible to open the browser to login.");
        }
    }

    /**
     * Passes when the assigned roles contain the name of ARCHIVE_USER or ARCHIVE_EDITOR; any other
     * role set, including an empty one, throws.
     */
    static void validateApplicationRoles(final OpenIdData openIdData) throws Exception {
        if (openIdData.getAssignedRoles().contains(AuthorizationGroups.ARCHIVE_USER.name()) || openIdData.getAssignedRoles().contains(AuthorizationGroups.ARCHIVE_EDITOR.name())) {
            return;
        }
        throw new Exception("Not authorized to use the Archive Server");
    }

    public static OpenIdData askArchiveOpenIdLogin(final DataStore dataStore) throws Exception {
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        if (archive.isNone()) {
            throw new IllegalStateException("Cannot ask for archive open id connect login if no archive is configured");
        }
        // The base URL keeps a trailing slash, which lets the provider append "oauth2/token"
        // without adding another one.
        String baseUrl = String.format("%s/deltares-archive-server/", archive.getBaseUrlServer());
        // The file name is the SHA-256 hex of the base URL, the same name
        // OpenIdConnectHttpHeadersProvider derives from its token endpoint, so tokens it saves
        // after a refresh are found here on the next start.
        final File fewsSecretsFile = new File(System.getProperty("user.home"),
                ".fews/secrets/" + ChecksumUtils.toSha256BinHex(baseUrl));
        final UserPassword userPassword = SqlUtils.getUserPassword(fewsSecretsFile);
        if (userPassword.isNone()) {
            return askForLogin(baseUrl, "Please press login and proceed in the browser to enter your credentials");
        }
        try {
            // The stored token is the JWT saved by the provider. The user field holds the e-mail,
            // so it fills both email and name until the JWT update supplies more.
            if (userPassword.getToken() != null) { // reuse the stored token and refresh it
                final OpenIdData openIdData = new OpenIdData();
                openIdData.setEmail(userPassword.getUser());
                openIdData.setName(userPassword.getUser());
                OpenIdTokenUtils.updateOpenIdDataFromJWT(openIdData, userPassword.getToken());
                final OpenIdConnectHttpHeadersProvider oidcProvider =
                        new OpenIdConnectHttpHeadersProvider(openIdData, baseUrl);
                // Refreshes at once instead of waiting for the provider's background thread, so a
                // rejected refresh token surfaces here as SecurityException.
                oidcProvider.updateRefreshToken();
                return oidcProvider.getOpenIdData();
            }
        } catch (SecurityException e) {
            return askForLogin(baseUrl, "Login is invalid or expired. Please login again.");
        }

        // Reached when the secrets file exists but holds no token.
        return askForLogin(baseUrl, "Login is invalid or expired. Please login again.");
    }

    public static boolean isArchiveOpenIdConnectEnabled(final String archiveEndpoint) {
        try {
            final String url = String.format("%s/info", archiveEndpoint);
            // The info request waits at most ten seconds, and no headers are sent.
            final HttpURLConnection httpURLConnection =
                    OpenIdHttpUtils.get(url, Collections.emptyList(), 10_000);
            final String response = OpenIdHttpUtils.getHttpResponse(httpURLConnection);
            // An empty response gives no answer, so OAuth2 is treated as disabled.
            if (TextUtils.equals(response, "")) {
                return false;
            }

            final ObjectMapper objectMapper = new ObjectMapper();
            final JsonNode jsonNode = objectMapper.readTree(response);
            if (jsonNode == null || jsonNode.get("authentication") == null) {
                return false;
            }

            // For example {"authentication":"authenticationOAuth2"} yields true because the
            // comparison ignores case; any other value, or a missing field, yields false.
            return TextUtils.equalsIgnoreCase("AuthenticationOauth2", jsonNode.get("authentication").asText());
        } catch (IOException e) {
            log.error("Failed to get authentication info from archive server");
            return false;
        }
    }
}
