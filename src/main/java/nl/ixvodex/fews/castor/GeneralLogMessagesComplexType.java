/*
 * Holds the two values of a general log messages configuration, the shared settings group and a
 * relative period, as a plain bean read and filled through its getters and setters. Neither setter
 * checks its argument, so either field can be null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralLogMessagesComplexType.
 * 
 * Bound through GeneralLogMessagesComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class GeneralLogMessagesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _sharedGeneralSettingsGroup.
     */
    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    /**
     * Field _relativePeriod.
     */
    private RelativePeriodComplexType _relativePeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralLogMessagesComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public RelativePeriodComplexType getRelativePeriod() {
        return this._relativePeriod;
    }

    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup() {
        return this._sharedGeneralSettingsGroup;
    }

    /**
     * Stores the reference as given, so later changes to that period object show through this
     * bean.
     */
    public void setRelativePeriod(final RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    public void setSharedGeneralSettingsGroup(final SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

}
