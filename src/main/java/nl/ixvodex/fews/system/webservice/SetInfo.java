package nl.ixvodex.fews.system.webservice;

import nl.ixvodex.fews.castor.TimeSeriesConfigComplexType;

/**
 * Export settings of one time series set. The id is fixed at construction; all other fields can be
 * changed.
 */
class SetInfo {
    private final String id;
    private boolean convertDatum;
    private boolean binFile;
    private String decription;
    private float missingValue;
    private boolean omitMissingValues;
    
    public SetInfo(final String id) {
        // The id is required and final.
        if (id == null)
            throw new IllegalArgumentException("id");
        this.id = id;
    }

    /**
     * Gets the id of this bin file group.
     * @return the id.
     */
    public String getId() {
        return id;
    }

    /**
     * Indicates whether the writable time series set should be exported in 
     * binary file.
     * @return the binFile
     */
    public boolean isBinFile() {
        return binFile;
    }

    /**
     * Sets whether the writable time series set should be exported in 
     * binary file.
     * @param binFile the binFile to set
     */
    public void setBinFile(final boolean binFile) {
        this.binFile = binFile;
    }

    /**
     * Indicates whether the values of the time series should be converted 
     * to values with datum (if possible) or without datum (if not).
     *
     * @return <tt>true</tt> if datum conversion is required, <tt>false</tt> otherwise.
     */
    public boolean isConvertDatum() {
        return convertDatum;
    }

    /**
     * Sets whether the values of the time series should be converted 
     * to values with datum (if possible) or without datum (if not).
     * @param convertDatum the convertDatum to set
     * */
    public void setConvertDatum(final boolean convertDatum) {
        this.convertDatum = convertDatum;
    }

    /**
     * Returns the bin file group description.
     * @return the decription
     */
    public String getDecription() {
        return decription;
    }

    /**
     * Sets the bin file set description.
     * @param decription the decription to set
     */
    public void setDecription(final String decription) {
        this.decription = decription;
    }

    /**
     * Missing value in the bin file.
     * @return the missingValue
     */
    public float getMissingValue() {
        return missingValue;
    }

    /**
     * Sets the missing value for the target file.
     * @param missingValue the missingValue to set
     */
    public void setMissingValue(final float missingValue) {
        this.missingValue = missingValue;
    }

    /**
     * Indicates whether the missing values should be written into the file.
     * @return true if missing values will be omitted.
     */
    public boolean isOmitMissingValues()
    {
        return omitMissingValues;
    }

    /**
     * Sets if the missing values should be written into the file.
     * @param omitMissingValues if the missing values should be omitted.
     */
    public void setOmitMissingValues(final boolean omitMissingValues)
    {
        this.omitMissingValues = omitMissingValues;
    }

    /**
     * Creates a <tt>SetInfo</tt> from castor.
     *
     * @param set the source of the set configuration.
     * @return the newly created instance.
     */
    public static SetInfo createFromCastor(
        final TimeSeriesConfigComplexType set) {

        // set must be non-null. A null id from castor makes the constructor throw
        // IllegalArgumentException.
        final String id = set.getId();
        final SetInfo setInfo = new SetInfo(id);
        setInfo.decription = set.getDescription();
        // These flags are copied as castor returns them, without the presence check that is done
        // for missingValue.
        setInfo.convertDatum = set.getConvertDatum();
        setInfo.binFile = set.getExportBinFile();
        // When no missing value is configured, -999.99f is used. Being a float, it only compares
        // equal to the same float literal.
        if (set.hasMissingValue())
            setInfo.missingValue = set.getMissingValue();
        else
            setInfo.missingValue = -999.99f;
        setInfo.omitMissingValues = set.getOmitMissingValues();

        return setInfo;
    }
}
