/*
 * Helpers that create and open Microsoft Access database files through an ADO bridge. register
 * loads the native DLL from the application's bin directory and the JDBC driver class, then sets
 * the static registered flag. Each public method calls register first unless that flag is set.
 * createMsAccessDataBase builds a new file with an ADOX Catalog, and openMsAccessDataBase returns
 * a JDBC connection to an existing one.
 */
package nl.ixvodex.util.sql;

import com.inzoom.ado.Connection;
import com.inzoom.adojni.DllInit;
import com.inzoom.adox.Catalog;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

import nl.ixvodex.util.App;

public class AdoUtils {
    
    /**
     * Values 1 to 5 are placed directly into the "Engine Type" part of the connection string by
     * createMsAccessDataBase.
     */
    public static final int Jet10 = 1;
    public static final int Jet11 = 2;
    public static final int Jet20 = 3;
    public static final int Jet3x = 4;
    public static final int JET4X_MSACCESS_2000 = 5;
    public static boolean registered;
    private AdoUtils() {}

	/**
	 * Returns at once once the flag is set. The flag is set only after the DLL and the driver
	 * class both load, so a failed attempt is retried on the next call.
	 */
	public static void register() {
		if (registered)
			return;
		File file = new File(App.getBinDir()+"/izmjniado.dll");
		if (!file.exists())
			throw new RuntimeException(file+" not found");
		DllInit.runRoyaltyFree(file.getPath(), 643928983L);
		try {
			Class.forName("com.inzoom.jdbcado.Driver");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		registered = true;
	}

	public static void createMsAccessDataBase(File file, int jetVersion
			) throws SQLException {
		if (!registered)
			register();

		if (file.exists()) {
			throw new SQLException("File already exists;" + file);
		}
		// For example, JET4X_MSACCESS_2000 gives "Engine Type=5".
		String connectionString = "Provider=Microsoft.Jet.Oledb.4.0;Jet OLEDB:Engine Type="+jetVersion+";data source =" + file.getPath();

		Catalog catalog = new Catalog();
		Connection connection = catalog.create(connectionString);
		connection.close();
	}
	
	public static java.sql.Connection openMsAccessDataBase(File file) throws SQLException {
		if (!registered)
			register();
		String url = "jdbc:izmado:Provider=Microsoft.Jet.Oledb.4.0;data source =" + file.getPath();
        if (!file.exists()) {
            throw new SQLException("File not found:" + file);
        }
		// Lists both driver classes, colon separated, before DriverManager is asked for the
		// connection.
		System
				.setProperty(
						"jdbc.drivers",
						"com.inzoom.jdbcado.Driver:org.firebirdsql.jdbc.FBDriver");
		return DriverManager.getConnection(url);
    }

}
