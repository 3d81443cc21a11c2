package nl.ixvodex.webservice.fewspiservicerest.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.ratingcurves.WebServiceRatingCurveUtils;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.embedded.EmbeddedTimeSeriesUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonListOfStringsJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonRatingCurveSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonSinglePropertyJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTimeSeriesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.serializers.util.SamplesUtils;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Path("/fewspiservice/v1/")
@Consumes({"application/xml", "application/json"})
@Produces({"text/plain", "application/xml", "application/json"})
public class FewsPiRestServiceV1 {
    private static final Logger log = LogManager.getLogger();

    // Only read for the export id map id. When that key is absent the id passed to
    // DacUtils.getIdMap is null.
    private Properties properties = new Properties();

    // Returns the scalar and sample time series shown for one topology node, as PI XML or PI JSON.
    // startTime and endTime must be given together. Without them the zoomed period of the time
    // series dialog is used, and timeZero defaults to the system time.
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
        // A null environment means there is no client selection or dialog to read, so the request
        // is refused before any parameter is checked.
        if (WebserviceInstance.getInstance().getEnvironment() == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("Only supported when running embedded in a Operator Client or in a Stand Alone").build();
        }

        if (_topologyNodeId == null) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("topologyNodeId is a required parameter.").build();
        }

        // The dates are parsed in the order startTime, endTime, timeZero, and only the first
        // unparseable one is reported. A malformed date is rejected before the pairing check
        // below.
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

        // Exactly one of the pair given is a client error. A one-sided period is never filled in
        // from the dialog.
        if ((_startTime == null && _endTime != null) || (_endTime == null && _startTime != null)) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain")
                    .entity("startTime and endTime should either be both specified or not specified.").build();
        }

        // Both are null here, so any parsed value would otherwise stay null.
        if (_startTime == null && _endTime == null) {
            // Use the zoomed period of the time series dialog
            final TimeSeriesDialog dialog = FewsInstance.getLauncher().getPrimaryOrFirstTimeSeriesDialog();
            startTime = new Date(dialog.getZoomedPeriod().getStartTime());
            endTime = new Date(dialog.getZoomedPeriod().getEndTime());
        }

        DocumentFormat documentFormat = WebserviceResponseUtils.getDocumentFormat(_documentFormat);
        PiVersion piVersion = SamplesUtils.getPiVersion(_documentVersion);

        // try-with-resources closes the thread registration on every early return inside,
        // including the 404 responses.
        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {

            RegionConfig region =
                    WebserviceInstance.getInstance().getDataStore().getConfig().getDefaultRegionConfig();
            long systemTime = getSystemTime();
            // timeZero uses the same system time as the display groups, so the read and the
            // visibility checks agree on "now".
            if (timeZero == null) {
                timeZero = new Date(systemTime);
            }
            DisplayGroups displayGroups = DisplayGroups.getInstance(
                    WebserviceInstance.getInstance().getDataStore(),
                    region,
                    systemTime,
                    WebserviceInstance.getInstance().getEnvironment().isShowLocationsOutsideVisibilityPeriod());

            SegmentNode node =
                    region.getTopology().getNode(_topologyNodeId);

            // getNode signals an unknown id with the NONE sentinel, not null, so a null check
            // would not catch it.
            if (node == SegmentNode.NONE) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain")
                        .entity("Topology node not found.").build();
            }

            TimeSeriesSets timeSeriesSets = displayGroups.getScalarsAndSamplesForTopologyNode(node);
            // An empty result is the NONE sentinel, same as for the node lookup.
            if (timeSeriesSets == TimeSeriesSets.NONE) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain")
                        .entity("No time series sets found for topology node.").build();
            }

            TimeSeriesArrays timeSeriesArrays = EmbeddedTimeSeriesUtils.readTimeSeriesArrays(
                    WebserviceInstance.getInstance().getDataStore(),
                    WebserviceInstance.getInstance().getSessionSystemActivityDescriptor(),
                    startTime,
                    timeZero,
                    endTime,
                    timeSeriesSets,
                    _thresholdsVisible);

            // This read reports nothing found as null. That is mapped to 404 rather than to an
            // empty document.
            if (timeSeriesArrays == null) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain")
                        .entity("No time series found.").build();
            }

            IdMap exportIdMap = DacUtils.getIdMap(WebserviceInstance.getInstance().getDataStore(), properties.getProperty(DacUtils.ConfigProperties.EXPORT_IDMAP_ID.toString(), null));
            // Config unit conversions only apply when display units are asked for. Otherwise null
            // is passed and values keep their stored units.
            UnitConversions unitConversions = _useDisplayUnits ? region.getParameters().getConfigUnitConversions() : null;
            // The export is in GMT. Missing values are written as NaN, with the text form "NaN"
            // from Float.toString.
            TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(
                    timeSeriesArrays,
                    TimeZoneUtils.GMT,
                    null,
                    region.getCustomFlagSources(),
                    region.getFlagSourceColumns(),
                    unitConversions,
                    exportIdMap,
                    WebserviceInstance.getInstance().getDataStore().getRuns().getSamples(),
                    Float.NaN,
                    Float.toString(Float.NaN),
                    _convertDatum,
                    _omitMissing);

            // Any document format other than PI_JSON produces PI XML.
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

            Filters filters =
                    WebserviceInstance.getInstance().getEnvironment().getSelection().getExplicitlySelectedFilters();

            // The array is sized from the selection, so an empty selection yields an empty
            // filterIds list, not an error.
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

            // The element is cast to Parameter to reach getId.
            for (int i = 0; i < selectedParameterIds.length; i++) {
                selectedParameterIds[i] = ((Parameter) parameters.get(i)).getId();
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

            // Stays null when nothing is selected. The response then still carries the
            // topologyNodeId property, with a null value.
            String segmentSelectionId = null;

            SegmentSelection segmentSelection = WebserviceInstance.getInstance().getEnvironment().getSegmentSelection();

            // Both the selection and its selected segment may be absent, so both are checked
            // before getNode is reached.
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

    // Rating curves for the given locations, as PI XML or PI JSON. With onlyHeaders set, the
    // serializer is told to write headers only. This endpoint has no environment check.
    @GET
    @Path("ratingcurves")
    public Response getRatingCurves(
            @QueryParam(value = "locationIds") List<String> locations,
            @DefaultValue("false") @QueryParam(value = "onlyHeaders") boolean onlyHeaders,
            @QueryParam(value = "documentFormat") String _documentFormat,
            @QueryParam(value = "documentVersion") String _documentVersion) {
        // This call is outside the try block, so a failure here is not turned into the 500 text
        // response by the catch below.
        init();
        // The return value is ignored, and the same list object is then handed to the query
        // parameters. Comma-separated values in one locationIds parameter only count if the list
        // itself is changed.
        RequestUtils.splitRequestParametersByCommaDelimiter(locations);
        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {
            QueryParameters qp = new QueryParameters();
            qp.setLocationIds(locations);

            // Curves are looked up at wall-clock time, not at getSystemTime() as the stage and
            // discharge conversions do.
            TimeSeriesContent curves = WebServiceRatingCurveUtils.getRatingCurveContent(WebserviceInstance.getInstance().getDataStore(), System.currentTimeMillis(), qp.getLocationIds());
            DocumentFormat documentFormat = WebserviceResponseUtils.getDocumentFormat(_documentFormat);

            if (documentFormat == DocumentFormat.PI_JSON) {
                PiJsonRatingCurveSerializer serializer = new PiJsonRatingCurveSerializer(SamplesUtils.getPiVersion(_documentVersion), curves);
                serializer.setOnlyHeaders(onlyHeaders);

                // The JSON branch passes the curves and serializer to getStreamingOutput for the
                // entity. The XML branch below renders the whole document to a string inside this
                // method.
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

    @POST
    @Path("ratingcurves/stagetodischarge")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response getRatingCurvesStageToDischarge(@FormParam("stageValues") String stageValues, @QueryParam(value = "locationId") String locationId, @QueryParam(value = "documentFormat") String _documentFormat, @QueryParam(value = "documentVersion") String _documentVersion) {
        // Both inputs are checked before the thread is registered or the data store is touched. An
        // empty string counts as missing.
        if (stageValues == null || stageValues.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("stageValues is a required parameter").build();
        }

        if (locationId == null || locationId.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("locationId is a required parameter").build();
        }

        try (final ThreadDecoration ignore = ThreadUtils.registerThread()) {
            // Unlike getRatingCurves, init runs inside the try block, so its failures become a 500
            // response.
            init();

            long systemTime = getSystemTime();

            RatingCurve ratingCurve = WebServiceRatingCurveUtils.getRatingCurve(
                    WebserviceInstance.getInstance().getDataStore(),
                    WebserviceInstance.getInstance().getSessionSystemActivityDescriptor(),
                    locationId,
                    systemTime);

            // No curve for the location is a 404 here.
            if (ratingCurve == null) {
                return Response.status(Response.Status.NOT_FOUND).type("text/plain").entity("No rating curve found for location").build();
            } else {
                String[] discharges = null;
                // Only the two request-shaped failures map to 400. Invalid JSON gets a fixed
                // message, and a BadRequestException passes its own message through. Any other
                // exception reaches the outer catch as a 500.
                try {
                    discharges = WebServiceRatingCurveUtils.getDischarges(ratingCurve, stageValues);
                } catch (JsonProcessingException jsonProcessingException) {
                    return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("passed stageValues are not valid JSON").build();
                } catch (BadRequestException bre) {
                    return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity(bre.getMessage()).build();
                }

                // A null result is reported as 404, separate from a missing curve.
                if (discharges == null) {
                    return Response.status(Response.Status.NOT_FOUND).type("text/plain").entity("No discharge found").build();
                } else {
                    // The values go out as strings under the key dischargeValues, in the order
                    // getDischarges returns them.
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

    // Inverse of stagetodischarge: dischargeValues is a JSON form field, and the response lists
    // stages under stageValues. The validation and error mapping follow the same steps.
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

            // No curve for the location is a 400 here.
            if (ratingCurve == null) {
                return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("No rating curve found for location").build();
            } else {
                String[] discharges = null;
                try {
                    // Invalid JSON and BadRequestException map to 400 as in stagetodischarge. A
                    // null result becomes 404 below.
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
}
