package nl.ixvodex.libx.msaccess;

import com.inzoom.ado.Connection;
import com.inzoom.adojni.DllInit;
import com.inzoom.adox.Catalog;

import java.io.File;
import java.sql.SQLException;

import nl.ixvodex.util.App;
import nl.ixvodex.util.SystemUtils;

public class AdoUtils {
	/**
	 * Versions of ADOX.Catalog accepted by MS Access for databases created by
	 * it.
	 */
	public static final int JET10 = 1, JET11 = 2, JET20 = 3, JET3X = 4,
			JET4X_MSACCESS_2000 = 5;

	/**
	 * Set only after the DLL has loaded and the driver class has been found, so a failed
	 * register() is retried on the next call.
	 */
	public static boolean registered = false;

	/**
	 * Loads the native ADO library and registers the JDBC ADO driver. Does
	 * nothing when already registered.
	 */
	public static void register() {
		if (registered)
			return;

		// The ADO bridge is a native Windows DLL.
		if (!SystemUtils.IS_MS_WINDOWS)
			throw new IllegalStateException(
					"MSAccess is only supported for windows");

		// The DLL is looked up only in the application's bin directory.
		File dllFile = new File(App.getBinDir() + "/izmjniado.dll");
		if (!dllFile.exists())
			throw new RuntimeException(dllFile + " not found");

		// registration code placeholder
		DllInit.runRoyaltyFree(dllFile.getPath(), 0L);

		try {
			// loading the class registers the driver
			Class.forName("com.inzoom.jdbcado.Driver");
		} catch (ClassNotFoundException x) {
			throw new RuntimeException(x);
		}
		registered = true;
	}

	/**
	 * Creates new Access mdb file. Adjust jetVersion to change the format of
	 * created mdb file.
	 * 
	 * @param file
	 *            new mdb file
	 * @param jetVersion
	 *            one of the constants AdoUtils.JET3X or
	 *            AdoUtils.JET4X_MSACCESS_2000
	 * @throws SQLException
	 *             if fails
	 */
	public static void createMsAccessDataBase(File file, int jetVersion)
			throws SQLException {
		if (!registered)
			register();

		if (file.exists())
			throw new SQLException("File already exists;" + file);

		// jetVersion goes straight into Engine Type. For example, 5 (JET4X_MSACCESS_2000) gives
		// the Access 2000 file format.
		String conStr = "Provider=Microsoft.Jet.Oledb.4.0;Jet OLEDB:Engine Type="
				+ jetVersion + ";data source =" + file.getPath();

		Catalog catalog = new Catalog();
		// Creating the catalog writes the new file. The returned connection is not needed and is
		// only closed.
		Connection connection = catalog.create(conStr);
		connection.close();
	}

	/**
	 * Returns jdbc url for an MS Access mdb database.
	 * 
	 * @param file
	 *            to calculate the connection url for
	 * @return string with database connection url
	 * @throws SQLException
	 *             if fails
	 */
	public static String getMsAccessDataBaseUrl(File file) throws SQLException {
		if (!registered)
			register();

		// No engine type is given here, unlike when the file is created.
		String url = "jdbc:izmado:Provider=Microsoft.Jet.Oledb.4.0;data source ="
				+ file.getPath();
		// Make the jdbc drivers known to the DriverManager
		System.setProperty("jdbc.drivers",
				"com.inzoom.jdbcado.Driver:org.firebirdsql.jdbc.FBDriver");

		// jdbc.drivers is overwritten on every call, replacing any value set elsewhere.
		return url;
	}

	/**
	 * Static helpers only.
	 */
	private AdoUtils() {

	}

}
