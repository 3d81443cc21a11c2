package nl.ixvodex.fews.master.services.webservice;

import nl.ixvodex.fews.master.common.root.MCWebServiceException;

import org.apache.log4j.Logger;
import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.server.http.XFireHttpServer;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.w3c.dom.Document;

/**
 * Implementation of the MCTaskWebService interface using XFire.
 *
 * The service is published by an XFireHttpServer on the port given to the constructor;
 * creating and running tasks is delegated to a SingleTaskRunner.
 */
public class MCTaskWebServiceImpl implements MCTaskWebService
{
    private static final Logger log = Logger.getLogger( MCTaskWebServiceImpl.class );

    public MCTaskWebServiceImpl( SingleTaskRunner singleTaskRunner, int port )
            throws Exception
    {
        if ( singleTaskRunner == null )
        {
            throw new IllegalArgumentException( "singleTaskRunner is null" );
        }
        mySingleTaskRunner = singleTaskRunner;

        // Use ObjectServiceFactory to create a service from an interface.

        ObjectServiceFactory service_factory = new ObjectServiceFactory();

        // Create a service from the interface
        Service model = service_factory.create(MCTaskWebService.class);

        // Set the invoker so when a call comes in, it invokes on an instance of
        // this class
        model.setInvoker(new BeanInvoker(this));

        // Get the XFire instance and register the service
        XFire xfire = XFireFactory.newInstance().getXFire();

        xfire.getServiceRegistry().register( model );

        myServer = new XFireHttpServer();
        myServer.setPort( port );
        myServer.start();

        log.debug( "Started XFireHttpServer for WebService on port " + port + "." );
    }

    public void stopService()
            throws Exception
    {
        if ( myServer != null )
        {
            try
            {
                myServer.stop();
            }
            catch ( Exception e )
            {
                log.error( e.getMessage(), e );
                throw e;
            }
            myServer = null;
            log.debug( "Stopped XFireHttpServer for WebService." );
        }
    }

    // Wrapper round the private create, so that the webservice can
    // render nice exceptions.
    @Override
    public String createTask( String workflowId, String whatIfId, Document taskProperties )
            throws Exception
    {
        try
        {
            return create( workflowId, whatIfId, taskProperties );
        }
        catch ( Exception e )
        {
            log.error( e.getMessage(), e );
            throw new MCWebServiceException(
                    "While creating task with workflowId "
                    + workflowId
                    + " : "
                    + e.getMessage(),
                    e );
        }
    }

    // Wrapper for mySingleTaskRunner.createSingleTask; any exception thrown here is
    // wrapped in an MCWebServiceException by the public createTask method
    private String create( String workflowId, String whatIfId, Document taskProperties )
            throws Exception
    {
        // Check whether supplied arguments are valid
        if ( workflowId == null )
        {
            throw new IllegalArgumentException( "Supplied workflowId is null" );
        }

        if ( taskProperties == null )
        {
            throw new IllegalArgumentException( "No taskproperties supplied (XML document is null)" );
        }

        String createdTask = null;

        createdTask = mySingleTaskRunner.createSingleTask( workflowId, whatIfId, taskProperties );

        if ( createdTask == null )
        {
            throw new MCWebServiceException( "Returned taskId by SingleTaskRunner.create was null." );
        }

        log.debug( "Created task with taskId: " + createdTask );

        return createdTask;

    }

    // Wrapper round the private run, so that the webservice can
    // render nice exceptions.
    @Override
    public String runTask( String taskId )
            throws Exception
    {
        try
        {
            return run( taskId );
        }
        catch ( Exception e )
        {
            log.error( e.getMessage(), e );
            throw new MCWebServiceException(
                    "While running task with taskId "
                    + taskId
                    + " : "
                    + e.getMessage(),
                    e );
        }
    }

    private String run( String taskId )
            throws Exception
    {
        if ( taskId == null )
        {
            throw new IllegalArgumentException( "Supplied taskId was null" );
        }

        String taskRunID = mySingleTaskRunner.runSingleTask( taskId );
        log.debug( "mySingleTaskRunner.runSingleTask for taskId " + taskId + " returned taskRunID: " + taskRunID );
        return taskRunID;
    }

    private XFireHttpServer myServer = null;
    private SingleTaskRunner mySingleTaskRunner = null;

    /**
     * Interface which provides the methods to create and run a single task,
     * to which the MCTaskWebServiceImpl delegates.
     *
     * @see MCTaskWebService
     * @see MCTaskWebServiceImpl
     */

    public interface SingleTaskRunner
    {
        /**
         * Create the single task based on the workflowId, the What-If Scenario,
         * and the task properties.
         */
        public String createSingleTask( String workflowId, String whatIfId, Document taskProperties )
                throws Exception;

        /**
         * Run a task; thus specify only the taskId which is required to run it
         */
        public String runSingleTask( String taskId )
                throws Exception;
    }

}
