package nl.ixvodex.webservice.fewspiservicerest.server;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import nl.ixvodex.fews.castor.WebServicesComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionFilters;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.PiProcessDataUtils;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.WebservicePropertyKeys;
import nl.ixvodex.webservice.common.utils.WebserviceFilterUtils;
import nl.ixvodex.webservice.common.utils.WebserviceProcessDataUtils;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTaskRunUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.util.LocationResponseUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.RunParameters;
import nl.ixvodex.webservice.fewspiservicerest.util.SerializerFactory;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * REST service for the FEWS PI web service, version 1.
 */
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Path(FewsPiRestServiceV1.FEWSPISERVICE_V_1)
public class FewsPiRestServiceV1  {

    // Used both as the class-level @Path and as the prefix removed in isPublicUrl, so both places
    // change together.
    public static final String FEWSPISERVICE_V_1 = "/fewspiservice/v1/";

    private static final Logger log = LogManager.getLogger();

    private static final String PATH_DATEFORMAT = "dateformat";
    private static final String PATH_TIMEZONEID = "timezoneid";
    private static final String FILTERS_PATH = "filters";
    private static final String FILTERS_ACTIONS_PATH = "filters/actions";
    private static final String LOCATIONS_PATH = "locations";
    private static final String PROCESS_DATA_PATH = "processdata";
    private static final String PARAMETERS_PATH = "parameters";
    private static final String PARAMETERS_NODES_PATH = "parameters/nodes";
    private static final String TIMESERIES_PATH = "timeseries";
    private static final String TIMESERIES_INTERVAL_STATISTICS = "timeseries/intervalstatistics";
    private static final String TIMESERIES_EDIT_PATH = "timeseries/edit";
    private static final String TIMESERIES_HISTORY_PATH = "timeseries/history";
    private static final String ARCHIVE_PARAMETERS_PATH = "archive/parameters";
    private static final String ARCHIVE_MODULEINSTANCES_PATH = "archive/moduleinstances";
    private static final String ARCHIVE_LOCATIONS_PATH = "archive/locations";
    private static final String ARCHIVE_ATTRIBUTES_PATH = "archive/attributes";
    private static final String ARCHIVE_AREAS_PATH = "archive/areas";
    private static final String ARCHIVE_SOURCES_PATH = "archive/sources";
    private static final String ARCHIVE_NETCDF_STORAGE_FORECASTS_PATH = "archive/netcdfstorageforecasts";
    private static final String ARCHIVE_PRODUCTS_PATH = "archive/products";
    private static final String ARCHIVE_PRODUCTS_ID_PATH = "archive/products/id/";
    private static final String ARCHIVE_PRODUCTS_METADATA_PATH = "archive/productsmetadata";
    private static final String TIMESERIES_MODIFIERS_PATH = "timeseriesmodifiers";
    private static final String MODIFIERS_PATH = "modifiers";
    private static final String IMPORT_STATUS_PATH = "import/status";
    private static final String TASKRUNS_PATH = "taskruns";
    private static final String DISPLAYGROUPS_PLOT_PATH = "displaygroups/plot";
    private static final String DISPLAYGROUPS_NODES_PATH = "displaygroups/nodes";
    private static final String TOPOLOGY_NODES_PATH = "topology/nodes";
    private static final String TOPOLOGY_ACTIONS = "topology/actions";
    private static final String RUNTASK_PATH = "runtask";
    private static final String TASK_RUN_STATUS_PATH = "taskrunstatus";
    private static final String WORKFLOWS_PATH = "workflows";
    private static final String SAMPLES_PATH = "samples";
    private static final String TIMESERIES_DISPLAY_GROUPS_PATH = "timeseries/displaygroups";
    private static final String TIMESERIES_GRID_PATH = "timeseries/grid";
    private static final String TIMESERIES_GRID_ACTIONS_PATH = "timeseries/grid/actions";
    private static final String QUALIFIERS_PATH = "qualifiers";
    private static final String MODULE_RUN_TABLES_CURRENT_PATH = "moduleruntables/current";
    private static final String MODULE_RUN_TIMES_PATH = "moduleruntimes";
    private static final String VERSION_PATH = "version";
    private static final String OPEN_API_SPECIFICATION_PATH = "oas";


