package nl.ixvodex.fews.system.synchronisation.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;

import org.springframework.util.DefaultPropertiesPersister;

/**
 * Properties persister of the Spring context that keeps the properties it loaded last, so the
 * synch manager can look up configured values (for example remotemc1.id) after the context has
 * been built.
 */
public class XPathPropertiesPersister extends DefaultPropertiesPersister {
	private volatile Properties latestProperties = new Properties();

	@Override
	public void load(Properties props, InputStream is) throws IOException {
		super.load(props, is);
		remember(props);
	}

	@Override
	public void load(Properties props, Reader reader) throws IOException {
		super.load(props, reader);
		remember(props);
	}

	@Override
	public void loadFromXml(Properties props, InputStream is) throws IOException {
		super.loadFromXml(props, is);
		remember(props);
	}

	private void remember(Properties props) {
		Properties copy = new Properties();
		copy.putAll(props);
		latestProperties = copy;
	}

	/** Never null; empty before anything was loaded. */
	public Properties getLatestProperties() {
		return latestProperties;
	}
}
