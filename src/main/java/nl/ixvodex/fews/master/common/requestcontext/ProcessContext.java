/*
 * Loads a process's XML configuration file and builds from it the JNDI context and, optionally, a
 * started JMS queue connection for request contexts to share. The constructor works in a fixed
 * order: resolve the file path, parse it and check the root element, create the JNDI context from
 * properties, then expand the client ID and open the connection. Properties are read by name, with
 * the prefixed name tried first. Static helpers set JVM-wide HTTPS and proxy settings, and
 * initSystemLogging adds an OS event log appender when the configuration asks for it.
 */
package nl.ixvodex.fews.master.common.requestcontext;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import nl.ixvodex.fews.master.common.logging.EventLogAppender;
import nl.ixvodex.fews.master.common.logging.LoggingConfigurator;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.MCDefs;
import nl.ixvodex.fews.master.common.util.XMLUtils;

import org.apache.log4j.Logger;
import org.apache.log4j.net.SyslogAppender;
import org.w3c.dom.Document;

public class ProcessContext implements ExceptionListener
{
	/**
	 * Read once at class load. The two flags decide which branch initSystemLogging takes; any
	 * other OS gets no system logging.
	 */
	private static final String OS_NAME = System.getProperty("os.name");
	private static final boolean IS_MS_WINDOWS = OS_NAME.startsWith("Windows");
	private static final boolean IS_LINUX = OS_NAME.startsWith("Linux");

	public static final String PROP_JNDICONTEXT_FACTORY						=	"jndicontext.factory";
	public static final String PROP_JNDICONTEXT_PROVIDER						=	"jndicontext.provider";
	public static final String PROP_JNDICONTEXT_PREFIXES						=	"jndicontext.prefixes";
	public static final String PROP_QUEUECONNECTION_FACTORY_JNDI				=	"queueconnection.factory.jndi";

	/**
	 * Prepended to every property and node name that is looked up. The unprefixed name is the
	 * fallback, and an empty prefix makes both lookups identical.
	 */
	private final String		myPrefix;
	private final Document		myConfigXML;
	private       Context		myJNDIContext;
	private       QueueConnection	myQueueConnection;
	/**
	 * Last error delivered to onException; only close resets it.
	 */
	private	JMSException			jmsException;

	/**
	 * Canonical path of the parsed config file, used only in error messages. It stays empty until
	 * parsing succeeds.
	 */
	private String 	configFileName = "";
	private static final Logger log = Logger.getLogger( ProcessContext.class );
	/**
	 * Captured at class load, before createHostnameVerifier replaces the default. This lets the
	 * replacement delegate to the earlier verifier instead of calling itself.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * The shorter constructors fill in defaults in turn: an empty prefix, the root check switched
	 * on, and no nffsHome, so the home directory is used.
	 */
	public ProcessContext( final String theConfigFile, final String theClientID )
	throws MCException
	{
		this( theConfigFile, theClientID, "" );
	}

	public ProcessContext( final String theConfigFile, final String theClientID, final String thePrefix )
	throws MCException
	{
		this( theConfigFile, theClientID, thePrefix, true );
	}
	
	public ProcessContext( final String theConfigFile, final String theClientID, final String thePrefix, boolean checkRoot )
	throws MCException
	{
		this(theConfigFile, theClientID, thePrefix, null, checkRoot);
	}

