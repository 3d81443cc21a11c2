package nl.ixvodex.fews.webservice;

import org.w3c.dom.Document;

/**
 * Web service which can create and run a task.
 */
@Deprecated
public interface MCTaskWebService {
	/**
	 * FewsWebServiceRunner builds its XFire proxy from this interface, so the signatures must
	 * match the remote service.
	 */
	public String createTask
	(String modelConfigKey, String workflowId, Document taskProperties) throws Exception;
	public String runTask   (String taskId  ) throws Exception;
}