    private static final String SYSTEM_TIME_PATH = "systemtime";
    private static final String LAST_UPDATE_TIME_PATH = "lastupdatetime";
    private static final String LAST_REFRESH_TIME_PATH = "lastrefreshtime";
    private static final String ENSEMBLE_MEMBER_IDS_PATH = "ensembles/members";
    private static final String TOPOLOGY_SELECTED_PATH = "topology/selected";
    private static final String PARAMETERS_SELECTED_PATH = "parameters/selected";
    private static final String LOCATIONS_SELECTED_PATH = "locations/selected";
    private static final String FILTERS_SELECTED_PATH = "filters/selected";
    private static final String TIMESERIES_TOPOLOGY_NODE_PATH = "timeseries/topology/node";
    private static final String RATING_CURVES_PATH = "ratingcurves";
    public static final String RATING_CURVES_STAGE_TO_DISCHARGE_PATH = "ratingcurves/stagetodischarge";
    public static final String RATING_CURVES_DISCHARGE_TO_STAGE_PATH = "ratingcurves/dischargetostage";
    private static final String WARM_STATES_TIMES_PATH = "warmstates/times";
    private static final String WARM_STATES_PATH = "warmstates";
    private static final String WEB_OC_CONFIG_PATH = "weboc/config";
    private static final String WEB_OC_CONFIG_PUBLIC_PATH = "weboc/config/public";
    private static final String RESOURCES_STATIC_PATH = "resources/static/";
    private static final String FLAGS = "flags";
    private static final String FLAG_SOURCES = "flagsources";

    public static final String READONLY_MODE_IS_ENABLED_ACCESS_IS_NOT_ALLOWED = "Readonly mode is enabled. Access is not allowed.";

    // Filled in by the JAX-RS runtime through @Context. The null initialiser only applies until
    // injection.
    @Context
    private ServletContext context = null;
    @Context
    private HttpServletRequest request = null;

    // The 'Z' is a quoted literal, not a zone pattern. The text it produces is correct only for a
    // GMT formatter.
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String DEFAULT_DATE_FORMAT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private TimeZone timeZone = TimeZoneUtils.GMT;
    private TimeStep timeStep = SimpleEquidistantTimeStep.decode("SETS60TZ1");

    // Built once per instance from the zone held at construction time, which is GMT. Assigning
    // timeZone later in init does not rebuild these formatters here.
    private FastDateFormat dateFormat = FastDateFormat.getInstance(DEFAULT_DATE_FORMAT, timeZone, Locale.US, null);
    private FastDateFormat dateFormatWithMillis = FastDateFormat.getInstance(DEFAULT_DATE_FORMAT_WITH_MILLIS, timeZone, Locale.US, null);

    // Starts as an empty object that no instance ever returns, so the identity check in init
    // always loads the real properties on first use.
    private Properties properties = new Properties();
    private boolean enablePermissions = false;

    private String defaultUser = null;
    private boolean readonlyMode = true;

    private WebServicesComplexType webServicesConfiguration = null;
    private String webOperatorClient = null;

    // Case-insensitive check for paths that are public. Everything up to and including
    // "/fewspiservice/v1/" is cut off before matching. For example,
    // "/FewsPiService/v1/weboc/config/public/x" becomes "weboc/config/public/x" and returns true.
    // If the prefix is absent, the whole lowercased path is matched, so "/weboc/config/public"
    // (leading slash) returns false.
    public static boolean isPublicUrl(HttpServletRequest servletRequest)
    {
        // Requests with no path info beyond the servlet mapping are never public.
        if (servletRequest.getPathInfo() == null) {
            return false;
        }
        String pathInfo = servletRequest.getPathInfo().toLowerCase();
        int index = pathInfo.indexOf(FEWSPISERVICE_V_1);
        if (index != -1) {
            // Cuts by the constant's length, so the trailing slash in FEWSPISERVICE_V_1 is part of
            // the prefix that is removed.
            pathInfo = pathInfo.substring(index + FEWSPISERVICE_V_1.length());
        }
        return  pathInfo.startsWith(WEB_OC_CONFIG_PUBLIC_PATH) ||
                pathInfo.startsWith(RESOURCES_STATIC_PATH);
    }

