package nl.ixvodex.webservice.fewspiservicerest.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import nl.ixvodex.fews.gui.plugin.timeseries.DisplayGroupsUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesHeaderFactory;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.FilterUtils;
import nl.ixvodex.webservice.common.PiActionRequests;
import nl.ixvodex.webservice.common.TimeSeriesDialogUtils;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.utils.WebserviceParameterUtils;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.plots.DisplayGroupPlotUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiDisplayGroupsSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiTopologySerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.SerializerFactory;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;
import nl.ixvodex.webservice.ssd.serializers.ActionContent;
import nl.ixvodex.webservice.ssd.serializers.ActionResult;
import nl.ixvodex.webservice.ssd.serializers.ActionsJsonSerializer;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.ActionConfig;
import nl.ixvodex.webservice.ssd.server.actions.timeseriesdisplay.TimeSeriesEditPermissionType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Path("/fewspiservice/v1/")
public class FewsPiRestServiceV1 {

    // log calls
    private static final Logger log = LogManager.getLogger();

    @Context
    private HttpServletRequest request = null;

    private TimeZone timeZone = TimeZoneUtils.GMT;
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone, Locale.US, null);
    private Properties properties = new Properties();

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

        if (isArchiveWebService()) {
            return WebserviceParameterUtils.getParametersResponseForFewsArchivePiWebservice(format);
        }

        TimeSeriesContent timeSeriesExportContent = getTimeSeriesContent(properties, qp, getPermissions(request), getSystemTime());

        return getParameterResponseForFewsPiWebservice(version, timeSeriesExportContent,format, showAttributes);
    }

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

    private Response handleInvalidDateResponse(String parameterName, String parameterValue) {
        return Response.status(Response.Status.BAD_REQUEST)
            .type(MediaType.TEXT_PLAIN)
            .entity("Invalid "+parameterName+". It doesn't match the date format " +dateFormat.toPattern())
            .build();
    }

    @GET
    @Path("displaygroups/plot")
    public Response getDisplayGroupPlot(@QueryParam("displayGroupId") String displayGroupId,
                                        @QueryParam("displayId") String displayId,
                                        @QueryParam("startTime") String startTime,
                                        @QueryParam("endTime") String endTime,
                                        @QueryParam("width") Integer pixelWidth,
                                        @QueryParam("height") Integer pixelHeight) {
        init();
        int width = 1080;
        if (pixelWidth != null) {
            width = pixelWidth;
        }
        int height = 720;
        if (pixelHeight != null) {
            height = pixelHeight;
        }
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
            long timeZero = System.currentTimeMillis();
            final DisplayGroups.PlotNode plotNode = DisplayGroupPlotUtils.getPlotNode(dataStore, timeZero, displayGroupId,
                displayId, getPermissions(request));

            if(plotNode == null) {
                return Response.status(Response.Status.NOT_FOUND)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Plot not found")
                    .build();
            }
            final BufferedImage image = DisplayGroupPlotUtils.getPlotImage(dataStore, width, height, plotNode, startTimeMillis,
                endTimeMillis, dateFormat);

            if(image == null) {
                return Response.status(Response.Status.BAD_REQUEST)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("Image could not be generated")
                    .build();
            }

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

    @GET
    @Path("topology/nodes")
    public Response getTopology(@QueryParam("documentVersion") String version,
                                @QueryParam("documentFormat") String documentFormat) {
        init();
        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        Topology topology = regionConfig.getTopology();
        try {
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
        init();
        RequestUtils.splitRequestParametersByCommaDelimiter(new Collection[]{requestedParameterIds, requestedLocationsIds});

        long timeZeroFromHeader = getTimeZeroFromHeader(timeZeroParam);

        final Permissions permissions = getPermissions(request);
        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        final RegionParameters regionParameters = dataStore.getConfig().unmarshalRegionConfig().getParameters();
        Set<String> parameterIds = getParameterIdsFromRequest(requestedParameterIds, parameterGroupId, regionParameters);

        try {
            final Filters filters = FilterUtils.getFilters(filterId, dataStore, properties, permissions, false);

            TimeSeriesSets sets = getTimeSeriesSets(dataStore, regionConfig, filters, requestedLocationsIds, parameterIds);

            final ArrayList<TimeSeriesSet> filteredSets = getTimeSeriesForSelectedParameters(parameterIds, sets,
                requestedLocationsIds, regionConfig.getLocations());

            Map<String, PiActionRequests> requests = new LinkedHashMap<>();
            final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, timeZeroFromHeader);
            final TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
            final Set<TimeSeriesEditPermissionType> timeSeriesEditPermission = TimeSeriesDialogUtils.getTimeSeriesEditPermissionTypes(permissions, displayOptions);
            filteredSets.forEach(set -> {
                final PiActionRequests piActionRequests = TimeSeriesDialogUtils.getTimeSeriesPiRequest(timeSeriesEditPermission, set, displayOptions.getViewPeriod(), timeZeroFromHeader, DocumentFormat.PI_JSON, timeSeriesView);
                 requests.putIfAbsent(set.toKey().toString(), piActionRequests);
            });
            ActionsJsonSerializer actionsJsonSerializer = new ActionsJsonSerializer();

            final ActionConfig actionConfig = TimeSeriesDialogUtils.getActionConfig(filteredSets, null, dataStore, regionConfig);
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

    private static TimeSeriesSets getTimeSeriesSets(DataStore dataStore, RegionConfig regionConfig, Filters filters,
                                                    List<String> requestedLocationsIds, Set<String> parameterIds) throws DataStoreException {
        if (!filters.containsAnyConstraintBasedFilter()) {
            return filters.getTimeSeriesSets();
        }

        ArrayList<Location> requestedLocations = requestedLocationsIds.stream()
            .map(regionConfig.getLocations()::get)
            .collect(Collectors.toCollection(ArrayList::new));

        Locations locations = LocationUtils.asList(requestedLocations);
        List<Parameter> parameters = parameterIds.stream()
            .map(regionConfig.getParameters()::get)
            .collect(Collectors.toList());

        final TimeSeriesView view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());

        final TimeSeriesHeaderFactory.FactoryFilter factoryFilter =
            new TimeSeriesHeaderFactory.FactoryFilter(null, false, null, locations, ParameterUtils.asList(parameters), null);
        view.setHeaderFactoryFilter(factoryFilter);
        final FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(filters);
        return headers.getTimeSeriesSets();
    }

    private static ArrayList<TimeSeriesSet> getTimeSeriesForSelectedParameters(Set<String> parameterIds,  TimeSeriesSets sets,
                                                                               List<String> requestedLocationIds, RegionLocations regionLocations) {
        final Locations requestedLocations = getRequestedLocations(requestedLocationIds, regionLocations);

        ArrayList<TimeSeriesSet> filteredSets = new ArrayList<>();
        for (int i = 0; i < sets.size(); i++) {
            TimeSeriesSet timeSeriesSet = sets.get(i);
            Parameter parameter = timeSeriesSet.getParameter();
            if (parameterIds.isEmpty() || parameterIds.contains(parameter.getId())) {
                if (filteredSets.contains(timeSeriesSet)) {
                    // Already added. No need to create another
                    continue;
                }
                Locations locations = timeSeriesSet.getLocations(Period.ANY_TIME);
                for (int j = 0; j < locations.size(); j++) {
                    if (requestedLocations == null || requestedLocations.contains(locations.get(j))) {
                        filteredSets.add(timeSeriesSet.createForLocation(locations.get(j)));
                    }
                }
            }
        }
        return filteredSets;
    }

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

    @GET
    @Path("topology/actions")
    public Response getTopologyActions(@QueryParam("nodeId") String nodeId,
                                       @QueryParam("timeZero") String timeZeroParam) {
        init();
        long timeZeroFromHeader = getTimeZeroFromHeader(timeZeroParam);
        final Permissions permissions = getPermissions(request);
        final DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig,
            true, timeZeroFromHeader, true);
        final SegmentNode segmentNode = regionConfig.getTopology().getNode(nodeId);
        ActionsJsonSerializer ssdActionsJsonSerializer = new ActionsJsonSerializer();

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

    private ActionContent getSsdActionContent(long timeZeroFromHeader, Permissions permissions, DataStore dataStore,
                                              RegionConfig regionConfig, DisplayGroups displayGroups, SegmentNode segmentNode) {
        if (segmentNode.getDisplayGroupIds() == null && segmentNode.getNode().getDisplayId() == null &&
            displayGroups.getDisplayGroup(segmentNode) == null && displayGroups.getDisplayGroups(segmentNode).length == 0) {
            return new ActionContent(true);
        }

        ArrayList<ActionResult> ssdActionResults = new ArrayList<>();
        final TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);

        final List<DisplayGroups.PlotNode> plotNodes = DisplayGroupPlotUtils.getTopologyPlotNodes(segmentNode, displayGroups, permissions);
        try {
            for (DisplayGroups.PlotNode node : plotNodes) {
                final RelativePeriod overrulingViewPeriod = DisplayGroupsUtil.getOverrulingPeriod(node, System.currentTimeMillis(), timeZone, displayOptions.getViewPeriod());
                ActionResult ssdActionResult = TimeSeriesDialogUtils.getSsdActionResult(null, permissions, timeZeroFromHeader, DocumentFormat.PI_JSON, true, overrulingViewPeriod, dataStore, regionConfig, node);
                ssdActionResults.add(ssdActionResult);
            }
        } catch (AccessDeniedException | DataStoreException e) {
            log.error(e);
            log.error("An error was thrown while generating output for display groups");
        }

        return new ActionContent(ssdActionResults);
    }

    private long getTimeZeroFromHeader(String timeZero) {
        try {
            final Date timeZeroFromHeader = parseDate(timeZero);
            return timeZeroFromHeader == null ? System.currentTimeMillis() : timeZeroFromHeader.getTime();
        } catch (ParseException e) {
            log.error(e);
        }
        return Long.MIN_VALUE;
    }

}
