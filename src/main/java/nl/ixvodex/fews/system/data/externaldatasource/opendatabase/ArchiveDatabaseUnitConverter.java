package nl.ixvodex.fews.system.data.externaldatasource.opendatabase;

/**
 * This interface defines the methods that must be implemented by the client
 * application that wants to convert the value of a parameter to
 * its unit specified in the parameter definition
 */
public interface ArchiveDatabaseUnitConverter {
    /**
     * Converts values from specified input unit to the output unit defined in the parameter definition
     * @param inputUnit  the input unit
     * @param inputValues  the values in inputUnit
     * @return  the converted values
     */
    public float[] convert(String inputUnit, float[] inputValues);
    /**
     * Return the output unit of given inputUnit
     * @param inputUnit the input unit
     * @return the output unit
     */
    public String getOutputUnitType(String inputUnit);
}
