// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the RMI transport that
// VirtualDriver (client) and ConnectionServer (server) use. Own design: every JDBC object of the
// server (connection, statements, result sets, meta data) is exported as one remote object whose
// calls are forwarded by method name and parameter types; the client sees it as a proxy of the
// JDBC interface. Streams, readers, blobs and clobs are copied into memory to cross the wire.
package de.simplicit.vjdbc.rmi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * On the server, exportConnector exports a Connector, and each connect opens a Connection through
 * the factory and exports it as an Exported, which runs calls by reflection on the JDBC interface
 * it was exported as. Results pass through toClient: JDBC objects become Handles of newly exported
 * objects, Connection returns become a marker, and streams and readers become Content. On the
 * client, connect wraps the remote connection in a Client proxy, and each proxy turns returned
 * Handles into child proxies that share that connection. toServer copies stream and reader
 * arguments the same way.
 */
public final class RmiJdbc {
    /** JDBC interfaces whose objects stay on the server and are called remotely. */
    private static final List<Class<?>> REMOTE_TYPES = Arrays.asList(Connection.class, CallableStatement.class,
            PreparedStatement.class, Statement.class, ResultSet.class, DatabaseMetaData.class,
            ResultSetMetaData.class, ParameterMetaData.class);

    private RmiJdbc() {
    }

    /** Bound in the registry: opens a server connection for a configured connection id. */
    public interface Connector extends Remote {
        JdbcObject connect(String connectionId, Properties info) throws RemoteException, SQLException;
    }

    /** One JDBC object on the server. */
    public interface JdbcObject extends Remote {
        Object invoke(String method, Class<?>[] parameterTypes, Object[] args) throws RemoteException, SQLException;
    }

    /** Opens server connections; implemented by ConnectionServer from its configuration. */
    public interface ConnectionFactory {
        Connection open(String connectionId, Properties info) throws SQLException;
    }

    /** A remote JDBC object handed to the client together with the interface it implements. */
    private static final class Handle implements Serializable {
        private static final long serialVersionUID = 1L;
        final JdbcObject remote;
        final Class<?> type;

        Handle(JdbcObject remote, Class<?> type) {
            this.remote = remote;
            this.type = type;
        }
    }

    /** Contents of an InputStream (bytes) or a Reader (chars). */
    private static final class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        final byte[] bytes;
        final String chars;

        Content(byte[] bytes, String chars) {
            this.bytes = bytes;
            this.chars = chars;
        }

