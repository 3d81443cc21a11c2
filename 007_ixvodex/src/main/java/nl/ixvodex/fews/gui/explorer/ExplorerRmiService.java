/*
 * Lets a new launch detect and drive an already running instance over Java RMI. The running
 * instance calls startListeningOnFreePort, which creates a registry on the first free port from
 * 10001 and binds itself under "FEWS". A later launch calls createClientStub with a port and
 * region directory and gets a stub only if the remote instance serves the same region; it can then
 * forward arguments picked out by extractRmiCommands. Failures come back as -1 or null, with the
 * reason kept in a static errorMessage.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Frame;
import java.io.File;
import java.net.BindException;
import java.net.SocketException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExplorerRmiService extends UnicastRemoteObject implements ExplorerRmi {

	private static final Logger log = LogManager.getLogger();

	private static final int FIRST_PORT = 10001;
	private static final int MAX_INSTANCES = 100;
	/**
	 * Reason for the most recent failure of startListeningOnFreePort or findFreePort; it is static
	 * and overwritten by each failure.
	 */
	private static String errorMessage = null;

	private ExplorerRmiService(final int port) throws RemoteException {
		// The service object is exported on the same port as the registry created for it.
		super(port);
	}

	@Override public String getRegionHome() {
		return FewsInstance.getRegionDir().getAbsolutePath();
	}

	/**
	 * Without a main window there is nothing to focus, so the user gets a message dialog instead.
	 */
	@Override public void requestFocus() {
		final Frame window = App.getMainWindow();
		if (window == null) {
			JOptionPane.showMessageDialog(null, "FEWS is already running.");
			return;
		}
		window.requestFocus();
	}

	@Override public void executeCommands(final String[] commands) {
		FewsInstance.getEnvironment().executeRmiCommands(commands);
	}

	public static int startListeningOnFreePort() {
		final Box<Integer, Registry> results = findFreePort();
		if (results == null) return -1;
		try {
			final ExplorerRmiService service = new ExplorerRmiService(results.getObject0());
			results.getObject1().rebind("FEWS", service);
			return results.getObject0();
		} catch (final RemoteException e) {
			errorMessage = e.getMessage();
			return -1;
		}
	}

	private static Box<Integer, Registry> findFreePort() {
		int port = FIRST_PORT;
		// Tries ports 10001 up to and including 10100, stopping at the first registry that can be
		// created.
		for (int maxPort = FIRST_PORT + MAX_INSTANCES; port < maxPort;) {
			try {
				return new Box<>(port, LocateRegistry.createRegistry(port));
			} catch (final RemoteException e) {
				// Bind, socket and export failures mean the port is taken, so the next port is
				// tried; any other error ends the search.
				if ((e.getCause() instanceof BindException) ||
						(e.getCause() instanceof SocketException) ||
						(e instanceof ExportException)) {
					port++;
				} else {
					errorMessage = TextUtils.defaultIfNull(e.getMessage(), e.getClass().getSimpleName());
					return null;
				}
			}
		}
		errorMessage = "No free RMI port found";
		return null;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static ExplorerRmi createClientStub(final File regionDir, final int port) {
		try {
			final Registry registry = LocateRegistry.getRegistry(port);
			final ExplorerRmi service = (ExplorerRmi) registry.lookup("FEWS");
			if (service == null) {
				return null;
			}
			// A running instance for another region directory counts as none; the paths are
			// compared as absolute paths, and a failed remote call also gives null.
			return TextUtils.equals(service.getRegionHome(), regionDir.getAbsolutePath()) ? service : null;
		} catch (NotBoundException | RemoteException e) {
			return null;
		}
	}

	/**
	 * Picks out arguments of the form NAME=value whose NAME is an RmiCommand constant, matched
	 * case-sensitively by valueOf. Matched entries are set to null in the caller's array and
	 * returned; arguments with no '=' or an unknown name are logged and left in place.
	 */
	static String[] extractRmiCommands(final String[] args) {
		final ArrayBuilder<String, String[]> result = Clasz.strings.newArrayBuilder();
		for (int i = 0; i < args.length; i++) {
			final String arg = args[i];
			if (arg == null) continue;
			final int equal = arg.indexOf('=');
			if (equal == -1) {
				log.error("Invalid command line argument " + arg);
				continue;
			}
			try {
				ExplorerRmi.RmiCommand.valueOf(arg.substring(0, equal));
				args[i] = null;
				result.add(arg);
			} catch (final IllegalArgumentException e) {
				log.error("Invalid command line argument " + arg);
			}
		}
		return result.build();
	}

}
