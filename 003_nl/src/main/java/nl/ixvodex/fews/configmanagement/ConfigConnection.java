/*
 * Holds one shared data source, taken from a DataStore by setDataSource, which must run first or
 * getDataSource returns null.
 */
package nl.ixvodex.fews.configmanagement;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.sql.ExtendedDataSource;

public class ConfigConnection {
    private static ExtendedDataSource mDataSource;

    public static void setDataSource(DataStore database){
        if(database==null){
            // A null store is rejected, so once set the data source stays non-null until it is
            // replaced.
            throw new IllegalArgumentException("database");
        }
        mDataSource = database.getDataSource();
    }

    public static ExtendedDataSource getDataSource(){
        return mDataSource;
    }

}
