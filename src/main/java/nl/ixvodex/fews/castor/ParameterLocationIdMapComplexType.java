/*
 * Holds one mapping record that pairs a group of internal identifiers with a matching group of
 * external identifiers, and moves it to and from XML through the Castor marshaller, unmarshaller
 * and validator. Every identifier is a plain string that its setter stores as given, except the
 * two ensemble member indexes. Those are primitive ints, so each is paired with a boolean flag
 * that records whether a value was ever set. The external side has one extra string, the external
 * parameter qualifier, with no internal counterpart. isValid and both marshal methods rely on the
 * same Castor validation that validate runs.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ParameterLocationIdMapComplexType implements java.io.Serializable {

    private String _internalModuleInstance;
    private String _internalLocation;
    private String _internalParameter;
    private String _internalQualifier;
    private String _internalQualifier1;
    private String _internalQualifier2;
    private String _internalQualifier3;
    private String _internalQualifier4;
    private String _internalEnsemble;
    /**
     * Primitive int, so it reads 0 until set; read it together with
     * _has_internalEnsembleMemberIndex to tell "unset" apart from a real index of 0.
     */
    private int _internalEnsembleMemberIndex;
    /**
     * Set to true only by setInternalEnsembleMemberIndex and set back to false only by
     * deleteInternalEnsembleMemberIndex.
     */
    private boolean _has_internalEnsembleMemberIndex;
    private String _internalEnsembleMemberId;

    private String _externalModuleInstance;
    private String _externalLocation;
    private String _externalParameter;
    private String _externalParameterQualifier;
    private String _externalQualifier;
    private String _externalQualifier1;
    private String _externalQualifier2;
    private String _externalQualifier3;
    private String _externalQualifier4;
    private String _externalEnsemble;
    /**
     * Same scheme as the internal index: 0 by default, and meaningful only while
     * _has_externalEnsembleMemberIndex is true.
     */
    private int _externalEnsembleMemberIndex;
    private boolean _has_externalEnsembleMemberIndex;
    private String _externalEnsembleMemberId;

    public ParameterLocationIdMapComplexType()
    {
        super();
    }

    /**
     * Marks the external member index as absent by clearing only the flag; the stored int keeps
     * its last value. For example, after set(3) then delete, hasExternalEnsembleMemberIndex() is
     * false but getExternalEnsembleMemberIndex() still returns 3.
     */
    public void deleteExternalEnsembleMemberIndex()
    {
        this._has_externalEnsembleMemberIndex= false;
    }

    /**
     * Clears only the presence flag for the internal member index; the int field itself is left
     * unchanged.
     */
    public void deleteInternalEnsembleMemberIndex()
    {
        this._has_internalEnsembleMemberIndex= false;
    }

    public String getExternalEnsemble()
    {
        return this._externalEnsemble;
    }

    public String getExternalEnsembleMemberId()
    {
        return this._externalEnsembleMemberId;
    }

    /**
     * Returns the raw int whether or not an index was set, so callers should check
     * hasExternalEnsembleMemberIndex first to avoid reading a default 0.
     */
    public int getExternalEnsembleMemberIndex()
    {
        return this._externalEnsembleMemberIndex;
    }

    public String getExternalLocation()
    {
        return this._externalLocation;
    }

    public String getExternalModuleInstance()
    {
        return this._externalModuleInstance;
    }

    public String getExternalParameter()
    {
        return this._externalParameter;
    }

    public String getExternalParameterQualifier()
    {
        return this._externalParameterQualifier;
    }

    public String getExternalQualifier()
    {
        return this._externalQualifier;
    }

    public String getExternalQualifier1()
    {
        return this._externalQualifier1;
    }

    public String getExternalQualifier2()
    {
        return this._externalQualifier2;
    }

    public String getExternalQualifier3()
    {
        return this._externalQualifier3;
    }

    public String getExternalQualifier4()
    {
        return this._externalQualifier4;
    }

    public String getInternalEnsemble()
    {
        return this._internalEnsemble;
    }

    public String getInternalEnsembleMemberId()
    {
        return this._internalEnsembleMemberId;
    }

    /**
     * Returns 0 for a record that never had an index set; hasInternalEnsembleMemberIndex is what
     * distinguishes that case.
     */
    public int getInternalEnsembleMemberIndex()
    {
        return this._internalEnsembleMemberIndex;
    }

    public String getInternalLocation()
    {
        return this._internalLocation;
    }

    public String getInternalModuleInstance()
    {
        return this._internalModuleInstance;
    }

    public String getInternalParameter()
    {
        return this._internalParameter;
    }

    public String getInternalQualifier()
    {
        return this._internalQualifier;
    }

    public String getInternalQualifier1()
    {
        return this._internalQualifier1;
    }

    public String getInternalQualifier2()
    {
        return this._internalQualifier2;
    }

    public String getInternalQualifier3()
    {
        return this._internalQualifier3;
    }

    public String getInternalQualifier4()
    {
        return this._internalQualifier4;
    }

    /**
     * True after setExternalEnsembleMemberIndex and false again after
     * deleteExternalEnsembleMemberIndex; a new instance starts false.
     */
    public boolean hasExternalEnsembleMemberIndex()
    {
        return this._has_externalEnsembleMemberIndex;
    }

    public boolean hasInternalEnsembleMemberIndex()
    {
        return this._has_internalEnsembleMemberIndex;
    }

    /**
     * Runs the same check as validate but reports the outcome as a boolean, so callers can test a
     * record without handling ValidationException.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException is caught and turned into false; any other exception from
            // validate still propagates.
            return false;
        }

        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's static Marshaller writes this object as XML to the writer and can raise
        // ValidationException while doing so, which is why that exception is declared.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same marshalling as the writer overload, but it sends SAX events to the given handler
        // instead of writing text.
        Marshaller.marshal(this, handler);
    }

    public void setExternalEnsemble(String ensemble)
    {
        this._externalEnsemble= ensemble;
    }

    public void setExternalEnsembleMemberId(String id)
    {
        this._externalEnsembleMemberId= id;
    }

    /**
     * Stores the index and sets the presence flag in one call, so any value, including 0, counts
     * as present afterwards.
     */
    public void setExternalEnsembleMemberIndex(int index)
    {
        this._externalEnsembleMemberIndex= index;
        this._has_externalEnsembleMemberIndex= true;
    }

    public void setExternalLocation(String location)
    {
        this._externalLocation= location;
    }

    public void setExternalModuleInstance(String id)
    {
        this._externalModuleInstance= id;
    }

    public void setExternalParameter(String parameter)
    {
        this._externalParameter= parameter;
    }

    public void setExternalParameterQualifier(String parameterQualifier)
    {
        this._externalParameterQualifier= parameterQualifier;
    }

    public void setExternalQualifier(String qualifier)
    {
        this._externalQualifier= qualifier;
    }

    public void setExternalQualifier1(String qualifier)
    {
        this._externalQualifier1= qualifier;
    }

    public void setExternalQualifier2(String qualifier)
    {
        this._externalQualifier2= qualifier;
    }

    public void setExternalQualifier3(String qualifier)
    {
        this._externalQualifier3= qualifier;
    }

    public void setExternalQualifier4(String qualifier)
    {
        this._externalQualifier4= qualifier;
    }

    public void setInternalEnsemble(String ensemble)
    {
        this._internalEnsemble= ensemble;
    }

    public void setInternalEnsembleMemberId(String id)
    {
        this._internalEnsembleMemberId= id;
    }

    /**
     * Sets both the value and its presence flag; calling deleteInternalEnsembleMemberIndex
     * afterwards clears only the flag.
     */
    public void setInternalEnsembleMemberIndex(int index)
    {
        this._internalEnsembleMemberIndex= index;
        this._has_internalEnsembleMemberIndex= true;
    }

    public void setInternalLocation(String location)
    {
        this._internalLocation= location;
    }

    public void setInternalModuleInstance(String id)
    {
        this._internalModuleInstance= id;
    }

    public void setInternalParameter(String parameter)
    {
        this._internalParameter= parameter;
    }

    public void setInternalQualifier(String qualifier)
    {
        this._internalQualifier= qualifier;
    }

    public void setInternalQualifier1(String qualifier)
    {
        this._internalQualifier1= qualifier;
    }

    public void setInternalQualifier2(String qualifier)
    {
        this._internalQualifier2= qualifier;
    }

    public void setInternalQualifier3(String qualifier)
    {
        this._internalQualifier3= qualifier;
    }

    public void setInternalQualifier4(String qualifier)
    {
        this._internalQualifier4= qualifier;
    }
    /**
     * Reads XML from the reader and builds a new record; the cast is safe because the class passed
     * to Castor is this class itself.
     */
    public static ParameterLocationIdMapComplexType unmarshalParameterLocationIdMapComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (ParameterLocationIdMapComplexType) Unmarshaller.unmarshal(ParameterLocationIdMapComplexType.class, reader);
    }
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Castor Validator is created on each call and checks this object; a failure
        // surfaces as ValidationException.
        Validator validate = new Validator();
        validate.validate(this);
    }

}
