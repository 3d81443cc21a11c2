/*
 * Holds up to four typed property values (string, int, float and bool) as separate nullable
 * references with plain getters and setters. Each setter assigns only its own field and none
 * clears the others, so more than one may be non-null at once. A new instance has all four null.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class PropertiesComplexTypeChoiceItem implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private StringPropertyComplexType _string;

    private IntPropertyComplexType _int;

    private FloatPropertyComplexType _float;

    private BoolPropertyComplexType _bool;

    public BoolPropertyComplexType getBool() {
        return this._bool;
    }
    
    public FloatPropertyComplexType getFloat() {
        return this._float;
    }

    public IntPropertyComplexType getInt() {
        return this._int;
    }

    public StringPropertyComplexType getString() {
        return this._string;
    }

    public void setBool(BoolPropertyComplexType bool) {
        this._bool = bool;
    }
    
    public void setFloat(FloatPropertyComplexType _float) {
        this._float = _float;
    }

    public void setInt(IntPropertyComplexType _int) {
        this._int = _int;
    }

    public void setString(StringPropertyComplexType string) {
        this._string = string;
    } 
}
