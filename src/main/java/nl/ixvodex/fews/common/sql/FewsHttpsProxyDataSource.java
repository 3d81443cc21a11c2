/*
 * Connects to a database through an HTTPS proxy over a vjdbc servlet URL and handles logins for
 * it, picking one of two ways by asking the proxy's /info endpoint. When the proxy reports OAuth2
 * authentication, the user logs in through the system browser and the returned JWT sets the
 * process-wide user name, display name, e-mail and roles in SystemUtils; otherwise a Swing dialog
 * asks for an access key. The base data source calls the overridden hooks:
 * refreshPasswordWithToken tries a silent token refresh first, askForNewUserPassword prompts the
 * user, and the two exception hooks sort login failures from certificate and other errors. The
 * OpenID check is cached per instance once the proxy answers with an authentication field.
 */
package nl.ixvodex.fews.common.sql;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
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
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.io.auth.OpenIdData;
import nl.ixvodex.util.io.auth.OpenIdKeyPair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsHttpsProxyDataSource extends VjdbcExtendedDataSource
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Set only by refreshPasswordWithToken; once non-null, later refresh calls skip the refresh
	 * request and return the last credentials, so this instance attempts at most one token
	 * refresh.
	 */
	private OpenIdData openIdData = null;
	/**
	 * Null means not yet known; it is cached only when /info returns an "authentication" field, so
	 * an empty answer, a missing field or an IO failure is tried again on the next call.
	 */
	private Boolean openIdConnectEnabled = null;

	public FewsHttpsProxyDataSource(UrlUserPassword urlUserPassword, String applicationName, ServerTime serverTime,
		TableModificationTimes tableModificationTimes,
		BiFunction<ExtendedConnection, String, String, Exception> databaseConnector,
		int loginTimeout, boolean sequentialConnect, boolean alwaysFreshConnect,
		ExtendedDataSource backupNonFewsDataSource) throws SQLException
	{
		// All connection settings go straight to the vjdbc base class; this class adds the request
		// enhancer factory and the login behaviour below.
		super(urlUserPassword, applicationName, serverTime, tableModificationTimes, databaseConnector, loginTimeout, sequentialConnect,
			alwaysFreshConnect, FewsDatabaseHttpsProxyRequestEnhancerFactory.class, backupNonFewsDataSource);
	}

	@Override
	protected boolean isNativeStatementAutomaticallyClosedOnNativeConnectionClose()
	{
		// Tells the base class that closing the native connection also closes its statements.
		return true;
	}

	@Override
	protected Connection createNativeConnection(long timeoutMillis) throws SQLException
	{
		// Logins go through the hooks below (token refresh, OpenID or credentials dialog).
		return createNativeConnectionWithLogin(timeoutMillis);
	}

	@Override
	protected UserPassword askForNewUserPassword(UserPassword currentUserPassword, boolean logonFailed) throws SQLException
	{
		// Strips the vjdbc prefix, query and trailing slash so the /info and /oauth2 endpoints can
		// be appended.
		String databaseProxyUrl = getDatabaseProxyUrl(urlUserPassword.getUrl());

		final boolean usingOpenIdConnect = isOpenIdConnectEnabled(databaseProxyUrl);
		if (usingOpenIdConnect)
		{
			// The locale comes from the proxy's /info answer and is set on the message bundle
			// before the login dialog is built.
			Locale locale = determineLocale(databaseProxyUrl);
			MessageResourceBundle.initLocale(locale);
			final OpenIdData openIdData = askUserToLoginWithOpenId(
				databaseProxyUrl,
				currentUserPassword == null ? null : currentUserPassword.getPassword(),
				logonFailed,
				applicationName);

			String refreshToken = openIdData.getRefreshToken();
			if (refreshToken == null && currentUserPassword != null)
			{
				// no new refresh token returned, keep the previous one
				refreshToken = currentUserPassword.getToken();
			}
			// The result holds the e-mail as user, the access token as password and a refresh
			// token as token; a new refresh token from the login wins over the kept one.
			return UserPassword.create(openIdData.getEmail(), openIdData.getAccessToken(), openIdData.getRefreshToken() != null ? openIdData.getRefreshToken() : refreshToken);
		}
		else // not using OpenId
		{
			// Without OpenID the user is the OS user name and display name joined by "$", e.g.
			// "jdoe$John Doe", and the password is the typed access key.
			return UserPassword.create(
				SystemUtils.getUserName() + "$" + SystemUtils.getUserDisplayName(),
				askForNewAccessKey(currentUserPassword == null ? null : currentUserPassword.getPassword(), logonFailed));
		}
	}

	private static String askForNewAccessKey(String accessKey, boolean logonFailed) throws SQLException
	{
		// No previous key means a first login; a failed logon means the key was rejected;
		// otherwise the stored key has expired and a new one is asked for.
		if (accessKey == null)
			return askForNewAccessKey("Please enter access key provided to you by mail from the administrator");
		if (logonFailed)
			return askForNewAccessKey("Entered access key is invalid, please contact your administrator");
		else
			return askForNewAccessKey("access key is expired. Please enter new access key provided to you by mail from the administrator");
	}

	/**
	 * Toggles whether the access key field shows its text, driven by the check box next to it.
	 */
	private static final class ShowPasswordActionListener implements ActionListener
	{
		private final JPasswordField passwordField;

		private ShowPasswordActionListener(JPasswordField passwordField)
		{
			this.passwordField = passwordField;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			AbstractButton abstractButton = (AbstractButton)e.getSource();
			final boolean selected = abstractButton.getModel().isSelected();
			if (selected)
			{
				// Echo char 0 displays the typed characters as they are.
				passwordField.setEchoChar((char)0);
			}
			else
			{
				// Restores masking when the box is unchecked.
				passwordField.setEchoChar('*');
			}

		}
	}

	private static String askForNewAccessKey(String message) throws SQLException
	{
		JPanel accessKeyPanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(message);
		final JPasswordField passwordField = new JPasswordField();
		JPanel showCheckboxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JCheckBox showCheckbox = new JCheckBox();
		showCheckboxPanel.add(showCheckbox);
		final JLabel showLabel = new JLabel("Show access key");
		showCheckboxPanel.add(showLabel);

		accessKeyPanel.add(label,BorderLayout.NORTH);
		accessKeyPanel.add(passwordField,BorderLayout.CENTER);
		accessKeyPanel.add(showCheckboxPanel,BorderLayout.SOUTH);
		showCheckbox.addActionListener(new ShowPasswordActionListener(passwordField));
		final String[] options = new String[]{"OK","Cancel"};
		int result = JOptionPane.showOptionDialog(
			WindowUtils.findTopWindow(),
			accessKeyPanel, "Authorisation",
			JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
		// Index 0 is "OK"; "Cancel" (1) and closing the dialog (-1) fall through to the cancel
		// exception.
		if (result == 0)
		{
			final char[] accessKeyChars = passwordField.getPassword();
			String accessKey = new String(accessKeyChars);
			// An empty key is treated the same as pressing Cancel.
			if (accessKey.isEmpty())
				throw new SQLLoginCanceledByUserException("Login canceled by user");
			return accessKey;
		}
		throw new SQLLoginCanceledByUserException("Login canceled by user");
	}

	@Override
	protected void handleNonUserPasswordLoginException(SQLException e) throws SQLException
	{
		// Certificate path failures from the TLS layer are recognised by this class name in the
		// message; any other error goes to the else branch.
		if (e.getMessage() != null && e.getMessage().contains("SunCertPathBuilderException"))
		{
			String host;
			try
			{
				int prefixLength = "jdbc:vjdbc:servlet:".length();
				host = new URL(getUrl().substring(prefixLength)).getHost();
			}
			catch (MalformedURLException e2) {throw new SQLException(e2.getMessage());} // shouldn't occur, removing prefix should leave a valid URL
			// Only the text before the first newline is shown, or the whole message when there is
			// no newline.
			String details = TextUtils.defaultIfNull(TextUtils.leftFrom(e.getMessage(), '\n'), e.getMessage());
			// Declining, or closing the dialog, logs the error and ends the whole process with
			// exit code -1; accepting registers the host as always trusted and returns without
			// throwing.
			if (JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(),
				"Unable to validate certificate for\n" + host + "\ndetails:" + details +
					"\n\nAre you sure you are on a safe network and skip certificate validation?",
				"Certificate Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
			{
				log.error(e);
				System.exit(-1);
			}
			TrustStoreHandler.addAlwaysTrustedHostName(host);
		}
		else
		{
			// Keeps only the first line of the message but copies the original stack trace onto
			// the new exception.
			final SQLException sqlException = new SQLException(TextUtils.getFirstLine(e.getMessage()));
			sqlException.setStackTrace(e.getStackTrace());
			throw sqlException;
		}
	}

	@Override
	protected boolean isUserPasswordException(SQLException e)
	{
		// A "user is missing" message anywhere in the exception, or a rejected access key, counts
		// as a credentials problem and not a connection failure.
		if (ExceptionUtils.messageContains(e, "user is missing"))
			return true;
		return e instanceof FewsInvalidHttpsProxyAccessKeyException;
	}

	private static String getDatabaseProxyUrl(String dbUrl)
	{
		if (dbUrl.indexOf('?') == -1)
		{
			// after the "jdbc:vjdbc:servlet:" prefix follows the db proxy address, strip a trailing slash
			String databaseProxyUrl = dbUrl.substring("jdbc:vjdbc:servlet:".length());
			return databaseProxyUrl.endsWith("/") ? databaseProxyUrl.substring(0, databaseProxyUrl.length() - 1) : databaseProxyUrl;
		}
		else
		{
			// strip the prefix, the query parameters and a trailing slash
			String databaseProxyUrl = dbUrl.substring("jdbc:vjdbc:servlet:".length(), dbUrl.indexOf('?'));
			if (databaseProxyUrl.endsWith("/"))
			{
				databaseProxyUrl = databaseProxyUrl.substring(0, databaseProxyUrl.length() - 1);
			}
			return databaseProxyUrl;
		}
	}

	/**
	 * Use refresh token to refresh the login.
	 *
	 * @param lastUserPassword last known user-password used to login
	 * @return refreshed token or UserPassword.NONE if not possible
	 * @throws SQLException failure
	 */
	@Override
	protected UserPassword refreshPasswordWithToken(UserPassword lastUserPassword) throws SQLException
	{
		String dbUrl = urlUserPassword.getUrl();
		final String databaseProxyUrl = getDatabaseProxyUrl(dbUrl);

		boolean isOpenId = isOpenIdConnectEnabled(databaseProxyUrl);

		// Without OpenID a stored token is not expected; its presence yields NONE, while a plain
		// access key is reused unchanged.
		if (!isOpenId)
		{
			if (TextUtils.trimToNull(lastUserPassword.getToken()) != null)
			{
				// Should not be there at the moment
				return UserPassword.NONE;
			}
			else
				return lastUserPassword;
		}

		// With no refresh token there is nothing to refresh, so the unchanged credentials go back
		// to the caller.
		if (lastUserPassword.getToken() == null)
		{
			//  prompt user
			return lastUserPassword;
		}

		if (openIdData != null)
		{
			//  prompt user
			return lastUserPassword;
		}

		try
		{
			openIdData = new OpenIdData();
			// Rebuilds the OpenID data from the stored access token (password) and token so the
			// refresh token can be read from it.
			OpenIdTokenUtils.updateOpenIdDataFromJWT(openIdData, lastUserPassword.getPassword(), lastUserPassword.getToken());
			String refreshToken = openIdData.getRefreshToken();

			String refreshUrl = databaseProxyUrl + "/oauth2/token";
			log.debug("Get refresh token from database proxy '%s'", refreshUrl);
			RequestParameter refreshTokenRequestParam = new RequestParameter("code", refreshToken);
			// The refresh token is posted as "code", with the schema added only when one is
			// configured; the request times out after 30 seconds.
			HttpURLConnection connection = OpenIdHttpUtils.post(refreshUrl, urlUserPassword.getSchema() == null ?
						List.of(refreshTokenRequestParam) : List.of(refreshTokenRequestParam, new RequestParameter("schema", urlUserPassword.getSchema())),
			Collections.emptyList(), 30000);
			String tokenResponse = OpenIdHttpUtils.getHttpResponse(connection);

			// A 200 with a body is a successful refresh; a 5xx means the proxy is failing and is
			// reported as a connection error, and any other code falls through to a fresh login
			// via NONE.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && tokenResponse != null)
			{
				FewsJwtToken jwtToken = OpenIdTokenUtils.getDelftFewsToken(tokenResponse);
				openIdData = OpenIdTokenUtils.createOpenIdDataFromJWT(jwtToken.getJwtToken());
				// The refresh answer may carry no refresh token; the one just used is kept so the
				// next refresh still has one.
				if (openIdData.getRefreshToken() == null)
					openIdData.setRefreshToken(refreshToken);
				openIdData.setRoles(jwtToken.getRoles());
				openIdData.setName(jwtToken.getName());
				// Role validation runs before the user is applied, so an unauthorized user leaves
				// SystemUtils unchanged; its SQLException passes through the catch unchanged.
				validateApplicationRoles(applicationName, openIdData);
				applyUserAndRolesToFewsInstance(openIdData);
				// Unlike askForNewUserPassword, the third value here is the JWT returned by the
				// proxy.
				return UserPassword.create(openIdData.getEmail(), openIdData.getAccessToken(), openIdData.getJwtToken());
			}
			else if (connection.getResponseCode() >= 500)
			{
				log.warn("Refresh failed with code %d and message %s", connection.getResponseCode(), tokenResponse);
				throw new SQLException("Failed to connect to the Database Access Proxy.");
			}
			log.info("failed to use refresh token. Login again.");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				log.info("Refreshing login token failed with code %d and message %s.", connection.getResponseCode(), tokenResponse);
			log.warn(Objects.requireNonNullElse(tokenResponse, "Token response was empty"));
			return UserPassword.NONE;
		}
		catch (Exception e)
		{
			// rethrow SQLException as is
			if (e instanceof SQLException)
				throw (SQLException) e;
			else if (e instanceof IOException)
			{
				// Network failures stop the login with a SQLException instead of prompting, since
				// a new login would reach the same proxy.
				log.warn("IO Exception while connecting to the database proxy %s", e);
				throw new SQLException("Failed to connect to the Database Access Proxy");
			}
			else
				log.warn("Failed to use refresh token. Login again."); // other errors fall back to a new login
		}

		return UserPassword.NONE;
	}

	private static OpenIdData askUserToLoginWithOpenId(
		String databaseProxyUrl,
		String existingAccessToken,
		boolean sessionTimeout,
		String applicationName) throws SQLException
	{
		// The dialog text depends on whether a token existed and whether the logon failed (passed
		// in as sessionTimeout).
		if (existingAccessToken == null)
			return askForLogin(databaseProxyUrl, "Please press login and proceed in the browser to enter your credentials", applicationName);
		if (sessionTimeout)
			return askForLogin(databaseProxyUrl, "Current login is invalid, please login again", applicationName);
		else
			return askForLogin(databaseProxyUrl, "Login is expired. Please login again.", applicationName);
	}


	private static OpenIdData askForLogin(String databaseProxyUrl, String labelText, String applicationName) throws SQLException
	{
		JPanel loginPanel = new JPanel(new BorderLayout());
		final JLabel label = new JLabel(labelText);
		loginPanel.add(label,BorderLayout.NORTH);

		String[] options = new String[]{"Login","Cancel"};
		int result = JOptionPane.showOptionDialog(
			WindowUtils.findTopWindow(),
			loginPanel, "Authorisation",
			JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null, options,options[0]);
		// Index 0 is "Login"; Cancel or closing the dialog ends with a canceled-login exception.
		if (result == 0)
		{
			try
			{
				FewsJwtToken delftFewsToken = handleOpenIdConnectLogin(databaseProxyUrl);
				if (delftFewsToken == null)
					throw new SQLException("Failed to login. Please try again");

				String token = delftFewsToken.getJwtToken();
				// A token response without a JWT is reported as a failed user login.
				if (token == null || token.isEmpty())
					throw new SQLLoginCanceledByUserException("Login by user failed");
				final OpenIdData openIdData = OpenIdTokenUtils.createOpenIdDataFromJWT(token);
				openIdData.setName(delftFewsToken.getName());
				openIdData.setRoles(delftFewsToken.getRoles());
				validateApplicationRoles(applicationName, openIdData);
				applyUserAndRolesToFewsInstance(openIdData);
				return openIdData;
			}
			catch (Exception e)
			{
				// rethrow SQLException as is, wrap anything else
				if (e instanceof SQLException)
					throw (SQLException) e;
				else
					throw new SQLException(e);
			}
		}
		throw new SQLLoginCanceledByUserException("Login canceled by user");
	}

	public static void applyUserAndRolesToFewsInstance(OpenIdData openIdData)
	{
		// The e-mail doubles as the process user name; missing roles become an empty list so
		// earlier roles don't remain.
		SystemUtils.setUserName(openIdData.getEmail());
		SystemUtils.setUserDisplayName(openIdData.getDisplayName());
		SystemUtils.setUserEmailAddress(openIdData.getEmail());
		if (openIdData.getAssignedRoles() != null)
			SystemUtils.setUserRoles(openIdData.getAssignedRoles());
		else
			SystemUtils.setUserRoles(Clasz.strings.emptyList());
	}

	/**
	 * Validate that this gui is allowed to be used with the roles the user was logged in with
	 *
	 * @param applicationName the application the user is using
	 * @param openIdData from oauth
	 * @throws SQLException if validation failed
	 */
	private static void validateApplicationRoles(String applicationName, OpenIdData openIdData) throws SQLException
	{
		// Only the two named applications are checked, case-insensitively; any other application
		// name passes with any roles.
		if (TextUtils.equalsIgnoreCase(applicationName, "Operator Client"))
		{
			if (openIdData.getAssignedRoles() == null || !openIdData.getAssignedRoles().contains(AuthorizationGroups.OC_USER.name()))
				throw new SQLException("Not authorized to use the Operator Client");
		}
		else if (TextUtils.equalsIgnoreCase(applicationName, "Config Manager"))
		{
			// Config Manager accepts either the admin or the viewer role; a null role list always
			// fails.
			if (openIdData.getAssignedRoles() == null || !openIdData.getAssignedRoles().contains(AuthorizationGroups.CM_ADMIN.name()) &&
				!openIdData.getAssignedRoles().contains(AuthorizationGroups.CM_VIEWER.name()))
				throw new SQLException("Not authorized to use the Configuration Manager");
		}
	}

	private static FewsJwtToken handleOpenIdConnectLogin(String databaseProxyUrl) throws Exception
	{
		// The hash of a fresh secret is sent as the state parameter, and the secret itself is
		// later used to fetch the token issued for that login.
		OpenIdKeyPair keyPair = new OpenIdKeyPair();

		boolean desktopSupported = Desktop.isDesktopSupported();
		// Without desktop browse support the login cannot proceed and an IOException is thrown.
		if (desktopSupported && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			String url = String.format("%s/oauth2/authorize?state=%s", databaseProxyUrl, URLEncoder.encode(keyPair.getSecretHash(), StandardCharsets.UTF_8));

			Desktop.getDesktop().browse(new URI(url));
		}
		else
		{
			throw new IOException("It is not possible to open the browser to login.");
		}

		// Runs after the browser has been opened; the browser login and this token request are
		// matched only through the key pair.
		return OpenIdHttpUtils.getDecodedTokenResponse(databaseProxyUrl, keyPair.getSecret());
	}

	private boolean isOpenIdConnectEnabled(String databaseProxyUrl) throws SQLUnknownHostException
	{
		if (openIdConnectEnabled != null)
			return openIdConnectEnabled;
		try
		{
			final String infoUrl = String.format("%s/info", databaseProxyUrl);
			// Short one-second timeout on the /info request so an unreachable proxy doesn't hold
			// up the login.
			final String httpResponse = OpenIdHttpUtils.getHttpResponse(OpenIdHttpUtils.get(infoUrl,
				Collections.emptyList(), 1000));
			if (TextUtils.equals(httpResponse, ""))
			{
				return false;
			}
			JsonNode jsonNode = new ObjectMapper().readTree(httpResponse);
			if (jsonNode != null && jsonNode.get("authentication") != null)
			{
				// Only the value "AuthenticationOauth2", in any case, enables OpenID; any other
				// value is cached as false.
				openIdConnectEnabled = TextUtils.equalsIgnoreCase("AuthenticationOauth2", jsonNode.get("authentication").asText());
				return openIdConnectEnabled;
			}
			else
			{
				return false;
			}
		}
		catch (UnknownHostException e)
		{
			// An unknown host is turned into a dedicated exception naming the configured label or
			// URL on a second line.
			throw new SQLUnknownHostException("Database server host name does not exist" + " or can't be reached%n%s".formatted(urlUserPassword.getLabelOrUrl()));
		}
		catch (IOException ioException)
		{
			// Other IO failures are logged and treated as no OpenID, without caching.
			log.error("Failed to get authentication info from database proxy");
			return false;
		}
	}

	private static Locale determineLocale(String databaseProxyUrl)
	{
		// The JVM default locale is the fallback for an empty answer, a missing "locale" field or
		// an IO failure.
		Locale locale = Locale.getDefault();
		try
		{
			// Makes its own /info request instead of reusing the one from isOpenIdConnectEnabled.
			final String infoUrl = String.format("%s/info", databaseProxyUrl);
			final String httpResponse = OpenIdHttpUtils.getHttpResponse(OpenIdHttpUtils.get(infoUrl,
				Collections.emptyList(), 1000));
			if (TextUtils.equals(httpResponse, ""))
				return locale;
			JsonNode jsonNode = new ObjectMapper().readTree(httpResponse);
			if (jsonNode == null || jsonNode.get("locale") == null)
				return locale;
			JsonNode localeInfo = jsonNode.get("locale");
			final String language = localeInfo.get("language").asText();
			final String country = localeInfo.get("country").asText();
			String variant = null;
			// The variant is optional; with it the three-part constructor is used, e.g. "nl",
			// "NL", "x".
			if (localeInfo.get("variant") != null)
			{
				variant = localeInfo.get("variant").asText();
			}
			if (variant == null)
			{
				return new Locale(language, country);
			}
			else
			{
				return new Locale(language, country, variant);
			}
		}
		catch (IOException ioException)
		{
			log.warn("Failed to determine locale info from database proxy");
			return locale;
		}
	}
}
