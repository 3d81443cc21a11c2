/*
 * Maps a requested PI version string and document format to the serializer for one kind of PI REST
 * response. Most factories first check the format and return a 400 BadRequestException built by
 * badRequest for any format they do not handle; the archive products factory does no check. The
 * version string is turned into a PiVersion through SamplesUtils.getPiVersion for the XML
 * serializers, while the JSON archive serializers take no version. The modifiers factory returns
 * an anonymous serializer that keeps the data store and region config it was given and hands the
 * writing to ModifiersWriter.
 */
package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.List;
import java.util.Properties;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import javax.xml.stream.XMLStreamWriter;
import nl.ixvodex.fews.common.ws.importstatus.CommonImportStatusData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttributes;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveLocations;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveParameters;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveProduct;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ExternalNetcdfStorageForecast;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiImportStatusJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiImportStatusXmlSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonArchiveAttributesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonArchiveIdsAndNamesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonArchiveProductsSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonNetcdfStorageForecastsSerializer;
import nl.ixvodex.webservice.serializers.PiXmlFiltersSerializer;
import nl.ixvodex.webservice.serializers.PiXmlLocationsSerializer;
import nl.ixvodex.webservice.serializers.PiXmlParameterNodesSerializer;
import nl.ixvodex.webservice.serializers.PiXmlParametersSerializer;
import nl.ixvodex.webservice.serializers.PiXmlQualifiersSerializer;
import nl.ixvodex.webservice.serializers.util.SamplesUtils;

/**
 * The serializers of the PI REST service responses for a requested document version and format.
 */
public final class SerializerFactory {

	/**
	 * Only static factories; no instance is ever made.
	 */
	private SerializerFactory() {
	}

	/**
	 * PI XML only; the returned serializer gets its content when serialize is called, not here.
	 */
	public static Serializer<TimeSeriesContent> createParametersSerializer(String version, DocumentFormat format, boolean showAttributes, Properties properties) {
		// The format is checked before the version is resolved, so an unsupported format gets the
		// 400 whatever the version string holds.
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for parameters");
		return new PiXmlParametersSerializer(SamplesUtils.getPiVersion(version));
	}

	/**
	 * PI XML only, with the same format check and version resolution as the parameters serializer.
	 */
	public static Serializer<TimeSeriesContent> createLocationsSerializer(String version, DocumentFormat format) {
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for locations");
		return new PiXmlLocationsSerializer(SamplesUtils.getPiVersion(version));
	}

	/**
	 * The flag is handed to the serializer, which writes each qualifier's attributes only when it
	 * is true.
	 */
	public static Serializer<RegionQualifiers> createQualifierSerializer(RegionQualifiers qualifiers, boolean showAttributes, String version, DocumentFormat format) {
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for qualifiers");
		return new PiXmlQualifiersSerializer(SamplesUtils.getPiVersion(version), showAttributes);
	}

	/**
	 * PI XML only; the nodes themselves are passed to serialize later.
	 */
	public static Serializer<ParameterNodes> createParameterNodesSerializer(String version, DocumentFormat format) {
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for parameter nodes");
		return new PiXmlParameterNodesSerializer(SamplesUtils.getPiVersion(version));
	}

	/**
	 * The full filter set goes into the serializer because sub filters are found in it by id while
	 * writing.
	 */
	public static Serializer<Filter> createFilterSerializer(Filters allFilters, String version, DocumentFormat format) {
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for filters");
		return new PiXmlFiltersSerializer(allFilters, SamplesUtils.getPiVersion(version));
	}

	/**
	 * PI JSON only. The node is the Digitale Delta provider node of the request, for the Digitale
	 * Delta format, which is not written.
	 */
	public static Serializer<ArchiveParameters> createParametersFromArchiveSerializer(DocumentFormat format, String node) {
		// One generic serializer serves both archive parameters and archive locations; only the
		// label and the accessor that gives the names by id differ.
		if (format != DocumentFormat.PI_JSON) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for archive parameters");
		return new PiJsonArchiveIdsAndNamesSerializer<>("parameters", ArchiveParameters::getNamesById);
	}

	/**
	 * PI JSON only, as for the archive parameters.
	 */
	public static Serializer<ArchiveLocations> createLocationsFromArchiveSerializer(DocumentFormat format, String node) {
		// Same serializer class as for the archive parameters, with the "locations" label and the
		// locations' accessor.
		if (format != DocumentFormat.PI_JSON) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for archive locations");
		return new PiJsonArchiveIdsAndNamesSerializer<>("locations", ArchiveLocations::getNamesById);
	}

	/**
	 * PI JSON only; a new serializer is made on each call.
	 */
	public static Serializer<List<ExternalNetcdfStorageForecast>> createNetcdfStorageFromArchiveSerializer(DocumentFormat format) {
		if (format != DocumentFormat.PI_JSON) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for netcdf storage forecasts");
		return new PiJsonNetcdfStorageForecastsSerializer();
	}

	/**
	 * PI JSON only, with the same 400 as the other archive factories.
	 */
	public static Serializer<ArchiveAttributes> createAttributesFromArchiveSerializer(DocumentFormat format) {
		if (format != DocumentFormat.PI_JSON) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for archive attributes");
		return new PiJsonArchiveAttributesSerializer();
	}

	/**
	 * PI JSON products of the archive (the REST class gives PI_JSON). The flag (true for the
	 * products metadata request, false for the answer to an upload) is not used: both get the
	 * same document.
	 */
	public static Serializer<List<ArchiveProduct>> createArchiveMetaDataSerializer(boolean flag) {
		// No format is checked here, so whatever format the request names, the answer is PI JSON.
		return new PiJsonArchiveProductsSerializer();
	}

	/**
	 * PI XML or PI JSON import status; other formats 400.
	 */
	public static Serializer<CommonImportStatusData[]> createImportStatusDataSerializer(DocumentFormat format) {
		// PI XML is tested first, then PI JSON; any other format falls through to the throw.
		if (format == DocumentFormat.PI_XML) return new PiImportStatusXmlSerializer();
		if (format == DocumentFormat.PI_JSON) return new PiImportStatusJsonSerializer();
		throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for the import status");
	}

	/**
	 * The modifiers as a PI modifiers document (PI XML); other formats 400.
	 */
	public static Serializer<ModifierDescriptor[]> createModifiersSerializer(DataStore dataStore, RegionConfig regionConfig, DocumentFormat format) {
		// The 400 is raised before the anonymous serializer is built.
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for modifiers");
		// The anonymous serializer keeps the data store and region config given to this call for
		// every later serialize call.
		return new XmlSerializer<ModifierDescriptor[]>() {
			@Override
			public void serialize(ModifierDescriptor[] content, XMLStreamWriter writer, String virtualFileName) throws Exception {
				// A new ModifiersWriter is made for each serialize call, so no writer state
				// carries over from one response to the next.
				new ModifiersWriter(content, dataStore, regionConfig).write(writer, virtualFileName);
			}
		};
	}

	/**
	 * Returns the exception rather than throwing it, so callers write "throw badRequest(...)" and
	 * the compiler sees that the method ends there.
	 */
	private static BadRequestException badRequest(String message) {
		// The message is set as a plain-text entity, so the client gets the reason as the body of
		// the 400.
		return new BadRequestException(Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(message).build());
	}
}
