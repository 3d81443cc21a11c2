/*
 * Serves version 1 of the PI REST interface as JAX-RS endpoints under /fewspiservice/v1/. Each
 * endpoint validates its query or form parameters, reads the shared data store from
 * WebserviceInstance, hands the work to utility and serializer classes and wraps the result in a
 * Response. Most endpoints first call init, which adopts the shared properties and configuration
 * when their identity changes and from them sets the time zone, date formats, time step,
 * permission switch, default user and read-only flag. parseDate, getSystemTime and getPermissions
 * read those fields, so init has to run before them. Several endpoints stream their output lazily
 * through StreamingOutput.
 */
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
import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.ws.importstatus.CommonImportStatusData;
import nl.ixvodex.fews.common.ws.importstatus.ImportStatusUtil;
import nl.ixvodex.util.Box;
import nl.ixvodex.fews.pi.PiSamplesSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.fews.system.data.timeseries.SampleExportContent;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.timeseriesparsers.PiJsonTimeSeriesParser;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.webservice.common.utils.WebserviceModifiersUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesEditPermissionsUtils;
import nl.ixvodex.webservice.common.validators.PiServiceLocationsValidator;
import nl.ixvodex.webservice.common.validators.PiServiceModuleInstanceIdsValidator;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonEditActionSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.SampleQueryParameters;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.fasterxml.jackson.core.JsonProcessingException;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.StreamingOutput;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.NetcdfStorageServerConfig;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsWriter;
import nl.ixvodex.fews.castor.DefaultRequestParametersComplexType;
import nl.ixvodex.fews.castor.PiRestServiceComplexType;
import nl.ixvodex.fews.castor.PlotComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.WebOperatorClientComplexType;
import nl.ixvodex.fews.castor.WebServicesGeneralComplexType;
import nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.common.ws.moduleruntimes.ModuleRunTimesEntry;
import nl.ixvodex.fews.common.ws.moduleruntimes.ModuleRunTimesUtils;
import nl.ixvodex.fews.gui.plugin.grid.SeamlessIntegrationParameters;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.timeserieslister.IntervalStatisticPeriod;
import nl.ixvodex.fews.gui.plugin.timeserieslister.IntervalStatisticsUtils;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedInterval;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedIntervalStatistic;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.CustomOpenArchiveExportFolderProvider;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesHeaderFactory;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.dataExport.ModuleRunTableTextCsvSerializer;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.webservice.archive.PiArchiveUtils;
import nl.ixvodex.webservice.common.FilterUtils;
import nl.ixvodex.webservice.common.TaskRunQueryParameters;
import nl.ixvodex.webservice.common.ValidationErrors;
import nl.ixvodex.webservice.common.contentsupplier.PiServiceTimeSeriesContentSupplierForFilters;
import nl.ixvodex.webservice.common.ratingcurves.WebServiceRatingCurveUtils;
import nl.ixvodex.webservice.common.security.WebServiceOpenIdConnectHeadersProvider;
import nl.ixvodex.webservice.common.states.WebServicesWarmStatesUtils;
import nl.ixvodex.webservice.common.utils.WebserviceArchiveProductsUtils;
import nl.ixvodex.webservice.common.utils.WebserviceModuleRunTablesUtils;
import nl.ixvodex.webservice.common.utils.WebserviceParameterUtils;
import nl.ixvodex.webservice.common.utils.WebservicePermissionsUtils;
import nl.ixvodex.webservice.common.utils.WebserviceSearchPeriodUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesUtils;
import nl.ixvodex.webservice.fewspiservicerest.embedded.EmbeddedSystemTimeUtils;
import nl.ixvodex.webservice.fewspiservicerest.plots.DisplayGroupPlotUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttribute;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttributes;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveLocations;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveParameters;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveProduct;
import nl.ixvodex.webservice.fewspiservicerest.serializers.DigitaleDeltaJsonArchiveParametersSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ExternalNetcdfStorageForecast;
import nl.ixvodex.webservice.fewspiservicerest.serializers.NameListSerializerUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiDisplayGroupsSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiEnsembleMembersData;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiEnsembleMembersJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonArchiveModuleInstancesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonAreasSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonFlagSourcesJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonFlagsJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonIntervalStatisticsSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonListOfStringsJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonRatingCurveSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonSinglePropertyJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonSourcesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTaskrunStatusSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiModuleRunTimesJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiModuleRunTimesXmlSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiTopologySerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionData;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionXmlSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiWarmStateTimesData;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiWarmStateTimesJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiWebOcConfigurationJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.TaskrunStatus;
import nl.ixvodex.webservice.fewspiservicerest.util.DefaultRequestParametersUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.TimeSeriesResponseUtils;
import nl.ixvodex.webservice.fewspiservicerest.weboc.WebOperatorClientConfigurationUtils;
import nl.ixvodex.webservice.serializers.PiXmlWorkflowsSerializer;
import nl.ixvodex.webservice.serializers.util.SamplesUtils;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import jakarta.ws.rs.PathParam;
import java.nio.file.AccessDeniedException;
import java.util.LinkedHashMap;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.gui.plugin.timeseries.DisplayGroupsUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialogPostProcessingUtil;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.webservice.common.PiActionRequests;
import nl.ixvodex.webservice.common.TimeSeriesDialogUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesGridUtils;
import nl.ixvodex.webservice.fewspiservicerest.embedded.EmbeddedTimeSeriesUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTimeSeriesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.weboc.WebOperatorClientResourcesUtils;
import nl.ixvodex.webservice.ssd.serializers.ActionContent;
import nl.ixvodex.webservice.ssd.serializers.ActionResult;
import nl.ixvodex.webservice.ssd.serializers.ActionsJsonSerializer;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.ActionConfig;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.TimeSeriesEditPermissionType;
import nl.ixvodex.webservice.wms.server.common.WmsRequestUtils;
import nl.ixvodex.webservice.wms.server.map.WmsBadRequestException;
import nl.ixvodex.webservice.wms.server.map.WmsMap;
import nl.ixvodex.webservice.wms.server.map.WmsMapSettings;

/**
 * REST service for the FEWS PI web service, version 1.
 */
@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Path(FewsPiRestServiceV1.FEWSPISERVICE_V_1)
public class FewsPiRestServiceV1  {

    // Builds the action list for the time series a filter yields. Each configured set is narrowed
    // to the requested parameters and locations and split into one set per location. Each
    // resulting set is paired with a PI request description, and all of them share one action
    // configuration that is written as JSON. The documentVersion and documentFormat values are
    // accepted but not read, and the body is written with the PI_JSON format in every case.
    @GET
    @Path("filters/actions")
    public Response getActionsFromFilter(
        @QueryParam("filterId") String filterId,
        @QueryParam("parameterGroupId") String parameterGroupId,
        @QueryParam("parameterIds") List<String> requestedParameterIds,
        @QueryParam("locationIds") List<String> requestedLocationsIds,
        @QueryParam("timeZero") String timeZeroParam,
        @QueryParam("documentVersion") String version,
        @QueryParam("documentFormat") String documentFormat
    ) {
        // init runs first because getTimeZeroFromHeader depends on the date format it loads, and
        // getPermissions depends on the permission switch it loads.
        init();
        // Both lists go through the comma splitter before any lookup below reads them. JAX-RS
        // hands an absent list parameter over as an empty list, so neither is null here.
        RequestUtils.splitRequestParametersByCommaDelimiter(new Collection[]{requestedParameterIds, requestedLocationsIds});

        // An absent timeZero resolves to the current clock time. An unparseable one ends the
        // request by throwing a WebApplicationException that carries a 400 response.
        long timeZeroFromHeader = getTimeZeroFromHeader(timeZeroParam);

        // Null when permissions are disabled in the properties or configuration; the utilities
        // below receive that null as their permissions argument.
        final Permissions permissions = getPermissions(request);
        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        final RegionParameters regionParameters = dataStore.getConfig().unmarshalRegionConfig().getParameters();
        // The group is checked here because getParameterIdsFromRequest dereferences the group
        // lookup without a null check. An unknown group would otherwise fail there with an
        // exception instead of a 400.
        if (parameterGroupId != null && regionParameters.getGroups().getParameterGroup(parameterGroupId) == null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity("Parameter group does not exist").build();
        }
        // Union of the explicitly requested ids and the members of the group. An empty set means
        // no parameter restriction in getTimeSeriesForSelectedParameters.
        Set<String> parameterIds = getParameterIdsFromRequest(requestedParameterIds, parameterGroupId, regionParameters);

        try {
            // The final false argument is passed through to FilterUtils.getFilters unchanged.
            // IOException from the lookup is handled by the catch at the end of this method.
            final Filters filters = FilterUtils.getFilters(filterId, dataStore, properties, permissions, false);

            // For plain filters this returns the configured sets. For constraint-based filters the
            // sets are derived from headers that the data store actually holds.
            TimeSeriesSets sets = getTimeSeriesSets(dataStore, regionConfig, filters, requestedLocationsIds, parameterIds);

            // The result holds one set per location, limited to the requested parameters and, if
            // any were given, the requested locations.
            final ArrayList<TimeSeriesSet> filteredSets = getTimeSeriesForSelectedParameters(parameterIds, sets,
                requestedLocationsIds, regionConfig.getLocations());

            // The LinkedHashMap keeps the JSON in the order of the filtered sets. putIfAbsent
            // keeps the first request when two sets produce the same key string.
            Map<String, PiActionRequests> requests = new LinkedHashMap<>();
            // One view at the request's time zero serves every set, so all the PI requests
            // describe data as of the same moment.
            final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, timeZeroFromHeader);
            final TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
            // The edit permission types are computed once and shared by all sets, because they
            // depend only on the caller's permissions and the display options.
            final Set<TimeSeriesEditPermissionType> timeSeriesEditPermission = TimeSeriesDialogUtils.getTimeSeriesEditPermissionTypes(permissions, displayOptions);
            filteredSets.forEach(set -> {
                // Each request is built for PI JSON with the display's default view period and the
                // same time zero.
                final PiActionRequests piActionRequests = TimeSeriesDialogUtils.getTimeSeriesPiRequest(timeSeriesEditPermission, set, displayOptions.getViewPeriod(), timeZeroFromHeader, DocumentFormat.PI_JSON, timeSeriesView);
                 requests.putIfAbsent(set.toKey().toString(), piActionRequests);
            });
            ActionsJsonSerializer actionsJsonSerializer = new ActionsJsonSerializer();

            // One action configuration covers all filtered sets together, not one per set. The
            // null second argument is forwarded as given.
            final ActionConfig actionConfig = TimeSeriesDialogUtils.getActionConfig(filteredSets, null, dataStore, regionConfig);
            // The result is labelled "PI" and carries every per-set request collected above.
            final ActionResult actionResult = new ActionResult("PI", null, requests, actionConfig);

            ActionContent actionContent = new ActionContent(List.of(actionResult));

            return WebserviceResponseUtils.getOkResponse(
                SerializerUtilsImpl.toString(actionContent, actionsJsonSerializer), DocumentFormat.PI_JSON);
        } catch (IOException | DataStoreException e) {
            final String message = "FewsPiService.Error: Error thrown while generating output for get actions information";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    // Returns the actions for one topology node as JSON, built from the display groups and plots
    // that the node refers to.
    @GET
    @Path("topology/actions")
    public Response getTopologyActions(@QueryParam("nodeId") String nodeId,
                                       @QueryParam("timeZero") String timeZeroParam) {
        init();
        long timeZeroFromHeader = getTimeZeroFromHeader(timeZeroParam);
        final Permissions permissions = getPermissions(request);
        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        // Display groups are resolved at the request's time zero. The two true flags are passed
        // through as given.
        final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig,
            true, timeZeroFromHeader, true);
        // An unknown node id has no actions.
        final SegmentNode segmentNode = regionConfig.getTopology().getNode(nodeId) == null ? SegmentNode.NONE : regionConfig.getTopology().getNode(nodeId);
        ActionsJsonSerializer ssdActionsJsonSerializer = new ActionsJsonSerializer();

        // Permission problems inside are thrown as WebApplicationException from
        // getSsdActionContent itself, so they never reach the catch below.
        ActionContent content = getSsdActionContent(timeZeroFromHeader, permissions, dataStore, regionConfig,
                displayGroups, segmentNode);

        try {
            return WebserviceResponseUtils.getOkResponse(
                SerializerUtilsImpl.toString(content,ssdActionsJsonSerializer), DocumentFormat.PI_JSON);
        } catch (Exception e) {
            final String message = "FewsPiService.Error: Error thrown while generating output for display groups information";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    // Collects one ActionResult per plot reachable from the node. When the node refers to no
    // display group, no display and nothing in the display groups, it returns an ActionContent
    // built with true instead.
    private ActionContent getSsdActionContent(long timeZeroFromHeader, Permissions permissions, DataStore dataStore,
                                              RegionConfig regionConfig, DisplayGroups displayGroups, SegmentNode segmentNode) {
        // All four conditions must hold for the short-cut. A node that has only a display id, for
        // example, still goes through plot resolution.
        if (segmentNode.getNode().getDisplayGroupIds() == null && segmentNode.getNode().getDisplayId() == null &&
            displayGroups.getDisplayGroup(segmentNode) == null && displayGroups.getDisplayGroups(segmentNode).length == 0) {
            return new ActionContent(true);
        }

        ArrayList<ActionResult> ssdActionResults = new ArrayList<>();
        // The display options supply the default view period that each plot node may override.
        final TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);

        // The permissions are passed into the plot lookup, so the set of nodes depends on the
        // caller's rights when permissions are enabled.
        final List<DisplayGroups.PlotNode> plotNodes = DisplayGroupPlotUtils.getTopologyPlotNodes(segmentNode, displayGroups, permissions);
        try {
            for (DisplayGroups.PlotNode node : plotNodes) {
                // The overriding period is resolved relative to the wall clock, not the request's
                // time zero, and uses the configured time zone. A node without its own period
                // falls back to the display's view period.
                final RelativePeriod overrulingViewPeriod = DisplayGroupsUtil.getOverrulingPeriod(node, System.currentTimeMillis(), timeZone, displayOptions.getViewPeriod());
                // Each result is built for PI JSON at the request's time zero. The true flag and
                // the overriding period are passed through.
                ActionResult ssdActionResult = TimeSeriesDialogUtils.getSsdActionResult(null, permissions, timeZeroFromHeader, DocumentFormat.PI_JSON, true, overrulingViewPeriod, dataStore, regionConfig, node);
                ssdActionResults.add(ssdActionResult);
            }
        } catch (AccessDeniedException | DataStoreException e) {
            log.error(e);
            log.error("An error was thrown while generating output for display groups");
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse("FewsPiService.Error: Error thrown while generating output for display groups information"));
        }

        return new ActionContent(ssdActionResults);
    }

    // Returns the action description for a grid point, not the data itself. It shares all
    // validation with getTimeSeriesGrid through getGridTimeSeriesResponse.
    @GET
    @Path("timeseries/grid/actions")
    public Response getTimeSeriesGridActions(@QueryParam("layers") List<String> layers,
                                             @QueryParam("x") Double x, @QueryParam("y") Double y,
                                             @QueryParam("elevation") Double elevation,
                                             @QueryParam("bbox") String bbox,
                                             @QueryParam("crs") String crs,
                                             @QueryParam("externalForecastTime") String externalForecastTimeString,
                                             @QueryParam("startTime") String startTime,
                                             @QueryParam("endTime") String endTime,
                                             @QueryParam("ensembleId") String ensembleId,
                                             @QueryParam("ensembleMemberId") String ensembleMemberId,
                                             @QueryParam("showVerticalProfile") boolean showVerticalProfile,
                                             @DefaultValue("false") @QueryParam("importFromExternalDataSource") boolean importFromExternalDataSource,
                                             @QueryParam("documentVersion") String version,
                                             @QueryParam("documentFormat") String documentFormat) throws Exception {

        // The layers list is split here and again inside getGridTimeSeriesResponse.
        RequestUtils.splitRequestParametersByCommaDelimiter(layers);

        // The display flags are fixed to false, thinning to 1 and useMilliseconds to false,
        // because the actions response carries no values. actions=true selects the JSON action
        // branch.
        return getGridTimeSeriesResponse(layers, x, y, elevation, bbox, crs, externalForecastTimeString, startTime, endTime, ensembleId, ensembleMemberId, false, false, false, false, false, false, false, false, false, false, false, showVerticalProfile, false, importFromExternalDataSource, 1L, true, version, documentFormat);
    }

