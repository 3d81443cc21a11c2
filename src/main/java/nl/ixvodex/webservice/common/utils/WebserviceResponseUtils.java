package nl.ixvodex.webservice.common.utils;

import java.io.IOException;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.serializers.util.SerializerUtilsImpl;

/**
 * The responses of the web services: the document format of a request, ok responses of a format
 * and the error response.
 */
public final class WebserviceResponseUtils {

	private WebserviceResponseUtils() {
	}

	/**
	 * The format named by the request parameter documentFormat; no parameter means PI_XML. An
	 * unknown name is a bad request (400).
	 */
	public static DocumentFormat getDocumentFormat(String documentFormat) {
		String name = TextUtils.trimToNull(documentFormat);
		if (name == null) return DocumentFormat.PI_XML;
		try {
			return DocumentFormat.valueOf(name);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("Invalid documentFormat " + documentFormat + ". Supported: PI_XML, PI_JSON").build());
		}
	}

	/**
	 * Responses are always fetched again: the data store changes under them.
	 */
	public static CacheControl getNoCache() {
		CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
		cacheControl.setNoStore(true);
		return cacheControl;
	}

	public static Response getOkResponse(String content, DocumentFormat format) {
		return Response.ok().cacheControl(getNoCache()).entity(content).type(format.getMimeType()).build();
	}

	public static <T> Response getOkResponse(T content, Serializer<T> serializer, DocumentFormat format) throws IOException {
		return getOkResponse(SerializerUtilsImpl.toString(content, serializer), format);
	}

	/**
	 * 500 with the message as plain text.
	 */
	public static Response getInternalErrorResponse(String message) {
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(getNoCache()).type(MediaType.TEXT_PLAIN).entity(message).build();
	}
}
