/*
 * Supplies an applet's surroundings from name=value strings. The constructor parses the arguments
 * into a table that getParameter reads. getCodeBase builds a file URL from the "host" parameter or
 * the local host name, and the document base is that same URL. The context it hands out ignores
 * status and document requests and throws for every lookup of applets, streams, images or audio.
 */
package nl.ixvodex.fews.gui.plugin.taiwansensornet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MyAppletStub implements AppletStub {
    private Hashtable _properties;
    private Applet _applet;

    public MyAppletStub(String[] argv, Applet applet) {
        _applet = applet;
        _properties = new Hashtable();
        // A null argument array leaves the table empty, so every getParameter call returns null.
        if (argv == null) return;
        for (int i = 0; i < argv.length; i++) {
            try {
                // For an entry such as width=320 the first token is "width". The second call
                // switches the delimiter to the quote character and starts at the '=' left by the
                // first call, giving "=320", which substring(1) trims to "320". A repeated name
                // replaces the earlier value.
                StringTokenizer parser = new StringTokenizer(argv[i], "=");
                String name = parser.nextToken().toString();
                String value = parser.nextToken("\"").toString();
                value = value.substring(1);
                _properties.put(name, value);
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    public void appletResize(int width, int height) {
        _applet.resize(width, height);
    }

    public AppletContext getAppletContext() {
        return new AppletContext() {
            public void showStatus(String status) {
            }

            public void showDocument(URL url) {
            }

            public Enumeration getApplets() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public Iterator getStreamKeys() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public Applet getApplet(String name) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public AudioClip getAudioClip(URL url) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public Image getImage(URL url) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public InputStream getStream(String key) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void setStream(String key, InputStream stream) throws IOException {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void showDocument(URL url, String target) {
            }
        };
    }

    public URL getCodeBase() {
        String host;
        if ((host = getParameter("host")) == null) {
            try {
                host = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        
        URL u = null;
        try {
            // Any exception while building the URL is caught and null is returned.
            u = new URL("file://" + host);
        } catch (Exception e) {
        }
        return u;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public String getParameter(String name) {
        return (String) _properties.get(name);
    }

    public boolean isActive() {
        return true;
    }
}
