/*
 * Holds a service URL together with the resolved InetAddress of its host. Every constructor
 * resolves the host and puts its numeric address into the URL, so toString shows an IP address
 * rather than the host name. The type is an optional label that can be changed at any time.
 */
package nl.ixvodex.fews.master.common.logcollector;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class WebServiceAddress
{
    private final URL url;
    private final InetAddress host;
    private String type;

    public WebServiceAddress(final String host, final int port, final String name, final String type) throws UnknownHostException, MalformedURLException
    {
        // Name resolution happens here and can throw UnknownHostException.
        this(InetAddress.getByName(host), port, name, type);
    }

    public WebServiceAddress(final String theUrl) throws MalformedURLException , UnknownHostException
    {
        URL inputURL = new URL(theUrl);
        this.host = InetAddress.getByName(inputURL.getHost());
        this.url  = new URL(inputURL.getProtocol(), host.getHostAddress(), inputURL.getPort(), inputURL.getPath());
    }

    public WebServiceAddress(final InetAddress host, final int port, final String name) throws MalformedURLException
    {
        // These constructors always use http.
        this.url = new URL("http", host.getHostAddress(), port, name);
        this.host = host;
    }

    public WebServiceAddress(final InetAddress host, final int port, final String name, final String type) throws MalformedURLException
    {
        this(host, port, name);
        this.type = type;
    }

    public WebServiceAddress(final String host, final int port, final String name) throws UnknownHostException, MalformedURLException
    {
        this(InetAddress.getByName(host), port, name);
    }

    public InetAddress getHost()
    {
        return host;
    }

    public String getHostAddress()
    {
        return host.getHostAddress();
    }

    public int getPort()
    {
        // The result is -1 only when the address was built from a string that had no explicit
        // port.
        return url.getPort();
    }
    public String getPath()
    {
        return url.getPath();
    }

    public URL getURL()
    {
        return url;
    }

    @Override
    public String toString()
    {
        return url.toString();
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
