/*
 * Turns database connection settings from a client configuration into UrlUserPassword values and
 * then into ExtendedDataSource instances. There are two ways in: bound Castor objects (the
 * getDatabaseUrlUserPassword overloads) or a streaming XMLStreamReader
 * (parseDatabaseUrlUserPasswords) that reads the same elements without binding the whole file.
 * Both paths build the same kind of URL, user and password triple. The legacy dbServerType,
 * dbServerName, dbServerPort and dbInstanceName settings are turned into a URL by
 * getUrlUserPassword. createDataSource then picks the database implementation from the URL prefix,
 * or from a file extension when no prefix matches.
 */
package nl.ixvodex.fews.common.sql;

import java.io.File;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.DatabaseServerSequence;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequenceChoice;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.UserAndPasswordChoice;
import nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObfuscationUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers only; the only state is the shared logger, which is used to report configuration
 * problems that do not stop parsing.
 */
public final class DataSourceCastorUtils {
	private static final Logger log = LogManager.getLogger();

	private DataSourceCastorUtils() {
	}

	/**
	 * Returns one entry per configured connection, in configuration order, or an empty array when
	 * the config has no connections element at all.
	 */
	public static UrlUserPassword[] getDatabaseUrlUserPassword(ClientConfigComplexType clientConfig,
			ConfigFile file) throws Exception {
		ConnectionsChoice connections = clientConfig.getConnectionsChoice();
		if (connections == null)
			return UrlUserPassword.clasz.emptyArray();
		// Each connection is resolved by the ClientConnectionComplexType overload, so a failure in
		// any one connection throws out of the whole call.
		return UrlUserPassword.clasz.newArrayFromMapped(connections.getConnection(),
				con -> getDatabaseUrlUserPassword(con, file));
	}

	public static UrlUserPassword getDatabaseUrlUserPassword(ClientConnectionComplexType connection,
			ConfigFile file) throws Exception {
		// A connection without an id is labelled with the config file's string form, so every
		// result carries some label.
		String label = ObjectUtils.defaultIfNull(connection.getId(), file.toString());
		return getDatabaseUrlUserPassword(connection.getServerConnectionGroup().getDatabaseServer(), label, file);
	}

	/**
	 * A databaseServer element takes priority over a databaseFile; only when it is absent is the
	 * file path read.
	 */
	public static UrlUserPassword getDatabaseUrlUserPassword(DatabaseChoice choice, String label, ConfigFile file)
			throws Exception {
		if (choice.getDatabaseServer() != null)
			return getDatabaseUrlUserPassword(choice.getDatabaseServer(), label, file);
		// For a file, the path itself becomes the URL with no user or password, and
		// createDataSource later recognises it by the same extension.
		File databaseFile = new File(choice.getDatabaseFile());
		String extension = FileUtils.getFileExt(databaseFile);
		// The extension match ignores case, so "DB.MDB" is rejected just like "db.mdb".
		if ("mdb".equalsIgnoreCase(extension))
			throw file.error("MS-Access is not supported");
		if ("fdb".equalsIgnoreCase(extension))
			return new UrlUserPassword(databaseFile.getPath());
		if ("hsqldb".equalsIgnoreCase(extension))
			return new UrlUserPassword(databaseFile.getPath());
		if ("derby".equalsIgnoreCase(extension))
			return new UrlUserPassword(databaseFile.getPath());
		throw file.error("Unknown database file format\n%s", databaseFile);
	}

	/**
	 * Prefers the url-based sequence; the obsolete server, port and instance sequence is used only
	 * when the url form is absent.
	 */
	public static UrlUserPassword getDatabaseUrlUserPassword(DatabaseServerClientConfigComplexType dbServer, String label, ConfigFile file)
			throws Exception {

		if (dbServer.getDatabaseServerSequence() != null)
			return getDatabaseUrlUserPassword(dbServer.getDatabaseServerSequence(), label, file);

		// The URL built from the legacy elements is put into the warning, so the log shows the
		// exact <url> value to use instead.
		UrlUserPassword urlUserPassword = getDatabaseUrlUserPassword(dbServer.getObsoleteDatabaseServerSequence(), label, file);
		log.warn("Config.Warn: Please specify <url>" + urlUserPassword.getUrl() +
				"</url> instead of dbServerType/dbServerName/dbServerPort/dbInstanceName. " +
				"These elements are obsolete since FEWS 2012.01\n" + file);
		return urlUserPassword;
	}
	/**
	 * Wraps the configured URL as given, with no check on its prefix; createDataSource is where an
	 * unsupported URL is rejected.
	 */
	private static UrlUserPassword getDatabaseUrlUserPassword(DatabaseServerSequence dbServerSequence, String label,
															  final ConfigFile file) throws Exception {
		return new UrlUserPassword(dbServerSequence.getUrl(),
				getUserPassword(dbServerSequence, file)).withLabel(label);
	}

