/*
 * Holds the export settings read from a configuration element: file name, time format for the
 * postfix, data format and whether every attribute is exported.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.LocationAttributeModifierExportFileComplexType;

@Immutable
public final class LocationAttributeExportFile
{
    private final String exportFileName;
    private final String postFixFormat;
    private final String exportFileFormat;
    private final boolean exportAllAttributes;

    LocationAttributeExportFile(LocationAttributeModifierExportFileComplexType exportFileConfig)
    {
        exportFileName = exportFileConfig.getFileName();
        postFixFormat = exportFileConfig.getPostFixTimeFormatString();
        exportAllAttributes = exportFileConfig.getExportAllAttributes();
        // When no data format is configured, "dbf" is used.
        exportFileFormat = exportFileConfig.getDataFormat() != null ?  exportFileConfig.getDataFormat().toString() : "dbf";

    }

    public String getExportFileName()
    {
        return exportFileName;
    }

    String getPostFixFormat()
    {
        return postFixFormat;
    }

    String getExportFileFormat()
    {
        return exportFileFormat;
    }

    boolean isExportAllAttributes()
    {
        return exportAllAttributes;
    }
}
