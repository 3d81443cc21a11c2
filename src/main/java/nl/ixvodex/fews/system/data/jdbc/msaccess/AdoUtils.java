/*
 * Wraps the native ADO layer for Access databases. register loads the Windows DLL and JDBC driver
 * once, and each other method calls it first if needed. The class can create an empty database
 * file of a chosen engine version, build the JDBC URL for an existing file, and compact a file by
 * opening it with a compact-on-open option.
 */
package nl.ixvodex.fews.system.data.jdbc.msaccess;

import com.inzoom.ado.Connection;
import com.inzoom.adojni.DllInit;
import com.inzoom.adox.Catalog;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

import nl.ixvodex.util.SystemUtils;

public final class AdoUtils {

	/**
	 * Engine versions written into the Jet OLEDB:Engine Type property by createMsAccessDataBase.
	 */
	public static final int JET10 = 1;
	public static final int JET11 = 2;
	public static final int JET20 = 3;
	public static final int JET3X = 4;
	public static final int JET4X_MSACCESS_2000 = 5;

	private static boolean registered = false;
	private AdoUtils() {
	}
	public static void register() {
		// Returns at once after the first successful call. The flag is set only at the end, so a
		// failure leaves it false and the next call retries.
		if (registered) return;
		if (!(SystemUtils.IS_MS_WINDOWS)) throw new IllegalStateException("MSAccess is only supported for windows");
		final String library = SystemUtils.findLibrary(AdoUtils.class.getClassLoader(), "izmjniado.dll");
		DllInit.runRoyaltyFree(library, 643928983L);
		try {
			// Loading the driver class by name makes it available to DriverManager.
			Class.forName( "com.inzoom.jdbcado.Driver" );
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		registered = true;
	}

	public static void createMsAccessDataBase(File file, int jetVersion) throws SQLException {
		if (!registered) register();
		if (file.exists()) throw new SQLException("File already exists;" + file);
		final String url = "Provider=Microsoft.Jet.Oledb.4.0;Jet OLEDB:Engine Type=" + jetVersion + ";data source =" + file.getPath();
		final Catalog catalog = new Catalog();
		// Catalog.create builds the file; the connection it returns is closed straight away
		// because only the file is needed.
		final Connection connection = catalog.create(url);
		connection.close();
	}

	public static String getMsAccessDataBaseUrl(File file) {
		if (!registered) register();
		final String url = "jdbc:izmado:Provider=Microsoft.Jet.Oledb.4.0;data source =" + file.getPath();
		// Side effect: every call sets the JVM-wide jdbc.drivers property, naming the ADO and
		// Firebird drivers for DriverManager.
		System.setProperty("jdbc.drivers", "com.inzoom.jdbcado.Driver:org.firebirdsql.jdbc.FBDriver");
		return url;
	}

	public static void compact(File file) throws SQLException {
		if (!registered) register();
		if (!file.exists()) throw new SQLException("File does not exist: " + file);
		final String url = "jdbc:izmado:Provider=Microsoft.Jet.Oledb.4.0;IzmJetCompactDB=OnOpen;data source ="
				+ file.getPath();
		// Opening with IzmJetCompactDB=OnOpen compacts the file during connect; the connection is
		// closed right after.
		java.sql.Connection c = DriverManager.getConnection(url);
		c.close();
	}
}
