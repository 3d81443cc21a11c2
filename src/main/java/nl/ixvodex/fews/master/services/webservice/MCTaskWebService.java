package nl.ixvodex.fews.master.services.webservice;

import org.w3c.dom.Document;

public interface MCTaskWebService
{
    public String createTask( // Create a new task. workflowId and task properties are mandatory
                              String work_flow_id, String what_if_scenario_id, Document task_properties_document)
            throws Exception; // either MCWebServiceException or other exception in case of trouble
    public String runTask(String task_ID)
            throws Exception; // either MCWebServiceException or other exception in case of trouble

}
