package nl.ixvodex.webservice.common;

public class WebserviceServletContextListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent servletContextEvent) {
        ...
            if(dataStore == null){
                WebserviceInstance.loadInstance(servletContext,envPrefix);
            }
        ...
    }
}