	/**
	 * A null theClientID skips the JMS connection. A missing required property ends construction
	 * with the MCFatalException thrown by getProperty.
	 */
	public ProcessContext( final String theConfigFile, final String theClientID, final String thePrefix, File nffsHome, boolean checkRoot )
	throws MCException
	{
		myPrefix=thePrefix;

		Document aConfigXML;
		configFileName = "";

		File theConfig = new File(theConfigFile);

		// Relative paths are resolved against nffsHome when it is given, otherwise against the
		// home directory. For example, conf/mc.xml with nffsHome /opt/x becomes
		// /opt/x/conf/mc.xml.
		if(!theConfig.isAbsolute()) //if it is absolute then nffsHome doesn't matter
		{
			if(nffsHome == null)
			{
				//get theConfigFile relative to the home dir
				theConfig = new File( getHomeDir(), theConfigFile );
			}
			else
			{
				//if nffsHome argument given use that instead of the home dir
				theConfig = new File( nffsHome, theConfigFile );
			}
		}
		try
		{
			if ( log.isDebugEnabled() ) log.debug( "Trying to open config file " + theConfig.getAbsolutePath() );
			FileReader aReader=new FileReader( theConfig );
			try
			{
				if ( log.isDebugEnabled() ) log.debug( "Started parsing the config file" );
				aConfigXML=XMLUtils.parseXML( aReader );
				if ( log.isDebugEnabled() ) log.debug( "Finished parsing the config file" );
			}
			finally
			{
				// Closed in finally so the reader is released even when parsing throws.
				aReader.close();
			}
			configFileName = theConfig.getCanonicalPath();
		}
		catch ( IOException e )
		{
			throw new MCUnavailableException
					( "Couldn't open config file " + theConfig.getAbsolutePath(), e );
		}
		// A null parse result is treated as unreadable, separately from the I/O failure caught
		// above.
		if ( aConfigXML==null )
		{
			throw new MCUnavailableException( "Couldn't read or parse config file " + theConfig.getAbsolutePath()
					+ " Please check if it readable and if the contents are valid XML." );
		}

		// Passing checkRoot false accepts a config with any root element.
		if ( checkRoot &&
		     !aConfigXML.getDocumentElement().getTagName().equals( "fews-master-config" ))
		{
			throw new MCUnavailableException( "Config XML file has invalid root element; should be 'fews-master-config'");
		}

		// Assigned before the JNDI step because getProperty reads this document.
		myConfigXML=aConfigXML;

		try
		{
			// An empty factory property means the default InitialContext environment is used.
			// Otherwise the factory, provider and prefixes properties are all required, since
			// getProperty throws when one is absent.
			if ( getProperty( PROP_JNDICONTEXT_FACTORY ).equals( "" ) )
			{
				myJNDIContext = new InitialContext();
			}
			else
			{
				final Hashtable<String, String> aContextProps=new Hashtable<String, String>();
				aContextProps.put
						( Context.INITIAL_CONTEXT_FACTORY,
						getProperty( PROP_JNDICONTEXT_FACTORY ) );
				aContextProps.put
						( Context.PROVIDER_URL, getProperty( PROP_JNDICONTEXT_PROVIDER ) );
				aContextProps.put
						( Context.URL_PKG_PREFIXES, getProperty( PROP_JNDICONTEXT_PREFIXES ) );
				myJNDIContext = new InitialContext( aContextProps );
			}
		}
		catch ( NamingException e )
		{
			throw new MCUnavailableException( "Couldn't obtain JNDI context", e );
		}

		if ( theClientID == null )
			myQueueConnection = null;
		else
		{
			//Substitute JMS clientID value
			final StringBuffer theClientIDReal = new StringBuffer( getProperty( RequestContext.PROP_QUEUE_ROOT_JNDI ) + ':' );
			int aPos = 0;
			while ( aPos >= 0 )
			{
				final int aPosBeg = aPos;
				aPos = theClientID.indexOf( '%', aPos );
				if ( aPos >= 0 )
				{
					final int aPosEnd = aPos;
					theClientIDReal.append( theClientID.substring( aPosBeg, aPosEnd ) );
					aPos++;
					// Searches for the closing %. If there is none, aPos becomes -1, the loop
					// ends, and the text after the unpaired % is not appended.
					aPos = theClientID.indexOf( '%', aPos );
					if ( aPos >= 0 )
					{
						aPos++;
						theClientIDReal.append( getProperty( theClientID.substring( aPosEnd+1, aPos-1 ) ) );
					}
				}
				else
				{
					theClientIDReal.append( theClientID.substring( aPosBeg ) );
				}
			}
			// The client ID is set straight after creation and before start, which is the order
			// JMS requires. The listener sends later connection failures to onException.
			try
			{
				QueueConnectionFactory aQueueConnectionFactory = ( QueueConnectionFactory )getJNDIContext().lookup
						( getProperty( PROP_QUEUECONNECTION_FACTORY_JNDI ) );
				myQueueConnection = aQueueConnectionFactory.createQueueConnection();
				myQueueConnection.setClientID( theClientIDReal.toString() );
				myQueueConnection.setExceptionListener( this );
				myQueueConnection.start();
			}
			catch ( JMSException e )
			{
				try
				{
					// Registers this object as listener if that has not happened yet, then the
					// finally block closes the half-built connection before the error is rethrown.
					// If setting the listener fails, that failure is reported instead, with its
					// message appended.
					if (myQueueConnection != null && myQueueConnection.getExceptionListener() == null)
					{
						myQueueConnection.setExceptionListener(this);
					}
				}
				catch (JMSException jmsException)
				{
					throw new MCUnavailableException("Couldn't create JMS queue connection, " + jmsException.getMessage(), e);
				}
				finally
				{
					if ( myQueueConnection != null )
					{
						try
						{
							myQueueConnection.close();
						}
						catch ( JMSException e2 )
						{
							log.debug("Can not close JMS connection", e2);
						}
					}
				}
				throw new MCUnavailableException( "Couldn't create JMS queue connection", e );
			}
			catch ( ClassCastException e )
			{
				// A JNDI object that is not a QueueConnectionFactory is fatal, and so is a failed
				// lookup below.
				throw new MCFatalException( "Couldn't obtain JMS queue connection factory from JNDI", e );
			}
			catch ( NamingException e )
			{
				throw new MCFatalException( "Couldn't obtain JMS queue connection factory from JNDI", e );
			}
		}
	}

