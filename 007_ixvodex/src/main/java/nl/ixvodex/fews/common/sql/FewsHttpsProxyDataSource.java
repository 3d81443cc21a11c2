/*
 * Supplies a VJDBC data source that reaches the database through an HTTPS proxy, handing
 * FewsDatabaseHttpsProxyRequestEnhancerFactory to the superclass. When the superclass reports a
 * credential problem, the overrides here ask the user in Swing dialogs for a 40-character access
 * key. They pair that key with a user name built from the local account. A login failure whose
 * message mentions SunCertPathBuilderException opens a confirmation dialog: on yes the proxy host
 * is registered with TrustStoreHandler, and on any other answer the process exits. Other login
 * failures are rethrown unchanged.
 */
package nl.ixvodex.fews.common.sql;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsHttpsProxyDataSource extends VjdbcExtendedDataSource {
	private static final Logger log = LogManager.getLogger();

	public FewsHttpsProxyDataSource(UrlUserPassword urlUserPassword, String driverName, ServerTime serverTime, TableModificationTimes tableModificationTimes,
	                                BiFunction<ExtendedConnection, String, String, Exception> connectionListener, int connectionTimeout, boolean readOnly, boolean allowUpdateLocalTables, ExtendedDataSource masterData) throws SQLException {
		super(urlUserPassword, driverName, serverTime, tableModificationTimes, connectionListener, connectionTimeout, readOnly, allowUpdateLocalTables, FewsDatabaseHttpsProxyRequestEnhancerFactory.class, masterData);
	}

	/**
	 * Builds the replacement credentials. The old password, if any, counts as the previous access
	 * key and only selects the prompt text. The user name is the system user name and the display
	 * name joined by '$'.
	 */
	@Override
	protected UserPassword askForNewUserPassword(UserPassword oldUserPassword, boolean invalidPassword) throws SQLException {
		String oldAccessKey = oldUserPassword == null ? null : oldUserPassword.getPassword();
		String newAccessKey = askForNewAccessKey(oldAccessKey, invalidPassword);
		return UserPassword.create(SystemUtils.USER_NAME + '$' + SystemUtils.getUserDisplayName(), newAccessKey);
	}

	/**
	 * Chooses the prompt. No previous key means a first login. A previous key flagged invalid
	 * tells the user to contact the administrator. Any other previous key is treated as expired.
	 */
	private static String askForNewAccessKey(String oldAccessKey, boolean invalidAccessKey) throws SQLException {
		if (oldAccessKey == null) {
			return askForNewAccessKey("Please enter access key provided to you by mail from the administrator");
		} else if (invalidAccessKey) {
			return askForNewAccessKey("Entered access key is invalid, please contact your administrator");
		} else {
			return askForNewAccessKey("access key is expired. Please enter new access key provided to you by mail from the administrator");
		}
	}

	/**
	 * Repeats the input dialog until the entry is exactly 40 characters, switching to the length
	 * hint after the first try. Cancelling or closing the dialog yields null, which becomes
	 * SQLLoginCanceledByUserException rather than another prompt.
	 */
	private static String askForNewAccessKey(String usage) throws SQLException {
		SystemUtils.initLookAndFeelManager();
		String title = "Authorisation";

		String text;
		String message = usage;
		do {
			text = JOptionPane.showInputDialog(WindowUtils.findTopWindow(), message, title, JOptionPane.QUESTION_MESSAGE);
			if (text == null) {
				throw new SQLLoginCanceledByUserException("Login canceled by user");
			}
			message = "access key should have a length of 40 characters";
		} while (text.length() != 40);
		return text;
	}

	@Override
	protected void handleNonUserPasswordLoginException(SQLException loginException) throws SQLException {
		if (loginException.getMessage() == null || !loginException.getMessage().contains("SunCertPathBuilderException")) {
			throw loginException;
		}
		String host;
		try {
			int prefixLength = "jdbc:vjdbc:servlet:".length();
			host = new URL(getUrl().substring(prefixLength)).getHost();
		} catch (MalformedURLException e) {
			throw new SQLException(e.getMessage());
		}

		// Shows only the first line of the exception message, falling back to the whole message
		// when leftFrom yields null.
		String details = TextUtils.defaultIfNull(TextUtils.leftFrom(loginException.getMessage(), '\n'), loginException.getMessage());

		String message = "Unable to validate certificate for\n" + host + "\ndetails:" + details + "\n\nAre you sure you are on a safe network and skip certificate validation?";
		String title = "Certificate Error";
		// Any answer other than yes, including closing the dialog, logs the failure and ends the
		// JVM with status -1. On yes the host joins the always-trusted names and the method
		// returns normally.
		if (JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
			log.error(loginException.getMessage(), loginException);
			System.exit(-1);
		}
		TrustStoreHandler.addAlwaysTrustedHostName(host);
	}

	/**
	 * Classes as credential problems both messages containing "user is missing" and the proxy's
	 * invalid-key exception type.
	 */
	@Override
	protected boolean isUserPasswordException(SQLException exception) {
		return ExceptionUtils.messageContains(exception, "user is missing") || exception instanceof FewsInvalidHttpsProxyAccessKeyException;
	}
}
