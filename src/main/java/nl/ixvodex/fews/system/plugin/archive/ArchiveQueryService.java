/*
 * Builds a query-service client from a Spring XML bean definition and sends archive queries to it.
 * loadQueryService puts the service URL into the bundled applicationContext.xml and builds the
 * bean named archiveQueryService. It also keeps the URL in a static field that getDownloadUrl
 * reads later. executeQuery picks the QueryService finder by the runtime type of the query object.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.query.ConfigurationQuery;
import nl.ixvodex.fews.archiveserver.query.CustomDataQuery;
import nl.ixvodex.fews.archiveserver.query.CustomPropertiesQuery;
import nl.ixvodex.fews.archiveserver.query.ExportedZipArchive;
import nl.ixvodex.fews.archiveserver.query.ExternalDataQuery;
import nl.ixvodex.fews.archiveserver.query.ForecastRunQuery;
import nl.ixvodex.fews.archiveserver.query.ThresholdCrossingsQuery;
import nl.ixvodex.fews.archiveserver.service.QueryService;
import nl.ixvodex.util.IOUtils;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ByteArrayResource;

/**
 * Loads the archive query service and executes queries on it.
 */
public class ArchiveQueryService {

    private static final Logger log = Logger.getLogger(ArchiveQueryService.class);

    /**
     * Supplied through setQueryService, and executeQuery calls through it, so it must be set
     * first.
     */
    private QueryService queryService;
    /**
     * Static, so the last URL given to loadQueryService applies to every instance and to
     * getDownloadUrl.
     */
    private static String serviceUrl;

    protected static String FORECASTQUERY = "forecastRuns";
    protected static String THRESHOLDQUERY = "thresholdEvents";
    protected static String CONFIGDATAQUERY = "configurations";
    protected static String EXTERNALDATAQUERY = "externalData";
    protected static String BUILDSQUERY = "builds";
    protected static String JRESQUERY = "jres";
    protected static String CUSTOMQUERY = "customArchive";

    /**
     * Only the first %SERVICE_URL% placeholder is replaced. replaceFirst reads its replacement as
     * a regex replacement string, so a dollar sign or backslash in the URL is treated specially.
     * The text becomes bytes in the platform default charset before parsing.
     */
    public static ArchiveQueryService loadQueryService(String serviceUrl) throws Exception {

    	ArchiveQueryService.serviceUrl = serviceUrl;
        InputStream resource = ArchiveQueryService.class.getResourceAsStream("applicationContext.xml");
        String resourceText = IOUtils.readText(resource, "applicationContext.xml");
        resourceText = resourceText.replaceFirst("%SERVICE_URL%", serviceUrl);
        BeanFactory factory = null;
        try {
            factory = new XmlBeanFactory(new ByteArrayResource(resourceText.getBytes()));
        } catch (BeansException e) {
            String errorString = "Unable to parse the configuration (" + resourceText + ")";
            log.error(errorString);
            throw new Exception(errorString, e);
        }
        ArchiveQueryService archiveQueryServiceBean = (ArchiveQueryService) factory.getBean("archiveQueryService");

        return archiveQueryServiceBean;
    }

    /**
     * Call loadQueryService first, since it sets the static URL. Every 'QueryService' in the URL
     * is replaced; for example, …/QueryService with archive id 42 becomes
     * …/downloadZipArchive?archiveId=42.
     */
    public static URL getDownloadUrl(ExportedZipArchive zipArchive) throws Exception {
    	String urlString = serviceUrl.replaceAll("QueryService", "downloadZipArchive");
    	urlString += "?archiveId=" + zipArchive.getArchiveId();
        URL downloadUrl = new URL(urlString);
        return downloadUrl;
    }
    
    public QueryService getQueryService() {
        return queryService;
    }

    public void setQueryService(QueryService queryService) {
        this.queryService = queryService;
    }

    /**
     * Checks the query types in a fixed order and calls the first matching finder. A null query
     * returns null, and any other type throws IllegalArgumentException.
     */
    public Set executeQuery(Object query) throws RemoteException {
       if ( query == null) {
          return null;
       }
       if (query instanceof ForecastRunQuery){
          return getQueryService().findForecastRuns((ForecastRunQuery)query);
       }
       if (query instanceof ThresholdCrossingsQuery){
          return getQueryService().findThresholdCrossings((ThresholdCrossingsQuery)query);
       }       
       if (query instanceof ExternalDataQuery){
          return getQueryService().findExternalData((ExternalDataQuery)query);
       }
       if (query instanceof CustomDataQuery){
          return getQueryService().findCustomData((CustomDataQuery)query);
       }
       if (query instanceof CustomPropertiesQuery){
          return getQueryService().findCustomProperties((CustomPropertiesQuery)query);
       }

       if (query instanceof ConfigurationQuery){
          return getQueryService().findConfigurations((ConfigurationQuery)query);
       }
       
       throw new IllegalArgumentException("Unknown query type: " + query.getClass());
    }

}