    protected void init() {
        init(null);
    }

    protected void init(String timeZoneName) {
        try {
            // The version banner is logged only while the client configuration is not yet
            // initialised.
            if (!WebserviceInstance.getInstance().isClientConfigInitialized()) {
                log.info(WebserviceInstance.getInstance().getVersionInfo());
            }
            // A null name keeps the current zone, which is GMT unless an earlier call changed it.
            // The no-argument init() therefore never resets the zone.
            if (timeZoneName != null) {
                timeZone = TimeZoneUtils.tryParseTimeZone(timeZoneName);
            }
            Properties clientConfigProperties = WebserviceInstance.getInstance().getWebServicesProperties();
            // Properties are compared by identity, not content. The field starts as a fresh empty
            // object, so the first call always reads the instance's properties. After that,
            // readProperties runs again only when the instance hands out a different Properties
            // object.
            if (properties != clientConfigProperties) {
                properties = clientConfigProperties;
                readProperties(properties);
            }
            WebServicesComplexType wsConfig = WebserviceInstance.getInstance().getWebServicesConfiguration();
            // Same identity rule as the properties. webServicesConfiguration starts null, so the
            // first non-null configuration is always read. A new configuration object also reloads
            // the region config that is passed to readConfiguration.
            if (wsConfig != webServicesConfiguration) {
                webServicesConfiguration = wsConfig;
                RegionConfig regionConfig = WebserviceInstance.getInstance().getDataStore().getConfig().unmarshalRegionConfig();
                readConfiguration(webServicesConfiguration, regionConfig, WebserviceInstance.getInstance().getWebServicesConfig(), timeZoneName);
            }
        } catch (Exception e) {
            log.error("Error while initializing");
            throw new IllegalStateException(e);
        }
    }

    @GET
    @Path(PATH_DATEFORMAT)
    public Response getDateFormat(@QueryParam("documentVersion")
                                               String version,
                                            @QueryParam("documentFormat")
                                            String documentFormat) {
        // Called on every request, so configuration reloaded in WebserviceInstance is picked up
        // without a restart.
        init();
        // No-cache, so clients re-ask after a configuration change.
        return Response.ok().cacheControl(WebserviceResponseUtils.getNoCache()).entity(dateFormat.toPattern()).type(MediaType.TEXT_PLAIN).build();
    }

    @GET
    @Path(PATH_TIMEZONEID)
    public Response getTimeZoneId(@QueryParam("documentVersion")
                                               String version,
                                            @QueryParam("documentFormat")
                                            String documentFormat) {
        init();
        return Response.ok().cacheControl(WebserviceResponseUtils.getNoCache()).entity(timeZone.getID()).type(MediaType.TEXT_PLAIN).build();
    }

