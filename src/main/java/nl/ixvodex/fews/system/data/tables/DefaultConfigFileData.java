/*
 * Holds one row of a default-config table: the config table name, the id, the default and new
 * versions, and two millisecond times. Equality and hashing use only the default version, the id
 * and the table name, so two instances with different times or new versions still compare equal. A
 * null default version on the argument of equals matches a null or empty default version here.
 * clone is the shallow field copy of Object.clone.
 */
package nl.ixvodex.fews.system.data.tables;

public final class DefaultConfigFileData implements Cloneable
{
    private String mId;
    private String mConfigTableName;
    private String mDefaultVersion;
    private String mNewVersion;
    private long mModificationTime;
    private long mLocalAvailableTime;
    private String revisionId;

    /**
     * The times are epoch milliseconds; DefaultConfigFilesTable fills them from
     * Timestamp.getTime() and passes the stripped table name, not the full one.
     */
    public DefaultConfigFileData(String theConfigTableName, String theId, String theDefaultVersion, String theNewVersion,
            long theModificationTime, long theLocalAvailableTime)
    {
        mConfigTableName = theConfigTableName;
        mId = theId;
        mDefaultVersion = theDefaultVersion;
        mNewVersion = theNewVersion;
        mModificationTime = theModificationTime;
        mLocalAvailableTime = theLocalAvailableTime;

    }

    public String getDefaultVersion()
    {
        return mDefaultVersion;
    }

    public String getId()
    {
        return mId;
    }

    public long getLocalAvailableTime()
    {
        return mLocalAvailableTime;
    }

    public long getModificationTime()
    {
        return mModificationTime;
    }

    /**
     * @return the optional new version
     */
    public String getNewVersion()
    {
        return mNewVersion;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(mId);
        buf.append(": (version ");
        buf.append(mDefaultVersion);
        buf.append(")");
        return buf.toString();
    }

    public String getConfigTableName()
    {
        return mConfigTableName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof DefaultConfigFileData))
            return false;
        DefaultConfigFileData data = (DefaultConfigFileData)o;
        // DefaultConfigFilesTable.readRow stores a missing default version as "", so this rule
        // lets a row read back as "" equal an instance built with null.
        final boolean bothDBNull = data.mDefaultVersion == null && (mDefaultVersion == null || mDefaultVersion.length() == 0);
        boolean equalDefaultVersion = bothDBNull || (data.mDefaultVersion != null) && data.mDefaultVersion.equals(mDefaultVersion);
        return equalDefaultVersion && data.mId.equals(mId) && data.mConfigTableName.equals(mConfigTableName);

    }

    @Override
    public int hashCode()
    {
        int result = 17;
        // A null default version hashes to 0, the same value as "".hashCode(), so a null and an
        // empty default version that equals treats as matching also share a hash code.
        int c = mDefaultVersion == null ? 0 : mDefaultVersion.hashCode();
        result = 37 * result + c;
        c = mId == null ? 0 : mId.hashCode();
        result = 37 * result + c;
        c = mConfigTableName == null ? 0 : mConfigTableName.hashCode();
        result = 37 * result + c;

        return result;
    }

    @Override
    public DefaultConfigFileData clone()
    {
        try
        {
            // The copy shares the same String references as the original; only the long fields are
            // duplicated by value.
            return (DefaultConfigFileData)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached while the class implements Cloneable; the checked exception is only
            // wrapped to keep clone free of a throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * The table name takes part in equals and hashCode, so changing it on an instance stored in a
     * HashSet leaves it in the wrong bucket.
     */
    public void setConfigTableName(String configTableName)
    {
        mConfigTableName = configTableName;
    }

}
