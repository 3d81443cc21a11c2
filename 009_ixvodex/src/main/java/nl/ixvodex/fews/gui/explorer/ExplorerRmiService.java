/*
 * Lets a running FEWS process be found and driven over Java RMI by later processes on the same
 * machine, with every socket bound to or aimed at the loopback address. startListeningOnFreePort
 * creates a registry on the first free port from 10001 upward, binds a new service object there
 * under the name FEWS and returns the port. If that fails it returns -1 and leaves the reason in
 * getErrorMessage. Another process calls createClientStub with a region directory and a port, and
 * gets a stub only when the remote service reports the same region home. It can then call
 * requestFocus, or pass the commands picked out of its arguments by extractRmiCommands to
 * executeCommands.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Window;
import java.io.File;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExplorerRmiService extends UnicastRemoteObject implements ExplorerRmi {

	private static final Logger log = LogManager.getLogger();

	private static final int FIRST_PORT = 10001;
	private static final int MAX_INSTANCES = 100;

	/**
	 * Backlog 0 leaves the queue length to the ServerSocket default, and binding to loopback keeps
	 * other hosts from connecting.
	 */
	private static final RMIServerSocketFactory LOOPBACK_SERVER_SOCKETS =
			port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

	/**
	 * The intersection cast makes the lambda serializable, because RMI ships the client socket
	 * factory inside the stub to callers; it ignores the host it is given and always dials
	 * loopback.
	 */
	private static final RMIClientSocketFactory LOOPBACK_CLIENT_SOCKETS =
			(RMIClientSocketFactory & Serializable) (host, port) -> new Socket(InetAddress.getLoopbackAddress(), port);

	/**
	 * Shared by all static entry points and overwritten by the latest failure; a later success
	 * does not clear it.
	 */
	private static String errorMessage = null;

	/**
	 * Exports this object on the registry's port with the same loopback socket factories.
	 */
	private ExplorerRmiService(final int port) throws RemoteException {
		super(port, LOOPBACK_CLIENT_SOCKETS, LOOPBACK_SERVER_SOCKETS);
	}

	public String getRegionHome() {
		try (ThreadDecoration td = ThreadUtils.registerThread()) {
			return FewsInstance.getRegionDir().getAbsolutePath();
		}
	}

	public void requestFocus() {
		try (ThreadDecoration td = ThreadUtils.registerThread()) {
			final Window window = App.getMainWindow();
			if (window == null) {
				JOptionPane.showMessageDialog(window, "FEWS is already running.");
				return;
			}
			window.requestFocus();
		}
	}

	public void executeCommands(final String[] commands) {
		try (ThreadDecoration td = ThreadUtils.registerThread()) {
			FewsEnvironment environment;
			// Blocks, checking once per second, until the environment exists, so commands that
			// arrive during startup wait instead of failing.
			while ((environment = FewsInstance.getEnvironment()) == null)
				ThreadUtils.sleep(1000L);

			environment.executeRmiCommands(commands);
		}
	}

	/**
	 * @return the bound port. The port if positive. If it is negative then an error occurred.
	 */
	public static int startListeningOnFreePort() {
		// Find a free port (create registry) and rebind
		final Box<Integer, Registry> portAndRegistry = findFreePort();
		if (portAndRegistry == null)
			return -1;

		try {
			portAndRegistry.getObject1().rebind("FEWS", new ExplorerRmiService(portAndRegistry.getObject0()));
			return portAndRegistry.getObject0();
		} catch (RemoteException e) {
			errorMessage = e.getMessage();
			return -1;
		}
	}

	private static Box<Integer, Registry> findFreePort() {
		Registry registry;
		// The bound is exclusive, so ports 10001 through 10100 are tried, 100 in all.
		final int lastPort = FIRST_PORT + MAX_INSTANCES;
		for (int port = FIRST_PORT; port < lastPort; port++) {
			try {
				registry = LocateRegistry.createRegistry(port, LOOPBACK_CLIENT_SOCKETS, LOOPBACK_SERVER_SOCKETS);
				return new Box<>(port, registry);
			} catch (RemoteException e) {
				// Port could already be bound
				if (e.getCause() instanceof BindException ||
					e.getCause() instanceof SocketException ||
					e instanceof ExportException)
					continue;
				// Any other remote failure ends the search at once; the message falls back to the
				// exception's simple class name when it has none.
				errorMessage = TextUtils.defaultIfNull(e.getMessage(), e.getClass().getSimpleName());
				return null;
			}
		}
		errorMessage = "No free RMI port found";

		return null;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static ExplorerRmi createClientStub(File regionDir, final int port) {
		try {
			final Registry registry = LocateRegistry.getRegistry(null, port, LOOPBACK_CLIENT_SOCKETS);
			final ExplorerRmi rmi = (ExplorerRmi) registry.lookup("FEWS");
			if (rmi == null)
				return null;
			// A registry on this port may belong to an instance for another region, so the stub is
			// returned only when the absolute region paths match, and null otherwise.
			if (TextUtils.equals(rmi.getRegionHome(), regionDir.getAbsolutePath()))
				return rmi;
		} catch (NotBoundException | RemoteException ignored) {
		}
		return null;
	}

	static String[] extractRmiCommands(final String[] args) {
		final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		for (int i = 0; i < args.length; i++) {
			final String arg = args[i];
			if (arg == null)
				continue;
			// A kept argument has the form NAME=value, where NAME must exactly match an RmiCommand
			// constant, since valueOf is case sensitive.
			final int equalSignPosition = arg.indexOf('=');
			if (equalSignPosition == -1) {
				log.error("Invalid command line argument " + arg);
				continue;
			}
			try {
				ExplorerRmi.RmiCommand.valueOf(arg.substring(0, equalSignPosition));
				// Matched entries are nulled in the caller's array so later argument handling
				// skips them, while unmatched ones stay in place.
				args[i] = null;
				builder.add(arg);
			} catch (IllegalArgumentException e) {
				log.error("Invalid command line argument " + arg);
			}
		}
		return builder.build();
	}

}
