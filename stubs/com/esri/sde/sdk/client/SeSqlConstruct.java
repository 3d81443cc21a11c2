// Stand-in for the ESRI ArcSDE Java SDK (not served by a registry): the tables a query reads.
package com.esri.sde.sdk.client;

public class SeSqlConstruct {
    private final String[] tables;

    public SeSqlConstruct(String table) {
        this.tables = new String[]{table};
    }

    public String[] getTables() {
        return tables.clone();
    }
}
