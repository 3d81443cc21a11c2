package nl.ixvodex.webservice.fewspiservicerest.server;

import jakarta.ws.rs.PathParam;
import java.io.ByteArrayInputStream;
import java.nio.file.AccessDeniedException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.ws.importstatus.CommonImportStatusData;
import nl.ixvodex.fews.common.ws.importstatus.ImportStatusUtil;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.gui.plugin.timeseries.DisplayGroupsUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialogPostProcessingUtil;
import nl.ixvodex.fews.pi.PiSamplesSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.fews.system.data.timeseries.SampleExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.timeseriesparsers.PiJsonTimeSeriesParser;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.webservice.common.PiActionRequests;
import nl.ixvodex.webservice.common.TimeSeriesDialogUtils;
import nl.ixvodex.webservice.common.utils.WebserviceModifiersUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesEditPermissionsUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesGridUtils;
import nl.ixvodex.webservice.common.validators.PiServiceLocationsValidator;
import nl.ixvodex.webservice.common.validators.PiServiceModuleInstanceIdsValidator;
import nl.ixvodex.webservice.fewspiservicerest.embedded.EmbeddedTimeSeriesUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonEditActionSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTimeSeriesSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.SampleQueryParameters;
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

public class FewsPiRestServiceV1 {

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
        if (segmentNode.getNode().getDisplayGroupIds() == null && segmentNode.getNode().getDisplayId() == null &&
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

	@GET
	@Path("import/status")
	public Response getImportStatus(
			@QueryParam("documentFormat") String documentFormat) {
		init();

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();

		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);

		try {
			String mcId = FewsSqlUtils.getMcId(dataStore.getSqlDataSource());
			Box<Integer, List<CommonImportStatusData>> importStatusResult = ImportStatusUtil.getImportStatusList(mcId, dataStore.getSqlDataSource(), null);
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

    // This method has no @Produces of its own, so the class-level types apply, including
    // text/plain.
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

        // Layers are split before being passed on to the shared grid response builder.
        RequestUtils.splitRequestParametersByCommaDelimiter(layers);

        // Every display flag is false, thinning is fixed at 1, and the flag before version is
        // true. getTimeSeriesGrid passes false in that same position.
        return getGridTimeSeriesResponse(layers, x, y, elevation, bbox, crs, externalForecastTimeString, startTime, endTime, ensembleId, ensembleMemberId, false, false, false, false, false, false, false, false, false, false, false, showVerticalProfile, false, importFromExternalDataSource, 1L, true, version, documentFormat);
    }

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

        // Layers are split before being passed on to the shared grid response builder.
        RequestUtils.splitRequestParametersByCommaDelimiter(layers);

        // The flag before version is passed as false here, whereas getTimeSeriesGridActions passes
        // true.
        return getGridTimeSeriesResponse(layers, x, y, elevation, bbox, crs, externalForecastTimeString, startTime, endTime, ensembleId, ensembleMemberId, convertDatum, useDisplayUnits, showThresholds, showProducts, showStatistics, omitMissing, omitEmptyTimeSeries, onlyHeaders, onlyForecasts, onlyManualEdits, showEnsembleMemberIds, showVerticalProfile, useMilliseconds, importFromExternalDataSource, thinning, false, version, documentFormat);
    }

