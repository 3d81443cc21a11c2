package nl.ixvodex.webservice.wms.server.map;

/**
 * A WMS request that can not be answered as asked (unknown layer, time or elevation); the
 * message tells the client why.
 */
public class WmsBadRequestException extends Exception {
	public WmsBadRequestException(String message) {
		super(message);
	}
}
