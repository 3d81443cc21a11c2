/*
 * Builds an XFire SOAP client for the alarm web service interface. The constructor first creates
 * the service model from the annotated alarm interface with automatic binding creation turned off.
 * As a result, only the two SOAP 1.1 bindings added in createService exist: one on XFire's local
 * transport and one over HTTP. It then registers one endpoint per binding under its qualified
 * name. The getters look an endpoint up by name and return a dynamic proxy implementing alarm,
 * optionally with the target URL overridden on that proxy's client.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.XFireRuntimeException;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.annotations.AnnotationServiceFactory;
import org.codehaus.xfire.annotations.jsr181.Jsr181WebAnnotations;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.jaxb2.JaxbTypeRegistry;
import org.codehaus.xfire.service.Endpoint;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.transport.TransportManager;

public class AlarmServiceClient {
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    /**
     * Keyed by the endpoint's qualified name and filled only in the constructor, so a lookup of
     * any other name fails.
     */
    private HashMap<QName, Endpoint> endpoints = new HashMap<QName, Endpoint>();
    private Service service;

    public AlarmServiceClient() {
        createService();
        Endpoint endpoint;
        endpoint = service.addEndpoint(new QName("http://www.ixvodex.nl/fews/PI", "alarmLocalEndpoint"),
                new QName("http://www.ixvodex.nl/fews/PI", "alarmLocalBinding"),
                "xfire.local://alarmService");
        endpoints.put(new QName("http://www.ixvodex.nl/fews/PI", "alarmLocalEndpoint"), endpoint);
        endpoint = service.addEndpoint(new QName("http://www.ixvodex.nl/fews/PI", "alarmSoap11"),
                new QName("http://www.ixvodex.nl/fews/PI", "alarmSoap11"),
                "http://203.0.113.10:8080/AlarmModuleManager/webservices/");
        endpoints.put(new QName("http://www.ixvodex.nl/fews/PI", "alarmSoap11"), endpoint);

    }

    public Object getEndpoint(Endpoint endpoint) {
        try {
            // Wraps the checked malformed-URL exception in XFire's unchecked runtime exception, so
            // callers need no throws clause.
            return proxyFactory.create(endpoint.getBinding(), endpoint.getUrl());
        } catch (MalformedURLException e) {
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    public Object getEndpoint(QName name) {
        Endpoint endpoint = endpoints.get(name);
        // An unknown name raises IllegalStateException instead of returning null.
        if (endpoint == null) {
            throw new IllegalStateException("No such endpoint!");
        }

        return getEndpoint(endpoint);
    }

    /**
     * Iteration order is not defined, since the backing map is a HashMap.
     */
    public Collection<Endpoint> getEndpoints() {
        return endpoints.values();
    }

    private void createService() {
        TransportManager transportManager = XFireFactory.newInstance().getXFire().getTransportManager();

        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("annotations.allow.interface", true);

        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), transportManager, new AegisBindingProvider(new JaxbTypeRegistry()));
        // Disabled so the service gets no default bindings; the endpoints added in the constructor
        // depend on the two bindings created just below.
        asf.setBindingCreationEnabled(false);

        service = asf.create(alarm.class, props);
        asf.createSoap11Binding(service, new QName("http://www.ixvodex.nl/fews/PI", "alarmLocalBinding"), "urn:xfire:transport:local");
        asf.createSoap11Binding(service, new QName("http://www.ixvodex.nl/fews/PI", "alarmSoap11"), "http://schemas.xmlsoap.org/soap/http");

    }

    public alarm getalarmLocalEndpoint() {
        return (alarm) getEndpoint(new QName("http://www.ixvodex.nl/fews/PI", "alarmLocalEndpoint"));
    }

    public alarm getalarmLocalEndpoint(String url) {
        alarm alarmClient = getalarmLocalEndpoint();
        // Each call builds a new proxy, so the URL change applies only to the returned client and
        // not to the stored endpoint.
        Client.getInstance(alarmClient).setUrl(url);

        return alarmClient;
    }

    public alarm getalarmSoap11() {
        return (alarm) getEndpoint(new QName("http://www.ixvodex.nl/fews/PI", "alarmSoap11"));
    }

    public alarm getalarmSoap11(String url) {
        alarm alarmClient = getalarmSoap11();
        Client.getInstance(alarmClient).setUrl(url);

        return alarmClient;
    }

}
