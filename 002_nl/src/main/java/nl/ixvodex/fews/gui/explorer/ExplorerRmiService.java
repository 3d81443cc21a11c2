/*
 * Lets a later launch find a running instance on the same machine: the first instance creates an
 * RMI registry on the first free port from 10001 onward, using loopback-only socket factories, and
 * binds itself there under "FEWS". Another process calls createClientStub with a port to reach it,
 * accepts it only when both use the same region directory, and can then ask it to take focus or
 * run commands taken from its own arguments. Failures are reported through a -1 or null result
 * with a message kept in the static errorMessage.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Frame;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public final class ExplorerRmiService extends UnicastRemoteObject implements ExplorerRmi {
    private static final int FIRST_PORT = 10001;
    private static final int MAX_INSTANCES = 100;
    private static String errorMessage = null;
    /**
     * Server sockets listen only on the loopback address; backlog 0 lets ServerSocket use its
     * default.
     */
    private static final RMIServerSocketFactory LOOPBACK_SERVER_SOCKETS =
            p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
    /**
     * The intersection cast makes the lambda serializable, which RMI requires because the client
     * socket factory travels to clients with the stub.
     */
    private static final RMIClientSocketFactory LOOPBACK_CLIENT_SOCKETS =
            (RMIClientSocketFactory & Serializable) (h, p) -> new Socket(InetAddress.getLoopbackAddress(), p);

    /**
     * Exports the object on the same port as the registry, through the same loopback factories.
     */
    private ExplorerRmiService(int port) throws RemoteException {
        super(port, LOOPBACK_CLIENT_SOCKETS, LOOPBACK_SERVER_SOCKETS);
    }

    public String getRegionHome() {
        return FewsInstance.getRegionDir().getAbsolutePath();
    }

    /**
     * Shows a message instead of focusing when there is no environment or no explorer frame yet.
     */
    public void requestFocus() {
        FewsEnvironment fewsEnvironment = FewsInstance.getEnvironment();
        if(fewsEnvironment==null) {
            JOptionPane.showMessageDialog(null, "FEWS is already running.");
            return;
        }
        Frame frame = fewsEnvironment.getExplorerFrame();
        if(frame==null) {
            JOptionPane.showMessageDialog(null, "FEWS is already running.");
            return;
        }
        frame.requestFocus();
    }

    public void executeCommands(String[] commands) {
        FewsEnvironment fewsEnvironment = FewsInstance.getEnvironment();
        if(fewsEnvironment==null)
            return;
        fewsEnvironment.executeRmiCommands(commands);
    }

    /**
     * Returns the bound port, or -1 with errorMessage set; rebind replaces any earlier "FEWS"
     * binding in this registry.
     */
    public static int startListeningOnFreePort() {
        Box<Integer, Registry> port = findFreePort();
        if(port==null)
            return -1;
        try {
            port.getObject1().rebind("FEWS", new ExplorerRmiService(port.getObject0()));
        } catch(RemoteException e) {
            errorMessage = e.getMessage();
            return -1;
        }
        return port.getObject0();
    }

    /**
     * Tries ports 10001 to 10100. A RemoteException whose cause is a BindException or
     * SocketException, or that is an ExportException, means the port is taken, so the next is
     * tried; for example with 10001 and 10002 in use it returns 10003. Any other RemoteException
     * ends the search with null.
     */
    private static Box<Integer, Registry> findFreePort() {
        int port = FIRST_PORT;
        for(int i = 0; i < MAX_INSTANCES; ++i, ++port)
            try {
                return new Box<Integer, Registry>(port, LocateRegistry.createRegistry(port, LOOPBACK_CLIENT_SOCKETS, LOOPBACK_SERVER_SOCKETS));
            } catch(RemoteException e) {
                if(e.getCause() instanceof BindException || e.getCause() instanceof SocketException || e instanceof ExportException)
                    continue;
                errorMessage = TextUtils.defaultIfNull(e.getMessage(), e.getClass().getSimpleName());
                return null;
            }
        errorMessage = "No free RMI port found";
        return null;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns null when no registry or binding answers on the port, or when the remote region home
     * differs from ours, so an instance of another region is not reused.
     */
    public static ExplorerRmi createClientStub(int port) {
        try {
            ExplorerRmi clientStub = (ExplorerRmi) LocateRegistry.getRegistry(InetAddress.getLoopbackAddress().getHostAddress(), port).lookup("FEWS");
            if(!TextUtils.equals(clientStub.getRegionHome(), FewsInstance.getRegionDir().getAbsolutePath()))
                return null;
            return clientStub;
        } catch(NotBoundException | RemoteException e) {
            return null;
        }
    }

    /**
     * Moves each argument of the form NAME=value whose NAME is an RmiCommand constant (valueOf is
     * case-sensitive) into the result unchanged, and sets its slot in the caller's array to null.
     * Arguments without '=' or with an unknown name stay in place.
     */
    static String[] extractRmiCommands(String[] args) {
        List<String> rmiCommands = new ArrayList<String>();
        for(int i = 0; i < args.length; ++i) {
            String arg = args[i];
            if(arg==null)
                continue;
            int equalIndex = arg.indexOf('=');
            if(equalIndex==-1)
                continue;
            try {
                RmiCommand.valueOf(arg.substring(0, equalIndex));
                args[i]=null;
                rmiCommands.add(arg);
            } catch(IllegalArgumentException e) {
                continue;
            }
        }
        return Clasz.strings.newArrayFrom(rmiCommands);
    }
}
