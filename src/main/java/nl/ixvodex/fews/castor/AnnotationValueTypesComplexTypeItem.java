/*
 * Holds the three alternative value-type children of a value types list: an enumerations CSV file,
 * an enumeration, or a string value type. Each setter only stores the reference, and none of them
 * clears the other two, so an instance can hold more than one child at a time.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class AnnotationValueTypesComplexTypeItem implements Serializable {
    private AnnotationEnumerationsCsvFileComplexType _enumerationsCsvFile;
    private AnnotationEnumerationComplexType _enumeration;
    private AnnotationPropertyValueTypeComplexType _string;

    public AnnotationEnumerationComplexType getEnumeration() {
        return _enumeration;
    }

    public AnnotationEnumerationsCsvFileComplexType getEnumerationsCsvFile() {
        return _enumerationsCsvFile;
    }

    public AnnotationPropertyValueTypeComplexType getString() {
        return _string;
    }

    public void setEnumeration(AnnotationEnumerationComplexType vEnumeration) {
        this._enumeration = vEnumeration;
    }

    public void setEnumerationsCsvFile(AnnotationEnumerationsCsvFileComplexType vEnumerationsCsvFile) {
        this._enumerationsCsvFile = vEnumerationsCsvFile;
    }

    public void setString(AnnotationPropertyValueTypeComplexType vString) {
        this._string = vString;
    }
}
