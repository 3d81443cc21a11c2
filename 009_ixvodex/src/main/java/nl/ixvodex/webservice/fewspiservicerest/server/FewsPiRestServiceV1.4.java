package nl.ixvodex.webservice.fewspiservicerest.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.NetcdfStorageServerConfig;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.webservice.archive.PiArchiveUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.security.WebServiceOpenIdConnectHeadersProvider;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttribute;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttributes;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveLocations;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveParameters;
import nl.ixvodex.webservice.fewspiservicerest.serializers.DigitaleDeltaJsonArchiveParametersSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ExternalNetcdfStorageForecast;
import nl.ixvodex.webservice.fewspiservicerest.serializers.NameListSerializerUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonArchiveModuleInstancesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonAreasSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonSourcesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.SerializerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Read-only archive queries under /fewspiservice/v1/. Every endpoint calls init() first, answers
 * bad input with a 400 text response and turns any other exception into a 500 text response.
 */
@Path("/fewspiservice/v1/")
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class FewsPiRestServiceV1
{
	// JAX-RS injects the current request. Its headers feed the OpenID Connect header provider on
	// every archive call.
	@Context
	private HttpServletRequest request = null;
	// Passed to getNode when building the Digitale Delta serializers.
	private Properties properties = new Properties();

	private final static Logger log = LogManager.getLogger();

	@GET
	@Path("archive/moduleinstances")
	public Response getModuleInstancesFromArchive(
			@QueryParam("locationIds") List<String> locationIds,
			@QueryParam("parameterIds") List<String> parameterIds,
			@QueryParam("areaIds") List<String> areas,
			@QueryParam("sourceIds") List<String> sources )
	{
		try
		{
			init();

			// The return value is unused, so the lists are passed on as this call leaves them.
			RequestUtils.splitRequestParametersByCommaDelimiter( new Collection[]{ locationIds, parameterIds, areas, sources } );

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			// Checked before any archive call, so an archive without external netcdf storages gets
			// a 400 without contacting the archive server.
			if ( !dataStore.getConfig().getSystemConfig().getArchives().hasExternalNetcdfSorages() )
			{
				return Response.status( Status.BAD_REQUEST )
						.type( MediaType.TEXT_PLAIN )
						.entity( "This endpoint is only supported for the netcdf storage" )
						.build();
			}

			final ArchiveServer archiveServer = WebserviceInstance.getArchiveServer();
			archiveServer.tryToConnectToArchiveServer();

			// The archive config's module instance id attribute ids become the requested
			// attributes. No module instance filter is applied, hence the empty list.
			final Set<String> attributesForModuleInstanceIds = archiveServer.getArchiveConfig().getModuleInstanceIdAttributeIds();
			final ArchiveAttributes archiveAttributes = PiArchiveUtils.getArchiveAttributes(
					WebserviceInstance.getInstance().getDataStore(),
					parameterIds, locationIds, Collections.emptyList(), areas, sources, new ArrayList<>( attributesForModuleInstanceIds ),
					new WebServiceOpenIdConnectHeadersProvider( request ) );

			// Only the attribute values are serialized, and always as PI JSON. This endpoint has
			// no documentFormat parameter.
			return WebserviceResponseUtils.getOkResponse( archiveAttributes.getValues(), new PiJsonArchiveModuleInstancesSerializer(), DocumentFormat.PI_JSON );
		}
		catch ( Exception e )
		{
			// The client gets a fixed text with no-cache headers. The exception is logged
			// separately.
			log.error( "FewsPiService.Error: Error thrown while retrieving module instances from archive" );
			log.error( e );
			return Response.status( Status.INTERNAL_SERVER_ERROR )
					.type( MediaType.TEXT_PLAIN )
					.entity( "FewsPiService.Error: Error thrown while retrieving module instances from archive" )
					.cacheControl( WebserviceResponseUtils.getNoCache() ).build();
		}
	}

	@GET
	@Path("archive/parameters")
	public Response getParametersFromArchive(
			@QueryParam("locationIds") List<String> locationIds,
			@QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
			@QueryParam("areaIds") List<String> areas,
			@QueryParam("sourceIds") List<String> sources,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat
	) {
		try {
			init();
			RequestUtils.splitRequestParametersByCommaDelimiter(new Collection[]{locationIds, moduleInstanceIds, areas, sources});

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			if (!dataStore.getConfig().getSystemConfig().getArchives().hasExternalNetcdfSorages()) {
				return Response.status(Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity("This endpoint is only supported for the netcdf storage")
						.build();
			}

			List<ArchiveAttribute> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest(request);

			ArchiveParameters archiveParameters = PiArchiveUtils.getFilteredArchiveParameters(
					dataStore, locationIds, moduleInstanceIds, areas, sources, archiveAttributeFilterList,
					new WebServiceOpenIdConnectHeadersProvider(request));

			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			// The name list format is written by its own helper and skips the serializer factory.
			if (format == DocumentFormat.NAME_LIST) {
				return NameListSerializerUtils.getArchiveParametersNameListResponse(archiveParameters);
			}
			final Serializer serializer = SerializerFactory.createParametersFromArchiveSerializer(format, DigitaleDeltaJsonArchiveParametersSerializer.getNode(properties, request));
			return WebserviceResponseUtils.getOkResponse(archiveParameters, serializer, format);

		} catch (Exception e) {
			// The client gets a generic text, and the exception detail goes to the log only.
			String message = String.format("FewsPiService.Error: Error thrown while generating parameters form archive %s", e.getMessage());
			log.error(message, e);
			return Response.status(Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN)
					.entity("FewsPiService.Error: Error thrown while generating simulated metadata")
					.build();
		}
	}

	@GET
	@Path("archive/netcdfstorageforecasts")
	public Response getExternalForecastsFromArchive(
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("requestedAttributes") Set<String> requestedAttributes,
			@DefaultValue("-1") @QueryParam("forecastCount") int forecastCount,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat
	  )
	{
		try {
			init();

			// requestedAttributes is a Set, so duplicate names collapse. It is passed unchanged to
			// the forecast lookup.
			RequestUtils.splitRequestParametersByCommaDelimiter(requestedAttributes);

			Date startDate;
			try
			{
				startDate = parseDate( startTime );
			}
			catch ( ParseException e )
			{
				return handleInvalidDateResponse( "startTime", startTime );
			}
			// A null result from parseDate is reported as a missing parameter. A ParseException is
			// reported separately as an invalid value.
			if ( startDate == null )
			{
				return Response.status( Status.BAD_REQUEST )
						.type( MediaType.TEXT_PLAIN )
						.entity( "startTime is a required parameter." )
						.build();
			}

			Date endDate;
			try
			{
				endDate = parseDate( endTime );
			}
			catch ( ParseException e )
			{
				return handleInvalidDateResponse( "endTime", endTime );
			}
			if ( endDate == null )
			{
				return Response.status( Status.BAD_REQUEST )
						.type( MediaType.TEXT_PLAIN )
						.entity( "endTime is a required parameter." )
						.build();
			}

			// The default -1 means no limit and becomes Integer.MAX_VALUE. Any other value,
			// including 0 or other negatives, is passed on unchanged.
			final int requestedForecasts = forecastCount == -1 ? Integer.MAX_VALUE : forecastCount;

			final List<ArchiveAttribute> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest( request );

			// The period is built from the millisecond values of both parsed dates.
			final List<ExternalNetcdfStorageForecast> forecasts = PiArchiveUtils.getExternalNetCdfStorageForecasts( WebserviceInstance
					.getInstance().getDataStore(), new Period( startDate.getTime(), endDate.getTime() ), archiveAttributeFilterList, requestedAttributes,
					requestedForecasts, new WebServiceOpenIdConnectHeadersProvider( request ) );
			final DocumentFormat format = WebserviceResponseUtils.getDocumentFormat( documentFormat );
			return WebserviceResponseUtils.getOkResponse( forecasts, SerializerFactory.createNetcdfStorageFromArchiveSerializer( format ), format );
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while generating parameters form archive %s", e.getMessage());
			log.error(message, e);
			return Response.status( Status.INTERNAL_SERVER_ERROR ).type( MediaType.TEXT_PLAIN )
					.entity( "FewsPiService.Error: Error thrown while generating simulated metadata" ).build();
		}
	}

	@GET
	@Path("archive/locations")
	public Response getLocationsFromArchive(
			@QueryParam("parameterIds") List<String> parameterIds,
			@QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
			@QueryParam("areaIds") List<String> areas,
			@QueryParam("sourceIds") List<String> sources,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat
	) {
		try {
			init();

			RequestUtils.splitRequestParametersByCommaDelimiter( new Collection[]{ parameterIds, moduleInstanceIds, areas, sources } );

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			if ( !dataStore.getConfig().getSystemConfig().getArchives().hasExternalNetcdfSorages() )
			{
				return Response.status( Status.BAD_REQUEST )
						.type( MediaType.TEXT_PLAIN )
						.entity( "This endpoint is only supported for the netcdf storage" )
						.build();
			}

			final List<ArchiveAttribute> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest( request );

			// Long.MIN_VALUE is passed as given. No other value is derived here.
			ArchiveLocations archiveLocations = PiArchiveUtils.getArchiveLocations( dataStore, parameterIds, moduleInstanceIds, areas, sources, archiveAttributeFilterList, Long.MIN_VALUE,
					new WebServiceOpenIdConnectHeadersProvider(  request ) );

			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat( documentFormat );
			// Same name list shortcut as for parameters.
			if ( format == DocumentFormat.NAME_LIST )
			{
				return NameListSerializerUtils.getArchiveLocationsNameListResponse( archiveLocations );
			}
			final Serializer serializer = SerializerFactory.createLocationsFromArchiveSerializer( format, DigitaleDeltaJsonArchiveParametersSerializer.getNode( properties, request ) );
			return WebserviceResponseUtils.getOkResponse( archiveLocations, serializer, format );

		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while generating parameters form archive %s", e.getMessage());
			log.error(message, e);
			// Unlike the other endpoints, this one appends the exception message to the response
			// body.
			return Response.status(Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN)
					.entity("FewsPiService.Error: Error thrown while getting archive locations" + e.getMessage())
					.build();
		}
	}

	@GET
	@Path("archive/sources")
	public Response getSources()
	{
		try
		{
			init();

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			final Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
			final Archive archive = archives.getArchive();
			final ArchiveServer archiveServer = getArchiveServer(archives, archive, new WebServiceOpenIdConnectHeadersProvider( request ) );

			final Map<String, String> sources = new HashMap<>();
			// Sources from the archive config are added first, so their names take precedence over
			// ids found later in netcdf storages.
			for ( final Source source : archiveServer.getArchiveConfig().getSources().toArray() )
			{
				// With a repeated source id, the first name seen is kept.
				sources.putIfAbsent( source.getSourceId(), source.getSourceName() );
			}

			// find sources from external storage medias
			addValuesFromNetcdfStorages(
					dataStore, archives, archiveServer, sources,
					net -> net.getAttributeForSourceId(),
					new WebServiceOpenIdConnectHeadersProvider( request ) );

			return WebserviceResponseUtils.getOkResponse( sources, new PiJsonSourcesSerializer(), DocumentFormat.PI_JSON );
		}
		catch ( Exception e )
		{
			String message = String.format( "FewsPiService.Error: Error thrown while retrieving areas from the archive %s", e.getMessage() );
			log.error( message, e );
			// The full formatted message, including the exception text, is returned to the client.
			return Response.status( Status.INTERNAL_SERVER_ERROR ).type( MediaType.TEXT_PLAIN ).entity( "FewsPiService.Error: " + message ).build();
		}
	}

	// Connects before returning, so a connection failure surfaces as an IOException in the calling
	// endpoint and becomes a 500. The returned name is used only for debug logging.
	private static ArchiveServer getArchiveServer( Archives archives, Archive archive, final HttpHeadersProvider httpHeadersProvider )
			throws IOException
	{
		ArchiveServer archiveServer = ArchiveServer.getArchiveServer( archive.getElasticSearchURL(), archive.getBaseUrlServer(),
				archive.getFileServerURL(), archives.hasExternalNetcdfSorages(), httpHeadersProvider );
		String name = archiveServer.tryToConnectToArchiveServer();
		// Guarded so the message string is built only when debug logging is on.
		if ( log.isDebugEnabled() )
		{
			log.debug( "Connected to archive:" + name );
		}
		return archiveServer;
	}

	@GET
	@Path("archive/areas")
	public Response getAreas()
	{
		try
		{
			init();

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			final Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
			final Archive archive = archives.getArchive();
			final WebServiceOpenIdConnectHeadersProvider httHeadersProvider = new WebServiceOpenIdConnectHeadersProvider( request );
			final ArchiveServer archiveServer = getArchiveServer( archives, archive, httHeadersProvider );

			// Collectors.toMap throws IllegalStateException if two configured areas share an id,
			// and NullPointerException if an area name is null. Either one ends in the 500
			// response below. getSources instead keeps the first name for a repeated id.
			final Map<String, String> areas = Arrays.stream( archiveServer.getArchiveConfig().getAreas().toArray() )
					.collect( Collectors.toMap( Area::getAreaId, Area::getAreaName ) );

			// find areas from external storage medias
			addValuesFromNetcdfStorages(
					dataStore, archives, archiveServer, areas,
					net -> net.getAttributeForAreaId(),
					httHeadersProvider );

			// Areas are returned sorted by id in natural String order, so "Zuid" comes before
			// "noord". Sources are returned in HashMap order.
			final TreeMap<String, String> sortedAreaMap = new TreeMap<>( areas );

			return WebserviceResponseUtils.getOkResponse( sortedAreaMap, new PiJsonAreasSerializer(),
					DocumentFormat.PI_JSON );
		}
		catch ( Exception e )
		{
			String message = String.format( "FewsPiService.Error: Error thrown while retrieving areas from the archive %s", e.getMessage() );
			log.error( message, e );
			return Response.status( Status.INTERNAL_SERVER_ERROR ).type( MediaType.TEXT_PLAIN ).entity( "FewsPiService.Error: " + message ).build();
		}
	}

	// Used for both areas and sources, despite the area-based local names. The supplier picks
	// which attribute of each storage config is read.
	private static void addValuesFromNetcdfStorages(
			final DataStore dataStore,
			final Archives archives,
			final ArchiveServer archiveServer,
			final Map<String, String> idNameMap,
			final Function<NetcdfStorageServerConfig, String, RuntimeException> attributeSupplier,
			final HttpHeadersProvider httpHeadersProvider )
			throws IOException
	{
		// Maps attribute name to the ids of the storages configured with it, so storages that
		// share an attribute are queried together.
		final Map<String, Set<String>> areaIdAttributes = getConfiguredAreaIdAttributes( archives, archiveServer, attributeSupplier );

		for ( final Map.Entry<String, Set<String>> entry : areaIdAttributes.entrySet() )
		{
			final String areaIdAttribute = entry.getKey();
			final Set<String> externalStorageIds = entry.getValue();

			// Makes one lookup per distinct attribute name, covering every storage that uses it.
			// Storages s1 and s2 on "area" and s3 on "region" give two calls: ("area", [s1, s2])
			// and ("region", [s3]).
			final Set<String> areaIds = PiArchiveUtils.getArchiveAttributeValues( dataStore, new ArrayList<>( externalStorageIds ), areaIdAttribute,
					httpHeadersProvider );
			// putIfAbsent lets names from the archive config win. An id found only in a netcdf
			// storage is listed with itself as its name, e.g. "A12" -> "A12".
			areaIds.forEach( areaId -> idNameMap.putIfAbsent( areaId, areaId ) );
		}
	}

	// Storages whose supplier returns null are left out, so an empty map means no lookups and no
	// added entries.
	private static Map<String, Set<String>> getConfiguredAreaIdAttributes(
			final Archives archives,
			final ArchiveServer archiveServer,
			final Function<NetcdfStorageServerConfig, String, RuntimeException> attributeSupplier )
	{
		final Map<String, Set<String>> areaIdAttributes = new HashMap<>();

		for ( final ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage : archives.getExternalCFCompliantNetCdfStorages() )
		{
			final String storageId = externalCFCompliantNetCdfStorage.getId();
			final NetcdfStorageServerConfig netcdfStorageServerConfig = archiveServer.getArchiveConfig().getNetcdfStorageServerConfig( storageId );
			final String id = attributeSupplier.apply( netcdfStorageServerConfig );
			if ( id != null )
			{
				// Creates the set on first sight of an attribute name. Later storages with the
				// same name join that set.
				areaIdAttributes.putIfAbsent( id, new HashSet<>() );
				areaIdAttributes.get( id ).add( storageId );
			}
		}

		return areaIdAttributes;
	}

	@GET
	@Path("archive/attributes")
	public Response getAttributesFromArchive(
			@QueryParam("parameterId") List<String> parameterId,
			@QueryParam("locationId") List<String> locationId,
			@QueryParam("parameterIds") List<String> parameterIds,
			@QueryParam("locationIds") List<String> locationIds,
			@QueryParam("attributes") List<String> attributes,
			@QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
			@QueryParam("areaIds") List<String> areas,
			@QueryParam("sourceIds") List<String> sources,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat
	  )
	{
		try
		{
			init();

			RequestUtils.splitRequestParametersByCommaDelimiter( new Collection[]{ parameterId, locationId, parameterIds, locationIds, attributes, moduleInstanceIds, areas,
					sources } );

			// The singular parameter is used only when parameterIds is null or empty. When both
			// are given, parameterIds wins.
			List<String> parIds = parameterIds;
			if ( ( parIds == null || parIds.isEmpty() ) && parameterId != null )
			{
				log.warn( "Please use parameterIds instead of parameterId" );
				parIds = parameterId;
			}

			// Same fallback as above for locationId versus locationIds.
			List<String> locIds = locationIds;
			if ( ( locIds == null || locIds.isEmpty() ) && locationId != null )
			{
				log.warn( "Please use locationIds instead of locationId" );
				locIds = locationId;
			}

			ArchiveAttributes archiveAttributes = PiArchiveUtils.getArchiveAttributes(
					WebserviceInstance.getInstance().getDataStore(),
					parIds, locIds, moduleInstanceIds, areas, sources, attributes,
					new WebServiceOpenIdConnectHeadersProvider( request ) );

			final DocumentFormat format = WebserviceResponseUtils.getDocumentFormat( documentFormat );
			return WebserviceResponseUtils.getOkResponse( archiveAttributes, SerializerFactory.createAttributesFromArchiveSerializer( format ), format );
		}
		catch ( Exception e )
		{
			String message = String.format( "FewsPiService.Error: Error thrown while generating attributes form archive %s", e.getMessage() );
			log.error( message, e );
			return Response.status( Status.INTERNAL_SERVER_ERROR ).type( MediaType.TEXT_PLAIN )
					.entity( "FewsPiService.Error: Error thrown while generating archive attributes" ).build();
		}
	}
}
