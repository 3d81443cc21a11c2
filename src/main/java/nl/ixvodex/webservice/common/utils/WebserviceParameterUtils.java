package nl.ixvodex.webservice.common.utils;

import jakarta.ws.rs.core.Response;

import nl.ixvodex.webservice.common.DocumentFormat;

/**
 * Parameters of the archive web service.
 */
public final class WebserviceParameterUtils {

	private WebserviceParameterUtils() {
	}

	/**
	 * The archive web service takes its parameters from the archive server, for which no client is
	 * implemented: 500.
	 */
	public static Response getParametersResponseForFewsArchivePiWebservice(DocumentFormat format) {
		return WebserviceResponseUtils.getInternalErrorResponse("FewsPiService.Error: no archive server available for parameters");
	}
}