	/**
	 * Returns UserPassword.NONE when no user and password element exists, and a null password when
	 * only the user is given.
	 */
	private static UserPassword getUserPassword(DatabaseServerSequence dbServerSequence,
												final ConfigFile file) throws Exception {
		UserAndPassword userAndPassword = dbServerSequence.getUserAndPassword();
		if (userAndPassword == null)
			return UserPassword.NONE;

		String user = userAndPassword.getUser();
		UserAndPasswordChoice userAndPasswordChoice = userAndPassword.getUserAndPasswordChoice();
		final String password;
		if (userAndPasswordChoice == null) {
			password = null;
		} else {
			// A plain password is still used, but an error is logged that carries the encoded form
			// to paste into an <encryptedPassword> element.
			if (userAndPasswordChoice.getPassword() != null) {
				password = userAndPasswordChoice.getPassword();
				String obfuscatedPassword = ObfuscationUtils.obfuscate(password);
				log.error("Config.Error: Database password is not obfuscated in the client config file. "
						+ "Replace the <password> with <encryptedPassword>" + obfuscatedPassword
						+ "</encryptedPassword>" + "\n" + dbServerSequence.getUrl() + "\n" + file);
			} else {
				// An encrypted password that cannot be decoded stops loading with a
				// RuntimeException naming the encrypted text, the URL and the file.
				try {
					password = ObfuscationUtils.deobfuscate(userAndPasswordChoice.getEncryptedPassword());
				} catch (Exception e) {
					throw new RuntimeException("Invalid encrypted password "
							+ userAndPasswordChoice.getEncryptedPassword() + "\n" + dbServerSequence.getUrl() + "\n" + file);
				}
			}
		}
		return UserPassword.create(user, password);
	}

