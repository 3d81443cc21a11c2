/*
 * Holds one what-if scenario definition as plain state: the version, id and name strings and one
 * WhatIfScenarioGroup, each read and written through a matching getter and setter with no checks.
 * Any field stays null until its setter runs, and each setter call overwrites the previous value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioDefinitionComplexType.
 * 
 * Bound through WhatIfScenarioDefinitionComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class WhatIfScenarioDefinitionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version.
     */
    private java.lang.String _version;

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _whatIfScenarioGroup.
     */
    private WhatIfScenarioGroup _whatIfScenarioGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioDefinitionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    public WhatIfScenarioGroup getWhatIfScenarioGroup() {
        return this._whatIfScenarioGroup;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

    /**
     * Stores the given group reference itself, so later changes made to that group object are seen
     * through this definition; passing null clears it.
     */
    public void setWhatIfScenarioGroup(final WhatIfScenarioGroup whatIfScenarioGroup) {
        this._whatIfScenarioGroup = whatIfScenarioGroup;
    }

}
