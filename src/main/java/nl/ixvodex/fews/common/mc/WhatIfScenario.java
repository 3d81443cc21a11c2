package nl.ixvodex.fews.common.mc;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.tables.WhatIfScenariosTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

/**
 * Scenario identity and ordering rest on userDefinedId plus the marshalled config XML. The config
 * is fetched lazily through the provider.
 */
public class WhatIfScenario implements Comparable<WhatIfScenario> {

    public static final Clasz<WhatIfScenario> clasz = Clasz.get(WhatIfScenario.class);

    private final String creationTaskRunId;
    private final String whatIfId;
    private final String name;
    private final String userDefinedId;
    private final String description;
    private final boolean visible;
    private final boolean persistent;
    private final long expiryTime;
    private final Function<String, WhatIfScenarioComplexType, Exception> whatIfConfigProvider;
    private WhatIfScenarioComplexType whatIfConfig;

    public WhatIfScenario(String pWhatIfId, String pName, String pDescription, String pCreationTaskRunId, String pUserDefinedId, boolean pVisible, boolean pPersistent, long pExpiryTime, Function<String, WhatIfScenarioComplexType, Exception> whatIfConfigProvider) {
        Arguments.require.notNull(pWhatIfId);
        this.whatIfId = pWhatIfId;
        this.name = pName;
        this.description = pDescription;
        this.creationTaskRunId = pCreationTaskRunId;
        this.userDefinedId = pUserDefinedId;
        this.visible = pVisible;
        this.persistent = pPersistent;
        this.expiryTime = pExpiryTime;
        this.whatIfConfigProvider = whatIfConfigProvider;
    }

    public WhatIfScenarioComplexType getWhatIfConfig() throws Exception {
        // The provider is called on first access only. A null result is not cached, so the
        // provider is called again on the next access.
        if (this.whatIfConfig == null) this.whatIfConfig = this.whatIfConfigProvider.apply(whatIfId);
        return this.whatIfConfig;
    }

    /**
     * Every failure, including a missing config, surfaces as an IOException whose message carries
     * the scenario id.
     */
    public static WhatIfScenarioComplexType getWhatIfConfigString(ExtendedDataSource extendedDataSource, String whatIfId) throws IOException {
        WhatIfScenariosTable whatIfScenariosTable = new WhatIfScenariosTable(extendedDataSource);
        try (Reader reader = whatIfScenariosTable.getWhatIfConfigReader(whatIfId)) {
            if (reader == null)
                throw new IOException("Error loading whatIfConfig for " + whatIfId + "! No WhatIfConfig available.");
            return CastorUtils.unmarshallSkipValidation(reader, "WhatIfScenarios", WhatIfScenarioComplexType.class);
        } catch (Exception ex) {
            throw new IOException("Error loading whatIfConfig for " + whatIfId + "! " + ex.getMessage(), ex);
        }
    }

    /**
     * Loads the config on first use. The resulting XML is the comparison key for idEquals and
     * compareTo.
     */
    public String getWhatIfConfigString() throws Exception {
        StringWriter writer = new StringWriter();
        CastorUtils.marshal(writer, "WhatIfScenarios", getWhatIfConfig(), "whatIfScenario", "whatIfScenario.xsd", false);
        return writer.toString();
    }

    public String getName() {
        return name;
    }

    public String getUserDefinedId() {
        return userDefinedId;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getWhatIfId() {
        return whatIfId;
    }

    public String getDescription() {
        return description;
    }

    public String getCreationTaskRunId() {
        return creationTaskRunId;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public boolean idEquals(WhatIfScenario whatIfScenario) {
        if (!TextUtils.equals(userDefinedId, whatIfScenario.userDefinedId))
            return false;
        try {
            // A failure marshalling either config counts as not equal.
            return getWhatIfConfigString().equals(whatIfScenario.getWhatIfConfigString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always true, whatever the other scenario holds.
     */
    public boolean contentEquals(WhatIfScenario whatIfScenario) {
        // other attributes are not compared
        return true;
    }


    @Override
    public int compareTo(WhatIfScenario whatIfScenario) {
        // userDefinedId must be non-null on both sides; the constructor only checks whatIfId.
        int c = userDefinedId.compareTo(whatIfScenario.userDefinedId);
        if (c != 0) return c;
        try {
            return getWhatIfConfigString().compareTo(whatIfScenario.getWhatIfConfigString());
        } catch (Exception e) {
            // A marshalling failure makes two scenarios with the same userDefinedId compare as
            // equal.
            return 0;
        }
    }
}
