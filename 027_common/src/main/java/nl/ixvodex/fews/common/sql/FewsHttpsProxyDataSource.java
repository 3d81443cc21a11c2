/*
 * Opens database connections through an HTTPS database proxy using vjdbc servlet URLs, and logs
 * the user in either with an access key typed into a Swing dialog or with OpenID Connect in the
 * system browser. Before asking for credentials, the code queries the proxy's /info endpoint to
 * decide which login mode applies. In OAuth mode it also reads a locale from the same endpoint.
 * Browser logins and token refreshes both turn a JWT into OpenIdData, check the application's
 * roles, and write the user's name, email and roles into SystemUtils before returning a
 * UserPassword. Certificate path failures ask the user whether to trust the host or end the
 * process. Schemas are listed by POSTing to the proxy and parsing its HTML reply.
 */
package nl.ixvodex.fews.common.sql;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.simplicit.vjdbc.servlet.ServletCommandSinkJdkHttpClient;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import nl.ixvodex.fews.common.security.authorization.AuthorizationGroups;
import nl.ixvodex.fews.common.security.openid.FewsJwtToken;
import nl.ixvodex.fews.common.security.openid.OpenIdHttpUtils;
import nl.ixvodex.fews.common.security.openid.OpenIdTokenUtils;
import nl.ixvodex.fews.common.security.openid.RequestParameter;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SQLUnknownHostException;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.http.AutoCloseableHttpURLConnection;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.auth.OpenIdData;
import nl.ixvodex.util.io.auth.OpenIdKeyPair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsHttpsProxyDataSource extends VjdbcExtendedDataSource {

    static {
        // Registers HttpUtils.openConnection as the connection factory of the vjdbc servlet
        // command sink once, when the class is loaded.
        ServletCommandSinkJdkHttpClient.setConnectionFactory(uri -> {
            try {
                return HttpUtils.openConnection(uri);
            } catch (IOException e) {
                // The lambda cannot throw the checked IOException, so it is wrapped unchecked.
                throw new UncheckedIOException(e);
            }
        });
    }

    private static final Logger log = LogManager.getLogger();
    /**
     * Set at the start of the first refresh attempt. Once it is non-null, refreshPasswordWithToken
     * returns the current password untouched, so each instance tries a token refresh at most once,
     * even if that attempt failed.
     */
    private OpenIdData openIdData = null;
    /**
     * Caches the login mode, with null meaning not yet known. It is only assigned when /info
     * returns JSON with an authentication field; empty replies, a missing field or an IOException
     * return false without caching, so the next call asks again.
     */
    private Boolean openIdConnectEnabled = null;

    public FewsHttpsProxyDataSource(UrlUserPassword urlUserPassword, String applicationName, ServerTime serverTime, TableModificationTimes modificationTimes, BiFunction<ExtendedConnection, String, String, Exception> exceptionFilter, int queryTimeout, boolean slowReadsEnabled, boolean autoOptimize,
                                    ExtendedDataSource mainDataSource) throws SQLException {
        super(urlUserPassword, applicationName, serverTime, modificationTimes, exceptionFilter, queryTimeout, slowReadsEnabled, autoOptimize, FewsDatabaseHttpsProxyRequestEnhancerFactory.class, mainDataSource);
    }

    @Override
    protected boolean isNativeStatementAutomaticallyClosedOnNativeConnectionClose() {
        return true;
    }

    @Override
    protected UserPassword askForNewUserPassword(UserPassword previousUserPassword, boolean login) throws SQLException {

        // Strips the jdbc:vjdbc:servlet: prefix and any query string to get the proxy's base URL,
        // which the /info and OAuth endpoints are appended to.
        String url = getDatabaseProxyUrl(urlUserPassword.getUrl());

        //If OpenID Connect is enabled we force the user to login with the browser
        if (isOpenIdConnectEnabled(url)) {

            // A second /info request; if it fails or has no locale, the JVM default locale is
            // used.
            Locale locale = determineLocale(url);
            MessageResourceBundle.initLocale(locale);

            // The previous password, which holds the access token in OpenID mode, decides the
            // prompt: null means first login, otherwise login tells a rejected login apart from an
            // expired one.
            OpenIdData oidData = askUserToLoginWithOpenId(
                url,
                previousUserPassword == null ? null : previousUserPassword.getPassword(),
                login,
                applicationName
            );

            //newer tokens sometimes do not contain refresh token. Keep the previous one if so.
            String refreshToken = oidData.getRefreshToken();
            // Keeps the previous refresh token so a later refreshPasswordWithToken still has
            // something to send.
            if (refreshToken == null && previousUserPassword != null) {
                refreshToken = previousUserPassword.getToken();
            }

            // The token slot gets the new refresh token when one came back, else the previous one;
            // e.g. previous token r1 and no new refresh token gives r1.
            return UserPassword.create(
                //user
                oidData.getEmail(),
                // password
                oidData.getAccessToken(),
                // token
                oidData.getRefreshToken() != null ? oidData.getRefreshToken() : refreshToken
            );
        } else {
            // Access-key mode: the user is the OS user name and display name joined by '$', the
            // password is the key, and no token is stored.
            return UserPassword.create(
                SystemUtils.getUserName() + "$" + SystemUtils.getUserDisplayName(),
                askForNewAccessKey(previousUserPassword == null ? null : previousUserPassword.getPassword(), login)
            );
        }
    }

    @Override
    protected void doNativeCommitAndSwitchOnAutoCommit(Connection connection) throws SQLException {
        connection.commit();
    }

    /**
     * Picks the prompt: a null key means first login, login true means the key was just rejected,
     * and otherwise the stored key has expired.
     */
    private static String askForNewAccessKey(String accessKey, boolean login) throws SQLException {
        if (accessKey == null)
            //first login
            return askForNewAccessKey("Please enter access key provided to you by mail from the administrator");
        if (login)
            return askForNewAccessKey("Entered access key is invalid, please contact your administrator");
        //re-login
        return askForNewAccessKey("access key is expired. Please enter new access key provided to you by mail from the administrator");
    }

    /**
     * Lets the checkbox switch the access key field between masked and readable.
     */
    private static final class ShowPasswordActionListener implements ActionListener {
        private final JPasswordField passwordField;

        private ShowPasswordActionListener(final JPasswordField passwordField) {
            this.passwordField = passwordField;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            final boolean selected = ((AbstractButton) event.getSource()).getModel().isSelected();
            // An echo char of '\0' shows the typed characters; '*' masks them again.
            if (selected)
                passwordField.setEchoChar('\0');
            else
                passwordField.setEchoChar('*');
        }
    }

    /**
     * Shows a modal dialog with a message, a masked key field and a show-key checkbox, and returns
     * the entered key. Every other outcome throws SQLLoginCanceledByUserException.
     */
    private static String askForNewAccessKey(String msg) throws SQLException {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel accessKeyLabel = new JLabel(msg);
        JPasswordField passwordField = new JPasswordField();
        JPanel showPasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JCheckBox showPasswordCheckBox = new JCheckBox();
        showPasswordPanel.add(showPasswordCheckBox);
        showPasswordPanel.add(new JLabel("Show access key"));
        panel.add(accessKeyLabel, BorderLayout.NORTH);
        panel.add(passwordField, BorderLayout.CENTER);
        panel.add(showPasswordPanel, BorderLayout.SOUTH);

        showPasswordCheckBox.addActionListener(new ShowPasswordActionListener(passwordField));

        final String[] options = new String[]{"OK", "Cancel"};
        // OK is option index 0, which equals JOptionPane.OK_OPTION, so this test is true only for
        // OK. Cancel returns 1 and closing the dialog returns -1.
        if (JOptionPane.showOptionDialog(
            WindowUtils.findTopWindow(),
            panel,
            "Authorisation",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]
        ) == JOptionPane.OK_OPTION) {
            final String accessKey = new String(passwordField.getPassword());
            // An empty key counts as a cancel rather than being sent to the proxy.
            if (accessKey.isEmpty())
                throw new SQLLoginCanceledByUserException("Login canceled by user");
            return accessKey;
        }
        throw new SQLLoginCanceledByUserException("Login canceled by user");
    }

    @Override
    protected void handleNonUserPasswordLoginException(SQLException e) throws SQLException {
        // Passes the full jdbc URL, since the static handler strips the vjdbc prefix itself.
        handleNonUserPasswordLoginException(e, getUrl());
    }

    /**
     * Any failure whose message lacks SunCertPathBuilderException is rethrown as an SQLException
     * with the original stack trace. A certificate path failure instead asks the user: No logs the
     * error and exits the JVM, and Yes marks the host as always trusted and returns normally, so
     * the caller can retry.
     */
    private static void handleNonUserPasswordLoginException(final Exception e, final String url) throws SQLException {
        String message = TextUtils.defaultIfNull(e.getMessage(), "");
        if (!message.contains("SunCertPathBuilderException")) {
            // Long messages are cut down: five lines become only the first line, while three lines
            // are kept whole.
            if (TextUtils.getLines(message).length > 3) message = TextUtils.getFirstLine(message);
            final SQLException sqlException = new SQLException(message);
            sqlException.setStackTrace(e.getStackTrace());
            throw sqlException;
        }

        String hostName;
        try {
            final int protocolLength = "jdbc:vjdbc:servlet:".length();
            hostName = new URL(url.substring(protocolLength)).getHost();
        } catch (MalformedURLException matchedException) {
            final SQLException sqlException = new SQLException(matchedException.getMessage());
            throw sqlException;
        }
        final String reason = TextUtils.getFirstLine(message);
        if (JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(),
            "Unable to validate certificate for\n" + hostName + "\n" + "details:" + reason + "\n" +
            "\n" + "Are you sure you are on a safe network and skip certificate validation?",
            "Certificate Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            log.error(e);
            // Ends the whole JVM, not just this login attempt.
            System.exit(-1);
        }

        TrustStoreHandler.addAlwaysTrustedHostName(hostName);
    }

    @Override
    protected boolean isUserPasswordException(SQLException e) {
        // Classifies a message containing "user is missing" or the access-key exception as a
        // credentials problem.
        if (ExceptionUtils.messageContains(e, "user is missing")) return true;

        return e instanceof FewsInvalidHttpsProxyAccessKeyException;
    }

    private static String getDatabaseProxyUrl(final String url) {

        if (url.indexOf('?') == -1) {
            return url.substring("jdbc:vjdbc:servlet:".length());
        }

        String databaseProxyUrl = url.substring("jdbc:vjdbc:servlet:".length(), url.indexOf('?'));
        if (databaseProxyUrl.endsWith("/")) {
            databaseProxyUrl = databaseProxyUrl.substring(0, databaseProxyUrl.length() - 1);
        }

        return databaseProxyUrl;
    }

    @Override
    protected UserPassword refreshPasswordWithToken(final UserPassword currentPassword) throws SQLException {

        String databaseProxyUrl = getDatabaseProxyUrl(urlUserPassword.getUrl());

        // If the proxy is not in OAuth mode, a non-blank stored token comes from an earlier OpenID
        // login, so NONE is returned to force a fresh login; otherwise the password is kept.
        if (!isOpenIdConnectEnabled(databaseProxyUrl)) {
            //forget old token, since now we switched back from OpenID to local login
            if (TextUtils.trimToNull(currentPassword.getToken()) != null) {
                return UserPassword.NONE;
            }
            return currentPassword;
        }

        //see if token is available
        if (currentPassword.getToken() == null) {
            // Without a stored token there is nothing to refresh with.
            return currentPassword;
        }

        if (openIdData != null) {
            //openIdData is already refreshed
            return currentPassword;
        }

        try {
            // Assigned before the request, so a failed attempt also blocks further refreshes on
            // this instance.
            openIdData = new OpenIdData();

            // Seeds the data from the stored access token and token, so the refresh token can be
            // read back from it.
            OpenIdTokenUtils.updateOpenIdDataFromJWT(openIdData, currentPassword.getPassword(), currentPassword.getToken());

            //make a request to the db proxy
            String refreshToken = openIdData.getRefreshToken();
            String requestUrl = databaseProxyUrl + "/oauth2/token";
            log.debug("Get refresh token from database proxy '%s'", requestUrl);

            // The refresh token is sent in the code parameter, with a schema parameter added only
            // when the URL has a schema.
            final RequestParameter requestParameter = new RequestParameter("code", refreshToken);

            HttpURLConnection con = OpenIdHttpUtils.post(
                requestUrl,
                urlUserPassword.getSchema() == null ? // add schema when available
                    List.of(requestParameter) :
                    List.of(requestParameter, new RequestParameter("schema", urlUserPassword.getSchema())),
                Collections.emptyList(),
                30
            );

            String response = OpenIdHttpUtils.getHttpResponse(con);

            // A status of 500 or more fails with an SQLException. Any other non-200 status, or a
            // 200 with no body, returns NONE so the user must log in again.
            if (con.getResponseCode() != 200 || response == null) {
                //refresh failed.
                if (con.getResponseCode() >= 500) {
                    //server error
                    log.warn("Refresh failed with code %d and message %s", con.getResponseCode(), response);
                    throw new SQLException("Failed to connect to the Database Access Proxy.");
                } else {
                    //refresh token is not correct
                    log.info("failed to use refresh token. Login again.");
                    if (con.getResponseCode() != 200)
                        log.info("Refreshing login token failed with code %d and message %s.", con.getResponseCode(), response);

                    log.warn(Objects.requireNonNullElse(response, "Token response was empty"));

                    // empty password
                    return UserPassword.NONE;
                }
            }

            //Token has been refreshed and our database access proxy send us the token.
            FewsJwtToken delftFewsTokenContainer = OpenIdTokenUtils.getDelftFewsToken(response);

            //parse the jwt token
            openIdData = OpenIdTokenUtils.createOpenIdDataFromJWT(delftFewsTokenContainer.getJwtToken());

            //new refresh token was not received, keep old one
            if (openIdData.getRefreshToken() == null) {
                // The proxy does not always return a refresh token, so the one that was sent is
                // reused.
                openIdData.setRefreshToken(refreshToken);
            }
            openIdData.setRoles(delftFewsTokenContainer.getRoles());
            openIdData.setName(delftFewsTokenContainer.getName());

            //check that the user has a role that allows this application
            validateApplicationRoles(applicationName, openIdData);

            //we have the JWT and the roles. Store them.
            applyUserAndRolesToFewsInstance(openIdData);

            // Unlike the browser login, the token slot now holds the JWT rather than the refresh
            // token.
            return UserPassword.create(
                openIdData.getEmail(),
                openIdData.getAccessToken(),
                openIdData.getJwtToken()
            );
        } catch (Exception e) {

            //pass SQL exceptions on to the user
            if (e instanceof SQLException) {
                // Role validation failures and the server-error case reach the user unchanged.
                final SQLException sqlException = (SQLException) e;
                throw sqlException;
            } else if (e instanceof IOException) {
                // Network failures become a generic proxy connection error instead of wiping
                // credentials.
                log.warn("IO Exception while connecting to the database proxy %s", e);
                throw new SQLException("Failed to connect to the Database Access Proxy");
            }

            // Any other failure, such as an unparsable token, drops the credentials so a new login
            // is asked for.
            log.warn("Failed to use refresh token. Login again.");
            //refresh failed. Wipe token
            return UserPassword.NONE;
        }
    }

    private static OpenIdData askUserToLoginWithOpenId(String url, String currentPasswordToken, boolean login, String applicationName) throws SQLException {

        // Same prompt choice as for access keys: a null token means first login, login true means
        // rejected, and otherwise expired.
        if (currentPasswordToken == null)
            //first login
            return askForLogin(url, "Please press login and proceed in the browser to enter your credentials", applicationName);
        if (login)
            return askForLogin(url, "Current login is invalid, please login again", applicationName);
        //re-login
        return askForLogin(url, "Login is expired. Please login again.", applicationName);
    }

    /**
     * Shows a Login/Cancel dialog. Login is index 0, which matches OK_OPTION, and starts the
     * browser flow; the JWT it yields is parsed, given name and roles, checked and applied before
     * being returned.
     */
    private static OpenIdData askForLogin(final String databaseAccessProxyUrl, final String message, final String applicationName) throws SQLException {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(message), BorderLayout.NORTH);

        final String[] options = new String[]{"Login", "Cancel"};
        if (JOptionPane.showOptionDialog(
            WindowUtils.findTopWindow(),
            panel,
            "Authorisation",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]
        ) == JOptionPane.OK_OPTION) {
            FewsJwtToken delftFewsJwtToken = null;
            try {
                delftFewsJwtToken = handleOpenIdConnectLogin(databaseAccessProxyUrl);
                // A null token result means the flow gave nothing back, while an empty JWT is
                // reported as a canceled login.
                if (delftFewsJwtToken == null)
                    throw new SQLException("Failed to login. Please try again");

                final String jwtToken = delftFewsJwtToken.getJwtToken();

                if (jwtToken == null || jwtToken.isEmpty())
                    throw new SQLLoginCanceledByUserException("Login by user failed");

                OpenIdData openIdData = OpenIdTokenUtils.createOpenIdDataFromJWT(jwtToken);
                openIdData.setName(delftFewsJwtToken.getName());
                openIdData.setRoles(delftFewsJwtToken.getRoles());

                // Roles are checked before anything is written into SystemUtils, so an
                // unauthorized user is never applied.
                validateApplicationRoles(applicationName, openIdData);
                applyUserAndRolesToFewsInstance(openIdData);
                return openIdData;
            } catch (Exception e) {
                if (e instanceof SQLException) {
                    SQLException sqlException = (SQLException) e;
                    throw sqlException;
                }
                // Non-SQL failures, such as a missing browser, are wrapped so callers only see
                // SQLException.
                throw new SQLException(e);
            }
        }
        throw new SQLLoginCanceledByUserException("Login canceled by user");
    }

    /**
     * Sets both the user name and the email to the token's email. Null roles become an empty list
     * rather than leaving the old roles in place.
     */
    public static void applyUserAndRolesToFewsInstance(OpenIdData openIdData) {
        SystemUtils.setUserName(openIdData.getEmail());
        SystemUtils.setUserDisplayName(openIdData.getDisplayName());
        SystemUtils.setUserEmailAddress(openIdData.getEmail());
        if (openIdData.getAssignedRoles() != null) {
            SystemUtils.setUserRoles(openIdData.getAssignedRoles());
        } else {
            SystemUtils.setUserRoles(Clasz.strings.emptyList());
        }
    }

    /**
     * Only the application names Operator Client and Config Manager, compared ignoring case, need
     * roles: OC_USER for the first, and CM_ADMIN or CM_VIEWER for the second. Null roles fail both
     * checks, and any other name passes.
     */
    private static void validateApplicationRoles(String applicationName, OpenIdData openIdData) throws SQLException {
        if (TextUtils.equalsIgnoreCase(applicationName, "Operator Client") && (openIdData.getAssignedRoles() == null || !openIdData.getAssignedRoles().contains(AuthorizationGroups.OC_USER.name()))) {
            throw new SQLException("Not authorized to use the Operator Client");
        }
        if (TextUtils.equalsIgnoreCase(applicationName, "Config Manager") && (openIdData.getAssignedRoles() == null || !openIdData.getAssignedRoles().contains(AuthorizationGroups.CM_ADMIN.name()) && !openIdData.getAssignedRoles().contains(AuthorizationGroups.CM_VIEWER.name()))) {
            throw new SQLException("Not authorized to use the Configuration Manager");
        }
    }

    /**
     * Creates a fresh key pair and opens the browser at the proxy's /oauth2/authorize with the
     * URL-encoded secret hash as state. It then asks the proxy for the token response using the
     * unhashed secret.
     */
    private static FewsJwtToken handleOpenIdConnectLogin(String databaseProxyUrl) throws Exception {
        OpenIdKeyPair keyPair = new OpenIdKeyPair();

        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            // browse to a url with the new key pair
            String url = String.format(
                "%s/oauth2/authorize?state=%s",
                databaseProxyUrl,
                URLEncoder.encode(keyPair.getSecretHash(), StandardCharsets.UTF_8)
            );
            Desktop.getDesktop().browse(new URI(url));
        } else {
            // Without desktop browse support there is no way to show the login page, so the flow
            // stops here.
            throw new IOException("It is not possible to open the browser to login.");
        }

        return OpenIdHttpUtils.getDecodedTokenResponse(databaseProxyUrl, keyPair.getSecret());
    }

    /**
     * Returns the cached answer when there is one. The UnknownHostException catch has to come
     * before the IOException catch, because it is a subclass of IOException, and it becomes an
     * SQLUnknownHostException that names the data source.
     */
    private boolean isOpenIdConnectEnabled(String url) throws SQLUnknownHostException {
        if (openIdConnectEnabled != null) {
            return openIdConnectEnabled;
        }

        try (AutoCloseableHttpURLConnection con = HttpUtils.openConnection(new URL(String.format("%s/info", url)))) {
            OpenIdHttpUtils.configureTimeout(con, 10_000);

            String response = OpenIdHttpUtils.getHttpResponse(con);

            // Empty replies mean access-key mode but are not cached.
            if (TextUtils.equals(response, "")) {
                return false;
            }

            JsonNode fewsJwtToken = new ObjectMapper().readTree(response);

            if (fewsJwtToken == null || fewsJwtToken.get("authentication") == null) {
                return false;
            }

            // Case-insensitive, so an authentication value of authenticationoauth2 also enables
            // OpenID Connect.
            openIdConnectEnabled = TextUtils.equalsIgnoreCase("AuthenticationOauth2", fewsJwtToken.get("authentication").asText());
        } catch (UnknownHostException e) {
            throw new SQLUnknownHostException(String.format("Database server host name does not exist or can't be reached%n%s", urlUserPassword.getLabelOrUrl()));
        } catch (IOException e) {
            log.warn("Failed to get authentication info from database proxy");
            return false;
        }

        return openIdConnectEnabled;
    }

    /**
     * Falls back to the JVM default locale when the request fails, the reply is empty or it has no
     * locale object.
     */
    private static Locale determineLocale(String url) {

        Locale locale = Locale.getDefault();

        try (AutoCloseableHttpURLConnection con = HttpUtils.openConnection(new URL(String.format("%s/info", url)))) {
            OpenIdHttpUtils.configureTimeout(con, 10_000);

            String response = OpenIdHttpUtils.getHttpResponse(con);

            if (TextUtils.equals(response, "")) {
                return locale;
            }

            JsonNode infoObject = new ObjectMapper().readTree(response);

            if (infoObject == null || infoObject.get("locale") == null) {
                return locale;
            }

            JsonNode localeNode = infoObject.get("locale");

            // Language and country are read as text, and the variant only when present; e.g. a
            // locale of language nl and country NL gives nl_NL.
            String language = localeNode.get("language").asText();
            String country = localeNode.get("country").asText();
            String variant = null;
            if (localeNode.get("variant") != null) {
                variant = localeNode.get("variant").asText();
            }

            if (variant == null) {
                return new Locale(language, country);
            } else {
                return new Locale(language, country, variant);
            }
        } catch (IOException e) {
            log.warn("Failed to determine locale info from database proxy");
            return locale;
        }
    }

    /**
     * SQLExceptions pass straight through. Other failures go to the certificate handler, which
     * rethrows non-certificate errors, so only a certificate the user chose to trust leads to the
     * single retry, whose non-SQL failures are wrapped.
     */
    public static String[] getSchemas(final String url) throws SQLException {
        try {
            return privateGetSchemas(url);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            handleNonUserPasswordLoginException(e, url);
            try {
                return privateGetSchemas(url);
            } catch (SQLException e2) {
                throw e2;
            } catch (Exception e2) {
                throw new SQLException(e2);
            }
        }
    }

    /**
     * POSTs to the proxy's base URL and reads the HTML reply. An Error heading becomes an
     * SQLException with its text, a missing Schemas heading gives an empty array, and otherwise
     * the heading text is split on commas, e.g. Schemas heading A,B gives A and B.
     */
    private static String[] privateGetSchemas(final String url) throws Exception {

        try (AutoCloseableHttpURLConnection connection = HttpUtils.openConnection(new URL(getDatabaseProxyUrl(url)))) {
            OpenIdHttpUtils.configureTimeout(connection, 10_000);

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.connect();

            String answer = IOUtils.readText(connection.getInputStream(), "proxy");
            // The markers contain two spaces after the colon, so the text is matched exactly as
            // written.
            int i = answer.indexOf("<h1>Error:  ");
            if (i != -1) throw new SQLException(answer.substring(i + "<h1>Error:  ".length(), answer.indexOf("</h1>", i)));
            i = answer.indexOf("<h1>Schemas:  ");
            if (i == -1) return (String[]) Clasz.strings.emptyArray();

            i += "<h1>Schemas:  ".length();
            return TextUtils.split(answer.substring(i, answer.indexOf("</h1>", i)), ',');
        }
    }
}
