/*
 * Groups the parts of one model setup (folder names, adapter and module file names, variables,
 * parameters and state parameters) with a list of MidlandsInflowComplexType entries, and marshals
 * the whole tree to and from XML through Castor. The single parts are plain references that stay
 * null until set. All inflow methods share the list made in the constructor. The add methods and
 * the indexed setter hold it to six entries, while the array setter replaces it in one step.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DodoComplexType implements Serializable {

    private nl.ixvodex.fews.castor.MidlandsFolderNamesComplexType _directories;
    private nl.ixvodex.fews.castor.MidlandsAdapterFileNamesComplextype _adapterfiles;
    private nl.ixvodex.fews.castor.MidlandsModuleFileNamesComplexType _modulefiles;
    private nl.ixvodex.fews.castor.MidlandsVariablesComplexType _variables;
    private nl.ixvodex.fews.castor.DodoParametersComplexType _parameters;
    /**
     * Raw ArrayList of MidlandsInflowComplexType; elements are cast back when read through the
     * typed getters.
     */
    private java.util.ArrayList _inflowsList;
    private DodoStateParametersComplexType _stateParameters;

    public DodoComplexType()
    {
        super();
        _inflowsList = new ArrayList();
    } 

    public void addInflows(MidlandsInflowComplexType vInflows)
        throws IndexOutOfBoundsException
    {
        // Refuses a seventh entry: with six already stored the check is 6 >= 6, and the call
        // throws before the list changes.
        if (_inflowsList.size() >= 6)
        {
			throw new IndexOutOfBoundsException();
        }

        _inflowsList.add(vInflows);
    }

    public void addInflows(int index, MidlandsInflowComplexType vInflows)
        throws IndexOutOfBoundsException
    {
        // The size cap is checked before the position; ArrayList.add then still throws for an
        // index below 0 or above the size.
        if (_inflowsList.size() >= 6)
        {
			throw new IndexOutOfBoundsException();
        }
        _inflowsList.add(index, vInflows);
    }

    public void clearInflows()
    {
        _inflowsList.clear();
    }

    public Enumeration enumerateInflows()
    {
        return new IteratorEnumeration(_inflowsList.iterator());
    }

    public nl.ixvodex.fews.castor.MidlandsAdapterFileNamesComplextype getAdapterfiles()
    {
        return this._adapterfiles;
    }

    public nl.ixvodex.fews.castor.MidlandsFolderNamesComplexType getDirectories()
    {
        return this._directories;
    }

    public MidlandsInflowComplexType getInflows(int index)
        throws IndexOutOfBoundsException
    {
        // An index equal to the size passes this check and is refused by ArrayList.get with
        // IndexOutOfBoundsException.
        if ((index < 0) || (index > _inflowsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (MidlandsInflowComplexType) _inflowsList.get(index);
    }

    /**
     * Returns a new array in list order; the elements are the same objects the list holds.
     */
    public MidlandsInflowComplexType[] getInflows()
    {
        int size = _inflowsList.size();
        MidlandsInflowComplexType[] mArray = new MidlandsInflowComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MidlandsInflowComplexType) _inflowsList.get(index);
        }
        return mArray;
    }

    public int getInflowsCount()
    {
        return _inflowsList.size();
    }

    public nl.ixvodex.fews.castor.MidlandsModuleFileNamesComplexType getModulefiles()
    {
        return this._modulefiles;
    }

    public nl.ixvodex.fews.castor.DodoParametersComplexType getParameters()
    {
        return this._parameters;
    }

    /**
     * Returns the value of field 'stateParameters'.
     * 
     * @return the value of field 'StateParameters'.
     */
    public DodoStateParametersComplexType getStateParameters()
    {
        return this._stateParameters;
    }

    public nl.ixvodex.fews.castor.MidlandsVariablesComplexType getVariables()
    {
        return this._variables;
    }

    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeInflows(MidlandsInflowComplexType vInflows)
    {
        // Removes only the first entry equal to the argument; returns false if none matches.
        boolean removed = _inflowsList.remove(vInflows);
        return removed;
    }

    public void setAdapterfiles(nl.ixvodex.fews.castor.MidlandsAdapterFileNamesComplextype adapterfiles)
    {
        this._adapterfiles = adapterfiles;
    }

    public void setDirectories(nl.ixvodex.fews.castor.MidlandsFolderNamesComplexType directories)
    {
        this._directories = directories;
    }

    public void setInflows(int index, MidlandsInflowComplexType vInflows)
        throws IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _inflowsList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Positions 6 and above are refused even when the list is longer, as it can be after the
        // array setter; for a list of 3, index 3 passes the first check and then fails in
        // ArrayList.set.
        if (index >= 6)
        {
			throw new IndexOutOfBoundsException();
        }
        _inflowsList.set(index, vInflows);
    }

    public void setInflows(MidlandsInflowComplexType[] inflowsArray)
    {
        // Old entries are dropped first, and the array's length is not held to the six-entry cap
        // that the add methods keep.
        _inflowsList.clear();
        for (int i = 0; i < inflowsArray.length; i++) {
            _inflowsList.add(inflowsArray[i]);
        }
    }

    public void setModulefiles(nl.ixvodex.fews.castor.MidlandsModuleFileNamesComplexType modulefiles)
    {
        this._modulefiles = modulefiles;
    }

    public void setParameters(nl.ixvodex.fews.castor.DodoParametersComplexType parameters)
    {
        this._parameters = parameters;
    }

    /**
     * Sets the value of field 'stateParameters'.
     * 
     * @param stateParameters the value of field 'stateParameters'.
     */
    public void setStateParameters(DodoStateParametersComplexType stateParameters)
    {
        this._stateParameters = stateParameters;
    }

    public void setVariables(nl.ixvodex.fews.castor.MidlandsVariablesComplexType variables)
    {
        this._variables = variables;
    }

    public static nl.ixvodex.fews.castor.DodoComplexType unmarshalDodoComplexType(final Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads a whole DodoComplexType tree from the reader; errors come back as MarshalException
        // or ValidationException.
        return (nl.ixvodex.fews.castor.DodoComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DodoComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
