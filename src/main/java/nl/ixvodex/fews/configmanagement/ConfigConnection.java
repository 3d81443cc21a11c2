/*
 * Keeps one process-wide DataStore and the ExtendedDataSource taken from it in static fields.
 * setDataSource must run first; otherwise both getters return null.
 */
package nl.ixvodex.fews.configmanagement;

import java.sql.SQLException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class ConfigConnection {

    private static ExtendedDataSource mDataSource;
    private static DataStore mDataStore;

    public static void setDataSource(DataStore database) throws SQLException, MCException {
        if(database == null)
            throw new IllegalArgumentException("database");
        // The data source is fetched before either field is set, so a failing fetch leaves the
        // previous pair in place.
        mDataSource=database.getDataSource();
        mDataStore= database;
    }

    public static DataStore getDataStore() {
        return mDataStore;
    }

    public static ExtendedDataSource getDataSource(){
        return mDataSource;
    }
}