	/**
	 * Chooses the implementation by the URL prefix, checked in order. Oracle, PostgreSQL, SQL
	 * Server, hsqldb file and memory, and RMI vjdbc URLs return at once. http(s) URLs are
	 * rewritten to a vjdbc servlet URL and fall through to the servlet check. Anything else is
	 * treated as a file path and chosen by its extension. sqlProfileEnabled reaches only the SQL
	 * Server source, and createIfNotExist reaches only the file-extension sources.
	 */
	public static ExtendedDataSource createDataSource(String rpcServiceNamePrefix, String productName, String productVersion,
													  int connectionCount, boolean allowRollingCommit, boolean allowEventDispatchThreadConnection,
													  boolean allowCaching, TableModificationTimes storageTableModificationTimes,
													  ServerTime serverTime, boolean sqlProfileEnabled,
													  BiFunction<ExtendedConnection,String,String,Exception> preprocessor, ExtendedDataSource svnDataSource,
													  final ConfigFile file,	UrlUserPassword urlUserPassword, boolean createIfNotExist) throws Exception {
		String url = urlUserPassword.getUrl();
		if (url.startsWith("jdbc:oracle:thin:")) {
			// Only the Oracle source gets a column type resolver, which hands each lookup to
			// FewsSqlUtils.getColumnType.
			return new OracleExtendedDataSource(urlUserPassword, rpcServiceNamePrefix, productName, productVersion, serverTime,
					storageTableModificationTimes, preprocessor, (sql, metaData, columnIndex) -> FewsSqlUtils.getColumnType(sql, metaData, columnIndex), connectionCount, allowEventDispatchThreadConnection,
					allowCaching, allowRollingCommit, svnDataSource);

		} else if (url.startsWith("jdbc:postgresql:")) {
			return new PostgreSqlExtendedDataSource(urlUserPassword, rpcServiceNamePrefix, productName, productVersion, serverTime,
					storageTableModificationTimes, preprocessor, connectionCount, allowEventDispatchThreadConnection,
					allowCaching, allowRollingCommit, svnDataSource);

		} else if (url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:jtds:sqlserver:")) {
			// Both jTDS and Microsoft SQL Server URLs end up in the Microsoft driver's form, so a
			// jTDS URL is rewritten first.
			if (url.startsWith("jdbc:jtds:sqlserver:"))
				url = DataSourceCastorUtils.convertJtds(url);

			String label = urlUserPassword.getLabel();
			// The UrlUserPassword is rebuilt so that the rewritten URL is the one used, while the
			// label and credentials are kept.
			urlUserPassword = new UrlUserPassword(url, urlUserPassword.getUserPassword()).withLabel(label);
			return new SqlServerExtendedDataSource(urlUserPassword, rpcServiceNamePrefix, productName, productVersion, serverTime,
					storageTableModificationTimes, preprocessor, connectionCount, allowEventDispatchThreadConnection,
					allowCaching, allowRollingCommit, svnDataSource, sqlProfileEnabled);

		} else if (url.startsWith("jdbc:hsqldb:file:")) {
			// The text after "jdbc:hsqldb:file:" is taken as a directory and made absolute against
			// the working directory, and it is always created if missing, whatever
			// createIfNotExist says.
			return new HyperExtendedDataSource.Builder().setConnectionCount(connectionCount).setCreateIfNotExist(true)
					.setDir(new File(url.substring("jdbc:hsqldb:file:".length())).getAbsoluteFile())
					.setTableModificationTimes(storageTableModificationTimes).setApplicationName(rpcServiceNamePrefix)
					.setSqlPreprocessor(preprocessor)
					.create();

		} else if (url.startsWith("jdbc:hsqldb:mem:db")) {
			// The suffix after "jdbc:hsqldb:mem:db" must be an integer; "jdbc:hsqldb:mem:db3"
			// selects memory database 3, and a non-numeric suffix throws NumberFormatException.
			return new HyperExtendedDataSource.Builder().setConnectionCount(connectionCount)
					.setApplicationName(rpcServiceNamePrefix)
					.setMemoryNumber(Integer.parseInt(url.substring("jdbc:hsqldb:mem:db".length())))
					.setTableModificationTimes(storageTableModificationTimes).setLabel(urlUserPassword.getLabel())
					.setSqlPreprocessor(preprocessor)
					.create();

		} else if (url.startsWith("jdbc:vjdbc:rmi")) {
			// An RMI vjdbc URL is accepted only when it names FewsDatabase, matching the URL that
			// getUrlUserPassword builds for the VJDBC type.
			if (!url.endsWith("FewsDatabase"))
				throw new RuntimeException("VJDBC url should end with FewsDatabase\n" + url + "\n" + file);
			return new VjdbcExtendedDataSource(urlUserPassword, rpcServiceNamePrefix, serverTime,
					storageTableModificationTimes, preprocessor, connectionCount, allowEventDispatchThreadConnection, allowCaching, null, svnDataSource);

		} else if (url.startsWith("https://") || url.startsWith("http://")) {
			url = "jdbc:vjdbc:servlet:" + url;
			urlUserPassword = new UrlUserPassword(url, urlUserPassword.getUserPassword()).withLabel(urlUserPassword.getLabel());

		}
		// This is a separate if rather than an else-if, so that URLs rewritten in the previous
		// branch are caught here.
		if (url.startsWith("jdbc:vjdbc:servlet")) {
			if (!url.startsWith("jdbc:vjdbc:servlet:https://") && !url.startsWith("jdbc:vjdbc:servlet:http://"))
				throw new RuntimeException("FewsDatabaseHttpsProxy url should start with http(s)://\n" + url + "\n" + file);
			return new FewsHttpsProxyDataSource(urlUserPassword, rpcServiceNamePrefix, serverTime,
					storageTableModificationTimes, preprocessor, connectionCount, allowEventDispatchThreadConnection, allowCaching,
					svnDataSource);

		} else {
			// No JDBC prefix matched, so the URL is a file path such as those returned for
			// databaseFile entries, and its extension decides the engine.
			String extension = FileUtils.getFileExt(url);
			if ("fdb".equalsIgnoreCase(extension))
				return new FirebirdExtendedDataSource.Builder().setFdb(new File(url))
						.setConnectionCount(connectionCount).setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
						.setSqlPreprocessor(preprocessor).setCreateIfNotExist(createIfNotExist)
						.create();
			if ("hsqldb".equalsIgnoreCase(extension))
				return new HyperExtendedDataSource.Builder().setDir(new File(url))
						.setConnectionCount(connectionCount).setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
						.setSqlPreprocessor(preprocessor).setCreateIfNotExist(createIfNotExist)
						.create();
			if ("derby".equalsIgnoreCase(extension))
				return new DerbyExtendedDataSource.Builder().setDir(new File(url))
						.setConnectionCount(connectionCount).setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
						.setSqlPreprocessor(preprocessor).setCreateIfNotExist(createIfNotExist)
						.create();
			// Reached for any URL whose prefix and extension are both unknown, including a file
			// path without an extension.
			throw file.error("Unsupported database type specified in url\n%s", url);
		}
	}

