package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.Properties;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.serializers.PiXmlLocationsSerializer;
import nl.ixvodex.webservice.serializers.PiXmlParametersSerializer;

/**
 * The serializers of the PI REST service responses for a requested document version and format.
 */
public final class SerializerFactory {

	private SerializerFactory() {
	}

	/**
	 * The PI version of the request parameter documentVersion; none gives the newest version, an
	 * unknown one is a bad request (400).
	 */
	public static PiVersion getPiVersion(String version) {
		if (version == null) return PiVersion.values()[PiVersion.values().length - 1];
		PiVersion piVersion = PiVersion.get(version);
		if (piVersion == null) throw badRequest("Invalid documentVersion " + version);
		return piVersion;
	}

	public static Serializer<TimeSeriesContent> createParametersSerializer(String version, DocumentFormat format, boolean showAttributes, Properties properties) {
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for parameters");
		return new PiXmlParametersSerializer(getPiVersion(version));
	}

	public static Serializer<TimeSeriesContent> createLocationsSerializer(String version, DocumentFormat format) {
		if (format != DocumentFormat.PI_XML) throw badRequest("documentFormat " + format.getDocumentFormat() + " is not supported for locations");
		return new PiXmlLocationsSerializer(getPiVersion(version));
	}

	private static BadRequestException badRequest(String message) {
		return new BadRequestException(Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).entity(message).build());
	}
}
