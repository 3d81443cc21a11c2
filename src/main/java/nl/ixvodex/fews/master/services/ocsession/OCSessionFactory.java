/*
 * Contract for opening OC sessions. It exposes the OC address and request context, plus three
 * login overloads that take a source user id and, optionally, a description and client system
 * info.
 */
package nl.ixvodex.fews.master.services.ocsession;

import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCException;

public interface OCSessionFactory
{
	String getOCAddress();
	RequestContext getRequestContext();
	OCSession login(String theSourceUserID) throws MCException;
	OCSession login(String theSourceUserID, String theSourceDescription) throws MCException;
	OCSession login(String theSourceUserID, String theSourceDescription, String theClientSystemInfo) throws MCException;
}
