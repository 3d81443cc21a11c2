/*
 * Wraps an unmarshalled what-if scenario XML object. The constructor works out the persistent and
 * visible flags once. Scenarios come in either as XML text or as a ready castor object, and both
 * paths end in the private constructor. getXmlText marshals the object back to text. The config
 * file getters turn the scenario's optional config section into file descriptors or PI parameters,
 * and return an empty result when that section is absent.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.CharArrayWriter;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.util.CastorUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class WhatIfScenario {

    private WhatIfScenarioComplexType castor;
    private boolean persistent;
    private boolean visible;

    private WhatIfScenario(final WhatIfScenarioComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("WhatIfScenarioComplexType may not be null.");
        }
        this.castor = castor;

        // An absent isPersistent defaults to false and an absent isVisible defaults to true. A
        // persistent scenario is then always made visible, whatever isVisible says.
        persistent = false;
        if (castor.hasIsPersistent()) {
            persistent = castor.getIsPersistent();
        }

        visible = true;
        if (castor.hasIsVisible()) {
            visible = castor.getIsVisible();
        }

        if (persistent) {
            visible = true;
        }
    }

    public static WhatIfScenario createFromXmlText(final String xmlText) throws DataStoreException {
        WhatIfScenarioComplexType castor;
        try {
            // The XML is not validated on unmarshalling. Any exception is wrapped in a
            // DataStoreException whose message includes the full input text.
            castor = CastorUtils.unmarshallSkipValidation(xmlText, "WhatIfScenarios", WhatIfScenarioComplexType.class);
        } catch (Exception e) {
            throw new DataStoreException("Exception during unmarshalling what-if scenario: '" + xmlText + '\'', e);
        }
        return createFromCastor(castor);
    }

    public static WhatIfScenario createFromCastor(final WhatIfScenarioComplexType castor) {
        return new WhatIfScenario(castor);
    }

    public String getXmlText() throws DataStoreException {
        CharArrayWriter writer = new CharArrayWriter();
        try {
            castor.marshal(writer);
        } catch (MarshalException e) {
            throw new DataStoreException("Error creating xml for WhatIfScenario " + castor.getId(), e);
        } catch (ValidationException e) {
            throw new DataStoreException("Error creating xml for WhatIfScenario " + castor.getId(), e);
        }
        String xmlText = writer.toString();
        //<whatIfScenario>
        xmlText = xmlText.replaceAll("WhatIfScenarioComplexType", "whatIfScenario");
        return xmlText;
    }

    public WhatIfScenarioComplexType getCastorObject() {
        return castor;
    }

    public FileDescriptor[] getSpecificModuleParFiles() {
        // Returns an empty array when the config section or its module parameter file list is
        // missing. Otherwise it returns one descriptor per listed file, built from its name and
        // version, in list order.
        ConfigComplexType configComplexType = castor.getConfigFiles();
        if (configComplexType == null) {
            return FileDescriptor.EMPTY_ARRAY;
        }
        ModuleParameterFilesComplexType filesComplexType = configComplexType.getModuleParameterFiles();
        if (filesComplexType == null) {
            return FileDescriptor.EMPTY_ARRAY;
        }
        FileDescriptor[] res = new FileDescriptor[filesComplexType.getModuleParameterFileCount()];
        int n = filesComplexType.getModuleParameterFileCount();
        for (int i = 0; i < n; i++) {
            ConfigFileComplexType configFile = filesComplexType.getModuleParameterFile(i);
            res[i] = new FileDescriptor(configFile.getName(), configFile.getVersion());
        }
        return res;
    }

    public FileDescriptor[] getSpecificModuleDataSetFiles() {
        // Same as getSpecificModuleParFiles, but for the module data set file list.
        ConfigComplexType configComplexType = castor.getConfigFiles();
        if (configComplexType == null) {
            return FileDescriptor.EMPTY_ARRAY;
        }
        ModuleDataSetFilesComplexType filesComplexType = configComplexType.getModuleDataSetFiles();
        if (filesComplexType == null) {
            return FileDescriptor.EMPTY_ARRAY;
        }
        FileDescriptor[] res = new FileDescriptor[filesComplexType.getModuleDataSetFileCount()];
        int n = filesComplexType.getModuleDataSetFileCount();
        for (int i = 0; i < n; i++) {
            ConfigFileComplexType configFile = filesComplexType.getModuleDataSetFile(i);
            res[i] = new FileDescriptor(configFile.getName(), configFile.getVersion());
        }
        return res;
    }

    public PiParameters getModuleParameters() {
        // Returns null, not an empty set, when the config section or its module parameters element
        // is missing. The parameters' own id is passed along as the PI parameters id.
        ConfigComplexType configCT = castor.getConfigFiles();
        if (configCT == null) {
            return null;
        }
        ModuleParametersComplexType moduleParameters = configCT.getModuleParameters();
        if (moduleParameters == null) {
            return null;
        }
        return CastorUtils.createPiParametersFromCastor(moduleParameters.getId(), moduleParameters);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isVisible() {
        return visible;
    }
}
