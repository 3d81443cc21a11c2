/*
 * Holds one reference-check description as seven mutable values: a config type, a source element
 * and attribute, a ref type, a ref element and attribute, and an optional flag. It does no
 * checking or lookup itself. Each value is set by a constructor and read or replaced through its
 * own getter and setter, so any consistency between fields is up to the caller.
 */
package nl.ixvodex.fews.configmanagement;

public class ConfigValidationRef
{
    private String mConfigType;
    private String mSourceElement;
    private String mSourceAttribute;
    private String mRefType;
    private String mRefElement;
    private String mRefAttribute;
    private boolean mRefOptional;

    public ConfigValidationRef(String configType, String sourceElement, String sourceAttribute, String refType, String refElement, String refAttribute)
    {
        // Delegates with refOptional set to false, so this form always describes a required
        // reference.
        this(configType, sourceElement, sourceAttribute, refType, refElement, refAttribute, false);
    }

    public ConfigValidationRef(String configType, String sourceElement, String sourceAttribute, String refType, String refElement, String refAttribute, boolean refOptional)
    {
        super();
        // Values are stored as given, with no null or empty checks.
        mConfigType = configType;
        mSourceElement = sourceElement;
        mSourceAttribute = sourceAttribute;
        mRefType = refType;
        mRefElement = refElement;
        mRefAttribute = refAttribute;
        mRefOptional = refOptional;
    }

    public String getConfigType()
    {
        return mConfigType;
    }

    public void setConfigType(String configType)
    {
        mConfigType = configType;
    }

    public String getSourceElement()
    {
        return mSourceElement;
    }

    public void setSourceElement(String sourceElement)
    {
        mSourceElement = sourceElement;
    }

    public String getSourceAttribute()
    {
        return mSourceAttribute;
    }

    public void setSourceAttribute(String sourceAttribute)
    {
        mSourceAttribute = sourceAttribute;
    }

    public String getRefType()
    {
        return mRefType;
    }

    public void setRefType(String refType)
    {
        mRefType = refType;
    }

    public String getRefElement()
    {
        return mRefElement;
    }

    public void setRefElement(String refElement)
    {
        mRefElement = refElement;
    }

    public String getRefAttribute()
    {
        return mRefAttribute;
    }

    public void setRefAttribute(String refAttribute)
    {
        mRefAttribute = refAttribute;
    }

    public boolean isRefOptional()
    {
        return mRefOptional;
    }

    public void setRefOptional(boolean mRefOptional)
    {
        // The parameter shadows the field, so "this." is what makes the assignment reach the
        // field.
        this.mRefOptional = mRefOptional;
    }
}
