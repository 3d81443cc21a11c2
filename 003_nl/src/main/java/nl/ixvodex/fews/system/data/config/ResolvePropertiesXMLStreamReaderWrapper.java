/*
 * Wraps an XMLStreamReader so that element text and attribute values come back with $key$ property
 * references replaced, plus %key% references for three fixed names. init must be called before
 * reading: it binds the config file, the property sources and the underlying reader, and clears
 * the previous file's results. Lookups try the what-if scenario, the workflow, the local module
 * config and then the region config. Keys found nowhere are left in the text and collected. close
 * logs those keys as an error and, at debug level, lists the region values that were used.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XMLStreamReaderWrapper;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

class ResolvePropertiesXMLStreamReaderWrapper extends XMLStreamReaderWrapper
{
	private static final Logger log = Logger.getLogger(ResolvePropertiesXMLStreamReaderWrapper.class);

	/**
	 * Owned by the caller and filled as region config values are used, so the caller can read
	 * which keys resolved; each init clears it.
	 */
	private final Map<String, String> foundProperties;
	/**
	 * Insertion-ordered set, so each missing key is reported once, in the order it was first met.
	 */
	private final Set<String> unresolvedProperties = new LinkedHashSet<String>();
	private ConfigFile configFile = null;
	private Properties localModuleConfigProperties = Properties.NONE;
	private Properties whatIfScenarioProperties = Properties.NONE;
	private WorkflowDescriptor workflowDescriptor = null;
	private RegionConfig regionConfig = null;
	private final Translator propertiesTranslator = new Translator()
	{
		public String translate(final String text)
		{
			// text holds the reference with its delimiters, the key is between them
			final String key = text.substring(1, text.length() - 1);
			// lookup order: what-if scenario, workflow, local module config, region
			final String value = whatIfScenarioProperties.get(key);
			if (value != null) return value;

			if (workflowDescriptor != null)
			{
				final String runValue = workflowDescriptor.getPropertyValue(key);
				if (runValue != null) return runValue;
			}

			final String localModuleConfigPropertiesValue = localModuleConfigProperties.get(key);
			if (localModuleConfigPropertiesValue != null) return localModuleConfigPropertiesValue;

			// Only values that come from the region config are recorded in foundProperties; hits
			// in the earlier sources return without being recorded. An unresolved reference stays
			// as written.
			final String localModuleValue = regionConfig == null ? null : regionConfig.getPropertyValue(key);
			// With no region config, every key not found in the earlier sources counts as
			// unresolved.
			if(localModuleValue == null)
			{
				unresolvedProperties.add(key);
				return text;
			}

			foundProperties.put(key, localModuleValue);

			return localModuleValue;
		}
	};

	private final Translator obsoletePercentagePropertiesTranslator = new Translator()
	{
		public String translate(final String variableName)
		{
			// Only %REGION_HOME%, %FEWSDIR% and %APP_HOME% are resolved, through the same lookup
			// with the percent signs stripped; for example %FEWSDIR% looks up key FEWSDIR. Any
			// other %...% text is returned unchanged.
			return !isObsoletePercentageProperty(variableName) ? variableName : propertiesTranslator.translate(variableName);
		}
	};

	ResolvePropertiesXMLStreamReaderWrapper(final Map<String, String> foundProperties)
	{
		this.foundProperties = foundProperties;
	}

	public void init(final ConfigFile configFile,
					 final RegionConfig regionConfig,
					 final WorkflowDescriptor workflowDescriptor,
					 final Properties localModuleConfigProperties,
					 final Properties whatIfScenarioProperties,
					 final XMLStreamReader reader)
	{
		// The two Properties sources must not be null, while the config file, region config and
		// workflow descriptor may be, and the translator checks the latter two before use.
		Arguments.require.notNull(localModuleConfigProperties).notNull(whatIfScenarioProperties);
		this.configFile = configFile;
		this.regionConfig = regionConfig;
		this.workflowDescriptor = workflowDescriptor;
		this.localModuleConfigProperties = localModuleConfigProperties;
		this.whatIfScenarioProperties = whatIfScenarioProperties;
		foundProperties.clear();
		unresolvedProperties.clear();
		super.setXmlStreamReader(reader);
	}

	public void close() throws XMLStreamException
	{
		super.close();
		if(!unresolvedProperties.isEmpty())
			log.error("Config.Error: Unresolved property key(s) : "+TextUtils.join(unresolvedProperties, ';') + '\n' + configFile);
		// Resolved values are listed only when debug logging is on; unresolved keys are logged
		// regardless.
		if(!log.isDebugEnabled()) return;
		if(foundProperties.isEmpty())
		{
			log.debug("No properties resolved in " + configFile);
			return;
		}
		log.debug("Properties resolved in " + configFile + '\n' + TextUtils.join(foundProperties.entrySet(), ' '));
	}

	public String getElementText()  throws XMLStreamException
	{
		return replaceProperties(super.getElementText());
	}

	public String getAttributeValue(final int index)
	{
		try
		{
			return replaceProperties(super.getAttributeValue(index));
		}
		catch(XMLStreamException e)
		{
			// These getters declare no XMLStreamException, so a parse failure during substitution
			// is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public String getAttributeValue(final String namespaceURI, final String localName)
	{
		try
		{
			return replaceProperties(super.getAttributeValue(namespaceURI, localName));
		}
		catch(XMLStreamException e)
		{
			throw new RuntimeException(e);
		}
	}

	private String replaceProperties(String text) throws XMLStreamException
	{
		if(text == null) return null;
		// The $ pass runs first, so a substituted value that itself contains % is then seen by the
		// percent pass; text without the delimiter skips parsing altogether.
		if(text.indexOf('$')!= -1)
			try
			{
				text = TextUtils.replaceVariables(text, '$', '$', propertiesTranslator);
			}
			catch (ParseException e)
			{
				// The config file is appended so the message tells which file held the malformed
				// reference.
				throw new XMLStreamException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
			}

		if(text.indexOf('%')!= -1)
			try
			{
				text = TextUtils.replaceVariables(text, '%', '%', obsoletePercentagePropertiesTranslator);
			}
			catch (ParseException e)
			{
				throw new XMLStreamException(e);
			}
		return text;
	}

	private static boolean isObsoletePercentageProperty(final String text)
	{
		if (text.equals("%REGION_HOME%")) return true;
		if (text.equals("%FEWSDIR%")) return true;
		return text.equals("%APP_HOME%");
	}
}
