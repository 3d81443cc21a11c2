/*
 * Sets an HTTP Basic Authorization header from the provider's credentials on whichever of the
 * URLConnection and HttpGet is non-null; a null user leaves both untouched.
 */
package nl.ixvodex.libx.http;

import java.net.URLConnection;

import nl.ixvodex.util.UserAndPasswordProvider;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.methods.HttpGet;

public class HttpUtils {
  private HttpUtils() {
  }

  public static void setUserAndPassword(URLConnection conn, HttpGet httpGet, UserAndPasswordProvider provider) {
    final String user = provider.getUser();
    if (user == null)
      return;

    final String password = provider.getPassword();
    // A null password encodes the user alone, without a colon.
    final byte[] userPw = (password == null) ? user.getBytes() : (user + ":" + password).getBytes();
    final String encoding = new String(Base64.encodeBase64(userPw));

    if (conn != null)
      conn.setRequestProperty("Authorization", "Basic " + encoding);

    if (httpGet!= null)
      httpGet.addHeader("Authorization","Basic " + encoding);
  }
}
