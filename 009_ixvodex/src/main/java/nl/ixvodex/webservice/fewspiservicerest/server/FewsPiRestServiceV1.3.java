package nl.ixvodex.webservice.fewspiservicerest.server;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.ws.importstatus.CommonImportStatusData;
import nl.ixvodex.fews.common.ws.importstatus.ImportStatusUtil;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.TaskRunQueryParameters;
import nl.ixvodex.webservice.common.ValidationErrors;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.WebservicePropertyKeys;
import nl.ixvodex.webservice.common.utils.WebserviceModifiersUtils;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTaskRunUtils;
import nl.ixvodex.webservice.common.validators.PiServiceLocationsValidator;
import nl.ixvodex.webservice.common.validators.PiServiceModuleInstanceIdsValidator;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTaskrunStatusSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.TaskrunStatus;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.RunParameters;
import nl.ixvodex.webservice.fewspiservicerest.util.SerializerFactory;
import nl.ixvodex.webservice.fewspiservicerest.util.TimeSeriesResponseUtils;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Path("/fewspiservice/v1/")
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class FewsPiRestServiceV1 {
	private static final Logger log = LogManager.getLogger();

	@Context private HttpServletRequest request = null;

	private TimeZone timeZone = TimeZoneUtils.GMT;
	private TimeStep timeStep = SimpleEquidistantTimeStep.decode("SETS60TZ1");
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone, Locale.US, null);
	private Properties properties = new Properties();

	@GET
	@Path("taskruns")
	public Response getTaskRuns(
			@DefaultValue("true") @QueryParam("onlyForecasts") boolean onlyForecasts,
			@QueryParam("onlyCurrent") boolean onlyCurrent,
			@QueryParam("startDispatchTime") String startDispatchTime,
			@QueryParam("endDispatchTime") String endDispatchTime,
			@QueryParam("startForecastTime") String startForecastTime,
			@QueryParam("endForecastTime") String endForecastTime,
			@QueryParam("workflowId") String workflowId,
			@QueryParam("scenarioId") String scenarioId,
			@QueryParam("mcId") String mcId,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat,
			@QueryParam("taskRunStatusIds") List<String> taskRunStatusIds) {

		init();

		RequestUtils.splitRequestParametersByCommaDelimiter(taskRunStatusIds);

		TaskRunQueryParameters filter = new TaskRunQueryParameters();

		try {
			filter.setStartDispatchTime(parseDate(startDispatchTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("startDispatchTime", startDispatchTime);
		}

		try {
			filter.setEndDispatchTime(parseDate(endDispatchTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("endDispatchTime", endDispatchTime);
		}

		try {
			filter.setStartForecastTime(parseDate(startForecastTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("startForecastTime", startForecastTime);
		}

		try {
			filter.setEndForecastTime(parseDate(endForecastTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("endForecastTime", endForecastTime);
		}

		filter.setWhatIfId(scenarioId);
		filter.setWorkflowId(workflowId);
		filter.setVersion(version);
		filter.setOnlyForecasts(onlyForecasts);
		filter.setOnlyCurrent(onlyCurrent);
		filter.setTaskRunStatusIds(taskRunStatusIds);
		filter.setMcId(mcId);

		return WebserviceTaskRunUtils.getTaskRuns(filter, documentFormat, getPermissions(request), timeZone);
	}

	@POST
	@Consumes({MediaType.APPLICATION_FORM_URLENCODED})
	@Path("runtask")
	public Response runTask(
			@QueryParam("workflowId") String workflowId,
			@QueryParam("startTime") String startTime,
			@QueryParam("timeZero") String timeZero,
			@QueryParam("endTime") String endTime,
			@QueryParam("coldStateId") String coldStateId,
			@QueryParam("scenarioId") String scenarioId,
			@FormParam("piParametersXmlContent") String piParametersXml,
			@QueryParam("userId") String userId,
			@QueryParam("description") String description,
			@QueryParam("runOption") String runOption,
			@QueryParam("runLocallyAndPromoteToServer") @DefaultValue("false") boolean runLocallyAndPromoteToServer){

		init();

		String taskRunOption = null;
		if(runOption != null) {
			if (TextUtils.equalsIgnoreCase(runOption, TaskRunOptionEnumStringType.ALL.toString()))
				taskRunOption = TaskRunOptionEnumStringType.ALL.toString();
			if (TextUtils.equalsIgnoreCase(runOption, TaskRunOptionEnumStringType.ALLONEATATIME.toString()))
				taskRunOption = TaskRunOptionEnumStringType.ALLONEATATIME.toString();
			if (TextUtils.equalsIgnoreCase(runOption, TaskRunOptionEnumStringType.ALLMOSTRECENTONLY.toString()))
				taskRunOption = TaskRunOptionEnumStringType.ALLMOSTRECENTONLY.toString();

			if(taskRunOption == null) {
				return Response.status(Response.Status.BAD_REQUEST)
						       .type(MediaType.TEXT_PLAIN)
						       .entity("Invalid runOption. Should be one of: all, alloneatatime or allmostrecentonly")
						       .build();
			}
		}

		if (workflowId == null || workflowId.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity("workflowId is required")
					       .build();
		}
		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		// validate the workflowId exists
		try {
			DacUtils.getWorkflowDescriptorByDataStore(dataStore, workflowId);
		} catch (IllegalArgumentException iae) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity("Passed workflowId is invalid")
					       .build();
		}

		RunParameters runParameters = new RunParameters();

		runParameters.setWorkflowId(workflowId);

		try {
			runParameters.setStartTime(parseDate(startTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}

		try {
			runParameters.setTimeZero(timeZero == null || timeZero.isEmpty() ? new Date(getSystemTime()) :
					                          parseDate(timeZero));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("timeZero", timeZero);
		}

		try {
			runParameters.setEndTime(parseDate(endTime));
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}

		runParameters.setColdStateId(coldStateId);
		runParameters.setWhatIfId(scenarioId);
		runParameters.setPiModuleParametersXml(piParametersXml);
		runParameters.setUserId(userId);
		runParameters.setDescription(description);
		runParameters.setRunOption(taskRunOption);

		nl.ixvodex.util.Properties.Builder propertiesBuilder;

		try {
			propertiesBuilder = RequestUtils.getPropertiesFromRequest(request, new nl.ixvodex.util.Properties.Builder());
		}
		catch(ValidationErrors validationErrors) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity("Properties in url cannot be parsed.")
					       .build();
		}

		log.info("FewsPiRestService.RunTask: %s", () -> runParameters.toString(dateFormat));

		try {
			String result = WebserviceTaskRunUtils.runTaskWithParameters(runParameters, dataStore,
					getPermissions(request), timeStep, propertiesBuilder.build(), runLocallyAndPromoteToServer);

			return Response.ok()
					       .cacheControl(WebserviceResponseUtils.getNoCache())
					       .entity(result)
					       .type(MediaType.TEXT_PLAIN).build();
		}
		catch(BadRequestException bre) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity(String.format("Invalid runtask request. %s", bre))
					       .build();
		}
	}

	@GET
	@Path("taskrunstatus")
	public Response getTaskRunStatus(
			@QueryParam("taskId") String taskId,
			@QueryParam("maxWaitMillis") long maxWaitMillis,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat) {
		if (taskId == null || taskId.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity("taskId is a required")
					       .build();
		}

		init();

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		String taskrunStatusCode = WebserviceTaskRunUtils.getTaskRunStatus(taskId, maxWaitMillis, dataStore);

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		if (format == DocumentFormat.PI_JSON) {
			String message;
			try (final ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream("result.json");
			     final LineWriter lineWriter = new LineWriter(outputStream, StandardCharsets.UTF_8)) {
				PiJsonTaskrunStatusSerializer serializer = new PiJsonTaskrunStatusSerializer(PiVersion.get(version));
				serializer.serialize(new TaskrunStatus(taskrunStatusCode), lineWriter, "taskrunStatus.json");
				return Response.ok()
						       .entity(outputStream.toString(StandardCharsets.UTF_8))
						       .type(MediaType.APPLICATION_JSON_TYPE)
						       .build();
			} catch (Exception e) {
				message = "Error serializing taskrun status as PI_JSON";
				log.warn(message, e);
				throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
			}
		}

		return Response.ok()
				       .cacheControl(WebserviceResponseUtils.getNoCache())
				       .entity(taskrunStatusCode)
				       .type(MediaType.TEXT_PLAIN)
			           .cacheControl(WebserviceResponseUtils.getNoCache())
				       .build();
	}

	@GET
	@Path("import/status")
	public Response getImportStatus(
			@QueryParam("documentFormat") String documentFormat) {
		init();

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		try {
			String mcId = FewsSqlUtils.getMcId(dataStore.getDataSource());
			Box<Integer, List<CommonImportStatusData>> importStatusResult = ImportStatusUtil.getImportStatusList(mcId, dataStore.getDataSource(), null);
			Serializer<CommonImportStatusData[]> importStatusDataSerializer = SerializerFactory
					                                                                  .createImportStatusDataSerializer(format);
			List<CommonImportStatusData> importStatusData = importStatusResult.getObject1();

			CommonImportStatusData[] data = importStatusData.toArray(new CommonImportStatusData[importStatusData.size()]);
			return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(data, importStatusDataSerializer), format);
		} catch (Exception e) {
			String message = "FewsPiService.Error: Error was thrown getting the import status";
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}

	@GET
	@Path("modifiers")
	public Response getModifiers(
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("modifierTypeId") String modifierTypeId,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat
	) {

		init();

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();

		long startTimeMillis;
		try {
			startTimeMillis = getTime(startTime, Long.MIN_VALUE);
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}

		long endTimeMillis;
		try {
			endTimeMillis = getTime(endTime, Long.MAX_VALUE);
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}

		Period searchPeriod = TimeSeriesResponseUtils.getPeriod(startTimeMillis, endTimeMillis);

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		try {
			Set<ModifierDescriptor> modifierDescriptors = WebserviceModifiersUtils.getModifiers(searchPeriod, dataStore,
					regionConfig, modifierTypeId);

			if (modifierDescriptors.isEmpty()) {
				return Response.status(Response.Status.NOT_FOUND)
						       .type(MediaType.TEXT_PLAIN)
						       .entity("No modifiers found for selection.")
						       .build();
			} else {
				Serializer<ModifierDescriptor[]> modifiersSerializer = SerializerFactory
						                               .createModifiersSerializer(dataStore, regionConfig, format);

				return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]),
						modifiersSerializer), format);
			}

		} catch (Exception e) {
			String message = "FewsPiService.Error: Error thrown while generating modifiers for output format";
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}

	@GET
	@Path("timeseriesmodifiers")
	public Response getTimeSeriesModifiers(
			@QueryParam("locationIds") List<String> locations,
			@QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("userId") String userId,
			@QueryParam("modifierTypeId") String modifierTypeId,
			@QueryParam("active")@DefaultValue("true") boolean active,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat,
			@QueryParam("userDefinedModifierDescriptionKeyValuePair") List<String> userDefinedDescriptions) {

		init();

		RequestUtils.splitRequestParametersByCommaDelimiter(locations, moduleInstanceIds, userDefinedDescriptions);

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();

		//Validate the parameters
		ValidationErrors validationErrors = new ValidationErrors();
		IdMap exportIdMap = DacUtils.getIdMap(dataStore, properties.getProperty(WebservicePropertyKeys.EXPORT_IDMAP_ID.toString(), null));
		if (!locations.isEmpty())
			PiServiceLocationsValidator
					.validateLocations(locations.toArray(new String[locations.size()]), exportIdMap, regionConfig, validationErrors);

		WebserviceModifiersUtils.validateModifierType(validationErrors, modifierTypeId, regionConfig);

		if(!moduleInstanceIds.isEmpty())
			PiServiceModuleInstanceIdsValidator
					.validateModuleInstanceIds(moduleInstanceIds.toArray(new String[moduleInstanceIds.size()]), regionConfig, validationErrors);
		if(validationErrors.containsErrors())
			return Response.ok()
					       .type(MediaType.TEXT_PLAIN)
					       .entity(validationErrors.getErrorMessage()).build();

		long startTimeMillis;
		try {
			startTimeMillis = getTime(startTime, Long.MIN_VALUE);
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}

		long endTimeMillis;
		try {
			endTimeMillis = getTime(endTime, Long.MAX_VALUE);
		} catch (ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}

		Period searchPeriod = TimeSeriesResponseUtils.getPeriod(startTimeMillis, endTimeMillis);

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		try {
			Set<ModifierDescriptor> modifierDescriptors = WebserviceModifiersUtils.getTimeSeriesModifiers(searchPeriod, userDefinedDescriptions,
					locations, moduleInstanceIds, userId, modifierTypeId, active, dataStore, regionConfig);

			if(modifierDescriptors.isEmpty()) {
				return Response.status(Response.Status.NOT_FOUND)
						       .type(MediaType.TEXT_PLAIN)
						       .entity("No modifiers found for selection.").build();
			}
			else {
				Serializer<ModifierDescriptor[]> modifiersSerializer = SerializerFactory.createModifiersSerializer(dataStore, regionConfig, format);
				return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]), modifiersSerializer), format);
			}
		} catch (Exception e) {
			String message = "FewsPiService.Error: Error thrown while generating modifiers for output format";
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}

	@POST
	@Consumes({MediaType.APPLICATION_FORM_URLENCODED})
	@Path("modifiers")
	public Response putModifiers(
			@FormParam("piModifiersXmlContent") String modifiersXml,
			@QueryParam("commitModifiers") @DefaultValue("true") boolean commitModifiers,
			@QueryParam("deleteAllModifiers") @DefaultValue("false") boolean deleteAllModifiers
	) {
		String diagnostics;

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		SystemActivityDescriptor systemActivityDescriptor = WebserviceInstance.getInstance().getSessionSystemActivityDescriptor();
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();

		log.info("importing modifiers commit is set to %s", commitModifiers);

		init();

		diagnostics = WebserviceModifiersUtils.putModifiers(request.getSession(), modifiersXml, dataStore,
				systemActivityDescriptor,
				regionConfig, commitModifiers, deleteAllModifiers);

		return Response.ok()
				       .cacheControl(WebserviceResponseUtils.getNoCache())
				       .type(MediaType.TEXT_PLAIN)
				       .entity(diagnostics)
				       .build();
	}

}