	/**
	 * Called by the JMS provider when the connection fails. It stores the error for
	 * getJMSException and closes the connection, but the field stays set, so hasQueueConnection
	 * still returns true afterwards.
	 */
	public void onException( final JMSException e )
	{
		jmsException = e;
		if (log.isDebugEnabled()) log.debug("JMS Exception",e);
		if ( myQueueConnection != null )
		{
			try
			{
				myQueueConnection.close();
			}
			catch ( JMSException e2 )
			{
				log.debug("Can not close JMS connection", e2);
			}
		}
	}

	/**
	 * Closes the queue connection first, then always tries the JNDI context in finally. The fields
	 * are cleared only when both closes succeed, and a JNDI failure replaces an earlier JMS one.
	 */
	public void close()
	throws MCException
	{
		try
		{
			if ( hasQueueConnection() )
			{
				try
				{
					myQueueConnection.close();
				}
				catch ( JMSException e )
				{
					throw new MCUnavailableException( "Couldn't close JMS queue connection", e );
				}
			}
		}
		finally
		{
			try
			{
				if ( myJNDIContext != null )
					myJNDIContext.close();
			}
			catch ( NamingException e )
			{
				throw new MCUnavailableException( "Couldn't close the JNDI context", e );
			}
		}
		myQueueConnection = null;
		myJNDIContext = null;
		jmsException = null;
	}

	public File getHomeDir()
	throws MCException
	{
		return MCDefs.getHomeDir();
	}

	/**
	 * Required lookup: a null from getOptionalProperty becomes an MCFatalException that names the
	 * prefix and the config file.
	 */
	public String getProperty( final String thePropName )
	throws MCException
	{
		final String theValue=getOptionalProperty( thePropName );
		if ( theValue==null )
			throw new MCFatalException( "No such property: [" + myPrefix + "]" + thePropName +
					" In configuration file " + configFileName );
		return theValue;
	}

	/**
	 * Tries prefix plus name first, then the bare name, on the config root element. For example,
	 * prefix x. and name heartbeat.time check x.heartbeat.time, then heartbeat.time. Returns null
	 * when neither is found.
	 */
	public synchronized String getOptionalProperty( final String thePropName )
	throws MCException
	{
		String theValue = XMLUtils.getAttribute( myConfigXML.getDocumentElement(), myPrefix+thePropName );
		if ( theValue==null )
			theValue = XMLUtils.getAttribute( myConfigXML.getDocumentElement(), thePropName );
		return theValue;
	}

	/**
	 * Collects matches for the prefixed node first, then the bare node, into an insertion-ordered
	 * set. Prefixed values therefore come first, and a value found by both lookups appears once.
	 */
	public synchronized Set<String> getPropertyNodeInstances( final String thePropNode,
										 final String theAttrName )
	throws MCException
	{
		final Set<String> thePropNodeInstances = new LinkedHashSet<String>();
		XMLUtils.getNodeInstances( myConfigXML.getDocumentElement(), myPrefix+thePropNode, theAttrName, thePropNodeInstances );
		XMLUtils.getNodeInstances( myConfigXML.getDocumentElement(), thePropNode, theAttrName, thePropNodeInstances );
		return thePropNodeInstances;
	}

