package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class GenerationTidalConstituentsComplexTypeChoice.
 */
@SuppressWarnings("all")
public class GenerationTidalConstituentsComplexTypeChoice implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Coefficient reference group
     */
    private CoefficientReferenceGroup _coefficientReferenceGroup;

    /**
     * Holds all the coefficient sets
     */
    private ArrayList _coefficientSetList;

    /**
     * Coefficient set functions
     */
    private GenerationTidalConstituentsCoefficientSetFunctionsComplexType _coefficientSetFunctions;


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationTidalConstituentsComplexTypeChoice() {
        // The coefficient set list is created here, so the collection methods never see a null
        // list. The reference group and functions fields stay null until they are set.
        super();
        this._coefficientSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Adds a coefficient set.
     * 
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addCoefficientSet(final GenerationTidalConstituentsCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts null and duplicates, so neither is rejected here. The order of
        // insertion is the order in which the sets are marshalled.
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(GenerationTidalConstituentsCoefficientSetComplexType) 

    /**
     * Inserts a coefficient set at the given index.
     * 
     * @param index
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addCoefficientSet(final int index, final GenerationTidalConstituentsCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts any index from 0 to size inclusive. Any other index throws
        // IndexOutOfBoundsException, and later elements shift up by one.
        this._coefficientSetList.add(index, vCoefficientSet);
    } //-- void addCoefficientSet(int, GenerationTidalConstituentsCoefficientSetComplexType) 

    /**
     * Method clearCoefficientSet.
     */
    public void clearCoefficientSet()
    {
        // After this call the count is 0 and the array getter returns an empty array, never null.
        this._coefficientSetList.clear();
    } //-- void clearCoefficientSet() 

    /**
     * Method enumerateCoefficientSet.
     * 
     * @return an Enumeration over all GenerationTidalConstituentsCoefficientSetComplexType
     * elements
     */
    public Enumeration enumerateCoefficientSet()
    {
        // The enumeration reads the live list. Adding or removing sets while it is in use makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(this._coefficientSetList.iterator());
    } //-- java.util.Enumeration enumerateCoefficientSet() 

    /**
     * Returns the value of field 'coefficientReferenceGroup'.
     * 
     * @return the value of field 'coefficientReferenceGroup'.
     */
    public CoefficientReferenceGroup getCoefficientReferenceGroup()
    {
        return this._coefficientReferenceGroup;
    } //-- CoefficientReferenceGroup getCoefficientReferenceGroup() 

    /**
     * Method getCoefficientSet.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     * @return the value of the GenerationTidalConstituentsCoefficientSetComplexType
     * at the given index
     */
    public GenerationTidalConstituentsCoefficientSetComplexType getCoefficientSet(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (GenerationTidalConstituentsCoefficientSetComplexType) _coefficientSetList.get(index);
    } //-- GenerationTidalConstituentsCoefficientSetComplexType getCoefficientSet(int) 

    /**
     * Method getCoefficientSet. Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public GenerationTidalConstituentsCoefficientSetComplexType[] getCoefficientSet()
    {
        // A new array is built on each call. Replacing its entries does not change this object,
        // but the elements are the same instances that the list holds.
        int size = this._coefficientSetList.size();
        GenerationTidalConstituentsCoefficientSetComplexType[] mArray = new GenerationTidalConstituentsCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            // Every add and set method takes only this type, so the raw list holds only
            // coefficient sets or nulls and this cast cannot fail.
            mArray[index] = (GenerationTidalConstituentsCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    } //-- GenerationTidalConstituentsCoefficientSetComplexType[] getCoefficientSet() 

    /**
     * Method getCoefficientSetCount.
     * 
     * @return the size of this collection
     */
    public int getCoefficientSetCount()
    {
        // This is 0 for a new object and after clearCoefficientSet.
        return this._coefficientSetList.size();
    } //-- int getCoefficientSetCount() 

    /**
     * Returns the value of field 'coefficientSetFunctions'.
     * 
     * @return the value of field 'coefficientSetFunctions'.
     */
    public GenerationTidalConstituentsCoefficientSetFunctionsComplexType getCoefficientSetFunctions()
    {
        return this._coefficientSetFunctions;
    } //-- GenerationTidalConstituentsCoefficientSetFunctionsComplexType getCoefficientSetFunctions() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false. Runtime exceptions raised during validation
        // still propagate.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException
    {
        // This is declared to throw ValidationException, so an object that breaks the schema rules
        // can fail here instead of being written.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException
    {
        // This writes the same content as the Writer overload, delivered as SAX events to the
        // handler.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeCoefficientSet.
     * 
     * @param vCoefficientSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeCoefficientSet(final GenerationTidalConstituentsCoefficientSetComplexType vCoefficientSet)
    {
        // This removes only the first element equal to the argument and returns false when none
        // matches.
        boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    } //-- boolean removeCoefficientSet(GenerationTidalConstituentsCoefficientSetComplexType) 

    /**
     * Sets the value of field 'coefficientReferenceGroup'.
     * 
     * @param coefficientReferenceGroup the value of field
     * 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(final CoefficientReferenceGroup coefficientReferenceGroup)
    {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(CoefficientReferenceGroup) 

    /**
     * Replaces the coefficient set at the given index.
     * 
     * @param index
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setCoefficientSet(final int index, final GenerationTidalConstituentsCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._coefficientSetList.set(index, vCoefficientSet);
    } //-- void setCoefficientSet(int, GenerationTidalConstituentsCoefficientSetComplexType) 

    /**
     * Replaces all coefficient sets with the given array.
     * 
     * @param vCoefficientSetArray
     */
    public void setCoefficientSet(final GenerationTidalConstituentsCoefficientSetComplexType[] vCoefficientSetArray)
    {
        //-- copy array
        _coefficientSetList.clear();

        // The list is cleared before this loop, so a null array leaves the list empty and then
        // throws NullPointerException. Null entries in the array are copied as they are.
        for (int i = 0; i < vCoefficientSetArray.length; i++) {
                this._coefficientSetList.add(vCoefficientSetArray[i]);
        }
    } //-- void setCoefficientSet(GenerationTidalConstituentsCoefficientSetComplexType[]) 

    /**
     * Sets the value of field 'coefficientSetFunctions'.
     * 
     * @param coefficientSetFunctions the value of field
     * 'coefficientSetFunctions'.
     */
    public void setCoefficientSetFunctions(final GenerationTidalConstituentsCoefficientSetFunctionsComplexType coefficientSetFunctions)
    {
        this._coefficientSetFunctions = coefficientSetFunctions;
    } //-- void setCoefficientSetFunctions(GenerationTidalConstituentsCoefficientSetFunctionsComplexType) 

    /**
     * Method unmarshalGenerationTidalConstituentsComplexTypeChoice
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if unmarshaling
     * fails
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * GenerationTidalConstituentsComplexTypeChoice
     */
    public static GenerationTidalConstituentsComplexTypeChoice unmarshalGenerationTidalConstituentsComplexTypeChoice(final Reader reader)
    throws MarshalException, ValidationException
    {
        // Castor builds the instance through its descriptor and fills it from the XML read from
        // the reader.
        return (GenerationTidalConstituentsComplexTypeChoice) Unmarshaller.unmarshal(GenerationTidalConstituentsComplexTypeChoice.class, reader);
    } //-- GenerationTidalConstituentsComplexTypeChoice unmarshalGenerationTidalConstituentsComplexTypeChoice(java.io.Reader) 

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws ValidationException
    {
        // This checks the object against the field validators registered in its descriptor and
        // throws on the first rule that is broken.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
