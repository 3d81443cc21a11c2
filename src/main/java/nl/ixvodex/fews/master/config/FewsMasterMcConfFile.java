/*
 * Loads one or two XML master controller configuration files and answers property lookups against
 * them. The constructor parses a database connection document and a template document, then reads
 * the controller id, connection URL, user and password from the connection document. Most other
 * queries, such as logging settings, remote controller ids and synchronisation flags, read the
 * template document. Property lookups hold the instance lock while they walk the parsed DOM.
 */
package nl.ixvodex.fews.master.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.CopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.common.mc.DeprecatedXMLUtils;
import nl.ixvodex.fews.master.common.root.McFatalException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.function.ObjIntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FewsMasterMcConfFile {

	private static final Logger log = LogManager.getLogger();
	private final String mcId;
	private final File databaseConnectionFile;
	private final String templateMcId;
	private final File templateFile;
	private final File outputDir;
	private final String url;
	private final String user;
	private final String encryptedPassword;
	private final Document databaseConnectionConfigXML;
	private final Document templateConnectionConfigXML;

	/**
	 * Both documents are parsed before any getProperty call, because the lookups read those
	 * fields. The controller id comes from the connection file and also names a subdirectory of
	 * outputDir. A stored encryptedPassword wins; otherwise a plain password, if present, is
	 * encrypted here; with neither, the password stays null.
	 */
	public FewsMasterMcConfFile(File databaseConnectionFile, File templateFile, File outputDir) throws Exception {
		databaseConnectionConfigXML = readFewsMasterMcConf(databaseConnectionFile);
		templateConnectionConfigXML = readFewsMasterMcConf(templateFile);

		this.databaseConnectionFile = databaseConnectionFile;
		this.templateMcId = getProperty("mcid", true);

		this.templateFile = templateFile;
		this.mcId = getProperty("mcid", false);
		this.outputDir = new File(outputDir, mcId);
		this.url = getProperty("database.connection.string", false);
		this.user = getOptionalProperty("database.connection.userid", false);
		String encryptedPassword = getOptionalProperty("database.connection.encryptedPassword", false);
		if (encryptedPassword == null) {
			String password = getOptionalProperty("database.connection.password", false);
			if (password != null) encryptedPassword = EncryptionUtils.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
		}
		this.encryptedPassword = encryptedPassword;
	}

	/**
	 * The reader uses the platform default charset, and both streams are closed before the debug
	 * message in the finally block is logged.
	 */
	private static Document readFewsMasterMcConf(File configFile) throws Exception {
		if (log.isDebugEnabled()) log.debug(String.format("Parsing the config file %s", configFile));
		try {
			try (final InputStream inputStream = FileUtils.newBufferedInputStream(configFile);
				 final Reader reader = new InputStreamReader(inputStream)) {
				return DeprecatedXMLUtils.parseXML(reader);
			}
		} finally {
			if (log.isDebugEnabled()) log.debug("Finished parsing the config file");
		}
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	/**
	 * Uses the one file as both connection and template source, with output under its parent
	 * directory: /cfg/a.xml with mcid MC01 gives /cfg/MC01.
	 */
	public static FewsMasterMcConfFile forFile(File connectionFile) throws Exception {
		return new FewsMasterMcConfFile(connectionFile, connectionFile, connectionFile.getParentFile());
	}

	/**
	 * Passes every remote controller id, without the synchronisation filter, together with its
	 * 1-based position.
	 */
	public void forEachRemoteMc(ObjIntConsumer<String, Exception> eachRemoteMcId) throws Exception {
		String[] remoteMcIds = getOptionalRemoteMcIds(false);
		for (int i = 0; i < remoteMcIds.length; i++) {
			eachRemoteMcId.accept(remoteMcIds[i], i + 1);
		}
	}

	public boolean hasRemoteDatabaseConnection() throws Exception {
		// A one-element array lets the lambda set the result, since captured locals must be
		// effectively final.
		final boolean[] referencesRemoteDatabase = {false};
		forEachRemoteMc((remoteMcId, i) -> {
			// The callback cannot stop the loop, so once a match is found the remaining ids are
			// skipped.
			if (referencesRemoteDatabase[0]) return;
			if (getOptionalProperty("remotemc[mcid=" + remoteMcId + "].database.connection.string", false) != null)
				referencesRemoteDatabase[0] = true;
		});
		return referencesRemoteDatabase[0];
	}

	public String getMcId() {
		return mcId;
	}

	public String getTemplateMcId() {
		return templateMcId;
	}

	public File getDatabaseConnectionFile() {
		return databaseConnectionFile;
	}

	public File getOutputDir() {
		return outputDir;
	}

	public String getLinuxSyslogFacility() {
		return DeprecatedXMLUtils.getElementValue(templateConnectionConfigXML.getDocumentElement(), "", "logging.linuxSyslogFacility.*");
	}

	public boolean isWindowsSystemLoggingEnabled() {
		return "true".equalsIgnoreCase(DeprecatedXMLUtils.getElementValue(templateConnectionConfigXML.getDocumentElement(), "", "logging.windowsEventLogEnabled.*"));
	}

	/**
	 * Returns true only if the remote controller's mcSynchronisation element exists, has child
	 * nodes and contains a descendant element also named mcSynchronisation.
	 */
	public boolean isMcSynchAllowedProperty(String remoteMcId) {
		synchronized (this) {
			Element mcSynchAllowedProplist = DeprecatedXMLUtils.getElement(templateConnectionConfigXML.getDocumentElement(), "remotemc[mcid=" + remoteMcId + "].mcSynchronisation");
			if (mcSynchAllowedProplist == null || !mcSynchAllowedProplist.hasChildNodes()) return false;
			return mcSynchAllowedProplist.getElementsByTagName("mcSynchronisation").getLength() > 0;
		}
	}

	/**
	 * Same lookup as getOptionalProperty, but a missing value is fatal, and the message names the
	 * file that was searched.
	 */
	public String getProperty(String propName, boolean template) throws McFatalException {
		String property = getOptionalProperty(propName, template);
		if (property == null)
			throw new McFatalException("No such property: " + propName + " In configuration file " + (template ? templateFile : databaseConnectionFile));
		return property;
	}

	String getOptionalProperty(String propName, boolean template) {
		final Document document = template ? templateConnectionConfigXML : databaseConnectionConfigXML;
		synchronized (this) {
			// An attribute on the root element takes precedence; the element path with a ".*"
			// suffix is tried only when no attribute is found.
			String property = DeprecatedXMLUtils.getAttribute(document.getDocumentElement(), propName);
			if (property == null) property = DeprecatedXMLUtils.getElementValue(document.getDocumentElement(), "", propName + ".*");
			return property;
		}
	}

	public String[] getOptionalElementValuesByPath(String path) {
		synchronized (this) {
			return DeprecatedXMLUtils.getOptionalElementValuesByPath(templateConnectionConfigXML.getDocumentElement(), path);
		}
	}

	public Set<String> getPropertyNodeInstances(String parentEltName, String propName) {
		// The insertion-ordered set keeps instances in document order and drops repeated values.
		Set<String> result = new LinkedHashSet<>();
		synchronized (this) {
			DeprecatedXMLUtils.getNodeInstances(templateConnectionConfigXML.getDocumentElement(), parentEltName, propName, result);
			DeprecatedXMLUtils.getNodeInstances(templateConnectionConfigXML.getDocumentElement(), parentEltName, propName, result);
		}
		return result;
	}

	/**
	 * Any exception during lookup or filtering yields an empty array rather than propagating. When
	 * onlyMcSynchAllowed is false, every id is kept.
	 */
	public String[] getOptionalRemoteMcIds(boolean onlyMcSynchAllowed) {
		try {
			Set<String> recs;
			recs = getPropertyNodeInstances("remotemc", "mcid");
			return Clasz.strings.newArrayFromWhere(recs, recordName -> !onlyMcSynchAllowed || isMcSynchAllowedProperty(recordName));
		} catch (Exception e) {
			return Clasz.strings.emptyArray();
		}
	}

	void renameMigratedFewsMasterMcConfFile() throws Exception {
		// The target is the connection file's canonical path with ".migrated" appended, so the
		// file stays in the same directory.
		File migratedFewsMasterMcConfFile = new File(databaseConnectionFile.getCanonicalPath() + ".migrated");
		FileUtils.move(databaseConnectionFile, migratedFewsMasterMcConfFile, new CopyOption[0]);
	}
}
