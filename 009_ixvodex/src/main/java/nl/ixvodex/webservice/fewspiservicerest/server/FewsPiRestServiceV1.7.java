package nl.ixvodex.webservice.fewspiservicerest.server;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsWriter;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.gui.plugin.grid.SeamlessIntegrationParameters;
import nl.ixvodex.fews.gui.plugin.timeserieslister.IntervalStatisticPeriod;
import nl.ixvodex.fews.gui.plugin.timeserieslister.IntervalStatisticsUtils;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedInterval;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.CustomOpenArchiveExportFolderProvider;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.webservice.archive.PiArchiveUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.ValidationErrors;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.common.security.WebServiceOpenIdConnectHeadersProvider;
import nl.ixvodex.webservice.common.utils.WebserviceArchiveProductsUtils;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import nl.ixvodex.webservice.data.dac.common.QueryParameters;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveAttribute;
import nl.ixvodex.webservice.fewspiservicerest.serializers.ArchiveProduct;
import nl.ixvodex.webservice.fewspiservicerest.util.RequestUtils;
import nl.ixvodex.webservice.fewspiservicerest.util.SerializerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Path("/fewspiservice/v1/")
public class FewsPiRestServiceV1 {

    private static final Logger log = LogManager.getLogger();

    @Context
    private HttpServletRequest request = null;

    private static IntervalStatisticPeriod[] getIntervalStatisticPeriods(
            final PredefinedInterval predefinedInterval,
            final Period[] periods) {
        final TimeStep timeStep = predefinedInterval.getTimeStep();

        if (!predefinedInterval.isCalendarUnit()) {
            return timeStep == SimpleEquidistantTimeStep.DAY
                    ? IntervalStatisticsUtils.DAY_INTERVAL_STATISTIC_PERIODS : IntervalStatisticsUtils.MONTH_INTERVAL_STATISTIC_PERIODS;
        }

        final IntervalStatisticPeriod[] res = new IntervalStatisticPeriod[periods.length];
        final int nonCalendarIndex = predefinedInterval.isCalendarUnit() ? -1 : 0;

        int j = 0;
        for (final Period period : periods) {
            final IntervalStatisticPeriod isp = new IntervalStatisticPeriod(period, timeStep, nonCalendarIndex);
            res[j++] = isp;
        }
        return res;
    }

    private boolean getImportFromExternalDataSource(
            Archive archive,
            boolean importFromExternalDataSource) {
        if (archive == Archive.NONE) {
            return false;
        }
        return importFromExternalDataSource || archive.isWebServiceAlwaysImportsDataFromArchive();
    }

