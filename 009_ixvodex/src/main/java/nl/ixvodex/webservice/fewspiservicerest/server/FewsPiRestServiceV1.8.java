package nl.ixvodex.webservice.fewspiservicerest.server;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import nl.ixvodex.fews.pi.PiSamplesSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.SampleExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.timeseriesparsers.PiJsonTimeSeriesParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.FilterUtils;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.contentsupplier.PiServiceTimeSeriesContentSupplierForFilters;
import nl.ixvodex.webservice.common.security.WebServiceOpenIdConnectHeadersProvider;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.common.utils.WebserviceSearchPeriodUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesEditPermissionsUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonEditActionSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.SampleQueryParameters;
import nl.ixvodex.webservice.serializers.PiXmlWorkflowsSerializer;
import nl.ixvodex.webservice.serializers.util.SamplesUtils;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Path("/fewspiservice/v1/")
public class FewsPiRestServiceV1 {

	private static final Logger log = LogManager.getLogger();

	@Context
	private HttpServletRequest request = null;
	private TimeZone timeZone = TimeZoneUtils.GMT; //default no changes applied.
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone, Locale.US, null);
	private Properties properties = new Properties();


	@GET
	@Path("workflows")
	public Response getWorkflows(@QueryParam("documentVersion") String version, @QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			log.info("FewsPiRestServiceV1.getWorkflows: piVersion={}", version);
			final WorkflowDescriptor[] workflowDescriptors = DacUtils.getWorkflowDescriptors(WebserviceInstance.getInstance().getDataStore(), getPermissions(request));
			final PiVersion piVersion = PiVersion.get(version);
			final PiXmlWorkflowsSerializer serializer = new PiXmlWorkflowsSerializer(piVersion);
			return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(workflowDescriptors, serializer), WebserviceResponseUtils.getDocumentFormat(documentFormat));
		} catch (Exception e) {
			final String message = String.format("FewsPiService.Error: Error thrown while generating workflows: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	@GET
	@Path("samples")
	public Response getSamples(
			@QueryParam("filterId") String filterId,
			@QueryParam("sampleIds") List<String> sampleIds,
			@QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
			@QueryParam("locationIds") List<String> locations,
			@QueryParam("parameterIds") List<String> parameters,
			@QueryParam("qualifierIds") List<String> qualifierIds,
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("startCreationTime") String startCreationTime,
			@QueryParam("endCreationTime") String endCreationTime,
			@QueryParam("omitMissing") boolean omitMissing,
			@QueryParam("onlyHeaders") boolean onlyHeaders,
			@DefaultValue("true") @QueryParam("filterTimeSeriesWithinSample") boolean filterTimeSeriesWithinSample,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat) {
		init();
		RequestUtils.splitRequestParametersByCommaDelimiter(sampleIds, moduleInstanceIds, locations, parameters, qualifierIds);

		SampleQueryParameters sqp = new SampleQueryParameters();
		sqp.setFilterId(filterId);
		sqp.setSampleIds(sampleIds);
		sqp.setModuleInstanceIds(moduleInstanceIds);
		sqp.setLocationIds(locations);
		sqp.setParameterIds(parameters);
		sqp.setQualifierIds(qualifierIds);
		try {
			sqp.setStartTime(parseDate(startTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}
		try {
			sqp.setEndTime(parseDate(endTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}
		try {
			sqp.setStartCreationTime(parseDate(startCreationTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("startCreationTime", startCreationTime);
		}
		try {
			sqp.setEndCreationTime(parseDate(endCreationTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("endCreationTime", endCreationTime);
		}
		sqp.setOmitMissing(omitMissing);
		sqp.setOnlyHeaders(onlyHeaders);
		sqp.setFilterTimeSeriesWithinSample(filterTimeSeriesWithinSample);
		sqp.setVersion(version);
		final PiVersion piVersion = SamplesUtils.checkSamplesPiVersion(sqp, dateFormat);
		try {
			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getConfig().unmarshalRegionConfig(), getSystemTime());
			EnumSet<TimeSeriesValueType> valueTypes = EnumSet.noneOf(TimeSeriesValueType.class);
			valueTypes.add(TimeSeriesValueType.SAMPLE);
			final Period creationPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(sqp.getStartCreationTime(), sqp.getEndCreationTime());
			final Period searchPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(sqp.getStartTime(), sqp.getEndTime());
			timeSeriesView.setHeaderFactoryFilter(PiServiceTimeSeriesContentSupplierForFilters.createHeaderFactoryFilter(sqp, dataStore, null, valueTypes,
					creationPeriod, timeSeriesView));
			timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(searchPeriod);
			timeSeriesView.getHeaderFactory().setOverruleViewPeriodAlways(true);
			timeSeriesView.setEmptyTimeSeriesVisible(false);
			Filters filters = FilterUtils.getFilters(filterId, dataStore, properties, getPermissions(request), false);
			final PiSamplesSerializer streamingSamplesSerializer = new PiSamplesSerializer(piVersion);
			streamingSamplesSerializer.setTimeZone(timeZone);
			if (sqp.isOnlyHeaders()) {
				streamingSamplesSerializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
            }
			final Response response = Response.ok()
					.entity((StreamingOutput) os -> streamSampleOutput(dataStore, timeSeriesView, filters, streamingSamplesSerializer, sqp, os))
					.type(WebserviceResponseUtils.getDocumentFormat(documentFormat).getMimeType())
					.cacheControl(WebserviceResponseUtils.getNoCache())
					.build();
			return response;
		} catch (Exception e) {
			final String message = String.format("FewsPiService.Error: Error thrown while generating Samples: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	private void streamSampleOutput(DataStore dataStore, TimeSeriesView timeSeriesView, Filters filters, PiSamplesSerializer streamingSamplesSerializer, SampleQueryParameters sqp,
			OutputStream os) {
		try (AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(os, "")) {
			streamingSamplesSerializer.serializeStartDocument(writer, "");
			final Set<Sample> foundSamples = new HashSet<>();
			timeSeriesView.forEachHeader(filters, headers -> serializeSamplesForHeaders(dataStore, properties, timeSeriesView, streamingSamplesSerializer, foundSamples, headers, sqp),
					() -> false);
			streamingSamplesSerializer.serializeEndDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Set<String> getSelectedSampleIds(SampleQueryParameters sqp) {
		if (sqp.getSampleIds() != null && sqp.getSampleIds().length > 0) {
			return new HashSet<>(Arrays.asList(sqp.getSampleIds()));
		}
		return null;
	}

	private static void serializeSamplesForHeaders(final DataStore dataStore, final Properties properties, final TimeSeriesView timeSeriesView, final PiSamplesSerializer streamingSamplesSerializer,
			final Set<Sample> foundSamples, final FewsTimeSeriesHeaders headers, final SampleQueryParameters sqp) throws Exception {
		final Set<String> selectedSampleIds = getSelectedSampleIds(sqp);
		final Sample[] samples = timeSeriesView.readSamples(headers);
		final RegionConfig regionConfig = timeSeriesView.getRegionConfig();
		final FlagConversions flagConversions = DacUtils.getFlagConversions(dataStore, properties.getProperty(DacUtils.ConfigProperties.EXPORT_FLAGCONVERSION_ID.toString(), null));
		final UnitConversions unitConversions = DacUtils.getUnitConversions(dataStore, properties.getProperty(DacUtils.ConfigProperties.EXPORT_UNITCONVERSION_ID.toString(), null));
		final String missingValueText = properties.getProperty(DacUtils.ConfigProperties.MISSING_VALUE.toString(), "-999");
		for (Sample sample : samples) {
			if (!foundSamples.add(sample)) {
				continue;
            }
			if (selectedSampleIds != null && !selectedSampleIds.contains(sample.getExternalSampleId())) {
				continue;
			}
			final FewsTimeSeriesHeaders timeSeriesHeaders = getHeadersForSample(timeSeriesView, sqp, sample);
			final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = timeSeriesView.read(timeSeriesHeaders);
			final SampleExportContent sampleExportContent = new SampleExportContent(timeSeriesArrays, sample, regionConfig, flagConversions, unitConversions, missingValueText);
			streamingSamplesSerializer.serializeContent(sampleExportContent);
		}
	}

	private static FewsTimeSeriesHeaders getHeadersForSample(final TimeSeriesView timeSeriesView, final SampleQueryParameters sqp, final Sample sample) throws DataStoreException {
		final FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(sample);
		if (!sqp.isFilterTimeSeriesWithinSample()) {
			timeSeriesHeaders.sort(DacUtils::comparator);
            return timeSeriesHeaders;
		}
		final FewsTimeSeriesHeaders filteredTimeSeriesHeaders = new FewsTimeSeriesHeaders(100);
		for (int i = 0; i < timeSeriesHeaders.size(); i++) {
			FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
			if (FilterUtils.hasMatchingQualifiers(sqp.getQualifierIds(), timeSeriesHeader) && FilterUtils.hasMatchingParameter(sqp.getParameterIds(), timeSeriesHeader)) {
				filteredTimeSeriesHeaders.add(timeSeriesHeader);
			}
		}
		filteredTimeSeriesHeaders.sort(DacUtils::comparator);
		return filteredTimeSeriesHeaders;
	}


	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("timeseries/history")
	public Response getEditHistory(
			@QueryParam("times") List<String> editTimes,
			@QueryParam("locationId") String location,
			@QueryParam("ensembleId") String ensembleId,
			@QueryParam("ensembleMemberId") String ensembleMemberId,
			@QueryParam("timeSeriesSetIndex") int timeSeriesSetIndex,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			RequestUtils.splitRequestParametersByCommaDelimiter(editTimes);
			Set<Date> times = new LinkedHashSet<>();

			for (String editTime : editTimes) {
				try {
					times.add(parseDate(editTime));
				} catch (ParseException parseException) {
					return handleInvalidDateResponse("editTime",editTime);
				}
			}

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			final TimeSeriesSet set = WebserviceTimeSeriesUtils.createTimeSeriesSet(timeSeriesSetIndex, List.of(location), ensembleId, ensembleMemberId, dataStore);
			final RegionConfig regionConfig = WebserviceInstance.getInstance().getDataStore().getConfig().unmarshalRegionConfig();
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
			FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(set);

			Map<Long, EditAction[]> editActionsMap = new LinkedHashMap<>();
			for (Date time : times) {
				EditAction[] editActions = timeSeriesView.getEditHistory(header.createCopyNewViewPeriod(new Period(time, time)));
				editActionsMap.putIfAbsent(time.getTime(), editActions);
			}

			TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
			int precision = displayOptions.getPrecision(
					header.getParameter(),
					header.getQualifierSet(),
					header.getTimeStep().isRegular(),
					header.getEnsembleMember());

			PiJsonEditActionSerializer piJsonEditActionSerializer = new PiJsonEditActionSerializer(regionConfig.getCustomFlagSources(), precision);
			return WebserviceResponseUtils.getOkResponse(editActionsMap, piJsonEditActionSerializer , DocumentFormat.PI_JSON);
		} catch (DataStoreException e) {
			log.error(e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity("An error was thrown when trying to upload new data").build();
		}
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("timeseries/edit")
	public Response putTimeSeriesWithTimeSeriesSetIndex(@QueryParam("locationId") String location, @QueryParam("ensembleId") String ensembleId, @QueryParam("ensembleMemberId") String ensembleMemberId,
			@QueryParam("timeSeriesSetIndex") int timeSeriesSetIndex, String values, @QueryParam("convertDatum") boolean convertDatum, @QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat) {
		init();
		final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		try {
			Permissions permissions = getPermissions(request);
			if (permissions != null) {
				boolean hasTimeSeriesEditPermissions = WebserviceTimeSeriesEditPermissionsUtils.checkForTimeSeriesEditPermissions(dataStore, location, timeSeriesSetIndex, permissions);
				if (!hasTimeSeriesEditPermissions) {
					return Response.status(Response.Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).entity("Not authorized to edit this timeseries").build();
				}
			}
			final TimeSeriesSet set = WebserviceTimeSeriesUtils.createTimeSeriesSet(timeSeriesSetIndex, List.of(location), ensembleId, ensembleMemberId, dataStore);
			final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(WebserviceInstance.getInstance().getDataStore().getConfig().unmarshalRegionConfig(), System.currentTimeMillis());
			final FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(set);
			TimeSeriesImportContentHandler importContentHandler = WebserviceInstance.getInstance()
					.getImportContentHandler(dataStore, new TimeSeriesSets(set), convertDatum, properties, timeZone);

			WebserviceTimeSeriesUtils.uploadEditedDataToArchive(getUserName(), dataStore, importContentHandler, new WebServiceOpenIdConnectHeadersProvider(request));
			PiTimeSeriesHeader piTimeSeriesHeader = new PiTimeSeriesHeader(header);
			PiJsonTimeSeriesParser piJsonTimeSeriesParser = new PiJsonTimeSeriesParser(piTimeSeriesHeader, getUserName());
			try {
				IOUtils.parse(new ByteArrayInputStream(values.getBytes()), "", piJsonTimeSeriesParser, importContentHandler);
			} catch (IOException ioException) {
				return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(ioException.getMessage()).build();
			}
			importContentHandler.flush();
			return Response.status(Response.Status.OK).type(MediaType.TEXT_PLAIN).entity("data was uploaded successfully").build();
		} catch (Exception e) {
			log.error(e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity("An error was thrown when trying to upload new data").build();
		}
	}

}
