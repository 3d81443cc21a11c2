/*
 * Turns a web operator client configuration into a JSON object with a general section and a
 * components array. serialize writes the general block, then walks the component choices in order
 * and passes each display type that is present to its own writer method, all sharing one
 * pretty-printing generator. Each writer applies the same gates, namely present, enabled and
 * viewable, before writing an id, a type and an optional title. The view check runs only when a
 * Permissions object was given and permissionsEnabled is true. With publicOnly set, the components
 * array is written empty.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;

import nl.ixvodex.fews.castor.WebOperatorClientArchiveDisplayComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientComponentChoice;
import nl.ixvodex.fews.castor.WebOperatorClientDataViewerComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientIconsComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientLoginComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientSpatialDisplayComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientSystemMonitorDisplayComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

public class PiWebOcConfigurationJsonSerializer implements TextSerializer<WebOperatorClientComplexType>
{
	/**
	 * May be null; every view-permission check is then skipped and each enabled component is
	 * written.
	 */
	private final Permissions permissions;
	/**
	 * When false, view permissions are ignored even if permissions is set, so a component whose
	 * view permission the user lacks is still written.
	 */
	private final boolean permissionsEnabled;
	private final boolean readOnlyMode;
	/**
	 * When true, serialize writes "components" as an empty array, so only the general section
	 * carries data.
	 */
	private final boolean publicOnly;

	/**
	 * Stores the arguments as given without checks, so a null permissions is accepted and turns
	 * the view gate off.
	 */
	public PiWebOcConfigurationJsonSerializer(Permissions permissions, boolean permissionsEnabled, boolean readOnlyMode, boolean publicOnly)
	{
		this.permissionsEnabled = permissionsEnabled;
		this.permissions = permissions;
		this.readOnlyMode = readOnlyMode;
		this.publicOnly = publicOnly;
	}

	/**
	 * Output always has "general" then "components", e.g.
	 * {"general":{"title":"T"},"components":[{"id":"dataViewer","type":"DataViewer"}]}; the
	 * generator is closed by try-with-resources, which flushes the JSON.
	 */
	@Override
	public void serialize(WebOperatorClientComplexType webOperatorClientComplexType, LineWriter lineWriter, String virtualFileName) throws Exception
	{
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator webOcConfig = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter()))
		{
			webOcConfig.writeStartObject();

			// 1 general
			writeGeneralConfiguration(webOcConfig, webOperatorClientComplexType.getGeneral());

			// 2 components
			webOcConfig.writeArrayFieldStart("components");
			// components are only written when not in public mode
			if (!publicOnly)
			{
				// getComponents() is dereferenced without a null check, so it must be set whenever
				// publicOnly is false; configuration order decides the order of objects in the
				// array.
				for (int i = 0; i < webOperatorClientComplexType.getComponents().getWebOperatorClientComponentChoiceCount(); i++)
				{
					WebOperatorClientComponentChoice component = webOperatorClientComplexType.getComponents().getWebOperatorClientComponentChoice(i);

					// Each display type is tested on its own, so a choice holding several would
					// yield one object each, in the fixed order archive, data viewer, spatial,
					// system monitor, schematic status, time series, topology.
					if (component.getArchiveDisplay() != null)
					{
						writeArchiveDisplayConfiguration(webOcConfig, component);
					}

					if (component.getDataViewer() != null)
					{
						writeDataViewerConfiguration(webOcConfig, component);
					}

					if (component.getSpatialDisplay() != null)
					{
						writeSpatialDisplayConfiguration(webOcConfig, component);
					}

					if (component.getSystemMonitor() != null)
					{
						writeSystemMonitorConfiguration(webOcConfig, component);
					}

					if (component.getSchematicStatusDisplay() != null)
					{
						writeSchematicStatusDisplayConfiguration(webOcConfig, component);
					}

					if (component.getTimeSeriesDisplay() != null)
					{
						writeTimeSeriesDisplayConfiguration(webOcConfig, component);
					}

					if (component.getTopologyDisplay() != null)
					{
						writeTopologyDisplayConfiguration(webOcConfig, component);
					}
				}
			}
			webOcConfig.writeEndArray();



			// end object, everything's written
			webOcConfig.writeEndObject();
		}
	}

	/**
	 * Always writes a "general" object, empty when general is null, so the key is present in every
	 * output; each nested field appears only when its source value is non-null.
	 */
	private static void writeGeneralConfiguration(JsonGenerator webOcConfig, WebOperatorClientGeneralComplexType general) throws IOException
	{
		webOcConfig.writeObjectFieldStart("general");
		if (general != null)
		{
			if (general.getTitle() != null)
			{
				webOcConfig.writeStringField("title", general.getTitle());
			}
			if (general.getIcons() != null)
			{
				WebOperatorClientIconsComplexType icons = general.getIcons();
				// The icons and login sub-objects are opened whenever their element exists, so an
				// element with no values set still produces an empty object such as "icons":{}.
				webOcConfig.writeObjectFieldStart("icons");
				if (icons.getFavicon() != null)
				{
					webOcConfig.writeStringField("favicon", icons.getFavicon());
				}
				if (icons.getLogo() != null)
				{
					// Only the logo's image file string is written, so the logo element becomes a
					// plain "logo" string.
					webOcConfig.writeStringField("logo", icons.getLogo().getImageFile());
				}
				webOcConfig.writeEndObject();
			}
			if (general.getLogin() != null)
			{
				webOcConfig.writeObjectFieldStart("login");
				WebOperatorClientLoginComplexType login = general.getLogin();
				if (login.getBackgroundImage() != null)
				{
					webOcConfig.writeStringField("backgroundImage", login.getBackgroundImage());
				}
				webOcConfig.writeEndObject();
			}
		}
		webOcConfig.writeEndObject();
	}

	/**
	 * Writes the topology display after three early-return gates; a failed gate skips the
	 * component entirely, so no partial object reaches the array.
	 */
	private void writeTopologyDisplayConfiguration(JsonGenerator webOcConfig, WebOperatorClientComponentChoice component) throws IOException
	{
		WebOperatorClientTopologyDisplayComplexType topologyDisplayComponent = component.getTopologyDisplay();
		if (topologyDisplayComponent == null)
		{
			return; // not configured
		}
		if (!topologyDisplayComponent.getEnabled())
		{
			return; // disabled
		}
		// The view check needs both a non-null permissions and permissionsEnabled; if either is
		// missing, the component is shown to every caller.
		if (permissions != null && permissionsEnabled && !permissions.hasPermission(topologyDisplayComponent.getViewPermission()))
		{
			return; // no view permission
		}

		webOcConfig.writeStartObject();
		webOcConfig.writeStringField("id", "topologyDisplay");
		webOcConfig.writeStringField("type", "TopologyDisplay");

		if (topologyDisplayComponent.getTitle() != null)
		{
			webOcConfig.writeStringField("title", topologyDisplayComponent.getTitle());
		}

		// Written only when the flag was explicitly set in the configuration; an unset flag leaves
		// the key out instead of writing false.
		if (topologyDisplayComponent.hasShowLeafNodesAsButtons())
		{
			webOcConfig.writeBooleanField("showLeafNodesAsButtons", topologyDisplayComponent.getShowLeafNodesAsButtons());
		}

		webOcConfig.writeEndObject();
	}

	/**
	 * Uses the same three gates as the topology writer; only the optional title differs between
	 * configurations, while id and type are fixed strings.
	 */
	private void writeTimeSeriesDisplayConfiguration(JsonGenerator webOcConfig, WebOperatorClientComponentChoice component) throws IOException
	{
		WebOperatorClientTimeSeriesDisplayComplexType timeSeriesDisplayComponent = component.getTimeSeriesDisplay();
		if (timeSeriesDisplayComponent == null)
		{
			return; // not configured
		}
		if (!timeSeriesDisplayComponent.getEnabled())
		{
			return; // disabled
		}
		if (permissions != null && permissionsEnabled && !permissions.hasPermission(timeSeriesDisplayComponent.getViewPermission()))
		{
			return; // no view permission
		}

		// The object is opened only after every gate has passed, which keeps the array free of
		// empty entries.
		webOcConfig.writeStartObject();
		webOcConfig.writeStringField("id", "timeSeriesDisplay");
		webOcConfig.writeStringField("type", "TimeSeriesDisplay");
		
		if (timeSeriesDisplayComponent.getTitle() != null)
		{
			webOcConfig.writeStringField("title", timeSeriesDisplayComponent.getTitle());
		}

		webOcConfig.writeEndObject();
	}

	/**
	 * Uses the same gates as the other writers; the plain-string title is copied as is when
	 * present.
	 */
	private void writeSchematicStatusDisplayConfiguration(JsonGenerator webOcConfig, WebOperatorClientComponentChoice component) throws IOException
	{
		WebOperatorClientSchematicStatusDisplayComplexType schematicStatusDisplayComponent = component.getSchematicStatusDisplay();
		if (schematicStatusDisplayComponent == null)
		{
			return; // not configured
		}
		if (!schematicStatusDisplayComponent.getEnabled())
		{
			return; // disabled
		}
		if (permissions != null && permissionsEnabled && !permissions.hasPermission(schematicStatusDisplayComponent.getViewPermission()))
		{
			return; // no view permission
		}

		webOcConfig.writeStartObject();
		webOcConfig.writeStringField("id", "schematicStatusDisplay");
		webOcConfig.writeStringField("type", "SchematicStatusDisplay");
		
		if (schematicStatusDisplayComponent.getTitle() != null)
		{
			webOcConfig.writeStringField("title", schematicStatusDisplayComponent.getTitle());
		}

		webOcConfig.writeEndObject();
	}

	/**
	 * Uses the same gates as the other writers, but the title here is an element whose text is
	 * read with getContent().
	 */
	private void writeSystemMonitorConfiguration(JsonGenerator webOcConfig, WebOperatorClientComponentChoice component) throws IOException
	{
		WebOperatorClientSystemMonitorDisplayComplexType systemMonitorComponent = component.getSystemMonitor();
		if (systemMonitorComponent == null)
		{
			return; // not configured
		}
		if (!systemMonitorComponent.getEnabled())
		{
			return; // disabled
		}
		if (permissions != null && permissionsEnabled && !permissions.hasPermission(systemMonitorComponent.getViewPermission()))
		{
			return; // no view permission
		}

		webOcConfig.writeStartObject();
		webOcConfig.writeStringField("id", "systemMonitor");
		webOcConfig.writeStringField("type", "SystemMonitor");
		
		if (systemMonitorComponent.getTitle() != null)
		{
			// A title element that is present is written through its content, which may itself be
			// null and then appears as JSON null.
			webOcConfig.writeStringField("title", systemMonitorComponent.getTitle().getContent());
		}

		webOcConfig.writeEndObject();
	}

	/**
	 * Uses the same gates as the other writers; like the system monitor, the title is an element
	 * read through getContent().
	 */
	private void writeArchiveDisplayConfiguration(JsonGenerator webOcConfig, WebOperatorClientComponentChoice component) throws IOException
	{
		WebOperatorClientArchiveDisplayComplexType archiveComponent = component.getArchiveDisplay();
		if (archiveComponent == null)
		{
			return; // not configured
		}
		if (!archiveComponent.getEnabled())
		{
			return; // disabled
		}
		if (permissions != null && permissionsEnabled && !permissions.hasPermission(archiveComponent.getViewPermission()))
		{
			return; // no view permission
		}

		webOcConfig.writeStartObject();
		webOcConfig.writeStringField("id", "archiveDisplay");
		webOcConfig.writeStringField("type", "ArchiveDisplay");
		
		if (archiveComponent.getTitle() != null)
		{
			webOcConfig.writeStringField("title", archiveComponent.getTitle().getContent());
		}

		webOcConfig.writeEndObject();
	}

	/**
	 * Uses the same gates as the other writers; the title is a plain string written directly when
	 * set.
	 */
	private void writeDataViewerConfiguration(JsonGenerator webOcConfig, WebOperatorClientComponentChoice component) throws IOException
	{
		WebOperatorClientDataViewerComplexType dataViewerComponent = component.getDataViewer();
		if (dataViewerComponent == null)
		{
			return; // not configured
		}
		if (!dataViewerComponent.getEnabled())
		{
			return; // disabled
		}
		// With permissionsEnabled false this check is skipped, so an enabled data viewer is listed
		// even for callers without its view permission.
		if (permissions != null && permissionsEnabled && !permissions.hasPermission(dataViewerComponent.getViewPermission()))
		{
			return; // no view permission
		}

		webOcConfig.writeStartObject();
		webOcConfig.writeStringField("id", "dataViewer");
		webOcConfig.writeStringField("type", "DataViewer");
		
		if (dataViewerComponent.getTitle() != null)
		{
			webOcConfig.writeStringField("title", dataViewerComponent.getTitle());
		}

		webOcConfig.writeEndObject();
	}

	/**
	 * Uses the same gates as the other writers; the spatial display title is a plain string
	 * written directly when set.
	 */
	private void writeSpatialDisplayConfiguration(JsonGenerator webOcConfig, WebOperatorClientComponentChoice component) throws IOException
	{
		WebOperatorClientSpatialDisplayComplexType spatialDisplayComponent = component.getSpatialDisplay();
		if (spatialDisplayComponent == null)
		{
			return; // not configured
		}
		if (!spatialDisplayComponent.getEnabled())
		{
			return; // disabled
		}
		if (permissions != null && permissionsEnabled && !permissions.hasPermission(spatialDisplayComponent.getViewPermission()))
		{
			return; // no view permission
		}

		// The id and type strings are fixed per display type, so two spatial display choices would
		// produce two objects with the same id.
		webOcConfig.writeStartObject();
		webOcConfig.writeStringField("id", "spatialDisplay");
		webOcConfig.writeStringField("type", "SpatialDisplay");
		
		if (spatialDisplayComponent.getTitle() != null)
		{
			webOcConfig.writeStringField("title", spatialDisplayComponent.getTitle());
		}

		webOcConfig.writeEndObject();
	}
}