    private static SeamlessIntegrationParameters createSeamlessIntegrationParameters(QueryParameters qp) {
        if (!qp.isImportFromExternalDataSource()) {
            return SeamlessIntegrationParameters.NONE;
        }
        final Period observedDataPeriod = qp.getStartTime() != null && qp.getEndTime() != null
                ? new Period(qp.getStartTime(), qp.getEndTime())
                : Period.NEVER;
        final Period forecastPeriod = qp.getStartForecastTime() != null && qp.getEndForecastTime() != null
                ? new Period(qp.getStartForecastTime(), qp.getEndForecastTime())
                : Period.NEVER;
        return new SeamlessIntegrationParameters(qp.isImportFromExternalDataSource(), observedDataPeriod, forecastPeriod);
    }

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
        return writeProduct(fileName, new FastByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), timeZero, areaId, sourceId, subFolder, new HashSet<>(versionKey), new WebServiceOpenIdConnectHeadersProvider(request));
    }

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

            Map<String, String> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest(request).stream().collect(Collectors.toMap(ArchiveAttribute::getName, ArchiveAttribute::getValue));

            // add the folders from the versionKey(s) at the end of the sub folder
            subFolder = addFoldersFromVersionKey(subFolder, versionKeys, archiveAttributeFilterList);

            Date timeZeroDateTime;
            try {
                timeZeroDateTime = parseDate(timeZero);
            } catch (ParseException parseException) {
                return handleInvalidDateResponse("timeZero", timeZero);
            }

            Archives archives = WebserviceInstance.getInstance().getDataStore().getConfig().getSystemConfig().getArchives();
            Archive archive = archives.getArchive();

            String configuredDataFolder = archive.getDataFolder();
            if (configuredDataFolder == null) {
                return Response.status(Status.BAD_REQUEST)
                        .type(MediaType.TEXT_PLAIN)
                        .entity("The data folder is not configured in the Archives.xml, this is required for this end point")
                        .build();
            }
            File dataFolder = new File(configuredDataFolder);
            CustomOpenArchiveExportFolderProvider customOpenArchiveExportFolderProvider = archives.getArchive().getCustomExportFolderProvider();
            File exportFolder = getExportFolder(timeZeroDateTime.getTime(), areaId, sourceId, subFolder, archiveAttributeFilterList, dataFolder, customOpenArchiveExportFolderProvider);
            if (!isInsideFolder(dataFolder, exportFolder) || !isInsideFolder(exportFolder, new File(exportFolder, fileName))) {
                return Response.status(Status.BAD_REQUEST)
                        .type(MediaType.TEXT_PLAIN)
                        .entity("The product location is outside the data folder")
                        .build();
            }

            ProductsMetaData productsMetaData = ProductsWriter.write(exportFolder, archiveAttributeFilterList, fileName, uploadedInputStream, timeZeroDateTime.getTime(), areaId, sourceId);

            String relativePath = ArchiveUtil.getRelativeFile(productsMetaData.getMetaDataFile(), dataFolder).toString();

            List<String> metaDataFile = List.of(relativePath);
            ArchiveUtil.runImmediateHarvester(metaDataFile, archive.getBaseUrlServer(), "openarchive", httpHeadersProvider);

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

    private static File getExportFolder(long timeZero, String areaId, String sourceId, String subFolder, Map<String, String> archiveAttributeFilterList, File dataFolder, CustomOpenArchiveExportFolderProvider customOpenArchiveExportFolderProvider) {
        if (customOpenArchiveExportFolderProvider.hasCustomFolder(CustomOpenArchiveExportFolderProvider.CustomExportFolderTypes.PRODUCTS)) {
            return new File(dataFolder, customOpenArchiveExportFolderProvider.getProductsFolder(timeZero, areaId, sourceId, System.currentTimeMillis(), archiveAttributeFilterList));
        }

        String timeZeroSubFolder = FastDateFormat.getInstance(
                "yyyy_MM_dd_'T'_HH_mm_ss",
                TimeZoneUtils.GMT,
                Locale.US,
                null).format(timeZero);

        return ArchiveUtil.getProductExportFolder(dataFolder, System.currentTimeMillis(), areaId, sourceId, subFolder, timeZeroSubFolder);
    }

    private static boolean isInsideFolder(File baseFolder, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(baseFolder.getCanonicalFile().toPath());
    }

    private static String addFoldersFromVersionKey(String subFolder, Set<String> versionKeys, Map<String, String> archiveAttributeFilterList) {
        if (!versionKeys.isEmpty()) {

            ArrayList<String> subFolders = new ArrayList<>();
            versionKeys.forEach(versionKey -> {
                String value = archiveAttributeFilterList.get(versionKey);
                subFolders.add(value);
            });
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

        final Map<String, String> attributes = productsMetaData.getAttributes().stream()
				.filter(attribute -> versionKeys.contains(attribute.getKey())) // only take the version key(s)
				.collect(Collectors.toMap(value -> value.getKey(), value -> value.getValue()));

        long version = PiArchiveUtils.getProductVersion(dataStore, productsMetaData.getAnalysisTime(), attributes, httpHeadersProvider);
        return new ArchiveProduct(areaId, sourceId, relativeMetaDataFile.toString(), productFile, archiveAttributes, timeZeroDateTime.getTime(), version, productsMetaData.getDataSetCreationTime());
    }

    @GET
    @Path("archive/products/id/")
    public Response getProductByIdFromArchive(@QueryParam("relativePath") String relativePath) {
        init();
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
		try {
			init();
			DocumentFormat format = documentFormat != null ? DocumentFormat.valueOf(documentFormat) : null;
			if (format == DocumentFormat.BINARY && productCount != 1) {
				return Response.status(Status.BAD_REQUEST)
					.type(MediaType.TEXT_PLAIN)
					.entity("Invalid request a binary format should always be used in combination with a product count of 1")
					.build();
			}
			Map<String, String> archiveAttributeFilterList = RequestUtils.extractArchiveAttributesFromRequest(request).stream().collect(Collectors.toMap(ArchiveAttribute::getName, ArchiveAttribute::getValue));

			ArchiveServer archiveServer = WebserviceInstance.getArchiveServer();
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
			Period period = startDateTime != null && endDateTime != null ? new Period(startDateTime, endDateTime): Period.ANY_TIME;

			Period forecastSearchPeriod = startForecastDateTime != null && endForecastDateTime != null ? new Period(startForecastDateTime, endForecastDateTime): Period.ANY_TIME;
			var records = archiveServer.getProductsMetaDataFromArchive(areaId, sourceIds, period, forecastSearchPeriod, archiveAttributeFilterList, (productCount == -1) ? Integer.MAX_VALUE: productCount);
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

}
