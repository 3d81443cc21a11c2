/*
 * Overrides nothing, so it returns empty headers and its refresh and dispose do nothing.
 */
package nl.ixvodex.fews.common.http;

public class LoginCanceledHttpHeaderProvider implements HttpHeadersProvider {

}