	/**
	 * Reads the legacy user and password and builds the URL from server type, name, port and
	 * instance. The choice element is read directly, so the config must hold either a plain or an
	 * encrypted instance password.
	 */
	private static UrlUserPassword getDatabaseUrlUserPassword(ObsoleteDatabaseServerSequence db, String label, ConfigFile file)
			throws Exception {
		String dbInstanceUser = db.getDbInstanceUser();
		final String password;
		ObsoleteDatabaseServerSequenceChoice obsoleteDatabaseServerSequenceChoice = db
				.getObsoleteDatabaseServerSequenceChoice();
		if (obsoleteDatabaseServerSequenceChoice.getDbInstancePassword() != null) {
			password = obsoleteDatabaseServerSequenceChoice.getDbInstancePassword();
			String obfuscatedPassword = ObfuscationUtils.obfuscate(password);
			// As in getUserPassword, a plain password still works but is reported with its encoded
			// replacement.
			log.error("Config.Error: Database password is not obfuscated in the client config file. "
					+ "Replace the <dbInstancePassword> with <dbInstanceEncryptedPassword>" + obfuscatedPassword
					+ "</dbInstanceEncryptedPassword>" + "\n" + db.getDbServerName() + "\n" + file);
		} else {
			try {
				password = ObfuscationUtils.deobfuscate(obsoleteDatabaseServerSequenceChoice.getDbInstanceEncryptedPassword());
			} catch (Exception e) {
				throw new RuntimeException("Invalid encrypted password "
						+ obsoleteDatabaseServerSequenceChoice.getDbInstanceEncryptedPassword() + "\n" + db.getDbServerName() + "\n" + file);
			}
		}
		// The server type enum is compared as a string, because the streaming parser passes the
		// raw element text to the same builder.
		return getUrlUserPassword(file, UserPassword.create(dbInstanceUser, password), db.getDbServerName(), db.getDbInstanceName(),
				db.getDbServerPort(), db.getDbServerType().toString()).withLabel(label);
	}

	private static UrlUserPassword getUrlUserPassword(final ConfigFile file, UserPassword userPassword, String dbServerName,
													  String dbInstanceName, int dbServerPort, String dbServerType) {
		if (dbServerType.equals(ClientConfigDbServerEnumStringType.ORACLE.toString())) {
			if (dbServerPort == 0)
				dbServerPort = 1521;
			return new UrlUserPassword(String.format("jdbc:oracle:thin:@%s:%d:%s", dbServerName, dbServerPort, dbInstanceName),
					userPassword);

		} else if (dbServerType.equals(ClientConfigDbServerEnumStringType.POSTGRESQL.toString())) {
			if (dbServerPort == 0)
				dbServerPort = 5432;
			return new UrlUserPassword(String.format("jdbc:postgresql://%s:%d/%s", dbServerName, dbServerPort,
					dbInstanceName), userPassword);

		} else if (dbServerType.equals(ClientConfigDbServerEnumStringType.SQLSERVER.toString())) {
			if (dbServerPort == 0)
				dbServerPort = 1433;
			return new UrlUserPassword(String.format("jdbc:sqlserver://%s:%d;DatabaseName=%s", dbServerName, dbServerPort,
					dbInstanceName), userPassword);

		} else if (dbServerType.equals(ClientConfigDbServerEnumStringType.VJDBC.toString())) {
			if (dbServerPort == 0)
				dbServerPort = 2000;
			// The instance name must be exactly FewsDatabase; it becomes the part after "VJdbc,"
			// in the RMI URL.
			if (!dbInstanceName.equals("FewsDatabase"))
				throw new RuntimeException("Instance name should be FewsDatabase for vjdbc connection" + "\n" + file);
			return new UrlUserPassword(
					String.format("jdbc:vjdbc:rmi://%s:%d/VJdbc,%s", dbServerName, dbServerPort, dbInstanceName),
					userPassword);
		} else
			throw new RuntimeException();
	}

