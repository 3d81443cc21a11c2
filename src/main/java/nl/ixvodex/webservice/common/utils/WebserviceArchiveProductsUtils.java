package nl.ixvodex.webservice.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;

/**
 * Archived products as responses of the PI REST service, read from the archive's file server.
 */
public final class WebserviceArchiveProductsUtils {

	private WebserviceArchiveProductsUtils() {
	}

	/**
	 * The file at the path relative to the file server as an attachment (binary). No file server
	 * configured, or the file can not be opened: 500 with the reason.
	 */
	public static Response writeProductsToBinaryOutputStream(String fileServerUrl, String relativePath) {
		if (fileServerUrl == null) return error("No archive file server configured: Archives.xml names no file server URL");
		InputStream inputStream;
		try {
			inputStream = new URL(ArchiveUtil.getUrl(relativePath, fileServerUrl)).openStream();
		} catch (IOException e) {
			return error("Product " + relativePath + " can not be read from the archive: " + e.getMessage());
		}
		StreamingOutput output = outputStream -> {
			try (InputStream in = inputStream) {
				in.transferTo(outputStream);
			}
		};
		return Response.ok(output, MediaType.APPLICATION_OCTET_STREAM_TYPE)
				.cacheControl(WebserviceResponseUtils.getNoCache())
				.header("Content-Disposition", "attachment; filename=" + new File(relativePath).getName())
				.build();
	}

	/**
	 * The files of the product records (their relative URLs on the file server; with a product file
	 * name only the files of that name) as one zip attachment "products.zip", each entry under its
	 * relative path. No file server configured: 500.
	 */
	public static Response writeProductsToZipOutputStream(String fileServerUrl, List<ProductsMetaDataRecord> records, String productFileName) {
		if (fileServerUrl == null) return error("No archive file server configured: Archives.xml names no file server URL");
		StreamingOutput output = outputStream -> {
			try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
				for (ProductsMetaDataRecord record : records) {
					for (String relativeUrl : record.getRelativeUrls()) {
						if (productFileName != null && !new File(relativeUrl).getName().equals(productFileName)) continue;
						zipOutputStream.putNextEntry(new ZipEntry(relativeUrl.replace('\\', '/')));
						try (InputStream in = new URL(ArchiveUtil.getUrl(relativeUrl, fileServerUrl)).openStream()) {
							in.transferTo(zipOutputStream);
						}
						zipOutputStream.closeEntry();
					}
				}
			}
		};
		return Response.ok(output, "application/zip")
				.cacheControl(WebserviceResponseUtils.getNoCache())
				.header("Content-Disposition", "attachment; filename=products.zip")
				.build();
	}

	private static Response error(String message) {
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
	}
}
