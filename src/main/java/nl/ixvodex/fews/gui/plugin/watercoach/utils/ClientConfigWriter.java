/*
 * Produces a client configuration XML file that points at one database server URL, with a local
 * cache size of 500 MB. The constructor nests the URL through the Castor types, from the sequence
 * to the connection choice to the root config. write then marshals that tree to a file.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.DatabaseServerSequence;
import nl.ixvodex.fews.castor.ServerConnectionGroup;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class ClientConfigWriter {

	private final ClientConfigComplexType clientConfig;

	public ClientConfigWriter(final String dbServerUrl) {
		final DatabaseServerSequence url = new DatabaseServerSequence();
		url.setUrl(dbServerUrl);

		final DatabaseServerClientConfigComplexType databaseServer = new DatabaseServerClientConfigComplexType();
		databaseServer.setDatabaseServerSequence(url);

		final ServerConnectionGroup serverConnectionGroup = new ServerConnectionGroup();
		serverConnectionGroup.setDatabaseServer(databaseServer);

		final ConnectionsChoice connection = new ConnectionsChoice();
		connection.setServerConnectionGroup(serverConnectionGroup);

		final ClientConfigComplexType config = new ClientConfigComplexType();
		config.setLocalCacheSizeMB(500);
		config.setConnectionsChoice(connection);

		clientConfig = config;
	}

	/**
	 * Errors from opening the file, marshalling and validation are rethrown unchecked, so the
	 * declared IOException can only come from closing the writer in the finally block.
	 */
	public void write(final File output) throws IOException {
		FileWriter writer = null;

		try {
			writer = new FileWriter(output);

			final Marshaller marshaller = new Marshaller(writer);
			// With validation off, the tree is written as built without a schema check; the root
			// element name and schema location are fixed.
			marshaller.setValidation(false);
			marshaller.setRootElement("clientConfiguration");
			marshaller.setSchemaLocation("http://www.ixvodex.nl/fews http://fews.ixvodex.nl/schemas//version1.0/clientConfig.xsd");
			marshaller.marshal(clientConfig);

		} catch (final MarshalException | ValidationException | IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