	public Context getJNDIContext()
	throws MCException
	{
		return myJNDIContext;
	}

	public boolean hasQueueConnection()
	throws MCException
	{
		return myQueueConnection != null;
	}

	public JMSException getJMSException()
	{
		return jmsException;
	}

	/**
	 * Throws IllegalStateException when the context was built without a client ID, or after close.
	 */
	public QueueConnection getQueueConnection()
	throws MCException
	{
		if ( !hasQueueConnection() )
			throw new IllegalStateException( "No JMS Queue Connection" );
		return myQueueConnection;
	}

	/**
	 * Package-private. Writes out the whole parsed config, and is used when a request context logs
	 * its start.
	 */
	synchronized void getConfiguration( final Writer theWriter )
	throws MCException
	{
		XMLUtils.generateXML( theWriter, myConfigXML );
	}

	public Document getConfigXML()
	{
		return myConfigXML;
	}

	/**
	 * Sets only the trust store properties and the logging hostname verifier, and only when the
	 * file exists; otherwise it just logs at debug level.
	 */
	public static void setHttpsSessionPropertiesTrustStoreOnly( File clientTrustStore)
	{
		if (clientTrustStore != null && clientTrustStore.exists()) {
			setClientTrustStoreProperties(clientTrustStore);
			createHostnameVerifier();
		}
		else if (log.isDebugEnabled()) log.debug("client truststore file "+clientTrustStore+" not found, so not setting system properties for https session.");
	}
	/**
	 * Both files must exist. If either is missing, no system property and no verifier is changed.
	 */
	public static void setHttpsSessionProperties( File clientKeyStore, File clientTrustStore)
	{
		if (clientKeyStore != null && clientKeyStore.exists()) {
			if (clientTrustStore != null && clientTrustStore.exists()) {
				setClientKeyStoreProperties(clientKeyStore);
				setClientTrustStoreProperties(clientTrustStore);
				createHostnameVerifier();
			}
			else {
				if (log.isDebugEnabled()) log.debug("client truststore file "+clientTrustStore+" not found, so not setting system properties for https session.");
			}
		}
		else {
			if (log.isDebugEnabled()) log.debug("client keystore file "+clientKeyStore+" not found, so not setting system properties for https session.");
		}
	}


	/**
	 * A value that is already present, such as one given on the command line, is kept; only
	 * missing keystore properties are filled in. These are JVM-wide system properties.
	 */
	private static void setClientKeyStoreProperties(File clientKeyStore){
		if (clientKeyStore == null) {
			throw new IllegalArgumentException("clientKeyStore is null.");
		}
		if (System.getProperty("javax.net.ssl.keyStore")==null) {
			System.setProperty("javax.net.ssl.keyStore", clientKeyStore.getAbsolutePath());
		}
		if (System.getProperty("javax.net.ssl.keyStorePassword")==null) {
			System.setProperty("javax.net.ssl.keyStorePassword", "<store-password>");
		}
		if (log.isDebugEnabled()) log.debug("Using client keystore file: "+System.getProperty("javax.net.ssl.keyStore"));
	}

	/**
	 * Same rule as for the keystore: trust store properties that already exist are kept.
	 */
	private static void setClientTrustStoreProperties(File clientTrustStore){
		if (clientTrustStore == null) {
			throw new IllegalArgumentException("clientTrustStore is null.");
		}
		if (System.getProperty("javax.net.ssl.trustStore")==null) {
			System.setProperty("javax.net.ssl.trustStore", clientTrustStore.getAbsolutePath());
		}
		if (System.getProperty("javax.net.ssl.trustStorePassword")==null) {
			System.setProperty("javax.net.ssl.trustStorePassword", "<store-password>");
		}
		if (log.isDebugEnabled()) log.debug("Using client truststore file: "+System.getProperty("javax.net.ssl.trustStore"));
	}

