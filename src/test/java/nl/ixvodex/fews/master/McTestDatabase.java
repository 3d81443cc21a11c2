package nl.ixvodex.fews.master;

import java.nio.file.Files;
import java.nio.file.Path;

import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;

/**
 * An MC database on a PostgreSQL server of its own, with the schema of create_iso.sql made by
 * FewsSqlUtils.updateDatabaseSchema, and the client config that names it.
 */
public final class McTestDatabase implements AutoCloseable {
    public final PostgresServer server;

    public McTestDatabase() throws Exception {
        server = new PostgresServer();
        FewsSqlUtils.initJdbc();
        try (ExtendedDataSource dataSource = openDataSource()) {
            FewsSqlUtils.updateDatabaseSchema(dataSource, false);
        }
    }

    public ExtendedDataSource openDataSource() throws Exception {
        return openDataSource(server.getUrl());
    }

    /** A data source on the MC database at url (e.g. in a child JVM). */
    @SuppressWarnings("unchecked")
    public static ExtendedDataSource openDataSource(String url) throws Exception {
        FewsSqlUtils.initJdbc();
        return DataSourceCastorUtils.createDataSource("test", 1, false, false, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(),
                (BiFunction) new FewsSqlPreprocessor(), null, "test", new UrlUserPassword(url, UserPassword.create(PostgresServer.USER, null)), false);
    }

    /** A clientConfig.xml in dir with one connection to url. */
    public static Path writeClientConfig(Path dir, String url) throws Exception {
        return Files.writeString(dir.resolve("clientConfig.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<clientConfig xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.ixvodex.nl/fews clientConfig.xsd\">\n"
                + " <clientType>Stand alone</clientType>\n"
                + " <connection id=\"MC00\"><serverConnectionGroup><databaseServer>\n"
                + "  <url>" + url + "</url><userAndPassword><user>" + PostgresServer.USER + "</user></userAndPassword>\n"
                + " </databaseServer></serverConnectionGroup></connection>\n</clientConfig>\n");
    }

    /** The first column of the first row of the query on the database, null when it gives none. */
    public String query(String sql) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(server.getUrl(), PostgresServer.USER, "");
             java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
