/*
 * Supplies the host environment an applet expects when it runs outside a browser. Parameters come
 * from name=value strings that the constructor parses once, resize requests go straight to the
 * wrapped applet, and both base URLs are file URLs built from a host name. getCodeBase reads that
 * host through getParameter, so a host argument given to the constructor decides both base URLs.
 * The applet context it returns ignores status and document requests and throws
 * UnsupportedOperationException for every other request.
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
    public MyAppletStub(String[] args,Applet a) {
        _applet=a;
        _properties = new Hashtable();
        if(args==null){
            return;
        }
        for(int x=0; x < args.length; x++) {
            try {
                // For an argument such as width=300 the first token is "width". Switching the
                // delimiter to a quote makes the next token "=300", and substring(1) drops the
                // leading equals sign, so "300" is stored.
                StringTokenizer t = new StringTokenizer(args[x], "=");
                String key =     t.nextToken().toString();
                String value = t.nextToken("\"").toString().substring(1);
                _properties.put(key,value );
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    public void appletResize(int width, int height) {
        _applet.resize(width, height);
    }

    public AppletContext getAppletContext() {
        // A new context is built on each call, and it keeps no state.
        AppletContext ctx = new AppletContext(){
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

            public Applet getApplet(String s) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public AudioClip getAudioClip(URL url) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public Image getImage(URL url) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public InputStream getStream(String s) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void setStream(String s, InputStream inputStream) throws IOException {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void showDocument(URL url, String s) {
            }
        };
        return ctx;
    }

    public URL getCodeBase() {
        // The host comes from the arguments parsed in the constructor. Without a host argument,
        // the local machine's host name is used.
        String javaHost=getParameter("host");
        //if the parameter didnt exist, then we default back to the local host one
        if(javaHost==null){
            try {
                javaHost= (InetAddress.getLocalHost().getHostName());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

        }
        URL url=null;
        // A malformed URL leaves url null, so both this method and getDocumentBase can return
        // null.
        try {

            url= new URL("file://"+javaHost);
        } catch (Exception e) {
        }
        return url;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public String getParameter(String string) {
        return (String)this._properties.get(string);
    }

    public boolean isActive() {
        return true;
    }
}