        Object open() {
            return bytes != null ? new ByteArrayInputStream(bytes) : new StringReader(chars);
        }
    }

    /** Stands for the connection that the client already holds (Statement.getConnection and the like). */
    private enum OwnConnection {
        INSTANCE
    }

    // ---- server side

    public static Connector exportConnector(ConnectionFactory factory) throws RemoteException {
        Connector connector = new ConnectorImpl(factory);
        KEEP.add(connector); // the registry of this VM holds the stub only; the object must stay reachable
        return (Connector) UnicastRemoteObject.exportObject(connector, 0);
    }

    private static final List<Object> KEEP = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static final class ConnectorImpl implements Connector {
        private final ConnectionFactory factory;

        ConnectorImpl(ConnectionFactory factory) {
            this.factory = factory;
        }

        @Override
        public JdbcObject connect(String connectionId, Properties info) throws SQLException {
            return export(Connection.class, factory.open(connectionId, info));
        }
    }

    private static JdbcObject export(Class<?> type, Object target) throws SQLException {
        try {
            return (JdbcObject) UnicastRemoteObject.exportObject(new Exported(type, target), 0);
        } catch (RemoteException e) {
            throw new SQLException("Cannot export " + type.getSimpleName() + ": " + e.getMessage(), "08006", e);
        }
    }

    private static final class Exported implements JdbcObject, Unreferenced {
        private final Class<?> type;
        private final Object target;

        Exported(Class<?> type, Object target) {
            this.type = type;
            this.target = target;
        }

        @Override
        public Object invoke(String name, Class<?>[] parameterTypes, Object[] args) throws SQLException {
            Method method;
            try {
                // Looks up the method on the exported interface, not on the target's class, so
                // vendor-specific methods are refused.
                method = type.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + name + " is not a JDBC method");
            }
            Object[] serverArgs = args == null ? null : args.clone();
            if (serverArgs != null) {
                for (int i = 0; i < serverArgs.length; i++) {
                    if (serverArgs[i] instanceof Content) serverArgs[i] = ((Content) serverArgs[i]).open();
                }
            }
            Object result;
            try {
                result = method.invoke(target, serverArgs);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof SQLException) throw (SQLException) cause;
                throw new SQLException(String.valueOf(cause), cause);
            } catch (IllegalAccessException e) {
                throw new SQLException(e.getMessage(), e);
            }
            // After a no-argument close the object is unexported, so a later call on its proxy
            // fails remotely, which Client maps to true for isClosed.
            if (name.equals("close") && parameterTypes.length == 0) unexport();
            return toClient(method.getReturnType(), result);
        }

        private void unexport() {
            try {
                UnicastRemoteObject.unexportObject(this, true);
            } catch (NoSuchObjectException e) {
                // already unexported
            }
        }

        /** The client is gone: the object is closed on the server. */
        @Override
        public void unreferenced() {
            try {
                if (target instanceof AutoCloseable) ((AutoCloseable) target).close();
            } catch (Exception e) {
                // nothing to report to
            }
        }
    }

    private static Object toClient(Class<?> declared, Object value) throws SQLException {
        if (value == null) return null;
        if (declared == Connection.class) return OwnConnection.INSTANCE;
        for (Class<?> type : REMOTE_TYPES) {
            // For an Object return such as getObject, REMOTE_TYPES is scanned in order, so
            // CallableStatement wins over PreparedStatement and Statement.
            if (type == declared || (declared == Object.class && type.isInstance(value)))
                return new Handle(export(type, value), type);
        }
        if (value instanceof Blob && !(value instanceof Serializable)) return new SerialBlob((Blob) value);
        if (value instanceof Clob && !(value instanceof Serializable)) return new SerialClob((Clob) value);
        if (value instanceof InputStream) return new Content(readAll((InputStream) value), null);
        if (value instanceof Reader) return new Content(null, readAll((Reader) value));
        if (!(value instanceof Serializable))
            throw new SQLFeatureNotSupportedException(value.getClass().getName() + " cannot be sent over vjdbc rmi");
        return value;
    }

    // ---- client side

    /**
     * Looks up the connector at rmiUrl (rmi://host:port/name) and opens the connection with the
     * given id there.
     */
    public static Connection connect(String rmiUrl, String connectionId, Properties info) throws SQLException {
        Connector connector;
        try {
            connector = (Connector) Naming.lookup(rmiUrl);
        } catch (Exception e) {
            throw new SQLException("Cannot reach vjdbc server " + rmiUrl + ": " + e.getMessage(), "08001", e);
        }
        JdbcObject remote;
        try {
            remote = connector.connect(connectionId, info);
        } catch (RemoteException e) {
            throw new SQLException("vjdbc server " + rmiUrl + ": " + e.getMessage(), "08006", e);
        }
        Client client = new Client(remote, Connection.class, null);
        return (Connection) client.proxy;
    }

    private static final class Client implements InvocationHandler {
        private final JdbcObject remote;
        private final Class<?> type;
        private final Object proxy;
        private final Object connection;

        Client(JdbcObject remote, Class<?> type, Object connection) {
            this.remote = remote;
            this.type = type;
            this.proxy = Proxy.newProxyInstance(RmiJdbc.class.getClassLoader(), new Class<?>[]{type}, this);
            // Child proxies inherit the root connection proxy, so getConnection on any statement
            // or result set returns that same object.
            this.connection = connection == null ? proxy : connection;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                switch (name) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "vjdbc " + type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            // Answered locally: the proxy implements only its JDBC interface, so unwrapping to a
            // driver class fails.
            if (name.equals("isWrapperFor")) return ((Class<?>) args[0]).isInstance(proxy);
            if (name.equals("unwrap")) {
                if (((Class<?>) args[0]).isInstance(proxy)) return proxy;
                throw new SQLException("Not a wrapper for " + args[0]);
            }
            Object[] sent = args == null ? null : args.clone();
            if (sent != null) {
                for (int i = 0; i < sent.length; i++) sent[i] = toServer(sent[i]);
            }
            Object result;
            try {
                result = remote.invoke(name, method.getParameterTypes(), sent);
            } catch (RemoteException e) {
                if (name.equals("isClosed")) return true;
                if (name.equals("isValid")) return false;
                throw new SQLException("vjdbc rmi call " + type.getSimpleName() + "." + name + " failed: " + e.getMessage(), "08006", e);
            }
            if (result == OwnConnection.INSTANCE) return connection;
            if (result instanceof Handle) {
                Handle handle = (Handle) result;
                return new Client(handle.remote, handle.type, connection).proxy;
            }
            if (result instanceof Content) return ((Content) result).open();
            return result;
        }
    }

    private static Object toServer(Object value) throws SQLException {
        if (value instanceof InputStream) return new Content(readAll((InputStream) value), null);
        if (value instanceof Reader) return new Content(null, readAll((Reader) value));
        if (value instanceof Blob && !(value instanceof Serializable)) return new SerialBlob((Blob) value);
        if (value instanceof Clob && !(value instanceof Serializable)) return new SerialClob((Clob) value);
        return value;
    }

    private static byte[] readAll(InputStream in) throws SQLException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private static String readAll(Reader in) throws SQLException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        try (Reader reader = in) {
            for (int n; (n = reader.read(buffer)) != -1; ) builder.append(buffer, 0, n);
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return builder.toString();
    }
}
