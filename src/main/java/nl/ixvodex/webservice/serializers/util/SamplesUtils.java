package nl.ixvodex.webservice.serializers.util;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.webservice.fewspiservicerest.util.SampleQueryParameters;

/**
 * The PI version of a web service request whose documents (samples, rating curves, time series of
 * a topology node) are written by the PI serializers.
 */
public final class SamplesUtils {

	private SamplesUtils() {
	}

	/**
	 * The PI version of the request parameter documentVersion; none gives the newest version, an
	 * unknown one is a bad request (400).
	 */
	public static PiVersion getPiVersion(String documentVersion) {
		if (documentVersion == null) return PiVersion.values()[PiVersion.values().length - 1];
		PiVersion piVersion = PiVersion.get(documentVersion);
		if (piVersion == null) {
			throw new BadRequestException(Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("Invalid documentVersion " + documentVersion).build());
		}
		return piVersion;
	}

	/**
	 * The PI version of a samples request: the request's documentVersion as getPiVersion reads it.
	 */
	public static PiVersion checkSamplesPiVersion(SampleQueryParameters sqp, FastDateFormat dateFormat) {
		return getPiVersion(sqp.getVersion());
	}
}
