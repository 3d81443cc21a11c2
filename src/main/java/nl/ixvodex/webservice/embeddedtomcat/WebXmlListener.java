/*
 * Before a Tomcat context starts, mounts the WEB-INF folder that holds the webservice descriptor
 * into the context's resources. It tries /WEB-INF/web-ws.xml beside this class first, then
 * WEB-INF/web.xml through the parent class loader, and warns if neither is found.
 */
package nl.ixvodex.webservice.embeddedtomcat;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebXmlListener implements LifecycleListener
{
	public static final WebXmlListener NONE = new WebXmlListener();
	private static final Logger log = LogManager.getLogger();

	@Override
	public void lifecycleEvent(LifecycleEvent event)
	{
		if (event.getType().equals(Lifecycle.BEFORE_START_EVENT))
		{
			//load the ws web.xml from the jar resources
			Context context = (Context) event.getLifecycle();
			WebResourceRoot resources = context.getResources();
			// A context without resources yet gets a StandardRoot, so the resource set below has a
			// root to join.
			if (resources == null)
			{
				resources = new StandardRoot(context);
				context.setResources(resources);
			}
			String webXmlResource = "/WEB-INF/web-ws.xml";
			URL resource = getClass().getResource(webXmlResource);
			// Class.getResource reads a leading slash as absolute, while ClassLoader.getResource
			// takes names without one, hence the two spellings.
			if (resource ==null)
			{
				webXmlResource = "WEB-INF/web.xml";
				resource = context.getParentClassLoader().getResource(webXmlResource);
			}

			if (resource != null)
			{
				try
				{
					String webXmlUrlString = resource.toString();
					// Cuts the resource name off the URL to get its root, e.g.
					// jar:file:/ws.jar!/WEB-INF/web-ws.xml becomes jar:file:/ws.jar!
					URL root = new URL(webXmlUrlString.substring(0, webXmlUrlString.length() - webXmlResource.length()));

					resources.createWebResourceSet(WebResourceRoot.ResourceSetType.RESOURCE_JAR, "/WEB-INF", root, "/WEB-INF");

					log.debug("Successfully loaded web.xml manifest.");
				}
				catch (MalformedURLException e)
				{
					log.error("Failed to read web.xml from the classpath %s", e);
				}
			}
			else
			{
				log.warn("Failed to load embedded fews webservices web.xml.");
			}
		}
	}
}