	// Validates a grid time series request for a single layer at point (x, y) and answers either
	// with the time series or, when actions is set, with an actions JSON. All validation failures
	// return 400 with a plain text message.
	private Response getGridTimeSeriesResponse(List<String> layers, Double x, Double y, Double elevation, String bbox, String crs, String externalForecastTimeString,
	                                           String startTime, String endTime, String ensembleId, String ensembleMemberId, boolean convertDatum, boolean useDisplayUnits,
	                                           boolean showThresholds, boolean showProducts, boolean showStatistics, boolean omitMissing, boolean omitEmptyTimeSeries,
	                                           boolean onlyHeaders, boolean onlyForecasts, boolean onlyManualEdits, boolean showEnsembleMemberIds, boolean showVerticalProfile,
	                                           boolean useMilliseconds, boolean importFromExternalDataSource, long thinning, boolean actions, String version, String documentFormat) throws Exception {
		this.init();

		// Splitting comes before the size checks, so a comma-separated layers value counts as
		// several layers and is rejected as more than one.
		RequestUtils.splitRequestParametersByCommaDelimiter(layers);

		QueryParameters qp = new QueryParameters();

		if(layers == null || layers.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("layers is a required parameter.")
				.build();
		}

		if (layers.size() > 1) {
			return Response.status(Response.Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("Only one layer is supported.")
					.build();
		}

		// Thinning must be at least 1; zero and negative values are rejected.
		if (thinning < 1) {
		    return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity("Invalid value for the thinning parameter. Value should be > 0.")
				.build();
        }
        qp.setOmitEmptyTimeSeries(omitEmptyTimeSeries);
		qp.setThinning(thinning);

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

		// Both ends are required for grid requests; a time that parsed to null is rejected here.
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

		// Ensemble id and member id must be given together or not at all.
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

		if(bbox == null) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("bbox is a required parameter.")
			.build();
		}

		// A fixed elevation and a vertical profile are mutually exclusive.
		if(elevation != null && showVerticalProfile) {
			return Response.status(Response.Status.BAD_REQUEST)
			.type(MediaType.TEXT_PLAIN)
			.entity("It is not allowed to specify an elevation and showVerticalProfile at the same time.")
			.build();
		}

		WmsMapSettings wmsMapSettings = new WmsMapSettings();
		// EPSG:3857 (Web Mercator) is assumed when no CRS is given; the bbox is interpreted in
		// this CRS.
		if (crs == null) {
            crs = "EPSG:3857";
        }
		wmsMapSettings.setCrs(crs);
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

		// The logged name tells action requests apart from data requests.
		logCall(actions ? "FewsPiServiceV1.getTimeSeriesGridActions" : "FewsPiServiceV1.getTimeSeriesGrid", qp);

		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		WmsMap wmsMap = null;
		try {
			SeamlessIntegrationParameters seamlessIntegrationParameters = createSeamlessIntegrationParameters(qp);
			String layer = layers.get(0);
			wmsMap = WebserviceTimeSeriesGridUtils.getGridByLayer(getPermissions(request), layer, externalForecastTimeString, seamlessIntegrationParameters, elevation == null ? null : elevation.floatValue(), timeZone, dateFormat);
			DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			if (actions) {
				// For actions the headers are built for the requested end time and the map's
				// external forecast time.
				FewsTimeSeriesHeaders headers = WebserviceTimeSeriesGridUtils.getTimeSeriesHeadersForGrid(showVerticalProfile, ensembleId, ensembleMemberId, wmsMap.getExternalForecastTime(), x, y, elevation, qp.getEndTime().getTime(), wmsMapSettings, wmsMap, dataStore);
				// U/V pairs are turned into amplitude/direction before the action config is
				// derived from the time series sets.
				headers = TimeSeriesDialogPostProcessingUtil.convertUVToAmplitudeDirection(headers);
				Parameter zParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(wmsMap.getCoverageLayerTimeSeries());
				List<TimeSeriesSet> timeSeriesList = headers.getTimeSeriesSets().stream().toList();

				Map<String, PiActionRequests> requests = new LinkedHashMap<>();
				// The map is new, so this always inserts. It echoes the original grid query string
				// so the returned action points back to this same request.
				requests.putIfAbsent("", new PiActionRequests("rest/fewspiservice/v1/timeseries/grid?" + request.getQueryString()));
				// NaN stands for "no elevation" here, where the grid call above uses null instead.
				ActionConfig actionConfig = TimeSeriesDialogUtils.getActionConfig(timeSeriesList, null, dataStore, dataStore.getConfig().unmarshalRegionConfig(), zParameter, showVerticalProfile, elevation != null ? elevation.floatValue() : Float.NaN);
				ActionResult actionResult = new ActionResult("PI", null, requests, actionConfig);
				ActionContent actionContent = new ActionContent(List.of(actionResult));
				ActionsJsonSerializer actionsJsonSerializer = new ActionsJsonSerializer();
				// The serialized actions carry no time series keys.
				actionsJsonSerializer.setWriteTimeSeriesKeys(false);
				return WebserviceResponseUtils.getOkResponse(SerializerUtilsImpl.toString(actionContent, actionsJsonSerializer), DocumentFormat.PI_JSON);
			} else {
				return TimeSeriesResponseUtils.getTimeSeriesForGrid(qp, wmsMap.getExternalForecastTime(), x, y, elevation, wmsMapSettings, wmsMap, format, properties, dataStore, timeZone, useMilliseconds);
			}
		} catch (WmsBadRequestException wmsBadRequestException) {
			return Response.status(Response.Status.BAD_REQUEST)
				.type(MediaType.TEXT_PLAIN)
				.entity(wmsBadRequestException.getMessage())
				.build();
		} finally {
			// Disposed on every exit path, including bad requests and exceptions, once
			// getGridByLayer has returned a map.
			if (wmsMap != null) {
				wmsMap.dispose();
			}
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

	// The .+ pattern lets the path span several segments, including slashes, and never be empty.
	@GET @Path("resources/static/{path:.+}")
	public Response getStaticResources(@PathParam("path") String path) {
		init();

		//Parameter validation
		if (path == null) {
			return Response.status(Response.Status.BAD_REQUEST).type("text/plain").entity("resourceId is a required path parameter").build();
		}

		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			return WebOperatorClientResourcesUtils.getStaticFile(path, WebserviceInstance.getInstance().getDataStore());
		}
		catch (Exception e) {
			String message = String.format("FewsPiService.Error: Error thrown while getting the resource: %s", e.getMessage());
			log.error(message, e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(message).build();
		}
	}

	private void lambdaStreamSampleOutput(DataStore dataStore, TimeSeriesView timeSeriesView,
										  PiSamplesSerializer streamingSamplesSerializer,
										  Set foundSamples, SampleQueryParameters sqp, FewsTimeSeriesHeaders headers) throws Exception {

		serializeSamplesForHeaders(dataStore, properties, timeSeriesView, streamingSamplesSerializer, foundSamples, headers, sqp);
	}
}