	/**
	 * Streams through the client configuration and collects a UrlUserPassword for each connection
	 * or databaseServer element found before externalTables or the end of clientConfiguration. The
	 * reader must be at the start of the document, because the first nextTag has to land on the
	 * clientConfiguration root.
	 */
	public static UrlUserPassword[] parseDatabaseUrlUserPasswords(XMLStreamReader reader, final ConfigFile configFile)
			throws XMLStreamException {
		ArrayBuilder<UrlUserPassword> builder = UrlUserPassword.clasz.newArrayBuilder();
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, "clientConfiguration");
		int connectionCount = 0;
		while (true) {
			if (!XmlUtils.gotoStartElement(reader,
					it -> it.equals("connection")
							|| it.equals("databaseServer"),
					it -> it.equals("externalTables") || it
							.equals("clientConfiguration")))
				break;
			// The counter is 1-based and counts every connection and databaseServer element found,
			// so the third connection without an id gets the id "3".
			connectionCount++;
			String label = null;
			String id;
			if (reader.getName().getLocalPart().equals("connection")) {
				// Only connection elements carry id and name attributes; a bare databaseServer is
				// labelled "clientConfig.xml".
				id = TextUtils.defaultIfNull(reader.getAttributeValue(null, "id"), Integer.toString(connectionCount));
				label = TextUtils.defaultIfNull(reader.getAttributeValue(null, "name"), null);
				// Moves past the connection start tag, so the search below does not find the
				// connection element again.
				reader.nextTag();
			} else
				id = "clientConfig.xml";
			// A name attribute, when present, replaces the id as the label.
			if (label != null)
				id = label;

			// The search stops at the end of databaseServer, so an entry with neither url nor
			// dbServerType adds nothing but still counts.
			if (XmlUtils.gotoStartElement(reader,
					it -> it.equals("url")
							|| it.equals("dbServerType"),
					it -> it.equals("databaseServer"))) {

				if (reader.getName().getLocalPart()
						.equals("dbServerType")) {
					parseObsoleteServerTypeServerNamePortUserPassword(reader, configFile, id, builder);
				} else {
					parseDatabaseUrlUserPassword(reader, configFile, builder, id);
				}
			}
			// Ends the loop when the reader has hit the end of the document, in case the stop
			// elements were never found.
			if (reader.getEventType() == XMLStreamConstants.END_DOCUMENT)
				break;
		}
		return builder.build();
	}

	/**
	 * Only checks whether a synchProfile element appears anywhere inside clientConfiguration; the
	 * reader is left wherever the search stopped.
	 */
	public static boolean containsAnySynchProfile(XMLStreamReader reader) throws XMLStreamException {
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, "clientConfiguration");
		return XmlUtils.gotoStartElement(reader, "synchProfile", "clientConfiguration");
	}

	/**
	 * True only when a clientType element is found and its text is exactly "Operator Client", with
	 * case and spacing as written.
	 */
	public static boolean isExplicitOCClientConfigFile(XMLStreamReader reader) throws XMLStreamException {
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, "clientConfiguration");
		if (!XmlUtils.gotoStartElement(reader, "clientType"))
			return false;
		return reader.getElementText().equals("Operator Client");
	}

	/**
	 * Called with the reader on the url element. The user and the password parts are optional, and
	 * the search stops at the end of databaseServer, so a missing user gives a URL-only entry.
	 */
	private static void parseDatabaseUrlUserPassword(XMLStreamReader reader, final ConfigFile file,
													 ArrayBuilder<UrlUserPassword> builder, String id) throws XMLStreamException {
		String url = reader.getElementText();
		if (!XmlUtils.gotoStartElement(reader, "user", "databaseServer")) {
			builder.add(UrlUserPassword.create(url).withLabel(id));
			return;
		}
		String user = reader.getElementText();
		if (!XmlUtils.gotoStartElement(reader,
				it -> it.equals("password")
						|| it.equals("encryptedPassword"),
				it -> it.equals("databaseServer"))) {
			builder.add(UrlUserPassword.create(url, user).withLabel(id));
			return;
		}
		if (reader.getName().getLocalPart().equals("encryptedPassword")) {
			try {
				builder.add(UrlUserPassword.create(url, user, ObfuscationUtils.deobfuscate(reader.getElementText())).withLabel(id));
			} catch (Exception e) {
				// Unlike the Castor path, a bad encrypted password is only logged, and this
				// connection is left out of the result rather than stopping the parse.
				log.error("Invalid encrypted password for " + id + "\n" + file);
			}
		} else
			builder.add(UrlUserPassword.create(url, user, reader.getElementText()).withLabel(id));
	}

	/**
	 * Reads the legacy elements in order: dbServerType, dbServerName, optional dbServerPort,
	 * dbInstanceName, dbInstanceUser, optional password. If any required element is missing before
	 * the end of databaseServer, it returns without adding an entry.
	 */
	private static void parseObsoleteServerTypeServerNamePortUserPassword(XMLStreamReader reader,
																		  final ConfigFile file, String id,
																		  ArrayBuilder<UrlUserPassword> builder) throws XMLStreamException {
		String dbServerType = reader.getElementText();
		if (!XmlUtils.gotoStartElement(reader,
				it -> it.equals("dbServerName"),
				it -> it.equals("databaseServer")))
			return;
		String dbServerName = reader.getElementText();
		if (!XmlUtils.gotoStartElement(reader,
				it -> it.equals("dbServerPort")
						|| it.equals("dbInstanceName"),
				it -> it.equals("databaseServer")))
			return;
		int dbServerPort = 0;
		if (reader.getName().getLocalPart().equals("dbServerPort")) {
			// A port that is not a number becomes 0, so the default port is used.
			dbServerPort = TextUtils.tryParseInt(reader.getElementText(), 0);
			if (!XmlUtils.gotoStartElement(reader, "dbInstanceName", "databaseServer"))
				return;
		}
		String dbInstanceName = reader.getElementText();
		if (!XmlUtils.gotoStartElement(reader, "dbInstanceUser", "databaseServer"))
			return;
		String dbInstanceUser = reader.getElementText();
		String dbInstancePassword;
		boolean passwordFound = XmlUtils
				.gotoStartElement(reader,
						it -> it.equals("dbInstancePassword")
								|| it.equals(
								"dbInstanceEncryptedPassword"),
						it -> it
								.equals("databaseServer"));
		// The encrypted form is decoded. On failure the error is logged and the entry is still
		// added with a null password, which differs from the url-based parser.
		if (passwordFound && reader.getName().getLocalPart().equals("dbInstanceEncryptedPassword")) {
			try {
				dbInstancePassword = ObfuscationUtils.deobfuscate(reader.getElementText());
			} catch (Exception e) {
				log.error("Invalid encrypted password for " + id + "\n" + file);
				dbInstancePassword = null;
			}
		} else {
			if (passwordFound)
				dbInstancePassword = reader.getElementText();
			else
				dbInstancePassword = null;
		}
		// An unknown dbServerType text makes getUrlUserPassword throw, and that exception leaves
		// the whole parse.
		UrlUserPassword uup = getUrlUserPassword(file, UserPassword.create(dbInstanceUser, dbInstancePassword),
				dbServerName, dbInstanceName, dbServerPort, dbServerType);
		builder.add(uup.withLabel(id));
	}

	public static String convertJtds(String url) {
		if (!url.startsWith("jdbc:jtds:sqlserver:"))
			return url;
		// replace changes every ":jtds:" occurrence, not just the one in the prefix.
		url = url.replace(":jtds:", ":");
		// Bit bullet proof
		if (url.toLowerCase().contains(";databasename="))
			return url;
		// The "//" after "jdbc:sqlserver:" sits at index 15 and 16, so a last slash at index 16 or
		// lower is taken as part of the host prefix and no database name is appended.
		int slashIndex = url.lastIndexOf('/');
		if (slashIndex == -1 || slashIndex <= 16)
			return url;
		// Only the text after the last slash is taken as the database name, so "//host/a/b"
		// becomes "//host/a;databaseName=b".
		return url.substring(0, slashIndex) + ";databaseName=" + url.substring(slashIndex + 1);
	}

}
