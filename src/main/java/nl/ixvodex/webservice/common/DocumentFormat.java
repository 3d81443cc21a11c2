package nl.ixvodex.webservice.common;

import jakarta.ws.rs.core.MediaType;

/**
 * The document formats a web service request can ask for (request parameter "documentFormat", the
 * constant's name) with the media type of the response.
 */
public enum DocumentFormat {
	PI_XML("PI_XML", MediaType.APPLICATION_XML),
	PI_JSON("PI_JSON", MediaType.APPLICATION_JSON),
	/** A file as stored (e.g. an archive product or a state), no PI document. */
	BINARY("BINARY", MediaType.APPLICATION_OCTET_STREAM),
	/** Plain text, one name per line. */
	NAME_LIST("NAME_LIST", MediaType.TEXT_PLAIN);

	private final String documentFormat;
	private final String mimeType;

	DocumentFormat(String documentFormat, String mimeType) {
		this.documentFormat = documentFormat;
		this.mimeType = mimeType;
	}

	/** The value of the request parameter documentFormat that asks for this format. */
	public String getDocumentFormat() {
		return documentFormat;
	}

	public String getMimeType() {
		return mimeType;
	}
}
