package nl.ixvodex.webservice.fewspiservicerest.server;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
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
import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import nl.ixvodex.fews.castor.WebServicesComplexType;
import nl.ixvodex.fews.common.ws.moduleruntimes.ModuleRunTimesEntry;
import nl.ixvodex.fews.common.ws.moduleruntimes.ModuleRunTimesUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.dataExport.ModuleRunTableTextCsvSerializer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.security.WebServiceOpenIdConnectHeadersProvider;
import nl.ixvodex.webservice.common.utils.WebserviceModuleRunTablesUtils;
import nl.ixvodex.webservice.common.utils.WebservicePermissionsUtils;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.common.utils.WebserviceTimeSeriesUtils;
import nl.ixvodex.webservice.fewspiservicerest.embedded.EmbeddedSystemTimeUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiEnsembleMembersData;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiEnsembleMembersJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonSinglePropertyJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiModuleRunTimesJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiModuleRunTimesXmlSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionData;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionJsonSerializer;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionXmlSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Path("/fewspiservice/v1/")
public class FewsPiRestServiceV1 {
	private static final Logger log = LogManager.getLogger();

	// Injected per request by the JAX-RS runtime; the endpoints read the principal, session and
	// headers from it.
	@Context
	private HttpServletRequest request = null;
	// GMT is used for every timestamp this class formats or hands on, including the CSV export and
	// the time-step lookups.
	private TimeZone timeZone = TimeZoneUtils.GMT;
	// The 'Z' is a quoted literal, not a zone pattern, so the suffix is only correct while
	// timeZone stays GMT; 0 ms formats as 1970-01-01T00:00:00Z.
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone, Locale.US, null);
	private Properties properties = new Properties();
	private String defaultUser = null;
	private WebServicesComplexType webServicesConfiguration = null;

	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("timeseries")
	public Response putTimeSeriesWithFilter(@QueryParam("filterId") String filterId,
	                                        @FormParam("piTimeSeriesXmlContent") String piTimeSeriesXmlContent,
	                                        @FormParam("piTimeSeriesJsonContent") String piTimeSeriesJsonContent,
	                                        @QueryParam("convertDatum") boolean convertDatum) {
		init();
		// trimToNull makes whitespace-only content count as unset, so exactly one of the two forms
		// must carry non-blank content.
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
			// Only filters the caller may edit are resolved. A failure here escapes as
			// WebApplicationException instead of the 400 response used for write failures below.
			sets = DacUtils.getTimeSeriesSetsForFilter(filterId, dataStore, properties, permissions, DacUtils.PermissionType.EDIT);
			piDiagnosticsResponse = "";
		} catch (IOException e) {
			log.error(e);
			throw new WebApplicationException("FewsPiService.Error: " + e.getMessage(), e);
		}
		try {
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
			// Write failures are answered with 400 and the exception message as plain text.
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(ioException.getMessage())
					.build();
		}
		return Response.status(Response.Status.OK).type(MediaType.APPLICATION_XML).entity(piDiagnosticsResponse).build();
	}

	// Falls back to defaultUser when the request carries no principal; defaultUser may still be
	// null.
	private String getUserName() {
		final Principal userPrincipal = WebservicePermissionsUtils.getUserPrincipal(request);
		if (userPrincipal != null) {
			return userPrincipal.getName();
		} else {
			return defaultUser;
		}
	}

	@GET
	@Path("moduleruntables/current")
	@Produces({MediaType.TEXT_PLAIN, "text/csv"})
	public Response getCurrentModuleRunTable(@QueryParam("moduleInstanceId") String moduleInstanceId,
	                                         @QueryParam("taskRunId") String taskRunId,
	                                         @QueryParam("documentVersion") String version,
	                                         @QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			// Only null counts as missing, so an empty parameter value passes this check.
			if ((taskRunId == null) && (moduleInstanceId == null)) {
				return Response.status(HttpServletResponse.SC_BAD_REQUEST).type(MediaType.TEXT_PLAIN)
						.entity("At least one of moduleInstanceId or taskRunId has to be specified")
						.build();
			}
			// Either id may be null here; both are passed to the lookup as given.
			final List<ModuleRunTable> moduleRunTables = WebserviceModuleRunTablesUtils.getCurrentModuleRunTable(WebserviceInstance.getInstance().getDataStore(),
					moduleInstanceId,
					taskRunId);
			if (moduleRunTables.isEmpty()) {
				return Response.status(HttpServletResponse.SC_NOT_FOUND)
						.type(MediaType.TEXT_PLAIN)
						.entity("The requested module run table was not found")
						.build();
			} else {
				// When several tables match, only the most recent one is returned.
				final ModuleRunTable moduleRunTable = WebserviceModuleRunTablesUtils.getMostRecentRunTable(moduleRunTables);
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

	@GET
	@Path("moduleruntimes")
	public Response getModuleRunTimes(@QueryParam("workflowId") String workFlowId,
	                                  @QueryParam("documentVersion") String version,
	                                  @QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			final DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
			final List<ModuleRunTimesEntry> moduleRunTimes = ModuleRunTimesUtils.getModuleRunTimesDataList(WebserviceInstance.getInstance().getDataStore().getDataSource(),
					workFlowId,
					WebserviceInstance.getInstance().getMcId());
			// Any format other than PI_XML or PI_JSON, as resolved by getDocumentFormat, gets 400.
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

	@GET
	@Path("oas")
	public Response getOpenApiSpecification(@QueryParam("documentVersion") String version,
	                                        @QueryParam("documentFormat") String documentFormat) {
		try {
			init();
			String specification = WebserviceInstance.getInstance().getOpenApiSpecification("delft-fews-webservices-rest-api-v1-oas3.json");
			// A null specification is answered with 200 and a plain-text notice, not with an error
			// status.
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

	@GET
	@Path("ensembles/members")
	public Response getEnsembleMembers(@QueryParam("documentFormat") String documentFormat,
	                                   @QueryParam("documentVersion") String version,
	                                   @QueryParam("ensembleIds") List<String> ensembleIds) {
		init();
		// Runs before the null and empty check, so that check sees the list as left by splitting.
		RequestUtils.splitRequestParametersByCommaDelimiter(ensembleIds);
		if (ensembleIds == null || ensembleIds.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("parameter ensembleIds is missing")
					.build();
		} else {
			// The registration is closed when the block exits, on return as well as on exception.
			try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
				List<PiEnsembleMembersData> ensembleMembersDataList = new ArrayList<>();
				for (String ensembleId : ensembleIds) {
					PiEnsembleMembersData ensembleMembersData =
							new PiEnsembleMembersData(ensembleId, Clasz.strings.emptyArray());
					// The main ensemble is answered with an empty member list, without a data
					// store lookup.
					if (TextUtils.equals(ensembleId, "main")) {
						ensembleMembersDataList.add(ensembleMembersData);
					} else {
						Ensemble ensemble = WebserviceInstance.getInstance().getDataStore()
								.getRuns()
								.getTimeSeriesBlobs()
								.getEnsembles()
								.get(ensembleId);
						// Unknown ensembles and ensembles without a range are reported with no
						// members instead of failing the request.
						if (ensemble == null || ensemble.getRange() == null) {
							ensembleMembersDataList.add(ensembleMembersData);
						} else {
							// One member id per index of the range; a range of size 3 gives the
							// ids of members 0, 1 and 2.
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

	@GET
	@Path("lastupdatetime")
	public Response getLastUpdateTime(@QueryParam("documentFormat") String documentFormat,
	                                  @QueryParam("documentVersion") String version) {
		// Checked before init and outside the try, so an instance without an environment gets 400
		// rather than 500.
		if (WebserviceInstance.getInstance().getEnvironment() == null) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("Only supported when running embedded in a Operator Client or in a Stand Alone")
					.build();
		}
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			init();
			final long lastUpdateTime = TimeSeriesDialog.getLastTimeSeriesLoadedFinishTime();
			// Any non-null documentFormat selects JSON; its value is not checked here.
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

	// Precedence: an embedded environment uses the explorer time step, otherwise a configured
	// cardinal time step is used, otherwise the current wall-clock time. The wall-clock value is
	// read up front but only returned in the last branch.
	public final long getSystemTime() {
		final long systemTime = System.currentTimeMillis();
		if (WebserviceInstance.getInstance().getEnvironment() != null) {
			return EmbeddedSystemTimeUtils.getTimeZero(EmbeddedSystemTimeUtils.getTimeStep(WebserviceInstance.getInstance().getExplorerTimeStep(), timeZone));
		} else if ((webServicesConfiguration != null) && (webServicesConfiguration.getGeneral() != null)
				&& (webServicesConfiguration.getGeneral().getCardinalTimeStep() != null)) {
			return EmbeddedSystemTimeUtils.getTimeZero(EmbeddedSystemTimeUtils.getTimeStep(webServicesConfiguration.getGeneral().getCardinalTimeStep(),
					timeZone));
		} else {
			return systemTime;
		}
	}

	@GET
	@Path("systemtime")
	public Response getSystemTime(@QueryParam("documentFormat") String documentFormat,
	                              @QueryParam("documentVersion") String version) {
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			init();
			final long systemTime = getSystemTime();
			// Same rule as lastupdatetime: a null documentFormat gives plain text, any other value
			// gives JSON.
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

	@GET
	@Path("lastrefreshtime")
	public Response getLastRefreshTime(@QueryParam("documentFormat") String documentFormat,
	                                   @QueryParam("documentVersion") String version) {
		try (ThreadDecoration ignore = ThreadUtils.registerThread()) {
			init();
			final long lastRefreshTime = WebserviceInstance.getInstance().getLastRefreshTime();
			if (documentFormat == null) {
				// Marked no-cache in both formats, so clients fetch the refresh time again instead
				// of reusing a cached copy.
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
}
