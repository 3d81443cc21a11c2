/*
 * Answers queries on the PARAMETERS table from the default region configuration of the
 * connection's data store. getRowData reads every Parameter and turns it into a row of six
 * strings, in the same order as the column indexes in ParameterTableDescriptor.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;

public class ParameterSqlCommand extends SqlCommand {
    
    private RowData rowData = null;
    private DataStore dataStore = null;
    /**
     * One descriptor is shared by all instances, and its field map fixes the column list of every
     * row.
     */
    private static final TableDescriptor tableDescriptor = new ParameterTableDescriptor();

    public ParameterSqlCommand(FewsStatement statement, String sql) {
        super(statement, sql);
        this.dataStore = statement.connection.getDataStore();// results come from the region config
    }

    @Override
    protected RowData getRowData() {
        // A new RowData is built on each call, so every call reads the configuration again.
        rowData = new RowData(new ArrayList<Field>(tableDescriptor.getFields().values()));
        Parameters pars =
        dataStore.getConfig().getDefaultRegionConfig().getParameters();
        int n = pars.size();
        for (int i = 0; i < n; i++) {
            Parameter par = pars.get(i);
            // Values follow the descriptor's column order: id, name and short name, then the unit,
            // the parameter type name and the group name taken from the parameter's group.
            ArrayList<String> values = new ArrayList<String>(tableDescriptor.getFieldCount());
            values.add(par.getId());
            values.add(par.getName());
            values.add(par.getShortName());
            values.add(par.getGroup().getUnit());
            values.add(par.getGroup().getParameterType().getName());
            values.add(par.getGroup().getName());
            rowData.addRow(values);
        }
        return rowData;
    }

    @Override
    protected TableDescriptor getTableDescriptor() throws SQLException {
        return tableDescriptor;
    }

}
