/*
 * Holds a status snapshot: the last heartbeat time per source, an optional queue length and an
 * optional web service address. It converts that snapshot to and from an XML message rooted at
 * fssstatus. toMsg writes heartbeats only for MCP sources, then the queue length and web service
 * when they are set. fromMsg reads the same element and attribute names back, skipping unknown
 * tags and non-element nodes. The heartbeat map is a plain HashMap with no synchronization.
 */
package nl.ixvodex.fews.master.common.fssstatus;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.logcollector.WebServiceAddress;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgSender;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FSSStatus {

    public static final String MESSAGE_CLASS = "FSSStatus";
    public static final String MESSAGE_NAME_GET_FSSSTATUS = "Get";

    /**
     * Fallback time reported for any source that has no recorded heartbeat.
     */
    private final Date creationTime = new Date();
    /**
     * One entry per source; recording a source again overwrites its time.
     */
    private final Map<Source,Date> recordedHeartbeatMap = new HashMap<>();
    /**
     * Null means no length was reported, and toMsg then leaves out the queuelength element.
     */
    private Integer queueLength = null;
	private WebServiceAddress webServiceAddress = null;

    public Set<Source> getSources() {
        // Read-only live view of the keys, so heartbeats recorded later show up in it.
        return Collections.unmodifiableSet(recordedHeartbeatMap.keySet());
    }

    public Date getLastHeartbeatTime(final Source source) {
        // A source never recorded is reported with the creation time of this object, as if it had
        // beaten then.
        return recordedHeartbeatMap.containsKey(source) ? recordedHeartbeatMap.get(source) : creationTime; 
    }

    public void recordHeartbeat(Source source, Date time) {
        recordedHeartbeatMap.put(source, time);
    }

    public Integer getQueueLength() {
        return queueLength;
    }

    public void recordQueueLength(int queueLength) {
        this.queueLength = queueLength;
    }

	public WebServiceAddress getWebServiceAddress() {
		return webServiceAddress;
	}

	public void setWebServiceAddress(WebServiceAddress myWebServiceAddress) {
		this.webServiceAddress = myWebServiceAddress;
	}

	public static FSSStatus fromMsg(final Msg msg) throws MCException {
        final Document doc = msg.getXMLField();
        final Element rootElement = doc.getDocumentElement();
        // Any other root tag rejects the whole message.
        if (!rootElement.getTagName().equals("fssstatus")) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Root XML element of fssstatus expected");
        }

        final FSSStatus fssStatus = new FSSStatus();
        final NodeList fssStatusNodeList = rootElement.getChildNodes();

        for (int i = 0, n = fssStatusNodeList.getLength(); i < n; i++) {
            final Node item = fssStatusNodeList.item(i);
            if (item instanceof Element) {
                final Element fssStatusChildElement = (Element) item;
                final String tagName = fssStatusChildElement.getTagName();
                if (tagName.equals("heartbeats")) {
                    final NodeList  heartbeatsNodeList = fssStatusChildElement.getChildNodes();
                    for (int j = 0, m = heartbeatsNodeList.getLength(); j < m; j++) {
                        if (heartbeatsNodeList.item(j) instanceof Element) {
                            final Element heartbeatsChildElement = (Element) heartbeatsNodeList.item(j);
                            // Only mcproxycpt children count; the source is built from mcid, fssid
                            // and cptid, and lastactivity is parsed by StringUtils.parseTime.
                            if (heartbeatsChildElement.getTagName().equals("mcproxycpt")) {
                                fssStatus.recordHeartbeat(
                                        Source.newMCProxySource(heartbeatsChildElement.getAttribute("mcid"),
                                                heartbeatsChildElement.getAttribute("fssid"), heartbeatsChildElement.getAttribute("cptid")),
                                        StringUtils.parseTime(heartbeatsChildElement.getAttribute("lastactivity")));
                            }
                        }
                    }
                } else if (tagName.equals("queuelength")) {
                    // A non-numeric length throws NumberFormatException directly, because it is
                    // not caught here as the webservice port is.
                    fssStatus.recordQueueLength(Integer.parseInt(fssStatusChildElement.getAttribute("length")));
                } else if (tagName.equals("webservice")) {
					try {
						// The name attribute becomes the address path, matching toMsg; if the
						// element appears more than once, the last one wins.
						fssStatus.setWebServiceAddress(new WebServiceAddress(fssStatusChildElement.getAttribute("host"),
								Integer.parseInt(fssStatusChildElement.getAttribute("port")),fssStatusChildElement.getAttribute("name"),fssStatusChildElement.getAttribute("type")));
					} catch (UnknownHostException | NumberFormatException | MalformedURLException e) {
						// A bad host, a non-numeric port and a malformed URL all map to the same
						// invalid-request error.
						throw new MCInvalidRequestException("ErrorInvalidMessage", "webservice XML element contains invalid host address");
					}
				}
            }
        }
        return fssStatus;
    }

    public Msg toMsg(final MsgSender msgSender) throws MCException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element fssStatusElement = doc.createElement("fssstatus");
            Element heartbeatsElement = doc.createElement("heartbeats");
            // HashMap order, so the heartbeat elements come out in no defined order.
            for (Source source: getSources()) {
                // Sources of any other type are skipped, so a round trip through XML drops them.
                if (source.getSourceType().equals("MCP")) {
                    Element mcProxyCptElement = doc.createElement("mcproxycpt");
                    mcProxyCptElement.setAttribute("mcid", source.getMCID());
                    mcProxyCptElement.setAttribute("fssid", source.getFSSID());
                    mcProxyCptElement.setAttribute("cptid", source.getCptID());
                    mcProxyCptElement.setAttribute("lastactivity", StringUtils.formatTime(getLastHeartbeatTime(source)));
                    heartbeatsElement.appendChild(mcProxyCptElement);
                }
            }
            // The heartbeats element is always written, even when it is empty.
            fssStatusElement.appendChild(heartbeatsElement);
            if (queueLength != null) {
                final Element queueLengthElement = doc.createElement("queuelength");
                queueLengthElement.setAttribute("length", String.valueOf(queueLength.intValue()));
                fssStatusElement.appendChild(queueLengthElement);
            }
			if (webServiceAddress != null) {
				final Element webServiceElement = doc.createElement("webservice");
				webServiceElement.setAttribute("host", webServiceAddress.getHostAddress());
				webServiceElement.setAttribute("port",Integer.toString(webServiceAddress.getPort()));
				webServiceElement.setAttribute("name", webServiceAddress.getPath());
                webServiceElement.setAttribute("type", webServiceAddress.getType());
				fssStatusElement.appendChild(webServiceElement);
			}

            doc.appendChild(fssStatusElement);
            Msg msg = msgSender.createMsg();
            msg.addXMLField(doc, null);
            return msg;
        } catch (ParserConfigurationException e) {
            // Parser configuration failure is reported as the component being unavailable.
            throw new MCUnavailableException("Couldn't generate XML for FSS status data", e);
        }

    }
    
}