    @GET
    @Path(FILTERS_PATH)
    public Response getFilters(@QueryParam("filterId") String filterId,
                                         @QueryParam("documentVersion")
                                         String version,
                                         @QueryParam("documentFormat")
                                         String documentFormat) {
        init();

        // A blank or whitespace-only id becomes null, so it is treated like an omitted one.
        filterId = TextUtils.trimToNull(filterId);
        log.debug("FewsPiService.Debug: GetFilters for filterId %s and versions %s", filterId, version);

        DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        RegionFilters allFilters = dataStore.getConfig().unmarshalRegionConfig().getFilters();

        Filter defaultFilter = WebserviceFilterUtils.getDefaultFilter(allFilters, properties);
        DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
        try {
            // The filter is resolved relative to the default filter, and only what the caller may
            // VIEW is returned.
            Filter filter = WebserviceFilterUtils.getFilter(defaultFilter, filterId, getPermissions(request),
                    DacUtils.PermissionType.VIEW);
            Serializer<Filter> filterSerializer = SerializerFactory.createFilterSerializer(allFilters, version, format);
            return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(filter, filterSerializer), format);
        } catch (Exception e) {
            String message = "FewsPiService.Error: Error thrown while generating Filters for output format";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    @GET
    @Path(PROCESS_DATA_PATH)
    public Response processData(@QueryParam("workflowId") final String workflowId,
                                         @QueryParam("xMin") final String xMin,
                                         @QueryParam("xMax") final String xMax,
                                         @QueryParam("yMin") final String yMin,
                                         @QueryParam("yMax") final String yMax,
                                         @QueryParam("xCellSize") final String xCellSize,
                                         @QueryParam("yCellSize") final String yCellSize,
                                         @QueryParam("startTime") final String startTime,
                                         @QueryParam("endTime") final String endTime,
                                        @QueryParam("deleteOutputFolder") boolean deleteOutputFolder,
                                        @DefaultValue("false")
                                         @QueryParam("runLocallyAndPromoteToServer")
                                         boolean runLocallyAndPromoteToServer,
                                         @QueryParam("documentVersion")
                                         String version,
                                         @QueryParam("documentFormat")
                                         String documentFormat) {
        File outputFolderTaskRun = null;
        try {
            // init sits inside the try, so an initialisation failure becomes a plain-text 500 here
            // instead of propagating.
            init();

            RunParameters runParameters = new RunParameters();
            runParameters.setWorkflowId(workflowId);

            try {
                // The start time also serves as time zero. parseDate runs once for each setter on
                // the same string.
                runParameters.setStartTime(parseDate(startTime));
                runParameters.setTimeZero(parseDate(startTime));
            } catch (ParseException parseException) {
                // Returning here leaves outputFolderTaskRun null, so the finally block deletes
                // nothing.
                return handleInvalidDateResponse("startTime", startTime);
            }
            try {
                runParameters.setEndTime(parseDate(endTime));
            } catch (ParseException parseException) {
                return handleInvalidDateResponse("endTime", endTime);
            }

            nl.ixvodex.util.Properties.Builder builder = PiProcessDataUtils.createProperties(xMin, xMax, yMin, yMax, xCellSize, yCellSize);
            String value = WebserviceProcessDataUtils.getExportFolderFromProperties(properties);
            File rootExportFolder = new File(value);
            // The export root is created on demand. If mkdirs fails, the request ends with a 500
            // before any task is started.
            if (!rootExportFolder.exists()) {
                boolean mkdirs = rootExportFolder.mkdirs();
                if (!mkdirs) {
                    log.error("It was not possible to create the export folder: %s", rootExportFolder);
                    return Response.serverError().entity("It was not possible to create the export folder:" + rootExportFolder)
                            .type(MediaType.TEXT_PLAIN).build();
                }
            }
            long time = System.currentTimeMillis();

            log.info("root of the export folder exists: %s", rootExportFolder.exists());

            // One folder per request, named "processData" followed by the current millisecond
            // count. Requests in the same millisecond get the same folder.
            outputFolderTaskRun = new File(value, "processData" + time);
            // The task receives both the absolute path and the bare folder name, so it can write
            // into this exact folder.
            builder.addString("EXPORT_FOLDER_PROCESS_DATA", outputFolderTaskRun.getAbsolutePath());
            builder.addString("EXPORT_FOLDER_PROCESS_DATA_FOLDER_NAME", outputFolderTaskRun.getName());


            log.info("Export folder for this run:" + outputFolderTaskRun.getAbsolutePath());

            DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
            String taskId = WebserviceTaskRunUtils.runTaskWithParameters(runParameters, dataStore, getPermissions(request), timeStep,
                    builder.build(), runLocallyAndPromoteToServer);
            // Blocks this request thread until the task run finishes. The outcome is passed on to
            // the output check.
            boolean success = WebserviceTaskRunUtils.waitForTaskToComplete(taskId, dataStore);

            File[] files = WebserviceProcessDataUtils.checkOutputTransformation(outputFolderTaskRun, taskId, success);
            for (File file: files) {
                log.info("Output file:" + file.getAbsolutePath());
            }
            // Only the first output file is returned; any others are only logged.
            File file = files[0];

            // The open stream is handed to the JAX-RS runtime, which writes it to the client after
            // this method returns.
            return Response.ok()
                    .entity(new FileInputStream(file))
                    .cacheControl(WebserviceResponseUtils.getNoCache())
                    .type(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                    .header("Content-Disposition", "attachment; filename=" + file.getName())
                    .build();
        } catch (Exception e) {
            log.error("Error in method process data %s", e);

            return Response.serverError().entity(e.getMessage())
                    .type(MediaType.TEXT_PLAIN).build();
        } finally {
            // Runs on success, on error and on early returns. Deletion happens only when the
            // client asked for it; the query parameter defaults to false when absent.
            if (outputFolderTaskRun != null && deleteOutputFolder) {
                WebserviceProcessDataUtils.deleteOutputFolder(outputFolderTaskRun);
            }
        }
    }

    @GET
    @Path(PARAMETERS_NODES_PATH)
    public Response getParameterNodes(@QueryParam("documentVersion")
                                      String version,
                                       @QueryParam("documentFormat")
                                      String documentFormat) {
        init();

        DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

        try {
            ParameterNodes parameterNodes =
                    WebserviceInstance.getInstance()
                        .getDataStore()
                        .getConfig()
                        .unmarshalRegionConfig()
                        .getParameters()
                        .getNodes();

            Serializer<ParameterNodes> parameterNodesSerializer =
                    SerializerFactory.createParameterNodesSerializer(version, format);

            return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(parameterNodes, parameterNodesSerializer), format);
        } catch (Exception e) {
            String message = "FewsPiService.Error: Error thrown while generating Parameter nodes for output format %s: %s";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    @GET
    @Path(QUALIFIERS_PATH)
    public Response getQualifiers(@QueryParam("documentVersion")
                                      String version,
                                       @QueryParam("documentFormat")
                                      String documentFormat, @QueryParam("showAttributes") boolean showAttributes) {
        init();

        DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

        // Only PI XML is served here. Any other format, including one the lookup maps to something
        // else, returns early through handleInvalidDateResponse with the name "documentFormat".
        if (format != DocumentFormat.PI_XML) {
            return handleInvalidDateResponse("documentFormat", documentFormat);
        }

        log.debug("FewsPiService.Debug: getQualifiers for versions %s", version);

        try {
            RegionQualifiers allQualifiers =
                    WebserviceInstance.getInstance()
                    .getDataStore()
                    .getConfig()
                    .unmarshalRegionConfig()
                    .getQualifiers();

            Serializer<RegionQualifiers> qualifierSerializer =
                    SerializerFactory.createQualifierSerializer(allQualifiers, showAttributes, version, format);

            return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(allQualifiers, qualifierSerializer), format);
        } catch (Exception e) {
            String message = "FewsPiService.Error: Error thrown while generating Qualifiers for output format %s: %s";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    @GET
    @Path(LOCATIONS_PATH)
    public Response getLocations(@QueryParam("filterId")
                                          String filterId,
                                       @QueryParam("parameterIds")
                                      List<String> parameterIds,
                                       @QueryParam("parameterGroupId")
                                      String parameterGroupId,
                                       @QueryParam("documentVersion")
                                      String version,
                                       @QueryParam("documentFormat")
                                      String documentFormat,
                                       @QueryParam("convertDatum")
                                      boolean convertDatum,
                                      @QueryParam("showAttributes")
                                    boolean showAttributes,
                                      @DefaultValue("false")
                                      @QueryParam("includeLocationRelations")
                                      boolean includeLocationRelations,
                                      @DefaultValue("false")
                                      @QueryParam("includeTimeDependency")
                                      boolean includeTimeDependency) {
        init();

        // Called for its effect on parameterIds; the list is used again below.
        RequestUtils.splitRequestParametersByCommaDelimiter(parameterIds);

        QueryParameters qp = new QueryParameters();
        qp.setFilterId(TextUtils.trimToNull(filterId));
        // Only time series headers are needed to list locations, not their values.
        qp.setOnlyHeaders(true);
        qp.setShowLocationAttributes(showAttributes);

        logCall("FewsPiServiceV1.getLocations", qp);

        DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

        DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        // Every requested id must exist in the region parameters. One unknown id rejects the whole
        // request with 400 before any data is read.
        if (!parameterIds.isEmpty()) {
            for (String parameterId : parameterIds) {
                Parameter parameter =
                    dataStore.getConfig()
                        .unmarshalRegionConfig()
                        .getParameters()
                        .get(parameterId);
                if (parameter == null) {
                    return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity("One of the parameters does not exist").build();
                }
            }
        }

        if (parameterGroupId != null && dataStore.getConfig()
                .unmarshalRegionConfig()
                .getParameters()
                .getGroups()
                .get(parameterGroupId) == null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity("Parameter group does not exist").build();
        }
        addParametersToRequest(parameterIds, parameterGroupId, dataStore.getConfig().unmarshalRegionConfig().getParameters(), qp);
        // Falls back to a null id map id when the export id map property is not set.
        IdMap exportIdMap = DacUtils.getIdMap(dataStore, properties.getProperty(WebservicePropertyKeys.EXPORT_IDMAP_ID.toString(), null));

        // The archive branch comes after parameter and group validation, so unknown ids are
        // rejected there too. The archive response ignores qp and the id map.
        if (isArchiveWebService()) {
            return LocationResponseUtils.getLocationsResponseForArchivePiWebservice(format);
        }

        // Content is built with the caller's permissions and the current system time, so results
        // can differ per user and per moment.
        TimeSeriesContent timeSeriesExportContent =
                getTimeSeriesContent(properties, qp, getPermissions(request), getSystemTime());

        return LocationResponseUtils.getLocationResponseForFewsPiWebservice(timeSeriesExportContent, version,
                qp,
                format,
                includeLocationRelations,
                includeTimeDependency,
                exportIdMap);
    }

    private static void addParametersToRequest(List<String> requestedParameterIds, String parameterGroupId,
                                               RegionParameters regionParameters, QueryParameters queryParameters) {

        Set<String> parameterIds = getParameterIdsFromRequest(requestedParameterIds, parameterGroupId, regionParameters);

        // With no explicit ids and no group, the query's parameter ids are left untouched rather
        // than set to an empty array.
        if (parameterIds.isEmpty()) {
            return;
        }

        // Replaces any parameter ids already on the query with the merged set.
        queryParameters.setParameterIds(parameterIds.toArray(String[]::new));
    }

    private static Set<String> getParameterIdsFromRequest(List<String> requestedParameterIds, String parameterGroupId,
                                                          RegionParameters regionParameters) {
        // A HashSet merges explicit ids with group members. Duplicates collapse, and the original
        // request order is not kept.
        Set<String> parameterIds = new HashSet<>(requestedParameterIds);
        if (parameterGroupId != null) {
            // Precondition: the group id must exist in regionParameters, because the result of get
            // is dereferenced directly. getLocations rejects unknown groups with 400 before
            // calling this.
            Parameters parameters = regionParameters.getGroups().get(parameterGroupId).getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                parameterIds.add(((Parameter) parameters.get(i)).getId());
            }
        }
        return parameterIds;
    }

}
