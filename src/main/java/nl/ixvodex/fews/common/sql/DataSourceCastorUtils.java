/*
 * Turns client configuration database settings into url, user and password triples, and turns a
 * triple into a pooled extended data source. Settings come either from bound configuration
 * objects, through the getDatabaseUrlUserPassword overloads, or straight from an XML stream reader
 * placed before the clientConfiguration root, through the parse and is methods. Both paths accept
 * the url form and the older server type, name, port and instance form, which getUrlUserPassword
 * assembles into a JDBC url. createDataSource then picks the data source class from the url prefix
 * or, for plain file paths, from the file extension. Every encrypt and decrypt call here passes
 * the same key argument.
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
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public final class DataSourceCastorUtils {
	private static final Logger log = LogManager.getLogger();

	private DataSourceCastorUtils() {}

	/**
	 * Maps each connection to a triple in document order; a configuration without a connections
	 * choice gives an empty array, not null.
	 */
	public static UrlUserPassword[] getDatabaseUrlUserPassword(final ClientConfigComplexType clientConfigComplexType, final String context) throws Exception {
		final ConnectionsChoice connections = clientConfigComplexType.getConnectionsChoice();
		return connections == null ? UrlUserPassword.clasz.emptyArray() : UrlUserPassword.clasz.newArrayFromMapped(connections.getConnection(), c -> getDatabaseUrlUserPassword(c, context));
	}

	public static UrlUserPassword getDatabaseUrlUserPassword(final ClientConnectionComplexType clientConnection, final String context) throws Exception {
		// The connection id becomes the label, and a connection without id is labelled with the
		// caller's context. In the call below the label travels as the context argument, and the
		// caller's context travels as the action text appended to messages.
		final String label = ObjectUtils.defaultIfNull(clientConnection.getId(), context);
		return getDatabaseUrlUserPassword(clientConnection.getServerConnectionGroup().getDatabaseServer(), label, context);
	}

	public static UrlUserPassword getDatabaseUrlUserPassword(final DatabaseChoice dbChoice, final String context, final String action) throws Exception {
		// A server entry wins over a file entry, so the database file is read only when no server
		// is given, and new File then needs a non-null path.
		if (dbChoice.getDatabaseServer() != null) {
			// In this schema the databaseServer element is the url text itself, with no user or password.
			return new UrlUserPassword(dbChoice.getDatabaseServer());
		}
		final File file = new File(dbChoice.getDatabaseFile());
		final String suffix = FileUtils.getFileExt(file);
		if ("mdb".equalsIgnoreCase(suffix)) {
			throw new Exception("MS-Access is not supported");
		}

		// A file path is returned as a bare url, and createDataSource later recognises it by the
		// same extension: data/local.fdb reaches the embedded Firebird branch there. Matching
		// ignores case, so LOCAL.FDB behaves alike.
		if ("fdb".equalsIgnoreCase(suffix)) {
			return new UrlUserPassword(file.getPath());
		}
		if ("hsqldb".equalsIgnoreCase(suffix)) {
			return new UrlUserPassword(file.getPath());
		}
		if ("derby".equalsIgnoreCase(suffix)) {
			return new UrlUserPassword(file.getPath());
		} else {
			// Any other extension, including none, fails with the file and the action in the
			// message.
			throw new Exception("Unknown database file format\n" + file + "\n" + action);
		}
	}

	public static UrlUserPassword getDatabaseUrlUserPassword(final DatabaseServerClientConfigComplexType databaseServer, final String context, final String action) throws Exception {
		// The url form is preferred, and the obsolete form is read only when no url sequence
		// exists. Its warning prints the url built from the old elements so the configuration can
		// be rewritten to the url form.
		if (databaseServer.getDatabaseServerSequence() != null) {
			return getDatabaseUrlUserPassword(databaseServer.getDatabaseServerSequence(), context, action);
		} else {
			final UrlUserPassword urlUserPassword = getDatabaseUrlUserPassword(databaseServer.getObsoleteDatabaseServerSequence(), context, action);
			log.warn("Config.Warn: Please specify <url>" + urlUserPassword.getUrl() + "</url> instead of " +
					"dbServerType/dbServerName/dbServerPort/dbInstanceName. These elements are obsolete since FEWS 2012.01\n" + action);
			return urlUserPassword;
		}
	}

	private static UrlUserPassword getDatabaseUrlUserPassword(final DatabaseServerSequence databaseServer, final String context, final String action) throws Exception {
		return new UrlUserPassword(databaseServer.getUrl(), getUserPassword(databaseServer, action)).withLabel(context);
	}

	private static UserPassword getUserPassword(final DatabaseServerSequence databaseServer, final String action) throws Exception {
		final UserAndPassword userAndPassword = databaseServer.getUserAndPassword();
		// No user element at all gives UserPassword.NONE, while a user with neither password
		// element gives that user with a null password.
		if (userAndPassword == null) {
			return UserPassword.NONE;
		}
		final String username = userAndPassword.getUser();
		final UserAndPasswordChoice userAndPasswordChoice = userAndPassword.getUserAndPasswordChoice();
		String password;
		if (userAndPasswordChoice == null) {
			password = null;
		} else if (userAndPasswordChoice.getPassword() != null) {
			password = userAndPasswordChoice.getPassword();
			final String encryptedPassword = EncryptionUtils.encrypt(password, "passwordPasswordPassword");
			log.error("Database password is not encrypted in the client config file. Replace the <password> with <encryptedPassword>" +
					encryptedPassword + "</encryptedPassword>\n" + action);
		} else {
			try {
				// A value that cannot be decrypted aborts with a RuntimeException naming the
				// encrypted text and the action.
				password = EncryptionUtils.decrypt(userAndPasswordChoice.getEncryptedPassword(), "passwordPasswordPassword");
			} catch (Exception e) {
				throw new RuntimeException("Invalid encrypted password " + userAndPasswordChoice.getEncryptedPassword() + "\n" + action);
			}
		}
		final UserPassword up = UserPassword.create(username, password);
		return up;
	}

	/**
	 * Checks url prefixes in a fixed order and returns the first matching data source. An https
	 * url is first rewritten to a vjdbc servlet url and then validated as one. Urls matching no
	 * prefix are treated as file paths and dispatched on their extension, and only those branches
	 * read createIfNotExist. The server data sources receive minConnections, nonEdt and
	 * canCreateMoreConnections, while the embedded builders use minConnections as their connection
	 * count.
	 */
	public static ExtendedDataSource createDataSource(
			final String dataSourceName,
			final int minConnections,
			final boolean nonEdt,
			final boolean canCreateMoreConnections,
			final TableModificationTimes tableModificationTimes,
			final ServerTime serverTime,
			final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor,
			final ExtendedDataSource parentDataSource,
			final String context,
			UrlUserPassword urlUserName,
			final boolean createIfNotExist) throws Exception {
		String url = urlUserName.getUrl();
		if (url.startsWith("jdbc:oracle:thin:")) {
			return new OracleExtendedDataSource(urlUserName, dataSourceName, SystemUtils.getUserDisplayName(), SystemUtils.HOST_NAME,
					serverTime,
					tableModificationTimes,
					sqlPreprocessor,
					FewsSqlUtils::getColumnType,
					minConnections,
					nonEdt,
					canCreateMoreConnections,
					true,
					parentDataSource
			);
		} else if (url.startsWith("jdbc:postgresql:")) {
			return new PostgreSqlExtendedDataSource(urlUserName, dataSourceName, SystemUtils.getUserDisplayName(), SystemUtils.HOST_NAME, serverTime, tableModificationTimes, sqlPreprocessor, minConnections, nonEdt, canCreateMoreConnections, true, parentDataSource);
		} else if (url.startsWith("jdbc:sqlserver:") || url.startsWith("jdbc:jtds:sqlserver:")) {
			String sparcIsNotSuportedButIgnoreJtdsBecauseItWorksQuiteWell = url.replace(":jtds:", ":");
			String label = urlUserName.getLabel();
			// A new triple is built for the rewritten url, so the label is read first and set
			// again on it.
			urlUserName = new UrlUserPassword(sparcIsNotSuportedButIgnoreJtdsBecauseItWorksQuiteWell, urlUserName.getUserPassword()).withLabel(label);

			return new SqlServerExtendedDataSource(urlUserName, dataSourceName, SystemUtils.getUserDisplayName(), SystemUtils.HOST_NAME,
					serverTime,
					tableModificationTimes,
					sqlPreprocessor,
					minConnections,
					nonEdt,
					canCreateMoreConnections,
					true,
					parentDataSource
			);
		} else if (url.startsWith("jdbc:hsqldb:file:")) {
			// Everything after the file prefix is the directory, made absolute against the working
			// directory; jdbc:hsqldb:file:data/db gives the data/db folder under it.
			return new HyperExtendedDataSource.Builder()
					.setConnectionCount(minConnections)
					.setAllowEventDispatchThreadConnection(nonEdt)
					.setCreateIfNotExist(true)
					.setDir(new File(url.substring("jdbc:hsqldb:file:".length())).getAbsoluteFile())
					.setTableModificationTimes(tableModificationTimes)
					.setApplicationName(dataSourceName)
					.setSqlPreprocessor(sqlPreprocessor)
					.create();
		} else if (url.startsWith("jdbc:hsqldb:mem:db")) {
			// The text after jdbc:hsqldb:mem:db must be an integer memory number:
			// jdbc:hsqldb:mem:db2 gives 2, and any other text makes Integer.parseInt throw
			// NumberFormatException.
			return new HyperExtendedDataSource.Builder()
					.setConnectionCount(minConnections)
					.setApplicationName(dataSourceName)
					.setMemoryNumber(Integer.parseInt(url.substring("jdbc:hsqldb:mem:db".length())))
					.setTableModificationTimes(tableModificationTimes)
					.setLabel(urlUserName.getLabel())
					.setSqlPreprocessor(sqlPreprocessor)
					.create();
		} else if (url.startsWith("jdbc:vjdbc:rmi")) {
			// Only rmi urls ending in FewsDatabase pass, which includes every url
			// getUrlUserPassword builds for the obsolete vjdbc type.
			if (!url.endsWith("FewsDatabase")) {
				throw new RuntimeException("VJDBC url should end with FewsDatabase\n" + url + "\n" + context);
			}
			return new VjdbcExtendedDataSource(urlUserName, dataSourceName, serverTime, tableModificationTimes, sqlPreprocessor, minConnections, nonEdt, canCreateMoreConnections, null, parentDataSource);
		} else if (url.startsWith("https://")) {
			// a plain https url is treated as a vjdbc servlet url
			url = "jdbc:vjdbc:servlet:" + url;
			urlUserName = new UrlUserPassword(url, urlUserName.getUserPassword())
					.withLabel(urlUserName.getLabel());
		}
		// Not an else branch, so it handles both a servlet url given directly and one produced
		// just above. A direct servlet url must still carry https right after the prefix.
		if (url.startsWith("jdbc:vjdbc:servlet")) {
			if (!url.endsWith("FewsDatabaseHttpsProxy")) {
				throw new RuntimeException("FewsDatabaseHttpsProxy url should end with FewsDatabaseHttpsProxy\n" + url + "\n" + context);
			}
			if (!url.startsWith("jdbc:vjdbc:servlet:https://")) {
				throw new RuntimeException("FewsDatabaseHttpsProxy url should start with https://\n" + url + "\n" + context);
			}
			return new FewsHttpsProxyDataSource(urlUserName, dataSourceName, serverTime, tableModificationTimes, sqlPreprocessor, minConnections, nonEdt, canCreateMoreConnections, parentDataSource);
		}
		// Urls reaching this point are file paths, such as those returned for a database file, and
		// the extension, compared without case, picks the embedded engine.
		final String suffix = FileUtils.getFileExt(url);
		if ("fdb".equalsIgnoreCase(suffix)) {
			return new FirebirdExtendedDataSource.Builder()
					.setFdb(new File(url))
					.setConnectionCount(minConnections)
					.setAllowEventDispatchThreadConnection(nonEdt)
					.setCreateIfNotExist(createIfNotExist)
					.create();
		}
		if ("hsqldb".equalsIgnoreCase(suffix)) {
			return new HyperExtendedDataSource.Builder().setDir(new File(url))
					.setConnectionCount(minConnections)
					.setAllowEventDispatchThreadConnection(nonEdt)
					.setCreateIfNotExist(createIfNotExist)
					.create();
		}
		if ("derby".equalsIgnoreCase(suffix)) {
			return new DerbyExtendedDataSource.Builder().setDir(new File(url))
					.setConnectionCount(minConnections)
					.setAllowEventDispatchThreadConnection(nonEdt)
					.setCreateIfNotExist(createIfNotExist)
					.create();
		} else {
			throw new Exception("Unsupported database type specified in url\n" + url + "\n" + context);
		}
	}

	/**
	 * The password choice must be present. A plain dbInstancePassword is used but logged with its
	 * encrypted replacement, while a dbInstanceEncryptedPassword that fails to decrypt aborts with
	 * a RuntimeException.
	 */
	private static UrlUserPassword getDatabaseUrlUserPassword(final ObsoleteDatabaseServerSequence databaseServer, final String context, final String action) throws Exception {
		final String dbInstanceUser = databaseServer.getDbInstanceUser();
		String dbInstancePassword;
		final ObsoleteDatabaseServerSequenceChoice obsoleteDatabaseServerSequenceChoice = databaseServer.getObsoleteDatabaseServerSequenceChoice();
		if (obsoleteDatabaseServerSequenceChoice.getDbInstancePassword() != null) {
			dbInstancePassword = obsoleteDatabaseServerSequenceChoice.getDbInstancePassword();
			final String encryptedPassword = EncryptionUtils.encrypt(dbInstancePassword, "passwordPasswordPassword");
			log.error("Database password is not encrypted in the client config file. Replace the <dbInstancePassword> with <dbInstanceEncryptedPassword>" +
					encryptedPassword + "</dbInstanceEncryptedPassword>\n" + action);
		} else {
			try {
				dbInstancePassword = EncryptionUtils.decrypt(obsoleteDatabaseServerSequenceChoice.getDbInstanceEncryptedPassword(), "passwordPasswordPassword");
			} catch (Exception e) {
				throw new RuntimeException("Invalid encrypted password " + obsoleteDatabaseServerSequenceChoice.getDbInstanceEncryptedPassword() + "\n" + action);
			}
		}

		// The server type enum is passed in its string form, the same form the stream parser reads
		// as raw element text.
		return getUrlUserPassword(action, UserPassword.create(dbInstanceUser, dbInstancePassword),
				databaseServer.getDbServerName(), databaseServer.getDbInstanceName(), databaseServer.getDbServerPort(), databaseServer.getDbServerType().toString())
				.withLabel(context);
	}

	private static UrlUserPassword getUrlUserPassword(final String context, final UserPassword userPassword,
	                                                  final String dbServerName, final String dbInstanceName,
													  int dbServerPort, String dbServerType) {
		if (dbServerType.equals(ClientConfigDbServerEnumStringType.ORACLE.toString())) {
			if (dbServerPort == 0) {
				dbServerPort = 1521;
			}
			return new UrlUserPassword(String.format("jdbc:oracle:thin:@%s:%d:%s", dbServerName, dbServerPort, dbInstanceName), userPassword);
		}
		if (dbServerType.equals(ClientConfigDbServerEnumStringType.POSTGRESQL.toString())) {
			if (dbServerPort == 0) {
				dbServerPort = 5432;
			}
			return new UrlUserPassword(String.format("jdbc:postgresql://%s:%d/%s", dbServerName, dbServerPort, dbInstanceName), userPassword);
		}
		if (dbServerType.equals(ClientConfigDbServerEnumStringType.SQLSERVER.toString())) {
			if (dbServerPort == 0) {
				dbServerPort = 1433;
			}
			return new UrlUserPassword(String.format("jdbc:sqlserver://%s:%d;DatabaseName=%s", dbServerName, dbServerPort, dbInstanceName), userPassword);
		}
		if (dbServerType.equals(ClientConfigDbServerEnumStringType.VJDBC.toString())) {
			if (dbServerPort == 0) {
				dbServerPort = 2000;
			}
			// The vjdbc instance name is fixed, so the built url ends with FewsDatabase and passes
			// the rmi check in createDataSource.
			if (!dbInstanceName.equals("FewsDatabase")) {
				throw new RuntimeException("Instance name should be FewsDatabase for vjdbc connection\n" + context);
			}
			return new UrlUserPassword(String.format("jdbc:vjdbc:rmi://%s:%d/VJdbc,%s", dbServerName, dbServerPort, dbInstanceName), userPassword);
		}
		throw new RuntimeException();
	}

	/**
	 * Reads triples straight from the XML without binding the whole document. The reader must sit
	 * before the root, and a root other than clientConfiguration makes require throw. Each
	 * connection element, and each databaseServer reached directly, adds at most one triple in
	 * document order, and an entry missing required elements adds none.
	 */
	public static UrlUserPassword[] parseDatabaseUrlUserPasswords(final XMLStreamReader xmlReader, final String action) throws XMLStreamException {
		final ArrayBuilder<UrlUserPassword> b = UrlUserPassword.clasz.newArrayBuilder();
		xmlReader.nextTag();
		xmlReader.require(XMLStreamConstants.START_ELEMENT, null, "clientConfiguration");
		// The counter rises once per matched element, connection or databaseServer, so a
		// connection without id is labelled by its position: the third match gives "3".
		for (int counter = 1; XmlUtils.gotoStartElement(xmlReader, n -> n.equals("connection") || n.equals("databaseServer"),
				n -> n.equals("externalTables") || n.equals("clientConfiguration")); counter++) {
			final String context;
			if (xmlReader.getName().getLocalPart().equals("connection")) {
				context = TextUtils.defaultIfNull(xmlReader.getAttributeValue(null, "id"), Integer.toString(counter));
				// Steps into the connection's first child so the search for url or dbServerType
				// below starts inside it.
				xmlReader.nextTag();
			} else {
				// A databaseServer found outside a connection gets this fixed label.
				context = "clientConfig.xml";
			}
			if (XmlUtils.gotoStartElement(xmlReader, n -> n.equals("url") || n.equals("dbServerType"), n -> n.equals("databaseServer"))) {
				// A dbServerType element marks the obsolete element order, and a url element marks
				// the current one.
				if (xmlReader.getName().getLocalPart().equals("dbServerType")) {
					parseObsoleteServerTypeServerNamePortUserPassword(xmlReader, action, context, b);
				} else {
					parseDatabaseUrlUserPassword(xmlReader, action, b, context);
				}
			}
			// Stops once the stream is exhausted so no search is started past the document end.
			if (xmlReader.getEventType() == XMLStreamConstants.END_DOCUMENT) {
				break;
			}
		}
		return b.build();
	}

	/**
	 * Scans connections with the same id-or-position labelling as parseDatabaseUrlUserPasswords
	 * and returns true at the first connection whose label equals context and that holds a
	 * synchProfileId element. A matching connection without synchProfileId does not end the scan.
	 * On return the reader is left part way through the document.
	 */
	public static boolean isConnectionUsingSynchronization(final XMLStreamReader xmlReader, final String context) throws XMLStreamException {
		xmlReader.nextTag();
		xmlReader.require(XMLStreamConstants.START_ELEMENT, null, "clientConfiguration");
		for (int counter = 1; XmlUtils.gotoStartElement(xmlReader, "connection", "clientConfiguration"); counter++) {
			final String id = TextUtils.defaultIfNull(xmlReader.getAttributeValue(null, "id"), Integer.toString(counter));
			if (TextUtils.equals(id, context) && XmlUtils.gotoStartElement(xmlReader, "synchProfileId", "connection")) {
				return true;
			}
			if (xmlReader.getEventType() == XMLStreamConstants.END_DOCUMENT) {
				break;
			}
		}
		return false;
	}

	/**
	 * True only if a clientType element is found and its text is exactly Operator Client, case and
	 * spaces included; getElementText throws XMLStreamException if the element holds child
	 * elements.
	 */
	public static boolean isExplicitOCClientConfigFile(final XMLStreamReader xmlReader) throws XMLStreamException {
		xmlReader.nextTag();
		xmlReader.require(XMLStreamConstants.START_ELEMENT, null, "clientConfiguration");
		if (!XmlUtils.gotoStartElement(xmlReader, "clientType")) {
			return false;
		}
		return xmlReader.getElementText().equals("Operator Client");
	}

	/**
	 * Expects the reader on a url element and reads, inside databaseServer, url, then user, then
	 * password or encryptedPassword. A missing user gives a url-only triple and a missing password
	 * a url and user triple. An encryptedPassword that cannot be decrypted is logged and the entry
	 * is left out.
	 */
	private static void parseDatabaseUrlUserPassword(final XMLStreamReader xmlReader, final String action, final ArrayBuilder<UrlUserPassword> b, final String context) throws XMLStreamException {
		final String url = xmlReader.getElementText();
		if (!XmlUtils.gotoStartElement(xmlReader, "user", "databaseServer")) {
			b.add(UrlUserPassword.create(url).withLabel(context));
			return;
		}
		final String user = xmlReader.getElementText();
		if (!XmlUtils.gotoStartElement(xmlReader,
				n -> n.equals("password") || n.equals("encryptedPassword"), n -> n.equals("databaseServer"))) {
			b.add(UrlUserPassword.create(url, user).withLabel(context));
			return;
		}
		if (xmlReader.getName().getLocalPart().equals("encryptedPassword")) {
			try {
				b.add(UrlUserPassword.create(url, user, EncryptionUtils.decrypt(xmlReader.getElementText(), "passwordPasswordPassword")).withLabel(context));
			} catch (Exception e) {
				log.error("Invalid encrypted password for " + context + "\n" + action);
			}
		} else {
			b.add(UrlUserPassword.create(url, user, xmlReader.getElementText()).withLabel(context));
		}
	}

	/**
	 * Follows the element order dbServerType, dbServerName, optional dbServerPort, dbInstanceName,
	 * dbInstanceUser, then an optional password element. If a required element is missing before
	 * databaseServer ends, nothing is added. Unlike the url form, a failed decryption still adds
	 * the entry, with a null password.
	 */
	private static void parseObsoleteServerTypeServerNamePortUserPassword(final XMLStreamReader xmlReader, final String action, final String context, final ArrayBuilder<UrlUserPassword> b) throws XMLStreamException {
		final String dbServerType = xmlReader.getElementText();
		if (!XmlUtils.gotoStartElement(xmlReader, n -> n.equals("dbServerName"), n -> n.equals("databaseServer"))) {
			return;
		}
		final String dbServerName = xmlReader.getElementText();
		if (!XmlUtils.gotoStartElement(xmlReader, n -> n.equals("dbServerPort") || n.equals("dbInstanceName"), n -> n.equals("databaseServer"))) {
			return;
		}
		// The port stays 0, so the default port is used, when dbServerPort is absent or is not an integer.
		int dbServerPort = 0;
		if (xmlReader.getName().getLocalPart().equals("dbServerPort")) {
			// Port text that is not an integer, such as abc, yields 0 here.
			dbServerPort = TextUtils.tryParseInt(xmlReader.getElementText(), 0);
			if (!XmlUtils.gotoStartElement(xmlReader, "dbInstanceName",  "databaseServer")) {
				return;
			}
		}
		final String dbInstanceName = xmlReader.getElementText();
		if (!XmlUtils.gotoStartElement(xmlReader, "dbInstanceUser",  "databaseServer")) {
			return;
		}
		String password;
		final String dbInstanceUser = xmlReader.getElementText();
		if (XmlUtils.gotoStartElement(xmlReader, n -> n.equals("dbInstancePassword") || n.equals("dbInstanceEncryptedPassword"),
				 n -> n.equals("databaseServer"))) {
			if (xmlReader.getName().getLocalPart().equals("dbInstanceEncryptedPassword")) {
				try {
					password = EncryptionUtils.decrypt(xmlReader.getElementText(), "passwordPasswordPassword");
				} catch (Exception e) {
					password = null;
					log.error("Invalid encrypted password for " + context + "\n" + action);
				}
			} else {
				password = xmlReader.getElementText();
			}
		} else {
			password = null;
		}
		// Type text matching no known type makes getUrlUserPassword throw a RuntimeException,
		// which ends the whole parse.
		b.add(getUrlUserPassword(action, UserPassword.create(dbInstanceUser, password),
				dbServerName, dbInstanceName, dbServerPort, dbServerType).withLabel(context));
	}

	/**
	 * A jTDS SQL Server url (jdbc:jtds:sqlserver://host:port/database) in the form of the Microsoft
	 * driver (jdbc:sqlserver://host:port;databaseName=database); other urls come back unchanged.
	 */
	public static String convertJtds(final String url) {
		// Null and urls without the jTDS prefix come back as given, so any url may be passed.
		if (url == null || !url.startsWith("jdbc:jtds:sqlserver://")) return url;
		final String rest = url.substring("jdbc:jtds:sqlserver://".length());
		final int slash = rest.indexOf('/');
		if (slash == -1) return "jdbc:sqlserver://" + rest;
		return "jdbc:sqlserver://" + rest.substring(0, slash) + ";databaseName=" + rest.substring(slash + 1);
	}
}