    // Returns the time series at a point of one grid layer. The produced media types include
    // octet-stream, so the format helper can answer with binary content.
    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM})
    @Path("timeseries/grid")
    public Response getTimeSeriesGrid(@QueryParam("layers") List<String> layers,
                                      @QueryParam("x") Double x, @QueryParam("y") Double y,
                                      @QueryParam("elevation") Double elevation,
                                      @QueryParam("bbox") String bbox,
                                      @QueryParam("crs") String crs,
                                      @QueryParam("externalForecastTime") String externalForecastTimeString,
                                      @QueryParam("startTime") String startTime,
                                      @QueryParam("endTime") String endTime,
                                      @QueryParam("ensembleId") String ensembleId,
                                      @QueryParam("ensembleMemberId") String ensembleMemberId,
                                      @QueryParam("convertDatum") boolean convertDatum,
                                      @QueryParam("useDisplayUnits") boolean useDisplayUnits,
                                      @QueryParam("showThresholds") boolean showThresholds,
                                      @QueryParam("showProducts") boolean showProducts,
                                      @QueryParam("showStatistics") boolean showStatistics,
                                      @QueryParam("omitMissing") boolean omitMissing,
                                      @QueryParam("omitEmptyTimeSeries") boolean omitEmptyTimeSeries,
                                      @QueryParam("onlyHeaders") boolean onlyHeaders,
                                      @QueryParam("onlyForecasts") boolean onlyForecasts,
                                      @QueryParam("onlyManualEdits") boolean onlyManualEdits,
                                      @QueryParam("showEnsembleMemberIds") boolean showEnsembleMemberIds,
                                      @QueryParam("showVerticalProfile") boolean showVerticalProfile,
                                      @DefaultValue("false") @QueryParam("useMilliseconds") boolean useMilliseconds,
                                      @DefaultValue("false") @QueryParam("importFromExternalDataSource") boolean importFromExternalDataSource,
                                      @DefaultValue("1") @QueryParam("thinning") long thinning,
                                      @QueryParam("documentVersion") String version,
                                      @QueryParam("documentFormat") String documentFormat) throws Exception {

        RequestUtils.splitRequestParametersByCommaDelimiter(layers);

        // Passes every client option through, with actions=false so that the data branch of
        // getGridTimeSeriesResponse is taken.
        return getGridTimeSeriesResponse(layers, x, y, elevation, bbox, crs, externalForecastTimeString, startTime, endTime, ensembleId, ensembleMemberId, convertDatum, useDisplayUnits, showThresholds, showProducts, showStatistics, omitMissing, omitEmptyTimeSeries, onlyHeaders, onlyForecasts, onlyManualEdits, showEnsembleMemberIds, showVerticalProfile, useMilliseconds, importFromExternalDataSource, thinning, false, version, documentFormat);
    }

	// Shared implementation of the grid data and grid actions endpoints. It checks the request in
	// a fixed order and returns a 400 at the first problem. It then builds the WMS map settings,
	// opens the layer's grid and either describes actions or reads the series. The map is disposed
	// on every path once it has been created.
	private Response getGridTimeSeriesResponse(List<String> layers, Double x, Double y, Double elevation, String bbox, String crs, String externalForecastTimeString,
	                                           String startTime, String endTime, String ensembleId, String ensembleMemberId, boolean convertDatum, boolean useDisplayUnits,
	                                           boolean showThresholds, boolean showProducts, boolean showStatistics, boolean omitMissing, boolean omitEmptyTimeSeries,
	                                           boolean onlyHeaders, boolean onlyForecasts, boolean onlyManualEdits, boolean showEnsembleMemberIds, boolean showVerticalProfile,
	                                           boolean useMilliseconds, boolean importFromExternalDataSource, long thinning, boolean actions, String version, String documentFormat) throws Exception {
		this.init();

		RequestUtils.splitRequestParametersByCommaDelimiter(layers);

		QueryParameters qp = new QueryParameters();

		// Checked before the size test, so an absent layer list is reported as missing rather than
		// as having the wrong count.
		if(layers == null || layers.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("layers is a required parameter.")
				.build();
		}

		// Only layers.get(0) is used below, so a second layer is refused rather than silently
		// ignored.
		if (layers.size() > 1) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("Only one layer is supported.")
					.build();
		}

		// A thinning of 0 or less is refused here. The default of 1 comes from the endpoint
		// annotation.
		if (thinning < 1) {
		    return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("Invalid value for the thinning parameter. Value should be > 0.")
				.build();
        }
        qp.setOmitEmptyTimeSeries(omitEmptyTimeSeries);
		qp.setThinning(thinning);

		try {
			// parseDate returns null for an absent value. The required check follows after both
			// parses, so a malformed value is reported before a missing one.
			qp.setStartTime(parseDate(startTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}

		try {
			qp.setEndTime(parseDate(endTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}

		// Both bounds are mandatory for grids. getEndTime is also used later as the time for the
		// grid headers in the actions branch.
		if (qp.getStartTime() == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("startTime is a required parameter.")
			.build();
		}
		if (qp.getEndTime() == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("endTime is a required parameter.")
			.build();
		}

		// Together with the next check this requires both ensemble fields or neither. One given
		// without the other produces the same message.
		if (ensembleMemberId != null && ensembleId == null) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.")
					.build();
		}
		if (ensembleMemberId == null && ensembleId != null) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.")
					.build();
		}

		// x and y are boxed Doubles, so null means absent. A primitive would have turned an absent
		// value into 0.
		if(x == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("x is a required parameter.")
			.build();
		}
		if(y == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("y is a required parameter.")
			.build();
		}

		// The bounding box cannot be defaulted, because the grid point is interpreted within it
		// through the map settings.
		if(bbox == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("bbox is a required parameter.")
			.build();
		}

		// A fixed elevation and a vertical profile are exclusive: the profile spans all elevations
		// while an elevation selects one.
		if(elevation != null && showVerticalProfile) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("It is not allowed to specify an elevation and showVerticalProfile at the same time.")
			.build();
		}

		WmsMapSettings wmsMapSettings = new WmsMapSettings();
		// Without a crs the box is read in EPSG:3857 coordinates.
		if (crs == null) {
            crs = "EPSG:3857";
        }
		wmsMapSettings.setCrs(crs);
		// determineBoundingBox fills the map settings from the bbox string and reports failure
		// with false. The unparsed string is echoed back in the 400 message.
		if (!WmsRequestUtils.determineBoundingBox(bbox, wmsMapSettings)) {
		    return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("No valid bounding box was set: '" + bbox + "'")
					.build();
        }
		qp.setShowEnsembleMemberIds(showEnsembleMemberIds);
		qp.setOnlyManualEdits(onlyManualEdits);
		qp.setConvertDatum(convertDatum);
		qp.setUseDisplayUnits(useDisplayUnits);
		qp.setShowThresholds(showThresholds);
		qp.setShowProducts(showProducts);
		qp.setShowStatistics(showStatistics);
		qp.setOmitMissing(omitMissing);
		qp.setOnlyForecasts(onlyForecasts);
		qp.setOnlyHeaders(onlyHeaders);
		qp.setVersion(version);
		// The client flag counts only when an archive is configured.
		// getImportFromExternalDataSource gives the rules.
		qp.setImportFromExternalDataSource(getImportFromExternalDataSource(WebserviceInstance.getInstance().getArchive(), importFromExternalDataSource));
		qp.setEnsembleId(ensembleId);
		qp.setEnsembleMemberId(ensembleMemberId);
		qp.setShowVerticalProfile(showVerticalProfile);

		// Verification of the external forecast time
		if (externalForecastTimeString != null && !externalForecastTimeString.isEmpty()) {
			try {
				parseDate(externalForecastTimeString);
			} catch (ParseException parseException) {
				return handleInvalidDateResponse("externalForecastTime", externalForecastTimeString);
			}
		}

		// The log names the public endpoint that was called, so the two entry points can be told
		// apart in the log.
		logCall(actions ? "FewsPiServiceV1.getTimeSeriesGridActions" : "FewsPiServiceV1.getTimeSeriesGrid", qp);

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		WmsMap wmsMap = null;
		try {
			// Returns NONE unless import from the external data source is on. Otherwise it carries
			// the observed period built from startTime and endTime.
			SeamlessIntegrationParameters seamlessIntegrationParameters = createSeamlessIntegrationParameters(qp);
			String layer = layers.get(0);
			// A null elevation stays null instead of being unboxed. The configured time zone and
			// date format are passed on for interpreting the forecast time string.
			wmsMap = WebserviceTimeSeriesGridUtils.getGridByLayer(getPermissions(request), layer, externalForecastTimeString, seamlessIntegrationParameters, elevation == null ? null : elevation.floatValue(), timeZone, dateFormat);
			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			// In the actions branch no values are read. It only resolves which series exist at the
			// point and what action configuration they get.
			if (actions) {
				// Headers are created at the requested end time for the grid point, honouring the
				// ensemble selection and the profile flag.
				FewsTimeSeriesHeaders headers = WebserviceTimeSeriesGridUtils.getTimeSeriesHeadersForGrid(showVerticalProfile, ensembleId, ensembleMemberId, wmsMap.getExternalForecastTime(), x, y, elevation, qp.getEndTime().getTime(), wmsMapSettings, wmsMap, dataStore);
				// Any U/V component pairs among the headers are converted to amplitude and
				// direction before the sets are taken from them.
				headers = TimeSeriesDialogPostProcessingUtil.convertUVToAmplitudeDirection(headers);
				// The layer's reference parameter goes into the action configuration together with
				// the profile flag and the elevation.
				Parameter zParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(wmsMap.getCoverageLayerTimeSeries());
				List<TimeSeriesSet> timeSeriesList = headers.getTimeSeriesSets().stream().toList();

				Map<String, PiActionRequests> requests = new LinkedHashMap<>();
				// The single request re-issues this call against the data endpoint timeseries/grid
				// with the same query string. A client that follows it receives the series
				// described here. The key is the empty string because there is only one request.
				requests.putIfAbsent("", new PiActionRequests("rest/fewspiservice/v1/timeseries/grid?" + request.getQueryString()));
				// Float.NaN is passed when no elevation was given, because the configuration call
				// takes a primitive float.
				ActionConfig actionConfig = TimeSeriesDialogUtils.getActionConfig(timeSeriesList, null, dataStore, dataStore.getConfig().unmarshalRegionConfig(), zParameter, showVerticalProfile, elevation != null ? elevation.floatValue() : Float.NaN);
				ActionResult actionResult = new ActionResult("PI", null, requests, actionConfig);
				ActionContent actionContent = new ActionContent(List.of(actionResult));
				ActionsJsonSerializer actionsJsonSerializer = new ActionsJsonSerializer();
				// Key writing is turned off for this response, since its single request was stored
				// under the empty key above.
				actionsJsonSerializer.setWriteTimeSeriesKeys(false);
				return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(actionContent, actionsJsonSerializer), DocumentFormat.PI_JSON);
			} else {
				// The data branch writes the series in the requested document format, with values
				// in the configured time zone and milliseconds if asked.
				return TimeSeriesResponseUtils.getTimeSeriesForGrid(qp, wmsMap.getExternalForecastTime(), x, y, elevation, wmsMapSettings, wmsMap, format, properties, dataStore, timeZone, useMilliseconds);
			}
		} catch (WmsBadRequestException wmsBadRequestException) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity(wmsBadRequestException.getMessage())
				.build();
		} finally {
			// wmsMap stays null if getGridByLayer threw, so dispose is called only for a map that
			// was actually created.
			if (wmsMap != null) {
				wmsMap.dispose();
			}
		}
	}

    // Reads the scalar and sample series of one topology node from the embedded client. The period
    // defaults to the zoom of the open time series dialog, and the result is written as PI JSON or
    // PI XML.
    @GET
    @Path("timeseries/topology/node")
    public Response getTimeSeriesByTopologyNodeId(

            @QueryParam(value = "documentFormat") String _documentFormat,
            @QueryParam(value = "documentVersion") String _documentVersion,
            @QueryParam(value = "topologyNodeId") String _topologyNodeId,
            @QueryParam(value = "timeZero") String _timeZero,
            @QueryParam(value = "startTime") String _startTime,
            @QueryParam(value = "endTime") String _endTime,
            @DefaultValue("false") @QueryParam(value = "thresholdsVisible") boolean _thresholdsVisible,
            @DefaultValue("true") @QueryParam(value = "omitMissing") boolean _omitMissing,
            @QueryParam(value = "useDisplayUnits") boolean _useDisplayUnits,
            @QueryParam(value = "convertDatum") boolean _convertDatum
    ) {
        // The environment is present only when running embedded or stand-alone. Both the dialog
        // and the display-group visibility setting used below come from it.
        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("Only supported when running embedded in a Operator Client or in a Stand Alone").build();
        }

        init();

        if (_topologyNodeId == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("topologyNodeId is a required parameter.").build();
        }

        // Each date is parsed only when present. A malformed one is answered with a 400 naming the
        // parameter.
        Date startTime = null;
        try {
            if (_startTime != null) {
                startTime = parseDate(_startTime);
            }
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startTime", _startTime);
        }

        Date endTime = null;
        try {
            if (_endTime != null) {
                endTime = parseDate(_endTime);
            }
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endTime", _endTime);
        }

        Date timeZero = null;
        try {
            if (_timeZero != null) {
                timeZero = parseDate(_timeZero);
            }
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("timeZero", _timeZero);
        }

        // The raw strings are compared rather than the parsed dates, so exactly one bound being
        // present is always refused.
        if ((_startTime == null && _endTime != null) || (_endTime == null && _startTime != null)) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("startTime and endTime should either be both specified or not specified.").build();
        }

        // With neither bound given, the period is the zoomed period of the primary or first open
        // dialog. The request fails when no dialog is open.
        if (_startTime == null && _endTime == null) {
            // Use the zoomed period of the time series dialog
            final TimeSeriesDialog dialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
            if (dialog == null) {
                return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                        .entity("startTime and endTime are required when no time series dialog is open.").build();
            }
            startTime = new Date(dialog.getZoomedPeriod().getStartTime());
            endTime = new Date(dialog.getZoomedPeriod().getEndTime());
        }

        // The version string is turned into a PI version with the same helper the samples code
        // uses.
        DocumentFormat documentFormat = WebserviceResponseUtils.getDocumentFormat(_documentFormat);
        PiVersion piVersion = SamplesUtils.getPiVersion(_documentVersion);

        // The thread is registered for the length of the try block and released by the
        // try-with-resources.
        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {

            // Unlike most endpoints this uses the default region config rather than
            // unmarshalRegionConfig.
            RegionConfig region =
                    WebserviceInstance.getInstance().getDataStore().getConfig().getDefaultRegionConfig();
            // System time follows the embedded explorer's time step (see getSystemTime), and it is
            // also the default time zero when none was given.
            long systemTime = getSystemTime();
            if (timeZero == null) {
                timeZero = new Date(systemTime);
            }
            DisplayGroups displayGroups = DisplayGroups.getInstance(
                    WebserviceInstance.getInstance().getDataStore(),
                    region,
                    systemTime,
                    WebserviceInstance.getInstance().getEnvironment().isShowLocationsOutsideVisibilityPeriod());

            // An id that is not in the topology is answered with 404, not 400.
            SegmentNode node =
                    region.getTopology().getNode(_topologyNodeId);

            // getNode signals an unknown id with null.
            if (node == null) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain")
                        .entity("Topology node not found.").build();
            }

            // Only scalars and samples of the node are collected, and the NONE sentinel means
            // there is nothing to read.
            TimeSeriesSets timeSeriesSets = displayGroups.getScalarsAndSamplesForTopologyNode(node);
            // An empty result is the NONE sentinel.
            if (timeSeriesSets == TimeSeriesSets.NONE) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain")
                        .entity("No time series sets found for topology node.").build();
            }

            // Thresholds are read along with the series only when thresholdsVisible is true. A
            // null result is answered with 404.
            TimeSeriesArrays timeSeriesArrays = EmbeddedTimeSeriesUtils.readTimeSeriesArrays(
                    WebserviceInstance.getInstance().getDataStore(),
                    WebserviceInstance.getInstance().getSessionSystemActivityDescriptor(),
                    startTime,
                    timeZero,
                    endTime,
                    timeSeriesSets,
                    _thresholdsVisible);

            if (timeSeriesArrays == null) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain")
                        .entity("No time series found.").build();
            }

            // The id map comes from the export id map property, so the ids in the export can
            // differ from internal ones.
            IdMap exportIdMap = DacUtils.getIdMap(WebserviceInstance.getInstance().getDataStore(), properties.getProperty(DacUtils.ConfigProperties.EXPORT_IDMAP_ID.toString(), null));
            // Display-unit conversions are applied only when asked for. null leaves the values in
            // their stored units.
            UnitConversions unitConversions = _useDisplayUnits ? region.getParameters().getConfigUnitConversions() : null;
            // The export is in GMT. Missing values are written as NaN.
            TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(
                    timeSeriesArrays,
                    TimeZoneUtils.GMT,
                    null,
                    unitConversions,
                    exportIdMap,
                    Float.NaN,
                    _convertDatum,
                    _omitMissing);

            // PI_JSON selects the JSON serializer. Any other format, including an absent one,
            // falls through to the PI XML serializer.
            if (documentFormat == DocumentFormat.PI_JSON) {
                return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
                        .entity(TextUtils.toString(timeSeriesExportContent, new PiJsonTimeSeriesSerializer(0, piVersion, false), "")).build();
            } else {
                return Response.ok().type(MediaType.APPLICATION_XML_TYPE)
                        .entity(TextUtils.toString(timeSeriesExportContent, (XmlSerializer)new PiTimeSeriesSerializer(piVersion), "")).build();
            }
        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while getting selected filter ids: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }

	// Serves files from the web operator client resources. isPublicUrl lists this path as public
	// together with the public web OC configuration.
	@GET @Path("resources/static/{path:.+}")
	public Response getStaticResources(@PathParam("path") String path) {
		init();

		//Parameter validation
		if (path == null) {
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("resourceId is a required path parameter").build();
		}

		// The thread is registered while the file is resolved and its response is built.
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			return WebOperatorClientResourcesUtils.getStaticFile(path, WebserviceInstance.getInstance().getDataStore());
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the resource: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}


    // Used both in the class-level @Path and by isPublicUrl to strip the service prefix from a
    // request path.
    public static final String FEWSPISERVICE_V_1 = "/fewspiservice/v1/";

    // Messages pass through log4j. The %s placeholders and the lazily computed supplier in runTask
    // are handed to its formatting.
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

    // Injected by JAX-RS per request. This class does not read it.
    @Context
    private ServletContext context = null;
    // The current HTTP request, injected by JAX-RS. It supplies the user for permissions, the
    // archive attribute filters, the URL properties for runtask and the query string echoed in
    // grid actions.
    @Context
    private HttpServletRequest request = null;

    // Pattern used until readProperties replaces it with the configured DATE_FORMAT. Its literal
    // 'Z' is a character in the text, so the zone comes from the formatter's time zone, not from
    // the string.
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    // Fallback pattern for values with fractional seconds. parseDate tries it only when the
    // primary parse fails and the text contains a dot.
    private static final String DEFAULT_DATE_FORMAT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // GMT until init replaces it. It drives the date formats, getSystemTime and most serializers.
    private TimeZone timeZone = TimeZoneUtils.GMT;
    // Hourly equidistant step until init reads TIME_STEP or a cardinal time step. It is used when
    // tasks are started.
    private TimeStep timeStep = SimpleEquidistantTimeStep.decode("equidistant 3600s");

    // Built for GMT here and rebuilt in readProperties once the configured time zone and pattern
    // are known.
    private FastDateFormat dateFormat = FastDateFormat.getInstance(DEFAULT_DATE_FORMAT, timeZone, Locale.US, null);
    private FastDateFormat dateFormatWithMillis = FastDateFormat.getInstance(DEFAULT_DATE_FORMAT_WITH_MILLIS, timeZone, Locale.US, null);

    // A fresh empty instance, so the identity check in init treats the first call as a change and
    // reads the shared properties.
    private Properties properties = new Properties();
    // Off by default. While it is off getPermissions returns null.
    private boolean enablePermissions = false;

    // User name used when the request carries no principal, both for permissions and for
    // getUserName.
    private String defaultUser = null;
    // Read-only defaults to true until the READONLY_MODE property or the general configuration
    // section says otherwise. It is passed to both web OC configuration serializers.
    private boolean readonlyMode = true;

    // Holds the last configuration object seen by init. Its identity is compared on each call to
    // decide whether readConfiguration must run again.
    private WebServicesComplexType webServicesConfiguration = null;
    // Id of the web operator client configuration from the properties, or null. Both web OC
    // endpoints pass it to the configuration lookup.
    private String webOperatorClient = null;

    // Tells a filter in front of this service whether a request path needs no authentication. The
    // path is lower-cased and everything up to and including /fewspiservice/v1/ is dropped before
    // the prefix checks. For example, /rest/fewspiservice/v1/weboc/config/public becomes
    // weboc/config/public and matches. A path without the service prefix is tested as a whole.
    public static boolean isPublicUrl(HttpServletRequest servletRequest)
    {
        // A request mapped to the servlet root has no path info, and such a request is treated as
        // not public.
        if (servletRequest.getPathInfo() == null) {
            return false;
        }
        String pathInfo = servletRequest.getPathInfo().toLowerCase();
        int index = pathInfo.indexOf(FEWSPISERVICE_V_1);
        if (index != -1) {
            pathInfo = pathInfo.substring(index + FEWSPISERVICE_V_1.length());
        }
        return  pathInfo.startsWith(WEB_OC_CONFIG_PUBLIC_PATH) ||
                pathInfo.startsWith(RESOURCES_STATIC_PATH);
    }

    // Convenience overload that does not change the time zone.
    protected void init() {
        init(null);
    }

    // Brings the instance state up to date with the shared web-service setup. Properties and
    // configuration are compared by reference, so they are re-read only when the shared objects
    // have been replaced. A time zone name applies to this instance before the property and
    // configuration steps, which may then overwrite it.
    protected void init(String timeZoneName) {
        try {
            // The version banner is logged until the client configuration is initialized.
            if (!WebserviceInstance.getInstance().isClientConfigInitialized()) {
                log.info(WebserviceInstance.getInstance().getVersionInfo());
            }
            // tryParseTimeZone decides what an unrecognised name yields. readConfiguration falls
            // back to GMT only when it runs itself.
            if (timeZoneName != null) {
                timeZone = TimeZoneUtils.tryParseTimeZone(timeZoneName);
            }
            Properties clientConfigProperties = WebserviceInstance.getInstance().getWebServicesProperties();
            // Reference inequality rather than equals: a replaced properties object triggers a
            // re-read even when its content is the same.
            if (properties != clientConfigProperties) {
                properties = clientConfigProperties;
                readProperties(properties);
            }
            WebServicesComplexType wsConfig = WebserviceInstance.getInstance().getWebServicesConfiguration();
            // If the shared configuration is null it equals the initial null, and
            // readConfiguration does not run.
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

    // Returns the active date pattern as plain text, marked as not cacheable, so clients can
    // format request dates to match parseDate.
    @GET
    @Path(PATH_DATEFORMAT)
    public Response getDateFormat(@QueryParam("documentVersion")
                                               String version,
                                            @QueryParam("documentFormat")
                                            String documentFormat) {
        init();
        return Response.ok().cacheControl(WebserviceResponseUtils.getNoCache()).entity(dateFormat.toPattern()).type(MediaType.TEXT_PLAIN).build();
    }

    // Returns the id of the time zone that dates are parsed and written in, as set by the
    // properties or configuration.
    @GET
    @Path(PATH_TIMEZONEID)
    public Response getTimeZoneId(@QueryParam("documentVersion")
                                               String version,
                                            @QueryParam("documentFormat")
                                            String documentFormat) {
        init();
        return Response.ok().cacheControl(WebserviceResponseUtils.getNoCache()).entity(timeZone.getID()).type(MediaType.TEXT_PLAIN).build();
    }

    // Returns one filter, the default filter when no id is given, serialized together with the
    // full filter tree in the requested format.
    @GET
    @Path(FILTERS_PATH)
    public Response getFilters(@QueryParam("filterId") String filterId,
                                         @QueryParam("documentVersion")
                                         String version,
                                         @QueryParam("documentFormat")
                                         String documentFormat) {
        init();

        // Blank and whitespace-only ids become null here, which selects the default filter.
        filterId = TextUtils.trimToNull(filterId);
        log.debug("FewsPiService.Debug: GetFilters for filterId %s and versions %s", filterId, version);

        DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        Filters allFilters = dataStore.getConfig().unmarshalRegionConfig().getFilters();

        // The default filter is chosen from all region filters according to the properties.
        Filter defaultFilter = WebserviceFilterUtils.getDefaultFilter(allFilters, properties);
        DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
        try {
            // The lookup is made with VIEW permission. Its failures end in the catch below as an
            // internal error.
            Filter filter = WebserviceFilterUtils.getFilter(defaultFilter, filterId, getPermissions(request),
                    DacUtils.PermissionType.VIEW);
            // The serializer receives all filters as well, not only the selected one.
            Serializer<Filter> filterSerializer = SerializerFactory.createFilterSerializer(allFilters, version, format);
            return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(filter, filterSerializer), format);
        } catch (Exception e) {
            String message = "FewsPiService.Error: Error thrown while generating Filters for output format";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    // Runs a workflow that writes its results into a fresh export folder, waits for it to finish
    // and returns the first output file as an attachment. Grid extent and cell size go to the task
    // as properties, and the folder can be deleted afterwards.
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
        // Declared outside the try so the finally block can delete the folder even when the run
        // failed.
        File outputFolderTaskRun = null;
        try {
            init();

            RunParameters runParameters = new RunParameters();
            runParameters.setWorkflowId(workflowId);

            try {
                // startTime is used both as the run start and as its time zero, so the task is
                // positioned at the start of the requested period.
                runParameters.setStartTime(parseDate(startTime));
                runParameters.setTimeZero(parseDate(startTime));
            } catch (ParseException parseException) {
                return handleInvalidDateResponse("startTime", startTime);
            }
            try {
                runParameters.setEndTime(parseDate(endTime));
            } catch (ParseException parseException) {
                return handleInvalidDateResponse("endTime", endTime);
            }

            // The grid extent and cell sizes are handed over as strings and become properties of
            // the task run.
            nl.ixvodex.util.Properties.Builder builder = PiProcessDataUtils.createProperties(xMin, xMax, yMin, yMax, xCellSize, yCellSize);
            String value = WebserviceProcessDataUtils.getExportFolderFromProperties(properties);
            File rootExportFolder = new File(value);
            // The root export folder comes from the properties and is created on first use. When
            // mkdirs fails the request ends with a 500 before any task is started.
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

            // The current millisecond time gives each run its own folder name, for example
            // processData followed by the clock value.
            outputFolderTaskRun = new File(value, "processData" + time);
            // The absolute path and the bare folder name are both passed, so the workflow can
            // refer to either.
            builder.addString("EXPORT_FOLDER_PROCESS_DATA", outputFolderTaskRun.getAbsolutePath());
            builder.addString("EXPORT_FOLDER_PROCESS_DATA_FOLDER_NAME", outputFolderTaskRun.getName());


            log.info("Export folder for this run:" + outputFolderTaskRun.getAbsolutePath());

            DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
            // The task is started with the caller's permissions, the configured time step and the
            // run flag. The call returns the task id.
            String taskId = WebserviceTaskRunUtils.runTaskWithParameters(runParameters, dataStore, getPermissions(request), timeStep,
                    builder.build(), runLocallyAndPromoteToServer);
            // This blocks until the task completes. The result tells the output check whether the
            // run succeeded.
            boolean success = WebserviceTaskRunUtils.waitForTaskToComplete(taskId, dataStore);

            // Returns the files the run produced for this task. Every one is logged before the
            // first is chosen.
            File[] files = WebserviceProcessDataUtils.checkOutputTransformation(outputFolderTaskRun, taskId, success);
            for (File file: files) {
                log.info("Output file:" + file.getAbsolutePath());
            }
            // Only the first file is returned. An empty array fails here and is answered through
            // the catch with a 500.
            File file = files[0];

            // The body is an open stream on the file. Its name becomes the attachment name in
            // Content-Disposition.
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
            if (outputFolderTaskRun != null && deleteOutputFolder) {
                WebserviceProcessDataUtils.deleteOutputFolder(outputFolderTaskRun);
            }
        }
    }

    // Returns the parameter node tree from the region configuration in the requested format.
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

    // Returns every qualifier of the region, optionally with attributes. Only PI XML is accepted.
    @GET
    @Path(QUALIFIERS_PATH)
    public Response getQualifiers(@QueryParam("documentVersion")
                                      String version,
                                       @QueryParam("documentFormat")
                                      String documentFormat, @QueryParam("showAttributes") boolean showAttributes) {
        init();

        DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

        // Any format other than PI_XML is refused with a 400 that is built with the shared
        // date-error helper.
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

    // Returns the locations that have series matching the filter, parameters or parameter group,
    // read as headers only. An archive web service answers from its own archive configuration
    // instead.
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

        // Splitting comes first so that each id is validated on its own in the loop below.
        RequestUtils.splitRequestParametersByCommaDelimiter(parameterIds);

        QueryParameters qp = new QueryParameters();
        qp.setFilterId(TextUtils.trimToNull(filterId));
        // Only headers are needed, because locations are derived from the series headers and not
        // from their values.
        qp.setOnlyHeaders(true);
        qp.setShowLocationAttributes(showAttributes);

        logCall("FewsPiServiceV1.getLocations", qp);

        DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

        DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        // Every requested parameter must exist. The first unknown one ends the request with a 400
        // that does not name it.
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

        // The group is checked before addParametersToRequest, because getParameterIdsFromRequest
        // assumes the group exists.
        if (parameterGroupId != null && dataStore.getConfig()
                .unmarshalRegionConfig()
                .getParameters()
                .getGroups()
                .getParameterGroup(parameterGroupId) == null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity("Parameter group does not exist").build();
        }
        // Adds the explicit ids and the group's members to the query. When both are empty the
        // query is left unrestricted.
        addParametersToRequest(parameterIds, parameterGroupId, dataStore.getConfig().unmarshalRegionConfig().getParameters(), qp);
        // The export id map is resolved before the archive branch, but only the regular branch
        // passes it on.
        IdMap exportIdMap = DacUtils.getIdMap(dataStore, properties.getProperty(WebservicePropertyKeys.EXPORT_IDMAP_ID.toString(), null));

        // On an archive web service the answer depends only on the format; the filter and
        // parameters are not applied.
        if (isArchiveWebService()) {
            return LocationResponseUtils.getLocationsResponseForArchivePiWebservice(format);
        }

        // The series content is read with the caller's permissions, at the system time that
        // getSystemTime computes.
        TimeSeriesContent timeSeriesExportContent =
                getTimeSeriesContent(properties, qp, getPermissions(request), getSystemTime());

        // Location relations and time dependency are added only when asked for. Ids are mapped
        // through the export id map.
        return LocationResponseUtils.getLocationResponseForFewsPiWebservice(timeSeriesExportContent, version,
                qp,
                format,
                includeLocationRelations,
                includeTimeDependency,
                exportIdMap);
    }

    // Writes the combined parameter ids into the query. When the set is empty the previous
    // parameter ids are kept, which leaves the query unrestricted by parameter.
    private static void addParametersToRequest(List<String> requestedParameterIds, String parameterGroupId,
                                               RegionParameters regionParameters, QueryParameters queryParameters) {

        Set<String> parameterIds = getParameterIdsFromRequest(requestedParameterIds, parameterGroupId, regionParameters);

        if (parameterIds.isEmpty()) {
            return;
        }

        queryParameters.setParameterIds(parameterIds.toArray(String[]::new));
    }

    // Returns the requested ids plus every member of the group. For example, ids [a] and a group
    // holding b and c give {a, b, c}. The HashSet removes duplicates and does not keep order.
    private static Set<String> getParameterIdsFromRequest(List<String> requestedParameterIds, String parameterGroupId,
                                                          RegionParameters regionParameters) {
        Set<String> parameterIds = new HashSet<>(requestedParameterIds);
        // The group is looked up without a null check, so callers must confirm first that the
        // group exists.
        if (parameterGroupId != null) {
            Parameters parameters = regionParameters.getGroups().getParameterGroup(parameterGroupId).getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                parameterIds.add(parameters.get(i).getId());
            }
        }
        return parameterIds;
    }


    // Returns the parameters of the series matching the filter, optionally with attributes. An
    // archive web service answers from the archive instead.
    @GET
    @Path("parameters")
    public Response getParameters(@QueryParam("filterId") String filterId,
                                  @QueryParam("useDisplayUnits") boolean useDisplayUnits,
                                  @QueryParam("showAttributes") boolean showAttributes,
                                  @QueryParam("documentVersion") String version,
                                  @QueryParam("documentFormat") String documentFormat) {
        init();
        QueryParameters qp = new QueryParameters();
        qp.setFilterId(TextUtils.trimToNull(filterId));
        qp.setOnlyHeaders(true);
        qp.setShowParameterAttributes(showAttributes);
        logCall("FewsPiServiceV1.getParameters", qp);

        final DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

        // On an archive web service only the format is used, and the filter and attribute flag are
        // ignored.
        if (isArchiveWebService()) {
            return WebserviceParameterUtils.getParametersResponseForFewsArchivePiWebservice(format);
        }

        // Headers only, read with the caller's permissions at the system time.
        TimeSeriesContent timeSeriesExportContent = getTimeSeriesContent(properties, qp, getPermissions(request), getSystemTime());

        return getParameterResponseForFewsPiWebservice(version, timeSeriesExportContent,format, showAttributes);
    }

    // Writes the parameters of the given content with a serializer chosen by version, format and
    // attribute flag. Any failure becomes an internal-error response thrown as
    // WebApplicationException.
    private Response getParameterResponseForFewsPiWebservice(String version, TimeSeriesContent timeSeriesExportContent,
                                                             DocumentFormat format, boolean showAttributes) {
        try {
            Serializer<TimeSeriesContent> parametersSerializer = SerializerFactory.createParametersSerializer(
                version, format, showAttributes, properties);
            return WebserviceResponseUtils.getOkResponse(timeSeriesExportContent, parametersSerializer, format);
        } catch (Exception e) {
            final String message =  "FewsPiService.Error: Error thrown while generating Parameters for output format";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    // Builds the 400 that names the bad parameter and quotes the primary date pattern. The
    // millisecond fallback pattern is not mentioned in the message.
    private Response handleInvalidDateResponse(String parameterName, String parameterValue) {
        return Response.status(Response.Status.BAD_REQUEST)
            .type(MediaType.TEXT_PLAIN)
            .entity("Invalid "+parameterName+". It doesn't match the date format " +dateFormat.toPattern())
            .build();
    }

    // Renders one display group plot as a PNG of the requested size over the requested period,
    // using the caller's permissions to find the plot.
    @GET
    @Path("displaygroups/plot")
    public Response getDisplayGroupPlot(@QueryParam("displayGroupId") String displayGroupId,
                                        @QueryParam("displayId") String displayId,
                                        @QueryParam("startTime") String startTime,
                                        @QueryParam("endTime") String endTime,
                                        @QueryParam("width") Integer pixelWidth,
                                        @QueryParam("height") Integer pixelHeight) {
        init();
        // An absent width or height falls back to 1080 by 720 pixels.
        int width = 1080;
        if (pixelWidth != null) {
            width = pixelWidth;
        }
        int height = 720;
        if (pixelHeight != null) {
            height = pixelHeight;
        }
        // All four identifying and period parameters are required and are checked before any date
        // is parsed.
        if (displayGroupId == null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .type(MediaType.TEXT_PLAIN)
                .entity("nodeId is a required parameter")
                .build();
        }
        if (displayId == null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .type(MediaType.TEXT_PLAIN)
                .entity("displayId is a required parameter")
                .build();
        }
        if(startTime == null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .type(MediaType.TEXT_PLAIN)
                .entity("startTime is a required parameter")
                .build();
        }
        if(endTime == null) {
            return Response.status(Response.Status.BAD_REQUEST)
                .type(MediaType.TEXT_PLAIN)
                .entity("endTime is a required parameter")
                .build();
        }

        long startTimeMillis;
        try{
            // The start and end are known to be non-null at this point, so getTime parses them.
            // The MIN and MAX defaults are there only to satisfy its signature.
            startTimeMillis = getTime(startTime, Long.MIN_VALUE);
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startTime",startTime);
        }
        long endTimeMillis;
        try{
            endTimeMillis = getTime(endTime, Long.MAX_VALUE);
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endTime",endTime);
        }

        try {
            DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
            // The plot is resolved against the wall clock, not against getSystemTime.
            long timeZero = System.currentTimeMillis();
            final DisplayGroups.PlotNode plotNode = DisplayGroupPlotUtils.getPlotNode(dataStore, timeZero, displayGroupId,
                displayId, getPermissions(request));

            // A plot id that cannot be found, or that the permissions hide, is answered with 404.
            if(plotNode == null) {
                return Response.status(Response.Status.NOT_FOUND)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Plot not found")
                    .build();
            }
            // The image is drawn at the requested pixel size, with time labels in the configured
            // date format.
            final BufferedImage image = DisplayGroupPlotUtils.getPlotImage(dataStore, width, height, plotNode, startTimeMillis,
                endTimeMillis, dateFormat);

            // A plot that was found but could not be drawn is answered with 400.
            if(image == null) {
                return Response.status(Response.Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Image could not be generated")
                    .build();
            }

            // The PNG is encoded only when the container writes the response, so encoding errors
            // happen after this method has returned.
            Response.ResponseBuilder responseBuilder = Response.ok()
                .cacheControl(WebserviceResponseUtils.getNoCache())
                .header("content-type", "image/png")
                .entity((StreamingOutput) output -> ImageIO.write(image, "png", output));

            return responseBuilder.build();
        } catch (Exception e) {
            final String message = "FewsPiService.Error: Error thrown while generating plot for displayGroup plot";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    // Returns the topology tree as PI JSON. The display groups and the caller's permissions are
    // used while serializing the nodes.
    @GET
    @Path("topology/nodes")
    public Response getTopology(@QueryParam("documentVersion") String version,
                                @QueryParam("documentFormat") String documentFormat) {
        init();
        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        Topology topology = regionConfig.getTopology();
        try {
            // Display groups are built at the current wall-clock time. The two true flags are
            // passed through as given.
            final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, true, System.currentTimeMillis(), true);
            PiTopologySerializer piTopologySerializer = new PiTopologySerializer(displayGroups, topology, getPermissions(request));
            return WebserviceResponseUtils.getOkResponse(
                SerializerUtilsImpl.toString(topology, piTopologySerializer, ""), DocumentFormat.PI_JSON);
        } catch (Exception e) {
            final String message = "FewsPiService.Error: Error thrown while generating output for topology";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    // Returns the display group tree as PI JSON. Topology is passed only as the root object for
    // the serializer.
    @GET
    @Path("displaygroups/nodes")
    public Response getDisplayGroupsNodes() {
        init();
        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        Topology topology = regionConfig.getTopology();
        try {
            final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, true, System.currentTimeMillis(), true);
            PiDisplayGroupsSerializer piDisplayGroupsSerializer = new PiDisplayGroupsSerializer(displayGroups, getPermissions(request));
            return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(topology,
                piDisplayGroupsSerializer, ""),DocumentFormat.PI_JSON);
        } catch (Exception e) {
            final String message = "FewsPiService.Error: Error thrown while generating output for topology";
            log.warn(message, e);
            throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
        }
    }

    // Returns the sets to offer for the filters. Plain filters return their configured sets
    // directly. When any filter is constraint based, headers are created from the data with a
    // factory filter limited to the requested locations and parameters, and the sets of those
    // headers are returned.
    private static TimeSeriesSets getTimeSeriesSets(DataStore dataStore, RegionConfig regionConfig, Filters filters,
                                                    List<String> requestedLocationsIds, Set<String> parameterIds) throws DataStoreException {
        // A filter without constraints already names its sets, so no data store access is needed.
        if (!filters.containsAnyConstraintBasedFilter()) {
            return filters.getTimeSeriesSets();
        }

        // Requested ids are mapped through the region locations. The resulting list restricts
        // header creation.
        ArrayList<Location> requestedLocations = requestedLocationsIds.stream()
            .map(regionConfig.getLocations()::get)
            .collect(Collectors.toCollection(ArrayList::new));

        Locations locations = LocationUtils.asList(requestedLocations);
        List<Parameter> parameters = parameterIds.stream()
            .map(regionConfig.getParameters()::get)
            .collect(Collectors.toList());

        // The view runs at the current wall clock, not at the request's time zero.
        final TimeSeriesView view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());

        // Only the location and parameter restrictions are set; the other constructor arguments
        // are null or false.
        final TimeSeriesHeaderFactory.FactoryFilter factoryFilter =
            new TimeSeriesHeaderFactory.FactoryFilter(null, false, null, locations, ParameterUtils.asList(parameters), null);
        view.setHeaderFactoryFilter(factoryFilter);
        final FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(filters);
        return headers.getTimeSeriesSets();
    }

    // Expands each set into one set per location, keeping only sets whose parameter is requested
    // and locations that are requested. For example, a set with locations L1 and L2 and a request
    // for L2 gives a single set for L2. Empty parameter ids accept every parameter, and no
    // requested locations accept every location.
    private static ArrayList<TimeSeriesSet> getTimeSeriesForSelectedParameters(Set<String> parameterIds,  TimeSeriesSets sets,
                                                                               List<String> requestedLocationIds, RegionLocations regionLocations) {
        final Locations requestedLocations = getRequestedLocations(requestedLocationIds, regionLocations);

        ArrayList<TimeSeriesSet> filteredSets = new ArrayList<>();
        for (int i = 0; i < sets.size(); i++) {
            TimeSeriesSet timeSeriesSet = sets.get(i);
            Parameter parameter = timeSeriesSet.getParameter();
            // An empty parameter set acts as no restriction, matching getParameterIdsFromRequest
            // when neither ids nor a group were given.
            if (parameterIds.isEmpty() || parameterIds.contains(parameter.getId())) {
                // A set equal to one already in the result is skipped.
                if (filteredSets.contains(timeSeriesSet)) {
                    // Already added. No need to create another
                    continue;
                }
                // Locations are taken over any time, so a location the set has only in the past or
                // the future still counts.
                Locations locations = timeSeriesSet.getLocations(Period.ANY_TIME);
                for (int j = 0; j < locations.size(); j++) {
                    // A null requested list means no location ids were given.
                    if (requestedLocations == null || requestedLocations.contains(locations.get(j))) {
                        filteredSets.add(timeSeriesSet.createForLocation(locations.get(j)));
                    }
                }
            }
        }
        return filteredSets;
    }

    // Returns null for an empty id list, and callers read null as no location restriction.
    // Otherwise it returns the matching region locations.
    private static Locations getRequestedLocations(List<String> requestedLocationIds, RegionLocations regionLocations) {
        Locations requestedLocations = null;
        if (!requestedLocationIds.isEmpty()) {
            final ArrayList<Location> requestedLocationsList = requestedLocationIds.stream()
                .map(regionLocations::get)
                .collect(Collectors.toCollection(ArrayList::new));
            requestedLocations = LocationUtils.asList(requestedLocationsList);
        }
        return requestedLocations;
    }

    // Returns the parsed timeZero in milliseconds, or the current clock time when the value is
    // absent. A malformed value is logged and ends the request with a WebApplicationException
    // carrying a 400 naming timeZero.
    private long getTimeZeroFromHeader(String timeZero) {
        try {
            final Date timeZeroFromHeader = parseDate(timeZero);
            // parseDate returns null only for a null string, so the clock is used only when no
            // timeZero was sent.
            return timeZeroFromHeader == null ? System.currentTimeMillis() : timeZeroFromHeader.getTime();
        } catch (ParseException e) {
            log.error(e);
        }
        // Reached only after a parse failure, because both branches of the try return.
        throw new WebApplicationException(handleInvalidDateResponse("timeZero", timeZero));
    }


	// Lists task runs matching dispatch and forecast periods, workflow, scenario, master
	// controller and status ids. By default only forecasts are listed.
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

		// Each parsed date may be null when its parameter is absent, which leaves that side of the
		// period open.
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

		// Formatting and permission filtering are done by the utility, in the configured time
		// zone.
		return WebserviceTaskRunUtils.getTaskRuns(filter, documentFormat, getPermissions(request), timeZone);
	}

	// Starts a workflow run from query parameters, extra PI module parameters posted as a form
	// field, and properties taken from the URL. It answers with the new task id as plain text.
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

		// The run option is matched case-insensitively against three constants and stored in their
		// canonical spelling. An unmatched option gives a 400; an absent one leaves the option
		// null.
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

		// The workflow id is required before the data store is touched.
		if (workflowId == null || workflowId.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity("workflowId is required")
					       .build();
		}
		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		// validate the workflowId exists
		try {
			// The returned descriptor is not kept. The call only serves to reject unknown ids,
			// which it signals with IllegalArgumentException.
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
			// An absent or empty timeZero uses getSystemTime, so embedded runs align with the
			// explorer's time step.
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
			// Properties encoded in the request URL are collected into a builder. Unparseable ones
			// give a 400 before the task is started.
			propertiesBuilder = RequestUtils.getPropertiesFromRequest(request, new nl.ixvodex.util.Properties.Builder());
		}
		catch(ValidationErrors validationErrors) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity("Properties in url cannot be parsed.")
					       .build();
		}

		// The supplier formats the parameters only if info logging is enabled.
		log.info("FewsPiRestService.RunTask: %s", () -> runParameters.toString(dateFormat));

		try {
			// Starts the task with the caller's permissions and the configured time step.
			// runLocallyAndPromoteToServer is passed through as given.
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

	// Returns the status code of a task, optionally waiting up to maxWaitMillis for a final state.
	// The result is plain text, or JSON when documentFormat is PI_JSON.
	@GET
	@Path("taskrunstatus")
	public Response getTaskRunStatus(
			@QueryParam("taskId") String taskId,
			@QueryParam("maxWaitMillis") long maxWaitMillis,
			@QueryParam("documentVersion") String version,
			@QueryParam("documentFormat") String documentFormat) {
		// This check runs before init, so a missing task id is refused without loading any
		// configuration.
		if (taskId == null || taskId.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
					       .type(MediaType.TEXT_PLAIN)
					       .entity("taskId is a required")
					       .build();
		}

		init();

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		// An absent maxWaitMillis arrives as 0, because JAX-RS gives primitive parameters their
		// zero value.
		String taskrunStatusCode = WebserviceTaskRunUtils.getTaskRunStatus(taskId, maxWaitMillis, dataStore);

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		// Only PI_JSON changes the response. Every other format value gets the bare status code as
		// text.
		if (format == DocumentFormat.PI_JSON) {
			String message;
			// The JSON is built in memory and then copied into a string. Both streams are closed
			// by the try-with-resources.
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

		// The plain-text branch returns the code the utility returned, unchanged.
		return Response.ok()
				       .cacheControl(WebserviceResponseUtils.getNoCache())
				       .entity(taskrunStatusCode)
				       .type(MediaType.TEXT_PLAIN)
			           .cacheControl(WebserviceResponseUtils.getNoCache())
				       .build();
	}


	// Lists the module instance ids that the archive knows for the given locations, parameters,
	// areas and sources. Only external NetCDF storages are supported.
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

			RequestUtils.splitRequestParametersByCommaDelimiter( new Collection[]{ locationIds, parameterIds, areas, sources } );

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			// Without external NetCDF storages the endpoint refuses with a 400 before connecting
			// to the archive.
			if ( !dataStore.getConfig().getSystemConfig().getArchives().hasExternalNetcdfSorages() )
			{
				return Response.status( Status.BAD_REQUEST )
						.type( MediaType.TEXT_PLAIN )
						.entity( "This endpoint is only supported for the netcdf storage" )
						.build();
			}

			final ArchiveServer archiveServer = WebserviceInstance.getArchiveServer();
			// The connection attempt is made before the archive configuration is read from the
			// server.
			archiveServer.tryToConnectToArchiveServer();

			// The attributes that hold module instance ids come from the archive configuration.
			// Their values are what gets returned.
			final Set<String> attributesForModuleInstanceIds = archiveServer.getArchiveConfig().getModuleInstanceIdAttributeIds();
			// The module instance list argument is empty because module instances are what is
			// being requested. The caller's OpenID Connect headers are forwarded to the archive.
			final ArchiveAttributes archiveAttributes = PiArchiveUtils.getArchiveAttributes(
					WebserviceInstance.getInstance().getDataStore(),
					parameterIds, locationIds, Collections.emptyList(), areas, sources, new ArrayList<>( attributesForModuleInstanceIds ),
					new WebServiceOpenIdConnectHeadersProvider( request ) );

			// Only the attribute values are serialized, as PI JSON.
			return WebserviceResponseUtils.getOkResponse( archiveAttributes.getValues(), new PiJsonArchiveModuleInstancesSerializer(), DocumentFormat.PI_JSON );
		}
		catch ( Exception e )
		{
			log.error( "FewsPiService.Error: Error thrown while retrieving module instances from archive" );
			log.error( e );
			return Response.status( Status.INTERNAL_SERVER_ERROR )
					.type( MediaType.TEXT_PLAIN )
					.entity( "FewsPiService.Error: Error thrown while retrieving module instances from archive" )
					.cacheControl( WebserviceResponseUtils.getNoCache() ).build();
		}
	}

	// Lists the archive parameters matching locations, module instances, areas, sources and any
	// attribute filters in the request. The result is written as a name list or through the
	// format's serializer.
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

			// Archive attribute filters are read from the request's own parameters, not from the
			// named query parameters above.
			List<ArchiveAttribute> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest(request);

			// The caller's OpenID Connect headers are forwarded on the archive calls.
			ArchiveParameters archiveParameters = PiArchiveUtils.getFilteredArchiveParameters(
					dataStore, locationIds, moduleInstanceIds, areas, sources, archiveAttributeFilterList,
					new WebServiceOpenIdConnectHeadersProvider(request));

			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			// The name-list format is answered by its own helper rather than by a serializer.
			if (format == DocumentFormat.NAME_LIST) {
				return NameListSerializerUtils.getArchiveParametersNameListResponse(archiveParameters);
			}
			// The serializer receives a node that DigitaleDeltaJsonArchiveParametersSerializer
			// derives from the properties and the request.
			final Serializer serializer = SerializerFactory.createParametersFromArchiveSerializer(format, DigitaleDeltaJsonArchiveParametersSerializer.getNode(properties, request));
			return WebserviceResponseUtils.getOkResponse(archiveParameters, serializer, format);

		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while generating parameters form archive %s", e.getMessage());
			log.error(message, e);
			return Response.status(Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN)
					.entity("FewsPiService.Error: Error thrown while generating simulated metadata")
					.build();
		}
	}

	// Lists the forecasts held in external NetCDF storage whose times fall in the requested
	// period, with the requested attributes, capped by forecastCount.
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
			// Both bounds are required and are checked separately after each parse, so a malformed
			// value is reported before a missing one.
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

			// The default -1 means no cap. For example, forecastCount=5 asks the archive for at
			// most five forecasts.
			final int requestedForecasts = forecastCount == -1 ? Integer.MAX_VALUE : forecastCount;

			// Attribute filters from the request narrow the forecasts in addition to the period.
			final List<ArchiveAttribute> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest( request );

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

	// Lists archive locations for the given parameters, module instances, areas, sources and
	// attribute filters, as a name list or in the requested format.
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

			// Long.MIN_VALUE is passed as the time argument to the location lookup.
			ArchiveLocations archiveLocations = PiArchiveUtils.getArchiveLocations( dataStore, parameterIds, moduleInstanceIds, areas, sources, archiveAttributeFilterList, Long.MIN_VALUE,
					new WebServiceOpenIdConnectHeadersProvider(  request ) );

			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat( documentFormat );
			if ( format == DocumentFormat.NAME_LIST )
			{
				return NameListSerializerUtils.getArchiveLocationsNameListResponse( archiveLocations );
			}
			final Serializer serializer = SerializerFactory.createLocationsFromArchiveSerializer( format, DigitaleDeltaJsonArchiveParametersSerializer.getNode( properties, request ) );
			return WebserviceResponseUtils.getOkResponse( archiveLocations, serializer, format );

		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while generating parameters form archive %s", e.getMessage());
			log.error(message, e);
			// The client message includes the exception message, appended directly after the fixed
			// text.
			return Response.status(Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN)
					.entity("FewsPiService.Error: Error thrown while getting archive locations" + e.getMessage())
					.build();
		}
	}

	// Returns the source ids and names known to the archive. Source ids found in external NetCDF
	// storages are added, with the id used as the name.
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

			// Archive sources are added first, so when a storage reports the same id the
			// configured name is kept.
			final Map<String, String> sources = new HashMap<>();
			for ( final Source source : archiveServer.getArchiveConfig().getSources().toArray() )
			{
				// putIfAbsent keeps the first name when the configuration lists the same source id
				// twice.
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
			return Response.status( Status.INTERNAL_SERVER_ERROR ).type( MediaType.TEXT_PLAIN ).entity( "FewsPiService.Error: " + message ).build();
		}
	}

	// Creates the archive server client from the archive URLs and tries to connect. The connection
	// result is logged only at debug level.
	private static ArchiveServer getArchiveServer( Archives archives, Archive archive, final HttpHeadersProvider httpHeadersProvider )
			throws IOException
	{
		ArchiveServer archiveServer = ArchiveServer.getArchiveServer( archive.getElasticSearchURL(), archive.getBaseUrlServer(),
				archive.getFileServerURL(), archives.hasExternalNetcdfSorages(), httpHeadersProvider );
		String name = archiveServer.tryToConnectToArchiveServer();
		if ( log.isDebugEnabled() )
		{
			log.debug( "Connected to archive:" + name );
		}
		return archiveServer;
	}

	// Returns the area ids and names of the archive plus area ids found in external NetCDF
	// storages, sorted by id.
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

			// Areas from the archive configuration come first, so their names win over the storage
			// ids added next.
			final Map<String, String> areas = Arrays.stream( archiveServer.getArchiveConfig().getAreas().toArray() )
					.collect( Collectors.toMap( Area::getAreaId, Area::getAreaName ) );

			// find areas from external storage medias
			addValuesFromNetcdfStorages(
					dataStore, archives, archiveServer, areas,
					net -> net.getAttributeForAreaId(),
					httHeadersProvider );

			// The TreeMap orders the response by area id.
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

	// Adds the values of one attribute, such as the area or source id, found in external NetCDF
	// storages to the id-to-name map. Each new id is added with itself as its name, and ids
	// already present keep their name. The storages are grouped by attribute name first, so the
	// archive is asked once per attribute.
	private static void addValuesFromNetcdfStorages(
			final DataStore dataStore,
			final Archives archives,
			final ArchiveServer archiveServer,
			final Map<String, String> idNameMap,
			final Function<NetcdfStorageServerConfig, String, RuntimeException> attributeSupplier,
			final HttpHeadersProvider httpHeadersProvider )
			throws IOException
	{
		final Map<String, Set<String>> areaIdAttributes = getConfiguredAreaIdAttributes( archives, archiveServer, attributeSupplier );

		for ( final Map.Entry<String, Set<String>> entry : areaIdAttributes.entrySet() )
		{
			final String areaIdAttribute = entry.getKey();
			final Set<String> externalStorageIds = entry.getValue();

			final Set<String> areaIds = PiArchiveUtils.getArchiveAttributeValues( dataStore, new ArrayList<>( externalStorageIds ), areaIdAttribute,
					httpHeadersProvider );
			// putIfAbsent keeps an existing entry, so configured names are never replaced by a
			// bare id.
			areaIds.forEach( areaId -> idNameMap.putIfAbsent( areaId, areaId ) );
		}
	}

	// Groups the external storage ids by the attribute name the supplier returns for each
	// storage's server configuration. For example, storages A and B with attribute area and C with
	// none give {area: [A, B]}. Storages for which the supplier returns null are left out.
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
			// A null attribute name means the storage has no such attribute, so it adds nothing.
			if ( id != null )
			{
				areaIdAttributes.putIfAbsent( id, new HashSet<>() );
				areaIdAttributes.get( id ).add( storageId );
			}
		}

		return areaIdAttributes;
	}

	// Returns archive attribute values for the given parameters, locations, module instances,
	// areas, sources and attribute names, in the requested format.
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

			// The plural parameters are preferred. The singular ones are used only when the plural
			// is absent or empty, and a warning is logged when that happens.
			List<String> parIds = parameterIds;
			if ( ( parIds == null || parIds.isEmpty() ) && parameterId != null )
			{
				log.warn( "Please use parameterIds instead of parameterId" );
				parIds = parameterId;
			}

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


    // Returns the series of one display group plot for the given locations and period, with the
    // usual display options. Filter-based selection does not apply here.
    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path("timeseries/displaygroups")
    public Response getTimeSeriesByDisplayGroupsPlotId(@QueryParam("plotId") String plotId,
                                                       @QueryParam("locationIds") List<String> locations,
                                                       @QueryParam("startTime") String startTime,
                                                       @QueryParam("endTime") String endTime,
                                                       @QueryParam("convertDatum") boolean convertDatum,
                                                       @QueryParam("useDisplayUnits") boolean useDisplayUnits,
                                                       @QueryParam("showThresholds") boolean showThresholds,
                                                       @QueryParam("showProducts") boolean showProducts,
                                                       @QueryParam("showStatistics") boolean showStatistics,
                                                       @QueryParam("omitMissing") boolean omitMissing,
                                                       @QueryParam("omitEmptyTimeSeries") boolean omitEmptyTimeSeries,
                                                       @QueryParam("onlyHeaders") boolean onlyHeaders,
                                                       @QueryParam("onlyForecasts") boolean onlyForecasts,
                                                       @QueryParam("onlyManualEdits") boolean onlyManualEdits,
                                                       @QueryParam("showEnsembleMemberIds") boolean showEnsembleMemberIds,
                                                       @DefaultValue("false") @QueryParam("useMilliseconds") boolean useMilliseconds,
                                                       @DefaultValue("1") @QueryParam("thinning") long thinning,
                                                       @QueryParam("documentVersion") String version,
                                                       @QueryParam("documentFormat") String documentFormat)
            throws DataStoreException {
        init();

        RequestUtils.splitRequestParametersByCommaDelimiter(locations);

        // plotId is required because it alone decides which series are read.
        if (plotId == null) {
            return Response.status(400).type(MediaType.TEXT_PLAIN).entity("plotId is required").build();
        }

        final QueryParameters qp = new QueryParameters();

        qp.setOmitEmptyTimeSeries(omitEmptyTimeSeries);

        qp.setLocationIds(locations);


        // Parameters, qualifiers and module instances are set to empty arrays, so they come from
        // the plot and not from the request.
        qp.setParameterIds(Clasz.strings.emptyArray());
        qp.setQualifierIds(Clasz.strings.emptyArray());
        qp.setModuleInstanceIds(Clasz.strings.emptyArray());

        if (thinning < 1) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).
                             entity("Invalid value for the thinning parameter. Value should be > 0.").build();
        }

        qp.setThinning(thinning);

        try {
            qp.setStartTime(parseDate(startTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startTime", startTime);
        }
        try {
            qp.setEndTime(parseDate(endTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endTime", endTime);
        }
        qp.setShowEnsembleMemberIds(showEnsembleMemberIds);
        qp.setOnlyManualEdits(onlyManualEdits);
        qp.setConvertDatum(convertDatum);
        qp.setUseDisplayUnits(useDisplayUnits);
        qp.setShowThresholds(showThresholds);
        qp.setShowProducts(showProducts);
        qp.setShowStatistics(showStatistics);
        qp.setOmitMissing(omitMissing);
        qp.setOnlyForecasts(onlyForecasts);
        qp.setOnlyHeaders(onlyHeaders);
        qp.setVersion(version);

        // Import from the external data source is always off for plot requests, whatever the
        // archive settings.
        qp.setImportFromExternalDataSource(false);

        logCall("FewsPiServiceV1.getTimeSeriesByDisplayGroupsPlotId", qp);

        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        // The plot id goes to the shared time series writer. The false argument is passed in the
        // position where getTimeSeries passes isArchiveWebService.
        return TimeSeriesResponseUtils.getTimeSeries(qp, documentFormat, properties, dataStore, timeZone, false,
                                                     useMilliseconds, plotId, getPermissions(request), getSystemTime());
    }

    // Main time series query. It collects selection, period, forecast, ensemble, flag-omission and
    // export options into QueryParameters and merges an optional named set of default request
    // parameters. After validation the result is written in the requested format. Parse failures
    // and inconsistent values are answered with 400 before any data is read.
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM})
    @GET
    @Path("timeseries")
    public Response getTimeSeries(@QueryParam("filterId") String filterId,
                                  @QueryParam("locationIds") List<String> locations,
                                  @QueryParam("parameterIds") List<String> parameters,
                                  @QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
                                  @QueryParam("qualifierIds") List<String> qualifierIds,
                                  @QueryParam("taskRunIds") List<String> taskRunIds,
                                  @DefaultValue("-1") @QueryParam("timeSeriesSetIndex") int timeSeriesSetIndex,
                                  @QueryParam("startTime") String startTime,
                                  @QueryParam("endTime") String endTime,
                                  @QueryParam("externalForecastTimes") List<String> externalForecastTimes,
                                  @QueryParam("startForecastTime") String startForecastTime,
                                  @QueryParam("endForecastTime") String endForecastTime,
                                  @QueryParam("timeStepId") String timeStepId,
                                  @QueryParam("timeStepMillis") long timeStepMillis,
                                  @QueryParam("ensembleId") String ensembleId,
                                  @QueryParam("ensembleMemberId") String ensembleMemberId,
                                  @DefaultValue("-1") @QueryParam("forecastCount") int forecastCount,
                                  @QueryParam("startCreationTime") String startCreationTime,
                                  @QueryParam("endCreationTime") String endCreationTime,
                                  @QueryParam("timeSeriesType") String timeSeriesType,
                                  @QueryParam("timeZoneName") String timeZoneName,

                                  @QueryParam("defaultRequestParametersId") String defaultRequestParametersId,
                                  @QueryParam("convertDatum") boolean convertDatum,
                                  @QueryParam("useDisplayUnits") boolean useDisplayUnits,
                                  @QueryParam("showThresholds") boolean showThresholds,
                                  @QueryParam("showProducts") boolean showProducts,
                                  @QueryParam("showStatistics") boolean showStatistics,
                                  @QueryParam("omitMissing") boolean omitMissing,
                                  @QueryParam("omitEmptyTimeSeries") boolean omitEmptyTimeSeries,
                                  @QueryParam("omitOriginalReliable") boolean omitOriginalReliable,
                                  @QueryParam("omitOriginalDoubtful") boolean omitOriginalDoubtful,
                                  @QueryParam("omitOriginalUnreliable") boolean omitOriginalUnreliable,
                                  @QueryParam("omitCompletedReliable") boolean omitCompletedReliable,
                                  @QueryParam("omitCompletedDoubtful") boolean omitCompletedDoubtful,
                                  @QueryParam("omitCompletedUnreliable") boolean omitCompletedUnreliable,
                                  @QueryParam("omitCorrectedReliable") boolean omitCorrectedReliable,
                                  @QueryParam("omitCorrectedDoubtful") boolean omitCorrectedDoubtful,
                                  @QueryParam("omitCorrectedUnreliable") boolean omitCorrectedUnreliable,
                                  @QueryParam("onlyHeaders") boolean onlyHeaders,
                                  @QueryParam("onlyForecasts") boolean onlyForecasts,
                                  @QueryParam("onlyManualEdits") boolean onlyManualEdits,
                                  @DefaultValue("false") @QueryParam("matchAsQualifierSet") boolean matchAsQualifierSet,
                                  @QueryParam("showEnsembleMemberIds") boolean showEnsembleMemberIds,
                                  @DefaultValue("false") @QueryParam("useMilliseconds") boolean useMilliseconds,
                                  @DefaultValue("true") @QueryParam("importFromExternalDataSource") boolean importFromExternalDataSource,
                                  @DefaultValue("1") @QueryParam("thinning") long thinning,
                                  @QueryParam("exportIdMap") String exportIdMap,
                                  @QueryParam("exportUnitConversionId") String exportUnitConversionId,
                                  @QueryParam("documentVersion") String version,
                                  @QueryParam("documentFormat") String documentFormat
    ) throws DataStoreException {
        init();

        RequestUtils.splitRequestParametersByCommaDelimiter(new Collection[]{
                locations,
                parameters,
                moduleInstanceIds,
                qualifierIds,
                taskRunIds,
                externalForecastTimes});

        // Looks up the named default request parameters from the web-service configuration. The
        // check below tells an unknown id apart from no id.
        final DefaultRequestParametersComplexType defaultRequestParametersComplexType =
                DefaultRequestParametersUtils.getDefaultRequestParameters(webServicesConfiguration, defaultRequestParametersId);

        if (defaultRequestParametersId != null && defaultRequestParametersComplexType == null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
                    .entity("The passed defaultRequestParametersId could not be found in the configuration").build();
        }

        // A time zone given in the request takes precedence. The default parameters supply one
        // only when the request gave none.
        String timeZoneNameString = timeZoneName;
        if (defaultRequestParametersComplexType != null
                && timeZoneName == null && defaultRequestParametersComplexType.getTimeZoneName() != null) {
            timeZoneNameString = defaultRequestParametersComplexType.getTimeZoneName();
        }

        // The second init call applies the chosen time zone. The properties and configuration are
        // not reloaded because their identities are unchanged.
        init(timeZoneNameString);
        // Outside an embedded environment the binary format is refused, except while unit tests
        // run.
        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
            if (format == DocumentFormat.BINARY && !SystemUtils.isUnitTestRunning()) {
                return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
                        .entity("Binary format is only supported when running embedded in a Operator Client or in a Stand Alone")
                        .build();
            }
        }

        // The query object is created before the thinning check but filled only after it passes.
        final QueryParameters qp = new QueryParameters();
        if (thinning < 1) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).
                             entity("Invalid value for the thinning parameter. Value should be > 0.").build();
        }

        qp.setOmitEmptyTimeSeries(omitEmptyTimeSeries);

        qp.setFilterId(filterId);
        qp.setTimeSeriesSetIndex(timeSeriesSetIndex);
        qp.setLocationIds(locations);
        qp.setParameterIds(parameters);
        qp.setModuleInstanceIds(moduleInstanceIds);
        qp.setQualifierIds(qualifierIds);
        qp.setTaskRunIds(taskRunIds);
        qp.setTimeStepId(timeStepId);
        // An absent timeStepMillis arrives as 0, so 0 leaves the step in milliseconds unset.
        if (timeStepMillis != 0L) {
            qp.setTimeStepMillis(timeStepMillis);
        }
        qp.setEnsembleId(ensembleId);
        qp.setEnsembleMemberId(ensembleMemberId);
        qp.setTimeSeriesType(timeSeriesType);
        qp.setMatchAsQualifierSet(matchAsQualifierSet);
        qp.setThinning(thinning);

        try {
            qp.setStartTime(parseDate(startTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startTime", startTime);
        }
        try {
            qp.setEndTime(parseDate(endTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endTime", endTime);
        }

        // Only a member without an ensemble is refused here. An ensemble without a member is
        // allowed for this endpoint.
        if (qp.getEnsembleMemberId() != null && qp.getEnsembleId() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.").build();
        }

        qp.setShowEnsembleMemberIds(showEnsembleMemberIds);
        qp.setOnlyManualEdits(onlyManualEdits);

        // The parsed times are added to the list held by the query object. Null entries are
        // skipped, and the first malformed entry ends the request with a 400.
        final List<Date> times = qp.getExternalForecastTimes();
        for (String externalForecastTime : externalForecastTimes) {
            if (externalForecastTime == null) {
                continue;
            }
            try {
                times.add(parseDate(externalForecastTime));
            } catch (ParseException parseException) {
                return handleInvalidDateResponse("externalForecastTime", externalForecastTime);
            }
        }
        try {
            qp.setStartForecastTime(parseDate(startForecastTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startForecastTime", startForecastTime);
        }
        try {
            qp.setEndForecastTime(parseDate(endForecastTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endForecastTime", endForecastTime);
        }
        try {
            qp.setStartCreationTime(parseDate(startCreationTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("startCreationTime", startCreationTime);
        }
        try {
            qp.setEndCreationTime(parseDate(endCreationTime));
        } catch (ParseException parseException) {
            return handleInvalidDateResponse("endCreationTime", endCreationTime);
        }


        qp.setConvertDatum(convertDatum);
        qp.setUseDisplayUnits(useDisplayUnits);
        qp.setShowThresholds(showThresholds);
        qp.setShowProducts(showProducts);
        qp.setShowStatistics(showStatistics);
        qp.setOmitMissing(omitMissing);
        qp.setOmitOriginalReliable(omitOriginalReliable);
        qp.setOmitOriginalDoubtful(omitOriginalDoubtful);
        qp.setOmitOriginalUnreliable(omitOriginalUnreliable);
        qp.setOmitCompletedReliable(omitCompletedReliable);
        qp.setOmitCompletedDoubtful(omitCompletedDoubtful);
        qp.setOmitCompletedUnreliable(omitCompletedUnreliable);
        qp.setOmitCorrectedReliable(omitCorrectedReliable);
        qp.setOmitCorrectedDoubtful(omitCorrectedDoubtful);
        qp.setOmitCorrectedUnreliable(omitCorrectedUnreliable);
        qp.setOnlyForecasts(onlyForecasts);
        qp.setOnlyHeaders(onlyHeaders);
        // The default -1 leaves the forecast search count at the query object's own default.
        if (forecastCount != -1) {
            qp.setForecastSearchCount(forecastCount);
        }
        qp.setVersion(version);

        // The client flag counts only when an archive is configured. An archive set to always
        // import turns it on regardless.
        qp.setImportFromExternalDataSource(getImportFromExternalDataSource(WebserviceInstance.getInstance().getArchive(),
                                                                           importFromExternalDataSource));

        // These flags record which export settings the request set explicitly, so
        // applyDefaultRequestParameters can keep them instead of applying its defaults.
        boolean exportIdMapOverruled = false;
        // The time zero is taken once here and passed to the writer.
        final long timeZero = getSystemTime();
        // A requested id map must exist in the configuration. An unknown one is answered with a
        // 400 whose body is a single dot.
        if (exportIdMap != null) {
            final Config config = WebserviceInstance.getInstance().getDataStore().getConfig();
            final IdMap result = config.getDefaultIdMap(exportIdMap);
            if (result == null ) {
                return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(".").build();
            }
            exportIdMapOverruled = true;
        }

        qp.setExportIdMap(exportIdMap);

        boolean exportUnitConversionOverruled = false;

        // A request value counts as explicit. Otherwise the EXPORT_UNITCONVERSION_ID property is
        // used and default request parameters may still replace it.
        String exportUnitConversionIdString = null;
        if (exportUnitConversionId != null) {
            exportUnitConversionIdString = exportUnitConversionId;
            exportUnitConversionOverruled = true;
        }
        else {
            exportUnitConversionIdString = this.properties.getProperty(DacUtils.ConfigProperties.EXPORT_UNITCONVERSION_ID.toString(), null);
        }
        qp.setExportUnitConversionId(exportUnitConversionIdString);

        // Default parameters are merged after all request values are set, and the two flags
        // protect explicit export settings.
        if (defaultRequestParametersComplexType != null) {
            DefaultRequestParametersUtils.applyDefaultRequestParameters(exportIdMapOverruled,
                                                                        exportUnitConversionOverruled,
                                                                        qp,
                                                                        defaultRequestParametersComplexType);
        }

        // A non-null message means the combination of query values is invalid. It is returned as
        // the 400 body.
        final String validationMessage = WebserviceTimeSeriesUtils.validateTimeSeriesQueryParameters(qp);
        if (validationMessage != null) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(validationMessage).build();
        }

        logCall("FewsPiServiceV1.getTimeSeries", qp);

        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        // The archive flag lets the writer serve archive web services. The null argument is the
        // plot id that getTimeSeriesByDisplayGroupsPlotId fills in.
        return TimeSeriesResponseUtils.getTimeSeries(qp, documentFormat, properties,
                                                     dataStore, timeZone, isArchiveWebService(),
                                                     useMilliseconds, null,
                                                     getPermissions(request), timeZero);
    }

	// Imports posted PI time series, in XML or JSON form, into the sets of a filter for which the
	// caller has edit permission. It answers with the import diagnostics.
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("timeseries")
	public Response putTimeSeriesWithFilter(@QueryParam("filterId") String filterId,
	                                        @FormParam("piTimeSeriesXmlContent") String piTimeSeriesXmlContent,
	                                        @FormParam("piTimeSeriesJsonContent") String piTimeSeriesJsonContent,
	                                        @QueryParam("convertDatum") boolean convertDatum) {
		init();
		// Exactly one of the two content fields must be present. Blank content counts as absent.
		if ((TextUtils.trimToNull(piTimeSeriesXmlContent) == null) && (TextUtils.trimToNull(piTimeSeriesJsonContent) == null)) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("Either piTimeSeriesXmlContent or piTimeSeriesJsonContent has to be set")
					.build();
		}
		if ((TextUtils.trimToNull(piTimeSeriesXmlContent) != null) && (TextUtils.trimToNull(piTimeSeriesJsonContent) != null)) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("piTimeSeriesXmlContent and piTimeSeriesJsonContent cannot both be set")
					.build();
		}
		final Permissions permissions = getPermissions(request);
		final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		String piDiagnosticsResponse;
		TimeSeriesSets sets = null;
		try {
			// The sets are resolved with EDIT permission. A RuntimeException from the lookup is
			// rethrown as a WebApplicationException carrying its message.
			sets = DacUtils.getTimeSeriesSetsForFilter(filterId, dataStore, properties, permissions, DacUtils.PermissionType.EDIT);
			piDiagnosticsResponse = "";
		} catch (RuntimeException e) {
			log.error(e);
			throw new WebApplicationException("FewsPiService.Error: " + e.getMessage(), e);
		}
		try {
			// The user name and HTTP session go to the writer together with the OpenID Connect
			// headers. The null argument is passed through as given.
			piDiagnosticsResponse = WebserviceTimeSeriesUtils.writeTimeSeriesForFilter(sets,
					piTimeSeriesXmlContent,
					piTimeSeriesJsonContent,
					null,
					convertDatum,
					properties,
					timeZone,
					getUserName(),
					request.getSession(),
					new WebServiceOpenIdConnectHeadersProvider(request));
		} catch (IOException ioException) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(ioException.getMessage())
					.build();
		}
		// The body holds the diagnostics string and is sent with an XML media type.
		return Response.status(Response.Status.OK).type(MediaType.APPLICATION_XML).entity(piDiagnosticsResponse).build();
	}


	// Computes interval statistics such as totals or extremes per calendar or fixed interval for
	// the series matching the selection. The result is streamed as JSON, one block per header. The
	// request period is cut into interval periods, and each statistic is read once per header over
	// all periods.
	@GET
	@Path("timeseries/intervalstatistics")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIntervalStatistics(@QueryParam("interval") String interval, @QueryParam("statistics") List<String> statistics, @QueryParam("filterId") String filterId, @QueryParam("locationIds") List<String> locations, @QueryParam("parameterIds") List<String> parameters, @QueryParam("moduleInstanceIds") List<String> moduleInstanceIds, @QueryParam("qualifierIds") List<String> qualifierIds, @QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime, @QueryParam("timeStepId") String timeStepId, @QueryParam("ensembleId") String ensembleId, @QueryParam("ensembleMemberId") String ensembleMemberId, @QueryParam("exportIdMap") String exportIdMap, @QueryParam("timeSeriesType") String timeSeriesType, @QueryParam("documentVersion") String version, @QueryParam("documentFormat") String documentFormat)
		throws DataStoreException
	{
		this.init();

		// The statistics list is split together with the selection lists, so statistics=a,b gives
		// two names.
		RequestUtils.splitRequestParametersByCommaDelimiter(statistics, locations, parameters, moduleInstanceIds, qualifierIds);

		// As in getTimeSeries, the binary format is refused outside an embedded environment except
		// during unit tests.
		if(WebserviceInstance.getInstance().getEnvironment() == null) {
			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			if(format == DocumentFormat.BINARY && !SystemUtils.isUnitTestRunning()) {
				return Response.status(Response.Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity("Binary format is only supported when running embedded in a Operator Client or in a Stand Alone")
						.build();
			}
		}

		QueryParameters qp = new QueryParameters();
		qp.setFilterId(filterId);
		qp.setLocationIds(locations);
		qp.setParameterIds(parameters);
		qp.setModuleInstanceIds(moduleInstanceIds);
		qp.setQualifierIds(qualifierIds);
		qp.setTimeStepId(timeStepId);
		qp.setEnsembleId(ensembleId);
		qp.setEnsembleMemberId(ensembleMemberId);
		qp.setTimeSeriesType(timeSeriesType);

		try {
			qp.setStartTime(parseDate(startTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("startTime", startTime);
		}

		try {
			qp.setEndTime(parseDate(endTime));
		} catch(ParseException parseException) {
			return handleInvalidDateResponse("endTime", endTime);
		}

		if (qp.getEnsembleMemberId() != null && qp.getEnsembleId() == null) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("When specifying an ensemble, both the ensembleId and ensembleMemberId are required parameters.")
					.build();
		}

		// Every statistic name is validated before any data is read. The 400 lists all valid names
		// in quotes.
		final int numStatistics = statistics.size();
		for (int i = 0; i < numStatistics; i++) {
			String statisticInput = statistics.get(i);
			PredefinedIntervalStatistic intervalStatistic = PredefinedIntervalStatistic.getByName(statisticInput);
			if (intervalStatistic == null) {
				return Response.status(Response.Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity(String.format("Invalid statistic %s, please only choose from %s", statisticInput,
								TextUtils.join(PredefinedIntervalStatistic.values(), statisticValue -> statisticValue.getLocalName(), ',', '\"'))).build();
			}
		}

		qp.setVersion(version);
		long timeZero = getSystemTime();
		// A requested export id map must exist. The map chosen here also drives id mapping in the
		// header filter below.
		if(exportIdMap != null) {
			Config config = WebserviceInstance.getInstance().getDataStore().getConfig();
			IdMap result = config.getDefaultIdMap(exportIdMap);
			if(result == null) {
				return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("Specified exportIdMap does not exist.")
				.build();
			}
		}

		qp.setExportIdMap(exportIdMap);
		String validationMessage = WebserviceTimeSeriesUtils.validateTimeSeriesQueryParameters(qp);
		if (validationMessage != null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity(validationMessage)
			.build();
		}

		logCall("FewsPiServiceV1.getIntervalStatistics", qp);

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();

		final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, getSystemTime());
		final Permissions permissions = getPermissions(request);
		// The requested id map takes precedence over the EXPORT_IDMAP_ID property.
		IdMap idMap = DacUtils.getIdMap(dataStore, qp.getExportIdMap() != null ? qp.getExportIdMap() : this.properties.getProperty(WebservicePropertyKeys.EXPORT_IDMAP_ID.toString(), null));

		Filters filters = null;
		try {
			filters = FilterUtils.getFilters(qp.getFilterId(), dataStore, properties, permissions, false);
		} catch (IOException e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
			.type(MediaType.TEXT_PLAIN)
			.entity(e.getMessage())
			.build();
		}
		// The value types come from the properties and restrict which series the header filter
		// admits.
		EnumSet<TimeSeriesValueType> valueTypes = EnumSet.noneOf(TimeSeriesValueType.class);
		valueTypes.addAll(Arrays.asList(DacUtils.getTimeSeriesValueTypes(properties)));

		// Absent creation or forecast bounds yield open search periods, and both feed the request
		// period and the header filter.
		Period creationPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(qp.getStartCreationTime(), qp.getEndCreationTime());
		Period forecastSearchPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(qp.getStartForecastTime(), qp.getEndForecastTime());
		Period requestPeriod = DacUtils.getRequestPeriod(qp, forecastSearchPeriod, creationPeriod);
		timeSeriesView.setHeaderFactoryFilter(PiServiceTimeSeriesContentSupplierForFilters.createHeaderFactoryFilter(qp, dataStore, idMap, valueTypes, creationPeriod, timeSeriesView));
		// The request period always overrides each header's own view period, so every series is
		// read over the same span.
		timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(requestPeriod);
		timeSeriesView.getHeaderFactory().setOverruleViewPeriodAlways(true);


		// The start and end times are dereferenced here without a null check, so both must be
		// present by this point.
		if (qp.getStartTime().getTime() > qp.getEndTime().getTime()) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("Please make sure start time is before end time.")
				.build();
		}
		// The interval key selects a predefined interval, which supplies the time step that cuts
		// the period.
		PredefinedInterval predefinedInterval = PredefinedInterval.byKey(interval);
		TimeStep intervalTimeStep = predefinedInterval.getTimeStep();
		// The period is widened to whole steps of the interval, and the times array holds its step
		// boundaries.
		Period periodForTimeStep = IntervalStatisticsUtils.getPeriodForTimeStep(qp.getStartTime().getTime(), qp.getEndTime().getTime(), intervalTimeStep);
		long[] timesArray = intervalTimeStep.createTimesArray(periodForTimeStep);
		// More than 500 boundaries is refused only for calendar intervals. A fixed interval of any
		// length passes.
		if (timesArray.length > 500) {
			if (predefinedInterval.isCalendarUnit()) {
				return Response.status(Response.Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity("Too many columns to show: >500. Please select smaller time window, a larger interval or a non calendar interval.")
						.build();
			}
		}
		// n boundaries give n-1 periods. For example, boundaries t0, t1 and t2 give two periods.
		Period[] periods = new Period[timesArray.length - 1];

		for (int i = 0; i < timesArray.length - 1; i++) {
			// The first period starts at the requested start time, not at the first boundary.
			// Later ones start at the corrected boundary time.
			final long allowedPerioStart = i == 0 ? qp.getStartTime().getTime() : IntervalStatisticsUtils.getCorrectedTime(timesArray[i]);
			final long allowedPeriodEnd;
			// The last period ends at the requested end time. The others end one millisecond
			// before the next corrected boundary, so neighbouring periods do not overlap. For
			// boundaries t0, t1 and t2 this gives [start, corrected(t1)-1] and [corrected(t1),
			// end].
			if (i + 1 == timesArray.length - 1) {
				allowedPeriodEnd = qp.getEndTime().getTime();
			} else {
				allowedPeriodEnd = IntervalStatisticsUtils.getCorrectedTime(timesArray[i + 1]) - 1;
			}
			// Periods that would end before they start are left out
			if (allowedPerioStart <= allowedPeriodEnd) {
				periods[i] = new Period(allowedPerioStart, allowedPeriodEnd);
			}
		}
		// Periods skipped because they would end before they start are removed here, so the
		// remaining array has no gaps.
		periods = Period.clasz.removeNull(periods);
		// Fixed intervals use predefined day or month period descriptions. Calendar intervals get
		// one description per computed period.
		final IntervalStatisticPeriod[] intervalStatisticPeriods = getIntervalStatisticPeriods(predefinedInterval, periods);
		final Filters finalFilters = filters;
		try {
			final Period[] finalPeriods = periods;
			// Nothing is read until the container calls write. Errors after that point cannot
			// change the status code anymore.
			return Response.ok().entity(new StreamingOutput() {

				@Override
				public void write(OutputStream output) throws IOException {
					// The output uses the platform default charset.
					LineWriter writer = new LineWriter(FastBufferedOutputStream.create(output, "os"), Charset.defaultCharset());

					try {
						boolean useMilliseconds = false;
						PiJsonIntervalStatisticsSerializer serializer = new PiJsonIntervalStatisticsSerializer(0, PiVersion.get(version), useMilliseconds);
						serializer.setInterval(predefinedInterval);
						serializer.initTimeZone(timeZone);
						serializer.setIntervalStatisticsPeriods(intervalStatisticPeriods);
						serializer.setTimeStepPeriod(periodForTimeStep);
						serializer.serializeStartDocument(writer, "");
						// Each header is handled on its own. The () -> false argument is passed as
						// the second callback.
						timeSeriesView.forEachSingleHeader(finalFilters, headerObject -> writeHeaderIntervalStatistics(serializer, numStatistics, statistics, timeSeriesView, finalPeriods, predefinedInterval, headerObject), () -> false);
						serializer.serializeEndDocument();
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
					finally {
						writer.flush();
						writer.close();
					}
				}

			}).type(MediaType.APPLICATION_JSON)
			.cacheControl(WebserviceResponseUtils.getNoCache())
			.build();
		}
		catch (Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
			.type(MediaType.TEXT_PLAIN)
			.entity(e.getMessage())
			.build();
		}
	}


    // Returns the period descriptions for the serializer. Fixed intervals use the predefined day
    // or month set, and calendar intervals get one description per computed period.
    private static IntervalStatisticPeriod[] getIntervalStatisticPeriods(
            final PredefinedInterval predefinedInterval,
            final Period[] periods) {
        final TimeStep timeStep = predefinedInterval.getTimeStep();

        // For a non-calendar interval the choice is the day set when the step is the DAY step, and
        // the month set otherwise.
        if (!predefinedInterval.isCalendarUnit()) {
            return timeStep == SimpleEquidistantTimeStep.DAY
                    ? IntervalStatisticsUtils.DAY_INTERVAL_STATISTIC_PERIODS : IntervalStatisticsUtils.MONTH_INTERVAL_STATISTIC_PERIODS;
        }

        final IntervalStatisticPeriod[] res = new IntervalStatisticPeriod[periods.length];
        // Only calendar intervals reach this line, so the index is -1 here.
        final int nonCalendarIndex = predefinedInterval.isCalendarUnit() ? -1 : 0;

        int j = 0;
        for (final Period period : periods) {
            final IntervalStatisticPeriod isp = new IntervalStatisticPeriod(period, timeStep, nonCalendarIndex);
            res[j++] = isp;
        }
        return res;
    }

    // Decides whether data is fetched from the external archive. It is false when no archive is
    // configured; otherwise it is true if the client asked or the archive is set to always import
    // for web services.
    private boolean getImportFromExternalDataSource(
            Archive archive,
            boolean importFromExternalDataSource) {
        if (archive == Archive.NONE) {
            return false;
        }
        return importFromExternalDataSource || archive.isWebServiceAlwaysImportsDataFromArchive();
    }

    // Describes which periods to import from the external source for grid requests. A side with an
    // incomplete pair of bounds becomes Period.NEVER.
    private static SeamlessIntegrationParameters createSeamlessIntegrationParameters(QueryParameters qp) {
        if (!qp.isImportFromExternalDataSource()) {
            return SeamlessIntegrationParameters.NONE;
        }
        // The observed period needs both startTime and endTime. The forecast period needs both
        // forecast bounds.
        final Period observedDataPeriod = qp.getStartTime() != null && qp.getEndTime() != null
                ? new Period(qp.getStartTime(), qp.getEndTime())
                : Period.NEVER;
        final Period forecastPeriod = qp.getStartForecastTime() != null && qp.getEndForecastTime() != null
                ? new Period(qp.getStartForecastTime(), qp.getEndForecastTime())
                : Period.NEVER;
        return new SeamlessIntegrationParameters(qp.isImportFromExternalDataSource(), observedDataPeriod, forecastPeriod);
    }

    // Uploads a product posted as a form string. The text is encoded as UTF-8 bytes and stored
    // through writeProduct with the given name.
    @POST
    @Path("archive/products")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response uploadProductsByContent(@FormParam("productContent") String content,
                                                    @QueryParam("fileName") String fileName,
                                                    @QueryParam("timeZero") String timeZero,
                                                    @QueryParam("areaId") String areaId,
                                                    @QueryParam("sourceId") String sourceId,
                                                    @QueryParam("subFolder") String subFolder,
                                                    @QueryParam("versionKey") List<String> versionKey)  {
        init();
        RequestUtils.splitRequestParametersByCommaDelimiter(versionKey);
        if (fileName == null) {
            return Response.status(Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("parameter fileName is missing")
                    .build();
        }
        // fileName is checked here because the streaming variant takes its name from the multipart
        // part instead.
        return writeProduct(fileName, new FastByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), timeZero, areaId, sourceId, subFolder, new HashSet<>(versionKey), new WebServiceOpenIdConnectHeadersProvider(request));
    }

    // Uploads a product sent as a multipart file part. The file name is taken from the part's
    // content disposition.
    @POST
    @Path("archive/products")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response uploadProductsStreaming(
            @FormDataParam("file") FormDataContentDisposition detail,
            @FormDataParam("file") InputStream uploadedInputStream,
            @QueryParam(value = "timeZero") String timeZero,
            @QueryParam(value = "areaId") String areaId,
            @QueryParam(value = "sourceId") String sourceId,
            @QueryParam("subFolder") String subFolder,
            @QueryParam(value = "versionKey") List<String> versionKey)  {
        init();
        RequestUtils.splitRequestParametersByCommaDelimiter(versionKey);
        return writeProduct(detail.getFileName(), uploadedInputStream, timeZero, areaId, sourceId, subFolder, new HashSet<>(versionKey), new WebServiceOpenIdConnectHeadersProvider(request));
    }

    // Stores an uploaded product in the archive data folder and writes its metadata. It then has
    // the archive harvest the metadata file and returns the product description as JSON. Missing
    // identifiers, a missing data folder or a target outside the data folder give a 400.
    private Response writeProduct(String fileName, InputStream uploadedInputStream, String timeZero, String areaId, String sourceId, String subFolder, Set<String> versionKeys, HttpHeadersProvider httpHeadersProvider) {

        try {
            if (areaId == null) {
                return Response.status(Status.BAD_REQUEST)
                        .type(MediaType.TEXT_PLAIN)
                        .entity("parameter areaId is missing")
                        .build();
            }
            if (sourceId == null) {
                return Response.status(Status.BAD_REQUEST)
                        .type(MediaType.TEXT_PLAIN)
                        .entity("parameter sourceId is missing")
                        .build();
            }
            if (timeZero == null) {
                return Response.status(Status.BAD_REQUEST)
                        .type(MediaType.TEXT_PLAIN)
                        .entity("parameter timeZero is missing")
                        .build();
            }

            // Archive attributes in the request become a name-to-value map that serves as product
            // metadata and supplies the version-key values for the folder.
            Map<String, String> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest(request).stream().collect(Collectors.toMap(ArchiveAttribute::getName, ArchiveAttribute::getValue));

            // add the folders from the versionKey(s) at the end of the sub folder
            subFolder = addFoldersFromVersionKey(subFolder, versionKeys, archiveAttributeFilterList);

            // timeZero was checked for null above, so parsing either yields a date or ends with a
            // 400.
            Date timeZeroDateTime;
            try {
                timeZeroDateTime = parseDate(timeZero);
            } catch (ParseException parseException) {
                return handleInvalidDateResponse("timeZero", timeZero);
            }

            Archives archives = WebserviceInstance.getInstance().getDataStore().getConfig().getSystemConfig().getArchives();
            Archive archive = archives.getArchive();

            // Without a configured data folder there is nowhere to write, so the request is
            // refused.
            String configuredDataFolder = archive.getDataFolder();
            if (configuredDataFolder == null) {
                return Response.status(Status.BAD_REQUEST)
                        .type(MediaType.TEXT_PLAIN)
                        .entity("The data folder is not configured in the Archives.xml, this is required for this end point")
                        .build();
            }
            File dataFolder = new File(configuredDataFolder);
            // A custom folder provider, when it defines a products folder, replaces the default
            // folder layout.
            CustomOpenArchiveExportFolderProvider customOpenArchiveExportFolderProvider = archives.getArchive().getCustomExportFolderProvider();
            File exportFolder = getExportFolder(timeZeroDateTime.getTime(), areaId, sourceId, subFolder, archiveAttributeFilterList, dataFolder, customOpenArchiveExportFolderProvider);
            // Both the export folder and the file inside it must resolve within their parent after
            // canonicalisation. A file name containing .. segments that leads out of the export
            // folder is refused, for example.
            if (!isInsideFolder(dataFolder, exportFolder) || !isInsideFolder(exportFolder, new File(exportFolder, fileName))) {
                return Response.status(Status.BAD_REQUEST)
                        .type(MediaType.TEXT_PLAIN)
                        .entity("The product location is outside the data folder")
                        .build();
            }

            // Writes the product and its metadata file into the export folder and returns the
            // resulting metadata.
            ProductsMetaData productsMetaData = ProductsWriter.write(exportFolder, archiveAttributeFilterList, fileName, uploadedInputStream, timeZeroDateTime.getTime(), areaId, sourceId);

            // The harvester is given the metadata path relative to the data folder.
            String relativePath = ArchiveUtil.getRelativeFile(productsMetaData.getMetaDataFile(), dataFolder).toString();

            List<String> metaDataFile = List.of(relativePath);
            // The harvester is run on the archive server right after writing, with the caller's
            // headers, for the openarchive index.
            ArchiveUtil.runImmediateHarvester(metaDataFile, archive.getBaseUrlServer(), "openarchive", httpHeadersProvider);

            // The returned description includes the version computed from the version-key
            // attributes.
            var archiveProduct = createArchiveProduct(areaId, sourceId, timeZeroDateTime, productsMetaData, dataFolder, WebserviceInstance.getInstance().getDataStore(), versionKeys, new WebServiceOpenIdConnectHeadersProvider(request));

            return WebserviceResponseUtils.getOkResponse(List.of(archiveProduct), SerializerFactory.createArchiveMetaDataSerializer(false), DocumentFormat.PI_JSON);
        } catch (IOException | ValidationErrors e) {
            log.error(e);
            return Response.status(Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(e.getMessage())
                    .build();
        }
    }

    // Picks the folder for a new product. A custom provider's products folder is used when one is
    // configured. Otherwise the archive's default layout is used, with the time zero formatted in
    // GMT as a subfolder such as yyyy_MM_dd_T_HH_mm_ss.
    private static File getExportFolder(long timeZero, String areaId, String sourceId, String subFolder, Map<String, String> archiveAttributeFilterList, File dataFolder, CustomOpenArchiveExportFolderProvider customOpenArchiveExportFolderProvider) {
        if (customOpenArchiveExportFolderProvider.hasCustomFolder(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.PRODUCTS)) {
            // The current clock time is passed to the provider as well as the time zero and the
            // attributes.
            return new File(dataFolder, customOpenArchiveExportFolderProvider.getProductsFolder(timeZero, areaId, sourceId, System.currentTimeMillis(), archiveAttributeFilterList));
        }

        // The pattern has no characters that are unsafe in folder names, and GMT keeps the name
        // independent of the server's time zone.
        String timeZeroSubFolder = FastDateFormat.getInstance(
                "yyyy_MM_dd_'T'_HH_mm_ss",
                TimeZoneUtils.GMT,
                Locale.US,
                null).format(timeZero);

        return ArchiveUtil.getProductExportFolder(dataFolder, System.currentTimeMillis(), areaId, sourceId, subFolder, timeZeroSubFolder);
    }

    // True when the file's canonical path lies under the folder's canonical path. Path.startsWith
    // compares whole name elements, so a folder named data2 does not count as inside data.
    private static boolean isInsideFolder(File baseFolder, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(baseFolder.getCanonicalFile().toPath());
    }

    // Appends the values of the version-key attributes to the subfolder, sorted alphabetically.
    // For example, subfolder a with values v2 and v1 becomes a/v1/v2 using the platform separator.
    // A null subfolder starts from the empty string, and with no keys the subfolder is returned
    // unchanged.
    private static String addFoldersFromVersionKey(String subFolder, Set<String> versionKeys, Map<String, String> archiveAttributeFilterList) {
        if (!versionKeys.isEmpty()) {

            ArrayList<String> subFolders = new ArrayList<>();
            versionKeys.forEach(versionKey -> {
                String value = archiveAttributeFilterList.get(versionKey);
                subFolders.add(value);
            });
            // Sorting makes the folder path independent of the set's iteration order.
            Collections.sort(subFolders);

            if (subFolder == null) {
                subFolder = "";
            }
            for (String subFolderFromVersionKey:subFolders) {
                subFolder += File.separator + subFolderFromVersionKey;
            }
        }
        return subFolder;
    }

    // Builds the JSON description of a stored product: its attributes, its metadata file and
    // product files relative to the data folder, its time zero, its dataset creation time and a
    // version. The version is computed from the analysis time and the version-key attributes.
    private static ArchiveProduct createArchiveProduct(String areaId, String sourceId, Date timeZeroDateTime, ProductsMetaData productsMetaData, File dataFolder, DataStore dataStore, Set<String> versionKeys, HttpHeadersProvider httpHeadersProvider) throws IOException {
        ArrayList<ArchiveAttribute> archiveAttributes = new ArrayList<>();
        productsMetaData.getAttributes().forEach(attribute -> {
            archiveAttributes.add(new ArchiveAttribute(attribute.getKey(), attribute.getValue()));
        });

        File relativeMetaDataFile = ArchiveUtil.getRelativeFile(productsMetaData.getMetaDataFile(), dataFolder);

        ArrayList<String> productFile = new ArrayList<>();
        for (int i=0;i<productsMetaData.getProductCount();i++) {
            productFile.add(ArchiveUtil.getRelativeFile(productsMetaData.getProduct(i), dataFolder).toString());
        }

        // Only attributes named as version keys are used for the version lookup.
        final Map<String, String> attributes = productsMetaData.getAttributes().stream()
				.filter(attribute -> versionKeys.contains(attribute.getKey())) // only take the version key(s)
				.collect(Collectors.toMap(value -> value.getKey(), value -> value.getValue()));

        long version = PiArchiveUtils.getProductVersion(dataStore, productsMetaData.getAnalysisTime(), attributes, httpHeadersProvider);
        return new ArchiveProduct(areaId, sourceId, relativeMetaDataFile.toString(), productFile, archiveAttributes, timeZeroDateTime.getTime(), version, productsMetaData.getDataSetCreationTime());
    }

    // Streams one product file from the archive file server by its relative path.
    @GET
    @Path("archive/products/id/")
    public Response getProductByIdFromArchive(@QueryParam("relativePath") String relativePath) {
        init();
        // Backslashes are turned into the platform separator, so Windows-style paths also work on
        // other systems.
        relativePath = relativePath.replace("\\", File.separator);
        Archive archive = WebserviceInstance.getInstance().getArchive();
        return WebserviceArchiveProductsUtils.writeProductsToBinaryOutputStream(archive.getFileServerURL(), relativePath);
    }

    /**
     * Get products from the archive server
     */
    @GET
    @Path("archive/products")
    public Response getProductsFromArchive(@QueryParam(value = "areaId") String areaId,
									   @QueryParam(value = "sourceId") String sourceId,
									   @QueryParam(value = "startTime") String startTime,
									   @QueryParam(value = "endTime") String endTime,
									   @QueryParam(value = "startForecastTime") String startForecastTime,
									   @QueryParam(value = "endForecastTime") String endForecastTime,
									   @QueryParam(value = "productFileName") String productFileName,
									   @QueryParam(value = "documentFormat") String documentFormat,
									   @DefaultValue("-1") @QueryParam(value = "productCount") int productCount) {
		// Finds products by area, source, period, forecast period and attribute filters. It
		// returns one product file as binary or all matching files zipped. productCount -1 means
		// no limit.
		try {
			init();
			DocumentFormat format;
			try {
				// documentFormat must be an exact enum constant name, unlike endpoints that use
				// getDocumentFormat. An absent value gives null, which leads to the zip output.
				format = documentFormat != null ? DocumentFormat.valueOf(documentFormat) : null;
			} catch (IllegalArgumentException e) {
				return Response.status(Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("Invalid documentFormat")
					.build();
			}
			// Binary output is a single file, so productCount must be 1.
			if (format == DocumentFormat.BINARY && productCount != 1) {
				return Response.status(Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("Invalid request a binary format should always be used in combination with a product count of 1")
					.build();
			}
			// Archive attributes in the request filter the product metadata by name and value.
			Map<String, String> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest(request).stream().collect(Collectors.toMap(ArchiveAttribute::getName, ArchiveAttribute::getValue));

			ArchiveServer archiveServer = WebserviceInstance.getArchiveServer();
			// An absent or empty sourceId leaves the set empty.
			Set<String> sourceIds = new HashSet<String>();
			if (sourceId != null && !sourceId.isEmpty()) {
				sourceIds.add(sourceId);
			}
			Date startDateTime;
			try {
				startDateTime = parseDate(startTime);
			} catch (ParseException parseException) {
					return handleInvalidDateResponse("startTime", startTime);
			}

			Date endDateTime;
			try {
				endDateTime = parseDate(endTime);
			} catch (ParseException parseException) {
				return handleInvalidDateResponse("endTime", endTime);
			}
			Date startForecastDateTime;
			try {
				startForecastDateTime = parseDate(startForecastTime);
			} catch (ParseException parseException) {
				return handleInvalidDateResponse("startForecastTime", startForecastTime);
			}

			Date endForecastDateTime;
			try {
				endForecastDateTime = parseDate(endForecastTime);
			} catch (ParseException parseException) {
				return handleInvalidDateResponse("endForecastTime", endForecastTime);
			}
			// The period is applied only when both bounds are present. One bound alone is ignored
			// and ANY_TIME is used.
			Period period = startDateTime != null && endDateTime != null ? new Period(startDateTime, endDateTime): Period.ANY_TIME;

			Period forecastSearchPeriod = startForecastDateTime != null && endForecastDateTime != null ? new Period(startForecastDateTime, endForecastDateTime): Period.ANY_TIME;
			// -1 means no limit and becomes Integer.MAX_VALUE.
			var records = archiveServer.getProductsMetaDataFromArchive(areaId, sourceIds, period, forecastSearchPeriod, archiveAttributeFilterList, (productCount == -1) ? Integer.MAX_VALUE: productCount);
			// Binary output requires exactly one matching file, as checked in
			// writeProductsToBinaryFormat.
			if (format == DocumentFormat.BINARY) {
				return writeProductsToBinaryFormat(productFileName, archiveServer, records);
			} else {
				return WebserviceArchiveProductsUtils.writeProductsToZipOutputStream(archiveServer.getBaseURLFileServer(), records, productFileName);
			}
		} catch (IOException | ValidationErrors e) {
			String message = String.format("FewsPiService.Error: Error thrown while retrieving products from the archive server: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Status.INTERNAL_SERVER_ERROR)
					.type(MediaType.TEXT_PLAIN)
					.entity(message)
					.build();
		}
	}

	// Streams a single product file. The request must match exactly one record with exactly one
	// product, and the file choice must leave exactly one URL. Each violation is answered with 400
	// and the count found.
	private static Response writeProductsToBinaryFormat(String productFileName, ArchiveServer archiveServer, List<ProductsMetaDataRecord> records) {
		if (records.size() != 1) {
			String message = String.format("There were %s product records found for this request, but 1 record was expected", records.size());
			return Response.status(Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity(message)
				.build();
		}
		if (records.get(0).getRelativePathProducts().size() != 1) {
			String message = String.format("There were %s product found for this request, but 1 product was expected", records.get(0).getRelativePathProducts().size());
			return Response.status(Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity(message)
				.build();
		}

		// Without a file name, every URL except the metadata file is kept. With one, only URLs
		// whose last path element equals it are kept.
		Set<String> relativeUrl = records.get(0).getRelativeUrls().stream().filter(url -> {
			if (productFileName == null) {
				return !url.endsWith("metaData.xml");
			} else {
				String fileName = new File(url).getName();
				return fileName.equals(productFileName);
			}
		}).collect(Collectors.toSet());
		if (relativeUrl.size() != 1) {
			String message = String.format("There were %s matching files found in product %sfor this request, but 1 record was expected", relativeUrl.size(), records.get(0).getRelativePathMetaDataFile());
			return Response.status(Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity(message)
				.build();
		}

		return WebserviceArchiveProductsUtils.writeProductsToBinaryOutputStream(archiveServer.getBaseURLFileServer(), relativeUrl.iterator().next());
	}

	// Returns metadata of archived products in a forecast period, with versions computed from the
	// given version keys.
	@GET
	@Path("archive/productsmetadata")
	public Response getProductsMetadataFromArchive(@QueryParam(value = "versionKey") List<String> versionKey,
												   @QueryParam(value = "startForecastTime") String startForecastTime,
												   @QueryParam(value = "endForecastTime") String endForecastTime) {
		try {
			init();
			RequestUtils.splitRequestParametersByCommaDelimiter(versionKey);
			DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
			Archive archive = archives.getArchive();
			Map<String, String> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest(request).stream().collect(Collectors.toMap(ArchiveAttribute::getName, ArchiveAttribute::getValue));
			Date startDateTime;
			try {
				// Each bound is checked for null before parsing, so a missing bound gives its own
				// message.
				if (startForecastTime == null) {
					return Response.status(Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity("startForecastTime is a mandatory parameter")
						.build();
				}
				startDateTime = parseDate(startForecastTime);
			} catch (ParseException parseException) {
				return handleInvalidDateResponse("startForecastTime", startForecastTime);
			}

			Date endDateTime;
			try {
				if (endForecastTime == null) {
					return Response.status(Status.BAD_REQUEST)
						.type(MediaType.TEXT_PLAIN)
						.entity("endForecastTime is a mandatory parameter")
						.build();
				}
				endDateTime = parseDate(endForecastTime);
			} catch (ParseException parseException) {
				return handleInvalidDateResponse("endForecastTime", endForecastTime);
			}


			Period forecastPeriod = new Period(startDateTime, endDateTime);
			// Duplicate version keys collapse in the set.
			HashSet<String> keys = new HashSet<>(versionKey);

			List<ArchiveProduct> archiveProducts = PiArchiveUtils.getArchiveProducts(dataStore, keys, forecastPeriod, archiveAttributeFilterList, new WebServiceOpenIdConnectHeadersProvider(request));
			return WebserviceResponseUtils.getOkResponse(archiveProducts, SerializerFactory.createArchiveMetaDataSerializer(true), DocumentFormat.PI_JSON);
		} catch (IOException e) {
			String message = String.format("FewsPiService.Error: Error thrown while retrieving products from the archive server: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Status.INTERNAL_SERVER_ERROR)
					.type(MediaType.TEXT_PLAIN)
					.entity(message)
					.build();
		} catch (ValidationErrors e) {
			String message = String.format("FewsPiService.Error: Error thrown while retrieving products from the archive server: %s", e.getMessage());
			log.error(message, e);

			return Response.status(Status.INTERNAL_SERVER_ERROR)
					.type(MediaType.TEXT_PLAIN)
					.entity("FewsPiService.Error: Error thrown while generating simulated metadata")
					.build();
		}
	}



	// Lists the workflows visible to the caller. The list is serialized by the PI XML workflows
	// serializer for every format value.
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



	// Returns the authenticated principal's name, or the configured default user when the request
	// has none.
	private String getUserName() {
		final Principal userPrincipal = WebservicePermissionsUtils.getUserPrincipal(request);
		if (userPrincipal != null) {
			return userPrincipal.getName();
		} else {
			return defaultUser;
		}
	}

	// Returns the most recent current module run table for a module instance or task run as a CSV
	// attachment named after the table.
	@GET
	@Path("moduleruntables/current")
	@Produces({MediaType.TEXT_PLAIN, "text/csv"})
	public Response getCurrentModuleRunTable(@QueryParam("moduleInstanceId") String moduleInstanceId,
	                                         @QueryParam("taskRunId") String taskRunId,
	                                         @QueryParam("documentVersion") String version,
	                                         @QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			// At least one of the two ids is required. Both may be given.
			if ((taskRunId == null) && (moduleInstanceId == null)) {
				return Response.status(HttpServletResponse.SC_BAD_REQUEST).type(MediaType.TEXT_PLAIN)
						.entity("At least one of moduleInstanceId or taskRunId has to be specified")
						.build();
			}
			final List<ModuleRunTable> moduleRunTables = WebserviceModuleRunTablesUtils.getCurrentModuleRunTable(WebserviceInstance.getInstance().getDataStore(),
					moduleInstanceId,
					taskRunId);
			// An empty result gives 404.
			if (moduleRunTables.isEmpty()) {
				return Response.status(HttpServletResponse.SC_NOT_FOUND)
						.type(MediaType.TEXT_PLAIN)
						.entity("The requested module run table was not found")
						.build();
			} else {
				// When several tables match, only the most recent one is returned.
				final ModuleRunTable moduleRunTable = WebserviceModuleRunTablesUtils.getMostRecentRunTable(moduleRunTables);
				// Times in the CSV are written in the configured time zone.
				final String csv = SerializerUtilsImpl.toString(moduleRunTable, new ModuleRunTableTextCsvSerializer(timeZone));
				return Response.ok()
						.type("text/csv")
						.header("Content-Disposition", "attachment;filename=" + moduleRunTable.getName() + ".csv")
						.entity(csv)
						.build();
			}
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting module run table: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	// Returns the module run times for a workflow, read through the SQL data source with this
	// instance's master controller id. Only PI XML and PI JSON are accepted.
	@GET
	@Path("moduleruntimes")
	public Response getModuleRunTimes(@QueryParam("workflowId") String workFlowId,
	                                  @QueryParam("documentVersion") String version,
	                                  @QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			final DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			// A null workflow id is passed through as given.
			final List<ModuleRunTimesEntry> moduleRunTimes = ModuleRunTimesUtils.getModuleRunTimesDataList(WebserviceInstance.getInstance().getDataStore().getSqlDataSource(),
					workFlowId,
					WebserviceInstance.getInstance().getMcId());
			if (format == DocumentFormat.PI_XML) {
				return Response.ok().type(MediaType.APPLICATION_XML).entity(SerializerUtilsImpl.toString(moduleRunTimes, new PiModuleRunTimesXmlSerializer())).build();
			} else if (format == DocumentFormat.PI_JSON) {
				return Response.ok().type(MediaType.APPLICATION_JSON).entity(SerializerUtilsImpl.toString(moduleRunTimes, new PiModuleRunTimesJsonSerializer())).build();
			} else {
				return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
						.entity(String.format("Only documentFormat %s and %s are supported",
								DocumentFormat.PI_XML.getDocumentFormat(),
								DocumentFormat.PI_JSON.getDocumentFormat()))
						.build();
			}
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting module run times: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	// Returns the version information of this web service instance as PI XML or PI JSON.
	@GET
	@Path("version")
	public Response getVersion(@QueryParam("documentFormat") String documentFormat,
	                           @QueryParam("documentVersion") String version) {
		try {
			init();
			final DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			final PiVersionData piVersionData = WebserviceInstance.getInstance().getVersionData();
			if (format == DocumentFormat.PI_XML) {
				return Response.ok().type(MediaType.APPLICATION_XML).entity(SerializerUtilsImpl.toString(piVersionData, new PiVersionXmlSerializer())).build();
			} else if (format == DocumentFormat.PI_JSON) {
				return Response.ok().type(MediaType.APPLICATION_JSON).entity(SerializerUtilsImpl.toString(piVersionData, new PiVersionJsonSerializer())).build();
			} else {
				return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
						.entity(String.format("Only documentFormat %s and %s are supported",
								DocumentFormat.PI_XML.getDocumentFormat(),
								DocumentFormat.PI_JSON.getDocumentFormat()))
						.build();
			}
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting module run times: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	// Returns the OpenAPI document that WebserviceInstance provides under the fixed file name.
	@GET
	@Path("oas")
	public Response getOpenApiSpecification(@QueryParam("documentVersion") String version,
	                                        @QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			String specification = WebserviceInstance.getInstance().getOpenApiSpecification("delft-fews-webservices-rest-api-v1-oas3.json");
			// A null specification is answered with status OK and an explanatory text.
			if (specification == null) {
				return Response.ok().type(MediaType.TEXT_PLAIN).entity("Not available for embedded tomcat").build();
			}
			return Response.ok().type(MediaType.APPLICATION_JSON).entity(specification).build();
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting open api specification: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	// Lists the member ids of each requested ensemble. The id main, unknown ensembles and
	// ensembles without a range get an empty member list.
	@GET
	@Path("ensembles/members")
	public Response getEnsembleMembers(@QueryParam("documentFormat") String documentFormat,
	                                   @QueryParam("documentVersion") String version,
	                                   @QueryParam("ensembleIds") List<String> ensembleIds) {
		init();
		RequestUtils.splitRequestParametersByCommaDelimiter(ensembleIds);
		if (ensembleIds == null || ensembleIds.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("parameter ensembleIds is missing")
					.build();
		} else {
			try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
				List<PiEnsembleMembersData> ensembleMembersDataList = new ArrayList<>();
				for (String ensembleId : ensembleIds) {
					PiEnsembleMembersData ensembleMembersData =
							new PiEnsembleMembersData(ensembleId, Clasz.strings.emptyArray());
					// main is answered with an empty list without looking it up.
					if (TextUtils.equals(ensembleId, "main")) {
						ensembleMembersDataList.add(ensembleMembersData);
					} else {
						Ensemble ensemble = WebserviceInstance.getInstance().getDataStore()
								.getRuns()
								.getTimeSeriesBlobs()
								.getEnsembles()
								.get(ensembleId);
						if (ensemble == null || ensemble.getRange() == null) {
							ensembleMembersDataList.add(ensembleMembersData);
						} else {
							// Member ids are taken by index from 0 up to the range size.
							final String[] memberIds = new String[ensemble.getRange().size()];
							for (int i = 0; i < ensemble.getRange().size(); i++) {
								memberIds[i] = ensemble.get(i).getId();
							}
							ensembleMembersData = new PiEnsembleMembersData(ensembleId, memberIds);
							ensembleMembersDataList.add(ensembleMembersData);
						}
					}
				}
				return Response.ok().
						type(MediaType.APPLICATION_JSON).
						entity(SerializerUtilsImpl.toString(ensembleMembersDataList, new PiEnsembleMembersJsonSerializer(), "ensembles")).build();
			} catch (Exception e) {
				String message = String.format("FewsPiService.Error: Error thrown while getting system time: %s", e.getMessage());
				log.error(message, e);
				return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
			}
		}
	}

	// Returns when the open time series dialog last finished loading series. It needs an embedded
	// environment with an open dialog.
	@GET
	@Path("lastupdatetime")
	public Response getLastUpdateTime(@QueryParam("documentFormat") String documentFormat,
	                                  @QueryParam("documentVersion") String version) {
		if (WebserviceInstance.getInstance().getEnvironment() == null) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("Only supported when running embedded in a Operator Client or in a Stand Alone")
					.build();
		}
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			init();
			final TimeSeriesDialog dialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
			if (dialog == null) {
				return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
						.entity("No time series dialog is open.").build();
			}
			// The time comes from the primary or first open dialog.
			final long lastUpdateTime = dialog.getLastTimeSeriesLoadedFinishTime();
			// Without a documentFormat the time is plain text in the configured date format. Any
			// value selects a JSON object with a lastUpdateTime property.
			if (documentFormat == null) {
				return Response.ok().
						entity(dateFormat.format(lastUpdateTime)).
						type(MediaType.TEXT_PLAIN).
						build();
			} else {
				return Response.ok().
						type(MediaType.APPLICATION_JSON).
						entity(SerializerUtilsImpl.toString(dateFormat.format(lastUpdateTime), new PiJsonSinglePropertyJsonSerializer(), "lastUpdateTime")).build();
			}
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting system time: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	// Returns the time zero for requests. When embedded it is derived from the explorer's time
	// step. Otherwise it is derived from the configured cardinal time step if one exists, and from
	// the clock as a last resort. Both time steps are interpreted in the configured time zone.
	public final long getSystemTime() {
		final long systemTime = System.currentTimeMillis();
		// The embedded explorer takes precedence over the web-service configuration.
		if (WebserviceInstance.getInstance().getEnvironment() != null) {
			return EmbeddedSystemTimeUtils.getTimeZero(EmbeddedSystemTimeUtils.getTimeStep(WebserviceInstance.getInstance().getExplorerTimeStep(), timeZone));
		} else if ((webServicesConfiguration != null) && (webServicesConfiguration.getGeneral() != null)
				&& (webServicesConfiguration.getGeneral().getCardinalTimeStep() != null)) {
			return EmbeddedSystemTimeUtils.getTimeZero(EmbeddedSystemTimeUtils.getTimeStep(webServicesConfiguration.getGeneral().getCardinalTimeStep(),
					timeZone));
		} else {
			// With no time step configured the raw clock reading is returned without rounding.
			return systemTime;
		}
	}

	// Returns the service's system time, as computed by getSystemTime, as text or as a JSON
	// systemTime property.
	@GET
	@Path("systemtime")
	public Response getSystemTime(@QueryParam("documentFormat") String documentFormat,
	                              @QueryParam("documentVersion") String version) {
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			init();
			final long systemTime = getSystemTime();
			if (documentFormat == null) {
				return Response.ok().
						entity(dateFormat.format(systemTime)).
						type(MediaType.TEXT_PLAIN).
						build();
			} else {
				return Response.ok().
						type(MediaType.APPLICATION_JSON).
						entity(SerializerUtilsImpl.toString(dateFormat.format(systemTime), new PiJsonSinglePropertyJsonSerializer(), "systemTime")).build();
			}
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting system time: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}

	// Returns the last refresh time of the web service instance as non-cacheable text or as a JSON
	// lastRefreshTime property.
	@GET
	@Path("lastrefreshtime")
	public Response getLastRefreshTime(@QueryParam("documentFormat") String documentFormat,
	                                   @QueryParam("documentVersion") String version) {
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			init();
			final long lastRefreshTime = WebserviceInstance.getInstance().getLastRefreshTime();
			if (documentFormat == null) {
				return Response.ok().
						cacheControl(WebserviceResponseUtils.getNoCache()).
						entity(dateFormat.format(lastRefreshTime)).
						type(MediaType.TEXT_PLAIN).
						build();
			} else {
				return Response.ok().
						cacheControl(WebserviceResponseUtils.getNoCache()).
						type(MediaType.APPLICATION_JSON).
						entity(SerializerUtilsImpl.toString(
								dateFormat.format(lastRefreshTime),
								new PiJsonSinglePropertyJsonSerializer(),
								"lastRefreshTime")
						).build();
			}
		} catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting last refresh time: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
		}
	}


    // Returns the ids of the filters explicitly selected in the embedded client, as JSON.
    @GET
    @Path("filters/selected")
    public Response getSelectedFilterIds(
            @QueryParam(value = "documentFormat") String _documentFormat,
            @QueryParam(value = "documentVersion") String _documentVersion) {

        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("Only supported when running embedded in a Operator Client or in a Stand Alone").build();
        }

        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {

            log.info("FewsPiServiceImpl.getSelectedFilterIds");

            // Only explicitly selected filters are listed.
            Filters filters =
                    WebserviceInstance.getInstance().getEnvironment().getSelection().getExplicitlySelectedFilters();

            String[] selectedFilterIds = new String[filters.size()];

            for (int i = 0; i < selectedFilterIds.length; i++) {
                selectedFilterIds[i] = filters.get(i).getId();
            }

            return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(SerializerUtilsImpl.toString(selectedFilterIds,
                            new PiJsonListOfStringsJsonSerializer(),
                            "filterIds")).build();

        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while getting selected filter ids: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }

    // Returns the ids of the locations selected in the embedded client, as JSON.
    @GET
    @Path("locations/selected")
    public Response getSelectedLocationIds(
            @QueryParam(value = "documentFormat") String _documentFormat,
            @QueryParam(value = "documentVersion") String _documentVersion) {
        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("Only supported when running embedded in a Operator Client or in a Stand Alone").build();
        }
        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {

            log.info("FewsPiServiceImpl.getSelectedLocationIds");

            Locations locations =
                    WebserviceInstance.getInstance().getEnvironment().getSelection().getLocations();
            String[] selectedLocationIds = new String[locations.size()];

            for (int i = 0; i < selectedLocationIds.length; i++) {
                selectedLocationIds[i] = locations.get(i).getId();
            }
            return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(SerializerUtilsImpl.toString(selectedLocationIds,
                            new PiJsonListOfStringsJsonSerializer(),
                            "locationIds")).build();
        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while getting selected location ids: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }

    // Returns the ids of the parameters selected in the embedded client, as JSON.
    @GET
    @Path("parameters/selected")
    public Response getSelectedParameters(
            @QueryParam(value = "documentFormat") String _documentFormat,
            @QueryParam(value = "documentVersion") String _documentVersion) {
        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("Only supported when running embedded in a Operator Client or in a Stand Alone").build();
        }
        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {

            log.info("FewsPiServiceImpl.getSelectedParameters");

            Parameters parameters =
                    WebserviceInstance.getInstance().getEnvironment().getSelection().getParameters();

            String[] selectedParameterIds = new String[parameters.size()];

            for (int i = 0; i < selectedParameterIds.length; i++) {
                selectedParameterIds[i] = parameters.get(i).getId();
            }

            return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(SerializerUtilsImpl.toString(selectedParameterIds,
                            new PiJsonListOfStringsJsonSerializer(),
                            "parameterIds")).build();
        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while getting selected parameter ids: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }

    // Returns the id of the topology node selected in the embedded client, as a JSON
    // topologyNodeId property.
    @GET
    @Path("topology/selected")
    public Response getActiveSegmentId(
            @QueryParam(value = "documentFormat") String _documentFormat,
            @QueryParam(value = "documentVersion") String _documentVersion) {
        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("Only supported when running embedded in a Operator Client or in a Stand Alone").build();
        }
        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {

            log.info("FewsPiServiceImpl.getActiveSegmentId");

            String segmentSelectionId = null;

            SegmentSelection segmentSelection = WebserviceInstance.getInstance().getEnvironment().getSegmentSelection();

            // Without a selection or a selected segment the id stays null and is serialized as the
            // property value.
            if (segmentSelection != null && segmentSelection.getSelectedSegment() != null) {
                segmentSelectionId = WebserviceInstance.getInstance().getEnvironment().getSegmentSelection().getSelectedSegment().getNode().getId();
            }

            return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(SerializerUtilsImpl.toString(segmentSelectionId,
                            new PiJsonSinglePropertyJsonSerializer(),
                            "topologyNodeId")).build();
        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while getting active topology node id: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }

    // Returns the rating curves of the given locations at the current time, streamed as PI JSON or
    // built as PI XML. onlyHeaders leaves out the curve tables.
    @GET
    @Path("ratingcurves")
    public Response getRatingCurves(
            @QueryParam(value = "locationIds") List<String> locations,
            @DefaultValue("false") @QueryParam(value = "onlyHeaders") boolean onlyHeaders,
            @QueryParam(value = "documentFormat") String _documentFormat,
            @QueryParam(value = "documentVersion") String _documentVersion) {
        init();
        RequestUtils.splitRequestParametersByCommaDelimiter(locations);
        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {
            QueryParameters qp = new QueryParameters();
            qp.setLocationIds(locations);

            // The curves are read at the wall-clock time, not at getSystemTime.
            TimeSeriesContent curves = WebServiceRatingCurveUtils.getRatingCurveContent(WebserviceInstance.getInstance().getDataStore(), System.currentTimeMillis(), qp.getLocationIds());
            DocumentFormat documentFormat = WebserviceResponseUtils.getDocumentFormat(_documentFormat);

            // PI_JSON is streamed. Every other format value gets PI XML built in full as a string.
            if (documentFormat == DocumentFormat.PI_JSON) {
                PiJsonRatingCurveSerializer serializer = new PiJsonRatingCurveSerializer(SamplesUtils.getPiVersion(_documentVersion), curves);
                serializer.setOnlyHeaders(onlyHeaders);

                return Response.ok().entity(WebServiceRatingCurveUtils.getStreamingOutput(curves, serializer)).type(MediaType.APPLICATION_JSON_TYPE).build();
            }

            PiRatingCurveSerializer serializerXml = new PiRatingCurveSerializer(SamplesUtils.getPiVersion(_documentVersion));
            serializerXml.setOnlyHeaders(onlyHeaders);
            final String ratingCurves = TextUtils.toString(
                    curves, (XmlSerializer) serializerXml, "pi_ratingcurves.xml");

            return Response.ok().type(MediaType.APPLICATION_XML_TYPE)
                    .entity(ratingCurves)
                    .build();
        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while getting rating curves: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }

    // Converts posted stage values to discharges with the rating curve of one location at the
    // system time. The stageValues form field holds the values as JSON.
    @POST
    @Path("ratingcurves/stagetodischarge")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response getRatingCurvesStageToDischarge(@FormParam("stageValues") String stageValues, @QueryParam(value = "locationId") String locationId, @QueryParam(value = "documentFormat") String _documentFormat, @QueryParam(value = "documentVersion") String _documentVersion) {
        if (stageValues == null || stageValues.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("stageValues is a required parameter").build();
        }

        if (locationId == null || locationId.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("locationId is a required parameter").build();
        }

        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {
            init();

            long systemTime = getSystemTime();

            RatingCurve ratingCurve = WebServiceRatingCurveUtils.getRatingCurve(
                    WebserviceInstance.getInstance().getDataStore(),
                    WebserviceInstance.getInstance().getSessionSystemActivityDescriptor(),
                    locationId,
                    systemTime);

            if (ratingCurve == null) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain").entity("No rating curve found for location").build();
            } else {
                String[] discharges = null;
                try {
                    // Malformed JSON gives a 400 with a fixed message, and other rejections keep
                    // their own message.
                    discharges = WebServiceRatingCurveUtils.getDischarges(ratingCurve, stageValues);
                } catch (JsonProcessingException jsonProcessingException) {
                    return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("passed stageValues are not valid JSON").build();
                } catch (BadRequestException bre) {
                    return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity(bre.getMessage()).build();
                }

                // A null result from the conversion is answered with 404.
                if (discharges == null) {
                    return Response.status(Response.Status.NOT_FOUND).type("text/plain").entity("No discharge found").build();
                } else {
                    final String response = SerializerUtilsImpl.toString(discharges, new PiJsonListOfStringsJsonSerializer(), "dischargeValues");
                    return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
                            .entity(response)
                            .build();
                }
            }

        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while converting stage to discharge: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }

    // Converts posted discharge values to stages with the rating curve of one location at the
    // system time. The dischargeValues form field holds the values as JSON.
    @POST
    @Path("ratingcurves/dischargetostage")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response getRatingCurvesDischargeToStage(@FormParam("dischargeValues") String dischargeValues, @QueryParam(value = "locationId") String locationId, @QueryParam(value = "documentFormat") String _documentFormat, @QueryParam(value = "documentVersion") String _documentVersion) {
        if (dischargeValues == null || dischargeValues.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("dischargeValues is a required parameter").build();
        }

        if (locationId == null || locationId.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("locationId is a required parameter").build();
        }

        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {
            init();

            long systemTime = getSystemTime();

            RatingCurve ratingCurve = WebServiceRatingCurveUtils.getRatingCurve(
                    WebserviceInstance.getInstance().getDataStore(),
                    WebserviceInstance.getInstance().getSessionSystemActivityDescriptor(),
                    locationId,
                    systemTime);

            // A missing rating curve is answered with 400 here.
            if (ratingCurve == null) {
                return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("No rating curve found for location").build();
            } else {
                String[] discharges = null;
                try {
                    discharges = WebServiceRatingCurveUtils.getStages(ratingCurve, dischargeValues);
                } catch (JsonProcessingException jsonProcessingException) {
                    return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("passed dischargeValues are not valid JSON").build();
                } catch (BadRequestException bre) {
                    return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity(bre.getMessage()).build();
                }
                if (discharges == null) {
                    return Response.status(Response.Status.NOT_FOUND).type("text/plain").entity("No stages found").build();
                } else {
                    return Response.ok().type(MediaType.APPLICATION_JSON_TYPE)
                            .entity(SerializerUtilsImpl.toString(discharges, new PiJsonListOfStringsJsonSerializer(), "stageValues"))
                            .build();
                }
            }

        } catch (Exception e) {
            final String message = String.format("FewsPiService.Error: Error thrown while converting stage to discharge: %s", e.getMessage());
            log.error(message, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
        }
    }


	// Returns the warm state times for the given module instances as JSON.
	@SuppressWarnings({"SpellCheckingInspection", "DefaultAnnotationParam"})
	@GET @Path("warmstates/times")
	public Response getWarmStateTimes(@QueryParam("moduleInstanceIds") List<String> moduleInstanceIds,
		@QueryParam("documentFormat") String documentFormat, @QueryParam("documentVersion") String version) {
		init();
		RequestUtils.splitRequestParametersByCommaDelimiter(moduleInstanceIds);

		//Parameter validation
		if (moduleInstanceIds == null || moduleInstanceIds.isEmpty()) {
			// Req warm states must be for at least one module instance
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("moduleInstanceIds is a required parameter").build();
		}

		// The data store is queried once for all module instances together.
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			PiWarmStateTimesData piWarmStateTimesData = new PiWarmStateTimesData(
				WebServicesWarmStatesUtils.getWarmStatesTimeForModuleInstanceIds(WebserviceInstance.getInstance().getDataStore(),
					moduleInstanceIds));

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString(piWarmStateTimesData, (TextSerializer) new PiWarmStateTimesJsonSerializer(), "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting warm state times: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	// Returns the warm state of a module instance at a state time as a zip download.
	@GET @Path("warmstates")
	public Response getWarmStateFile(@QueryParam("moduleInstanceId") String moduleInstanceId,
		@QueryParam("stateTime") String stateTime, @QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		//Parameter validation
		Date stateTimeDate = null;
		try {
			// parseDate returns null for an absent time, and the check below turns that into a
			// 400.
			stateTimeDate = parseDate(stateTime);
		}
		catch (ParseException parseException) {
			return handleInvalidDateResponse("stateTime", stateTime);
		}

		if (stateTime == null || stateTimeDate == null) {
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("stateTime is a required parameter").build();
		}
		if (moduleInstanceId == null) {
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("moduleInstanceId is a required parameter").build();
		}

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			// Get the warm state
			State warmState = WebServicesWarmStatesUtils.getWarmStates(WebserviceInstance.getInstance().getDataStore(),
				moduleInstanceId, stateTimeDate.getTime());

			if (warmState == null) {
				return Response.status(Response.Status.NOT_FOUND).type("text/plain").entity("No warm state found").build();
			}
			else {
				// The file name joins the module instance id and the raw stateTime text.
				String fileName = String.format("%s-%s.zip", moduleInstanceId, stateTime);
				return WebServicesWarmStatesUtils.writeStateToBinaryOutputStream(fileName, "application/zip", warmState);
			}
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting warm state times: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	// Returns the web operator client configuration as JSON. The caller's permissions, the
	// permission switch and the read-only flag shape the output.
	@GET @Path("weboc/config")
	public Response getWebOcConfiguration(@QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			WebOperatorClientComplexType webOperatorClientComplexType =
				WebOperatorClientConfigurationUtils.getWebOperatorClientConfiguration(webOperatorClient,
					WebserviceInstance.getInstance().getDataStore());
			// The false last argument marks this as the private variant, unlike the public
			// endpoint below.
			PiWebOcConfigurationJsonSerializer piWebOcConfigurationJsonSerializer =
				new PiWebOcConfigurationJsonSerializer(getPermissions(request), enablePermissions, readonlyMode, false);

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString(webOperatorClientComplexType, piWebOcConfigurationJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the web oc configuration: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	// Returns the publicly served variant of the web operator client configuration. isPublicUrl
	// lists this path as public.
	@GET @Path("weboc/config/public")
	public Response getWebOcPublicConfiguration(@QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			WebOperatorClientComplexType webOperatorClientComplexType =
				WebOperatorClientConfigurationUtils.getWebOperatorClientConfiguration(webOperatorClient,
					WebserviceInstance.getInstance().getDataStore());

			// No permissions are used and the permission flag is false. Only the read-only flag
			// and the public marker come from this instance.
			Permissions permissions = null;
			PiWebOcConfigurationJsonSerializer piWebOcConfigurationJsonSerializer =
				new PiWebOcConfigurationJsonSerializer(permissions, false, readonlyMode, true);

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString(webOperatorClientComplexType, piWebOcConfigurationJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the web oc configuration: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	// Returns the flag definitions as JSON. The serializer supplies all content.
	@GET @Path("flags")
	public Response getFlags(@QueryParam("documentFormat") String documentFormat, @QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			PiJsonFlagsJsonSerializer flagsJsonSerializer = new PiJsonFlagsJsonSerializer();

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString("", (TextSerializer) flagsJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the flags: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	// Returns the flag source definitions as JSON. The serializer supplies all content.
	@GET @Path("flagsources")
	public Response getFlagSources(@QueryParam("documentFormat") String documentFormat,
		@QueryParam("documentVersion") String version) {
		init();

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			PiJsonFlagSourcesJsonSerializer flagSourcesJsonSerializer = new PiJsonFlagSourcesJsonSerializer();

			// Choose Serializer and send the data
			return Response.ok().type("application/json").entity(
				SerializerUtilsImpl.toString("", (TextSerializer) flagSourcesJsonSerializer, "output.json"))
				.build();
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the flag sources: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	/**
	 * Parse time argument, and return result. If time argument is null, return specified default value
	 *
	 * @param timeString   to be parsed
	 * @param defaultValue returned for null time string
	 * @return time argument, or specified default value
	 * @throws ParseException if time could not be parsed
	 */
	private long getTime(final String timeString, long defaultValue) throws ParseException {
		// Callers pass Long.MIN_VALUE or Long.MAX_VALUE as the default, so a missing bound gives
		// an open-ended search period.
		long time = defaultValue;
		if (timeString != null) {
			Date date = parseDate(timeString);
			if (date != null) {
				time = date.getTime();
			}
		}
		return time;
	}

	// True when the archive is configured to create the FEWS configuration from the archive.
	// Several endpoints then answer from archive data.
	private static boolean isArchiveWebService() {
		return WebserviceInstance.getInstance().getDataStore().getConfig().getSystemConfig().getArchives().getArchive().isCreateFewsConfigFromArchive();
	}

	// Parses a request date with the configured pattern, falling back to the millisecond pattern.
	// null gives null, which callers read as absent.
	private Date parseDate(String dateString) throws ParseException {
		try {
			return dateString == null ? null : dateFormat.parse(dateString);
		}
		catch (ParseException e) {
			// The fallback applies only when the text contains a dot. Otherwise the original parse
			// error is rethrown.
			if (dateString.contains("."))
				return dateFormatWithMillis.parse(dateString);
			throw e;
		}
	}

	// Applies the web-service properties: time zone, date pattern, time step, permissions, default
	// user, read-only mode and web operator client id. Absent properties keep the time zone and
	// use the shown defaults for the rest.
	private void readProperties(Properties properties) {
		String timeZoneString = properties.getProperty(DacUtils.ConfigProperties.TIME_ZONE.toString());
		// TIME_ZONE is read with TimeZone.getTimeZone, which yields GMT for unknown ids.
		// TIME_ZONE_ID is consulted only when TIME_ZONE is absent.
		if (timeZoneString != null)
			timeZone = TimeZone.getTimeZone(timeZoneString.trim());
		else {
			String timeZoneId = properties.getProperty(DacUtils.ConfigProperties.TIME_ZONE_ID.toString());
			if (timeZoneId != null)
				timeZone = TimeZoneUtils.tryParseTimeZone(timeZoneId);
		}
		// A null from tryParseTimeZone falls back to GMT.
		if (timeZone == null)
			timeZone = TimeZoneUtils.GMT;

		// Both formats are rebuilt after the time zone is settled. The previous instance is passed
		// as the fourth argument.
		String pattern = properties.getProperty(DacUtils.ConfigProperties.DATE_FORMAT.toString(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat = FastDateFormat.getInstance(pattern, timeZone, Locale.US, dateFormat);
		dateFormatWithMillis = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", timeZone, Locale.US, dateFormatWithMillis);

		// An absent TIME_STEP uses the same hourly default as the field initializer.
		String timeStepName = properties.getProperty(DacUtils.ConfigProperties.TIME_STEP.toString(), "equidistant 3600s");
		timeStep = SimpleEquidistantTimeStep.decode(timeStepName);

		// The default user and the web operator client id are looked up by enum name(), while the
		// other keys use toString().
		enablePermissions = Boolean.parseBoolean(properties.getProperty(DacUtils.ConfigProperties.ENABLE_PERMISSIONS.toString(), "false"));
		defaultUser = properties.getProperty(DacUtils.ConfigProperties.PERMISSIONS_DEFAULT_USER.name(), null);
		readonlyMode = Boolean.parseBoolean(properties.getProperty(DacUtils.ConfigProperties.READONLY_MODE.toString(), "true"));
		webOperatorClient = properties.getProperty(DacUtils.ConfigProperties.WEB_OPERATOR_CLIENT_CONFIGURATION.name(), null);
	}

	// Resolves the configured cardinal time step. Without an id it is built directly from its
	// definition. With an id it must exist in the region's time steps, and a missing id is logged
	// and yields null.
	private TimeStep parseTimeStep(TimeStepComplexType castorTimeStep, RegionConfig regionConfig, ConfigFile configFile,
		TimeZone timeZone) throws Exception {
		// a cardinal timestep configured by id should be present in TimeSteps.xml
		String id = castorTimeStep.getId();
		if (id == null) {
			return CastorUtils.createTimeStepFromCastorIgnoreId(castorTimeStep, timeZone, configFile);
		}
		// Time steps configured by id are looked up with the JVM's default time zone, not the zone
		// argument.
		TimeStep timeStep = regionConfig.getTimeSteps().get(id, TimeZone.getDefault());
		if (timeStep != null) {
			return timeStep;
		}
		log.error(
			"Config.Error: Time step with id '{}' not found in TimeSteps.xml. When a cardinal timestep id is configured, they should be present in TimeSteps.xml",
			id);
		return null;
	}

	// Applies the web-service configuration file. The time zone comes from the name argument,
	// falling back to GMT, and is then replaced by the PI REST service's own time zone if one is
	// configured. The general section can change read-only mode, the cardinal time step, the
	// permission switch and the default user. In init this runs after readProperties, so when both
	// change together these values replace the property-derived ones.
	private void readConfiguration(WebServicesComplexType webServicesConfiguration, RegionConfig regionConfig,
		ConfigFile configFile, String timeZoneName) throws Exception {

		// default time zone
		if (timeZoneName != null) {
			this.timeZone = TimeZoneUtils.tryParseTimeZone(timeZoneName);
		}
		if (timeZone == null) {
			timeZone = TimeZoneUtils.GMT;
		}

		// The service-specific time zone overrides both the request name and the default.
		if (webServicesConfiguration.getPiRestService() != null) {
			PiRestServiceComplexType piConfig = webServicesConfiguration.getPiRestService();

			// time zone
			if (piConfig.getTimeZone() != null) {
				timeZone = CastorUtils.createTimeZoneFromCastor(piConfig.getTimeZone(), configFile);
			}
		}

		if (webServicesConfiguration.getGeneral() != null) {
			WebServicesGeneralComplexType generalSection = webServicesConfiguration.getGeneral();

			if (generalSection.hasReadonlyMode()) {
				readonlyMode = generalSection.getReadonlyMode();
			}
			// cardinal timestep
			if (generalSection.getCardinalTimeStep() != null) {
				// The cardinal time step replaces the TIME_STEP property for starting tasks.
				timeStep = parseTimeStep(generalSection.getCardinalTimeStep(), regionConfig, configFile, timeZone);
			}
			// Permissions settings in the configuration replace the property values, and the
			// default user only when it is configured.
			if (generalSection.getPermissions() != null) {
				enablePermissions = generalSection.getPermissions().getEnablePermissions();
			}
			if (generalSection.hasReadonlyMode()) {
				readonlyMode = generalSection.getReadonlyMode();
			}
			if (generalSection.getPermissions() != null && generalSection.getPermissions().getDefaultUser() != null) {
				defaultUser = generalSection.getPermissions().getDefaultUser();
			}
		}
	}

	// Returns the request's permissions for the current user or the default user. Returns null
	// when permissions are disabled, and callers such as the time series edit endpoint read null
	// as no check needed.
	private Permissions getPermissions(HttpServletRequest request) {
		if (enablePermissions) {
			return WebserviceInstance.getInstance().getPermissions(request, defaultUser);
		}
		return null;
	}

	// Reads series content without a plot definition.
	private TimeSeriesContent getTimeSeriesContent(Properties properties, QueryParameters qp, Permissions permissions, long timeZero) {
		return getTimeSeriesContent(properties, qp, permissions, null, timeZero);
	}

	// Reads series content for a query with the configured time zone and the archive flag. The
	// true argument is passed through as given.
	private TimeSeriesContent getTimeSeriesContent(Properties properties, QueryParameters qp, Permissions permissions,
		PlotComplexType plotComplexType, long timeZero) {
		return DacUtils.getTimeSeriesContent(qp, WebserviceInstance.getInstance().getDataStore(), permissions, properties,
			timeZone, isArchiveWebService(), plotComplexType, true, timeZero);
	}

	// Logs the endpoint name and the query, with dates written in the configured format.
	private void logCall(String method, QueryParameters queryParameters) {
		log.info(method + ":" + queryParameters.toString(dateFormat));
	}

	// Writes the interval statistics of one header. For each requested statistic the view is set
	// up for that statistic over all periods and the header is read. The per-statistic results are
	// then combined into one block for the serializer.
	private static void writeHeaderIntervalStatistics(PiJsonIntervalStatisticsSerializer serializer,
													int numStatistics,
													List statistics, TimeSeriesView timeSeriesView,
													Period[] finalPeriods,
													PredefinedInterval predefinedInterval,
													FewsTimeSeriesHeader header) throws Exception {

		serializer.setHeader(header);

		TimeSeriesInfos[] totalTimeSeriesInfos = new TimeSeriesInfos[numStatistics];
		List<PredefinedIntervalStatistic> usedStatistics = new ArrayList<>();

		// Names were validated in getIntervalStatistics, so a null lookup here means the two lists
		// are out of step.
		for (int i = 0; i < numStatistics; i++) {
			String name = (String) statistics.get(i);
			PredefinedIntervalStatistic intervalStatistic = PredefinedIntervalStatistic.getByName(name);
			if (intervalStatistic == null)
				throw new IllegalStateException(
					"Programming error validity of interval statistic should already have been checked");

			usedStatistics.add(intervalStatistic);

			int intervalStatisticFlag = intervalStatistic.getIntervalStatisticFlag();
			// Negative flag values are shifted into 0..255. For example, -1 becomes 255 and 5
			// stays 5.
			int index = intervalStatisticFlag < 0 ? intervalStatisticFlag + 256 : intervalStatisticFlag;

			// A fresh bit set with only the statistic's bit set tells the view to compute just
			// that statistic.
			long[] intervalStatisticBitSet = BinaryUtils.createBitSet(0xFF, null);
			BinaryUtils.setBit(intervalStatisticBitSet, index);

			float thresholdValue = Float.NaN;

			// The NaN threshold and the calendar flag go to the view together with the periods and
			// the interval's time step.
			timeSeriesView.setIntervalStatistics(intervalStatisticBitSet, finalPeriods, predefinedInterval.getTimeStep(),
				thresholdValue, predefinedInterval.isCalendarUnit());

			// Reading happens per statistic because the view holds one statistic setup at a time.
			totalTimeSeriesInfos[i] = timeSeriesView.readInfos(new FewsTimeSeriesHeaders(header));
		}

		// The combined infos keep the statistics in request order, matching usedStatistics.
		TimeSeriesInfos timeSeriesInfosForHeader = new TimeSeriesInfos(totalTimeSeriesInfos);

		serializer.setStatistics(usedStatistics);
		serializer.serializeContent(timeSeriesInfosForHeader);
	}

	// Lists modifiers active within the period, optionally of one modifier type, in the requested
	// format. An empty result gives 404.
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
			// Missing bounds become Long.MIN_VALUE and Long.MAX_VALUE, so the search period can be
			// open on either side.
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

		// TimeSeriesResponseUtils.getPeriod turns the two bounds into the search period.
		Period searchPeriod = TimeSeriesResponseUtils.getPeriod(startTimeMillis, endTimeMillis);

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		try {
			Set<ModifierDescriptor> modifierDescriptors = WebserviceModifiersUtils.getModifiers(searchPeriod, dataStore,
					regionConfig, modifierTypeId);

			// An empty set is reported as 404 rather than as an empty document.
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

	// Lists time series modifiers filtered by location, module instance, user, type, active state,
	// user-defined description pairs and period.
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
		// Location ids are validated through the export id map, so clients can use external ids.
		IdMap exportIdMap = DacUtils.getIdMap(dataStore, properties.getProperty(WebservicePropertyKeys.EXPORT_IDMAP_ID.toString(), null));
		// Location and module instance checks run only for non-empty lists. The modifier type
		// check runs in every case.
		if (!locations.isEmpty())
			PiServiceLocationsValidator
					.validateLocations(locations.toArray(new String[locations.size()]), exportIdMap, regionConfig, validationErrors);

		WebserviceModifiersUtils.validateModifierType(validationErrors, modifierTypeId, regionConfig);

		if(!moduleInstanceIds.isEmpty())
			PiServiceModuleInstanceIdsValidator
					.validateModuleInstanceIds(moduleInstanceIds.toArray(new String[moduleInstanceIds.size()]), regionConfig, validationErrors);
		// Validation errors are answered with status OK and the collected error text as plain
		// text.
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

	// Imports posted PI modifiers XML, optionally without committing or after deleting all
	// modifiers, and returns the diagnostics as text.
	@POST
	@Consumes({MediaType.APPLICATION_FORM_URLENCODED})
	@Path("modifiers")
	public Response putModifiers(
			@FormParam("piModifiersXmlContent") String modifiersXml,
			@QueryParam("commitModifiers") @DefaultValue("true") boolean commitModifiers,
			@QueryParam("deleteAllModifiers") @DefaultValue("false") boolean deleteAllModifiers
	) {
		// The store, activity descriptor and region configuration are read before init runs.
		String diagnostics;

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		SystemActivityDescriptor systemActivityDescriptor = WebserviceInstance.getInstance().getSessionSystemActivityDescriptor();
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();

		log.info("importing modifiers commit is set to %s", commitModifiers);

		init();

		// The HTTP session is passed on together with the commit and delete flags.
		diagnostics = WebserviceModifiersUtils.putModifiers(request.getSession(), modifiersXml, dataStore,
				systemActivityDescriptor,
				regionConfig, commitModifiers, deleteAllModifiers);

		return Response.ok()
				       .cacheControl(WebserviceResponseUtils.getNoCache())
				       .type(MediaType.TEXT_PLAIN)
				       .entity(diagnostics)
				       .build();
	}

	// Streams samples and their series for the filter and selection. Sample ids, creation period
	// and in-sample filtering narrow the result, and onlyHeaders leaves out values.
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

		// Sample queries have their own parameter class, read by the header filter and the
		// per-sample header selection.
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
		// The PI version is checked against the query and dates are formatted with the configured
		// pattern.
		final PiVersion piVersion = SamplesUtils.checkSamplesPiVersion(sqp, dateFormat);
		try {
			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			// The view uses the system time. The next steps limit it to sample series in the
			// requested periods.
			final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getConfig().unmarshalRegionConfig(), getSystemTime());
			EnumSet<TimeSeriesValueType> valueTypes = EnumSet.noneOf(TimeSeriesValueType.class);
			// Only sample value types are admitted, so regular scalar series are left out.
			valueTypes.add(TimeSeriesValueType.SAMPLE);
			final Period creationPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(sqp.getStartCreationTime(), sqp.getEndCreationTime());
			final Period searchPeriod = WebserviceSearchPeriodUtils.getSearchPeriod(sqp.getStartTime(), sqp.getEndTime());
			timeSeriesView.setHeaderFactoryFilter(PiServiceTimeSeriesContentSupplierForFilters.createHeaderFactoryFilter(sqp, dataStore, null, valueTypes,
					creationPeriod, timeSeriesView));
			// The search period always replaces each header's view period.
			timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(searchPeriod);
			timeSeriesView.getHeaderFactory().setOverruleViewPeriodAlways(true);
			// Series without data are hidden, so samples without values in the period do not
			// produce empty entries.
			timeSeriesView.setEmptyTimeSeriesVisible(false);
			Filters filters = FilterUtils.getFilters(filterId, dataStore, properties, getPermissions(request), false);
			final PiSamplesSerializer streamingSamplesSerializer = new PiSamplesSerializer(piVersion);
			streamingSamplesSerializer.setTimeZone(timeZone);
			// With onlyHeaders the serializer writes headers only.
			if (sqp.isOnlyHeaders()) {
				streamingSamplesSerializer.setEventDestination(PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS);
            }
			// Streaming starts only when the container writes the response, so failures after this
			// point cannot change the status code.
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

	// Writes the samples XML document. Headers are visited in batches, and the shared foundSamples
	// set makes a sample reached from several batches appear once.
	private void streamSampleOutput(DataStore dataStore, TimeSeriesView timeSeriesView, Filters filters, PiSamplesSerializer streamingSamplesSerializer, SampleQueryParameters sqp,
			OutputStream os) {
		try (AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(os, "")) {
			streamingSamplesSerializer.serializeStartDocument(writer, "");
			final Set<Sample> foundSamples = new HashSet<>();
			// Every batch of headers is serialized through serializeSamplesForHeaders. The () ->
			// false argument is passed as the second callback.
			timeSeriesView.forEachHeader(filters, headers -> serializeSamplesForHeaders(dataStore, properties, timeSeriesView, streamingSamplesSerializer, foundSamples, headers, sqp),
					() -> false);
			streamingSamplesSerializer.serializeEndDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Returns the requested sample ids as a set, or null when none were given. Callers read null
	// as no id filter.
	private static Set<String> getSelectedSampleIds(SampleQueryParameters sqp) {
		if (sqp.getSampleIds() != null && sqp.getSampleIds().length > 0) {
			return new HashSet<>(Arrays.asList(sqp.getSampleIds()));
		}
		return null;
	}

	// Writes each new sample found among the headers, together with its series. The data store
	// supplies flag and unit conversions chosen by properties, and the missing value text defaults
	// to -999.
	private static void serializeSamplesForHeaders(final DataStore dataStore, final Properties properties, final TimeSeriesView timeSeriesView, final PiSamplesSerializer streamingSamplesSerializer,
			final Set<Sample> foundSamples, final FewsTimeSeriesHeaders headers, final SampleQueryParameters sqp) throws Exception {
		final Set<String> selectedSampleIds = getSelectedSampleIds(sqp);
		final Sample[] samples = timeSeriesView.readSamples(headers);
		final RegionConfig regionConfig = timeSeriesView.getRegionConfig();
		// The conversions are looked up again for every batch of headers.
		final FlagConversions flagConversions = DacUtils.getFlagConversions(dataStore, properties.getProperty(DacUtils.ConfigProperties.EXPORT_FLAGCONVERSION_ID.toString(), null));
		final UnitConversions unitConversions = DacUtils.getUnitConversions(dataStore, properties.getProperty(DacUtils.ConfigProperties.EXPORT_UNITCONVERSION_ID.toString(), null));
		final String missingValueText = properties.getProperty(DacUtils.ConfigProperties.MISSING_VALUE.toString(), "-999");
		for (Sample sample : samples) {
			// add returns false for a sample already written, which skips duplicates across header
			// batches.
			if (!foundSamples.add(sample)) {
				continue;
            }
			// The id filter compares against the external sample id.
			if (selectedSampleIds != null && !selectedSampleIds.contains(sample.getExternalSampleId())) {
				continue;
			}
			// Each sample's series are read separately, limited by getHeadersForSample.
			final FewsTimeSeriesHeaders timeSeriesHeaders = getHeadersForSample(timeSeriesView, sqp, sample);
			final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = timeSeriesView.read(timeSeriesHeaders);
			final SampleExportContent sampleExportContent = new SampleExportContent(timeSeriesArrays, sample, regionConfig, flagConversions, unitConversions, missingValueText);
			streamingSamplesSerializer.serializeContent(sampleExportContent);
		}
	}

	// Returns the series headers of a sample, sorted with DacUtils.comparator. When in-sample
	// filtering is on, only headers matching the requested qualifiers and parameters are kept.
	private static FewsTimeSeriesHeaders getHeadersForSample(final TimeSeriesView timeSeriesView, final SampleQueryParameters sqp, final Sample sample) throws DataStoreException {
		final FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(sample);
		if (!sqp.isFilterTimeSeriesWithinSample()) {
			timeSeriesHeaders.sort(DacUtils::comparator);
            return timeSeriesHeaders;
		}
		// 100 is the initial capacity of the filtered list.
		final FewsTimeSeriesHeaders filteredTimeSeriesHeaders = new FewsTimeSeriesHeaders(100);
		for (int i = 0; i < timeSeriesHeaders.size(); i++) {
			FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
			// Both the qualifier match and the parameter match must hold for a header to be kept.
			if (FilterUtils.hasMatchingQualifiers(sqp.getQualifierIds(), timeSeriesHeader) && FilterUtils.hasMatchingParameter(sqp.getParameterIds(), timeSeriesHeader)) {
				filteredTimeSeriesHeaders.add(timeSeriesHeader);
			}
		}
		filteredTimeSeriesHeaders.sort(DacUtils::comparator);
		return filteredTimeSeriesHeaders;
	}

	// Returns the edit history of one series at each requested time as PI JSON. The series is
	// identified by location, time series set index and optional ensemble member.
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
			// The LinkedHashSet keeps the request order of the times and removes duplicates.
			Set<Date> times = new LinkedHashSet<>();

			for (String editTime : editTimes) {
				try {
					times.add(parseDate(editTime));
				} catch (ParseException parseException) {
					return handleInvalidDateResponse("editTime",editTime);
				}
			}

			final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
			// The set is rebuilt from its index and a single location.
			final TimeSeriesSet set = WebserviceTimeSeriesUtils.createTimeSeriesSet(timeSeriesSetIndex, List.of(location), ensembleId, ensembleMemberId, dataStore);
			final RegionConfig regionConfig = WebserviceInstance.getInstance().getDataStore().getConfig().unmarshalRegionConfig();
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
			// The history is read from the view at the wall-clock time.
			FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(set);

			Map<Long, EditAction[]> editActionsMap = new LinkedHashMap<>();
			for (Date time : times) {
				// Each time is read as a zero-length period on a copy of the header. putIfAbsent
				// keeps the first entry for a time.
				EditAction[] editActions = timeSeriesView.getEditHistory(header.createCopyNewViewPeriod(new Period(time, time)));
				editActionsMap.putIfAbsent(time.getTime(), editActions);
			}

			TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
			// The precision comes from the display options for the series' parameter, qualifiers,
			// regularity and ensemble member.
			int precision = displayOptions.getPrecision(
					header.getParameter(),
					header.getQualifierSet(),
					header.getTimeStep().isRegular(),
					header.getEnsembleMember());

			// The serializer also receives the region's custom flag sources.
			PiJsonEditActionSerializer piJsonEditActionSerializer = new PiJsonEditActionSerializer(regionConfig.getCustomFlagSources(), precision);
			return WebserviceResponseUtils.getOkResponse(editActionsMap, piJsonEditActionSerializer , DocumentFormat.PI_JSON);
		} catch (DataStoreException | IOException e) {
			log.error(e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity("An error was thrown when trying to upload new data").build();
		}
	}

	// Imports edited values for one series, identified as in getEditHistory, from a PI JSON body.
	// When permissions are enabled the caller must be allowed to edit that series.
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
			// The permission check is skipped when permissions are disabled, because
			// getPermissions then returns null.
			if (permissions != null) {
				boolean hasTimeSeriesEditPermissions = WebserviceTimeSeriesEditPermissionsUtils.checkForTimeSeriesEditPermissions(dataStore, location, timeSeriesSetIndex, permissions);
				if (!hasTimeSeriesEditPermissions) {
					return Response.status(Response.Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).entity("Not authorized to edit this timeseries").build();
				}
			}
			// The set is rebuilt from its index and a single location, as in getEditHistory.
			final TimeSeriesSet set = WebserviceTimeSeriesUtils.createTimeSeriesSet(timeSeriesSetIndex, List.of(location), ensembleId, ensembleMemberId, dataStore);
			final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(WebserviceInstance.getInstance().getDataStore().getConfig().unmarshalRegionConfig(), System.currentTimeMillis());
			final FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(set);
			// The import handler targets only this one set and converts datum when requested.
			TimeSeriesImportContentHandler importContentHandler = WebserviceInstance.getInstance()
					.getImportContentHandler(dataStore, new TimeSeriesSets(set), convertDatum, properties, timeZone);

			// The handler is passed to the archive upload before the body is parsed.
			WebserviceTimeSeriesUtils.uploadEditedDataToArchive(getUserName(), dataStore, importContentHandler, new WebServiceOpenIdConnectHeadersProvider(request));
			PiTimeSeriesHeader piTimeSeriesHeader = new PiTimeSeriesHeader(header);
			// The parser uses the series header and records the current user with the import.
			PiJsonTimeSeriesParser piJsonTimeSeriesParser = new PiJsonTimeSeriesParser(piTimeSeriesHeader, getUserName());
			try {
				// Malformed JSON surfaces as an IOException and gives a 400 with its message.
				IOUtils.parse(new ByteArrayInputStream(values.getBytes()), "", piJsonTimeSeriesParser, importContentHandler);
			} catch (IOException ioException) {
				return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(ioException.getMessage()).build();
			}
			// flush is called after parsing completes.
			importContentHandler.flush();
			return Response.status(Response.Status.OK).type(MediaType.TEXT_PLAIN).entity("data was uploaded successfully").build();
		} catch (Exception e) {
			log.error(e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity("An error was thrown when trying to upload new data").build();
		}
	}

	private void lambdaStreamSampleOutput(DataStore dataStore, TimeSeriesView timeSeriesView,
										  PiSamplesSerializer streamingSamplesSerializer,
										  Set foundSamples, SampleQueryParameters sqp, FewsTimeSeriesHeaders headers) throws Exception {

		serializeSamplesForHeaders(dataStore, properties, timeSeriesView, streamingSamplesSerializer, foundSamples, headers, sqp);
	}

	// Returns the import status records of this master controller in the requested format.
	@GET
	@Path("import/status")
	public Response getImportStatus(
			@QueryParam("documentFormat") String documentFormat) {
		init();

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		// A local store (the explorer's) has no data source of the newer SQL layer: its ImportStatus table is read through one
		// opened on the same store for this request
		try (nl.ixvodex.sql.ExtendedDataSource localDataSource = dataStore.getSqlDataSource() == null ? dataStore.createLocalSqlDataSource() : null) {
			nl.ixvodex.sql.ExtendedDataSource sqlDataSource = localDataSource == null ? dataStore.getSqlDataSource() : localDataSource;
			// The master controller id comes from the SQL data source, and the status list is
			// filtered by it.
			String mcId = FewsSqlUtils.getMcId(sqlDataSource);
			// The null argument is passed through as given.
			Box<Integer, List<CommonImportStatusData>> importStatusResult = ImportStatusUtil.getImportStatusList(mcId, sqlDataSource, null);
			Serializer<CommonImportStatusData[]> importStatusDataSerializer = SerializerFactory
					                                                                  .createImportStatusDataSerializer(format);
			// Only the list part of the result is serialized. The integer part is not used.
			List<CommonImportStatusData> importStatusData = importStatusResult.getObject1();

			CommonImportStatusData[] data = importStatusData.toArray(new CommonImportStatusData[importStatusData.size()]);
			return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(data, importStatusDataSerializer), format);
		} catch (Exception e) {
			String message = "FewsPiService.Error: Error was thrown getting the import status";
			log.warn(message, e);
			throw new WebApplicationException(WebserviceResponseUtils.getInternalErrorResponse(message));
		}
	}
}