	/**
	 * Installs a JVM-wide default verifier that only warns when the names differ and leaves the
	 * accept or reject decision to the verifier captured at class load.
	 */
	private static void createHostnameVerifier(){
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String urlHostName, SSLSession session) {
				if (!urlHostName.equalsIgnoreCase(session.getPeerHost())) {
					log.warn("The host name in the https URL ("+urlHostName+") does not match the one from the https session ("+session.getPeerHost()+"); this is usually due to failing reverse DNS lookups, which means you can ignore it.");
				}
				return PLATFORM_HOSTNAME_VERIFIER.verify(urlHostName, session);
			}
		};
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	/**
	 * The https.* properties are read after http.*, so they win when both are set. Authentication
	 * is set up only when a user, a password and the JAAS login config property are all present.
	 * Each missing piece ends the method with a log entry, except a missing user, which returns
	 * silently.
	 */
	public static void setHttpProxyAuthentication() {
		String proxyUser=null, proxyPassword=null, jaasAuthFileName=null;
		if(System.getProperty("http.proxyUser") != null) proxyUser = System.getProperty("http.proxyUser");
		if(System.getProperty("https.proxyUser") != null) proxyUser = System.getProperty("https.proxyUser");
		if(System.getProperty("http.proxyPassword") != null) proxyPassword = System.getProperty("http.proxyPassword");
		if(System.getProperty("https.proxyPassword") != null) proxyPassword = System.getProperty("https.proxyPassword");
		if (log.isDebugEnabled()) {
			if (proxyUser != null)
				log.debug("Using http(s) proxy user: " + proxyUser);
			if (proxyPassword != null)
				log.debug("Using http(s) proxy password: ****");
		}
		if (proxyUser==null) {
			return;
		}
		if (proxyPassword==null) {
			log.warn("http(s).proxyUser was specified ("+proxyUser+") but no proxyPassword. " +
					 "Will not use proxy authentication." );
			return;
		}
		if (System.getProperty("java.security.auth.login.config")!=null) {
			jaasAuthFileName=System.getProperty("java.security.auth.login.config");
			if (log.isDebugEnabled()) log.debug("Using JAAS Login Configuration file as configured by the system property java.security.auth.login.config: "+jaasAuthFileName);
		} else {
			log.warn("JAAS Login Configuration file not specified by the system property java.security.auth.login.config. Will not use proxy authentication.");
			return;
		}
		final String finalProxyUser = proxyUser;
		final String finalProxyPassword = proxyPassword;
		// Supplies the proxy credentials to any URL connection that asks for them. The password is
		// masked in the debug output.
		Authenticator auth = new Authenticator() {
			public PasswordAuthentication getPasswordAuthentication() {
				if ( log.isDebugEnabled() ) log.debug( String.format( "getPasswordAuthentication() called with user '%s' and password '%s'", finalProxyUser, "****" ));
				return new PasswordAuthentication(finalProxyUser, finalProxyPassword.toCharArray() );
			}
		};
		Authenticator.setDefault(auth);
		// JAAS login against the client-http-invoker entry. A failure is only logged, and the
		// Authenticator set above stays in place.
		LoginHandler lh = new LoginHandler(finalProxyUser, finalProxyPassword);
		try {
			LoginContext lctx = new LoginContext("client-http-invoker",lh);
			lctx.login();
		} catch (LoginException e) {
			log.error("Error logging in for the client-http-invoker", e);
		}
	}


	/**
	 * On Windows the appender is added when the setting equals true, ignoring case. On Linux, a
	 * facility name unknown to log4j (getFacility returns -1) throws RuntimeException; a known
	 * name adds the appender and sets its facility from log4j's name for it. Nothing happens on
	 * other systems or when the setting is absent.
	 */
	public void initSystemLogging() throws MCException
	{
		if (IS_MS_WINDOWS) {
			if ("true".equalsIgnoreCase(XMLUtils.getElementValue(myConfigXML.getDocumentElement(), myPrefix, "logging.windowsEventLogEnabled.*"))) {
				LoggingConfigurator.addEventLogAppender();
			}
		} else if (IS_LINUX) {
			String linuxSyslogFacility = XMLUtils.getElementValue(myConfigXML.getDocumentElement(), myPrefix, "logging.linuxSyslogFacility.*");
			if (linuxSyslogFacility != null) {
				int facility = SyslogAppender.getFacility(linuxSyslogFacility);

				if (facility == -1) {
					log.error("Unsupported logging.linuxSyslogFacility " + linuxSyslogFacility);
					throw new RuntimeException("Unsupported logging.linuxSyslogFacility " + linuxSyslogFacility);
				}
	
				LoggingConfigurator.addEventLogAppender();
				EventLogAppender.setFacility(EventLogAppender.Facility.valueOf(SyslogAppender.getFacilityString(facility)));
			}
			
		}
	}
}
