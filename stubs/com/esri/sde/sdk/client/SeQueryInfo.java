// Stand-in for the ESRI ArcSDE Java SDK (not served by a registry): what a query selects.
package com.esri.sde.sdk.client;

public class SeQueryInfo {
    private SeSqlConstruct construct;

    public void setConstruct(SeSqlConstruct construct) {
        this.construct = construct;
    }

    public SeSqlConstruct getConstruct() {
        return construct;
    }
}
