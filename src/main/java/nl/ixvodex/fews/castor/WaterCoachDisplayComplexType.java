/*
 * Holds a display configuration bound to XML through Castor: an optional
 * MultipleSystemsComplexType child and an ordered list of ConfigType entries. Instances are read
 * with a static unmarshaller and written or checked with marshal, validate and isValid. All list
 * methods share the one ArrayList, whose bounds checks come partly from the methods here and
 * partly from ArrayList itself.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class WaterCoachDisplayComplexType implements Serializable {
    /**
     * No presence flag; null stands for an absent child.
     */
    private MultipleSystemsComplexType _multipleSystems;
    /**
     * Never reassigned, so never null; the set and clear methods change only its contents.
     */
    private ArrayList _configList = new ArrayList();

    public void addConfig(ConfigType vConfig)
            throws java.lang.IndexOutOfBoundsException {
        _configList.add(vConfig);
    }

    public void addConfig(int index, ConfigType vConfig)
            throws java.lang.IndexOutOfBoundsException {
        _configList.add(index, vConfig);
    }

    public void clearConfig() {
        _configList.clear();
    }

    public java.util.Enumeration enumerateConfig() {
        return new IteratorEnumeration(_configList.iterator());
    }

    public ConfigType getConfig(int index)
            throws java.lang.IndexOutOfBoundsException {
        // For 2 entries, indexes 0 and 1 succeed; 2 passes this check but is rejected by
        // ArrayList.get, while -1 or 3 are rejected here.
        if (index < 0 || index > _configList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ConfigType) _configList.get(index);
    }

    public ConfigType[] getConfig() {
        // Returns a new array on each call, so changing it leaves the list untouched.
        ConfigType[] array = new ConfigType[0];
        return (ConfigType[]) _configList.toArray(array);
    }

    public int getConfigCount() {
        return this._configList.size();
    }

    public MultipleSystemsComplexType getMultipleSystems() {
        return this._multipleSystems;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false; other exceptions pass through.
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeConfig(ConfigType vConfig) {
        boolean removed = _configList.remove(vConfig);
        return removed;
    }

    public void setConfig(int index, ConfigType vConfig)
            throws java.lang.IndexOutOfBoundsException {
        // An index equal to the size passes this test but ArrayList.set rejects it, so this only
        // replaces entries.
        if (index < 0 || index > _configList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _configList.set(index, vConfig);
    }

    public void setConfig(ConfigType[] configArray) {
        // Clearing first makes this a full replacement; a null array leaves the list empty before
        // the loop throws NullPointerException.
        _configList.clear();

        for (int i = 0; i < configArray.length; i++) {
            _configList.add(configArray[i]);
        }
    }

    public void setMultipleSystems(MultipleSystemsComplexType multipleSystems) {
        this._multipleSystems = multipleSystems;
    }

    public static WaterCoachDisplayComplexType unmarshalWaterCoachDisplayComplexType(
            Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the reader and validates it before returning.
        return (WaterCoachDisplayComplexType) Unmarshaller.unmarshal(WaterCoachDisplayComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
