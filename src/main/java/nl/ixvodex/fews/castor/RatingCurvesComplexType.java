/*
 * Holds a version string and an ordered list of rating curves as a Castor-bound bean. Curves are
 * managed with list-style add, insert, replace, remove and copy methods over one ArrayList, and
 * the whole object is written to or read from XML through Castor's Marshaller and Unmarshaller,
 * with validate and isValid delegating to Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class RatingCurvesComplexType implements java.io.Serializable {

	/**
	 * Starts as 1.1 from both this initializer and the constructor; setVersion can replace it with
	 * any string, null included, and nothing here checks the value.
	 */
	private String _version = "1.1";
    private java.util.ArrayList _ratingCurveList;

      
      
    public RatingCurvesComplexType() {
        super();
        setVersion("1.1");
        // The list exists from construction on, so counts and array getters work on a new object
        // and report no curves.
        _ratingCurveList = new ArrayList();
    }

    public void addRatingCurve(RatingCurveComplexType vRatingCurve)
        throws java.lang.IndexOutOfBoundsException
    {
        _ratingCurveList.add(vRatingCurve);
    }

    public void addRatingCurve(int index, RatingCurveComplexType vRatingCurve)
        throws java.lang.IndexOutOfBoundsException
    {
        // Accepts index 0 through the current size; for a list of two curves, index 2 appends,
        // index 1 inserts between them, and index 3 throws IndexOutOfBoundsException.
        _ratingCurveList.add(index, vRatingCurve);
    }

    public void clearRatingCurve()
    {
        _ratingCurveList.clear();
    }

    public java.util.Enumeration enumerateRatingCurve()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_ratingCurveList.iterator());
    }

    public RatingCurveComplexType getRatingCurve(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // Only negative indexes are turned away here; ArrayList.get then throws for any index not
        // below the size.
        if ((index < 0) || (index > _ratingCurveList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (RatingCurveComplexType) _ratingCurveList.get(index);
    }
    
    public RatingCurveComplexType[] getRatingCurve()
    {
        int size = _ratingCurveList.size();
        // A fresh typed array per call, so callers may change it without touching the list; the
        // curve objects themselves are shared.
        RatingCurveComplexType[] mArray = new RatingCurveComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RatingCurveComplexType) _ratingCurveList.get(index);
        }
        return mArray;
    }
    
    public int getRatingCurveCount()
    {
        return _ratingCurveList.size();
    }
    
    public String getVersion()
    {
        return _version;
    }
    
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    
    public boolean removeRatingCurve(RatingCurveComplexType vRatingCurve)
    {
        // Removes the first curve equal to vRatingCurve and returns whether one was found.
        boolean removed = _ratingCurveList.remove(vRatingCurve);
        return removed;
    }
    
    public void setRatingCurve(int index, RatingCurveComplexType vRatingCurve)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _ratingCurveList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _ratingCurveList.set(index, vRatingCurve);
    }

    public void setRatingCurve(RatingCurveComplexType[] ratingCurveArray)
    {
        // Clearing first makes this a full replacement; a null array leaves the list empty before
        // the NullPointerException at its length.
        _ratingCurveList.clear();
        for (int i = 0; i < ratingCurveArray.length; i++) {
            _ratingCurveList.add(ratingCurveArray[i]);
        }
    }

    public void setVersion(String version)
    {
        this._version = version;
    }
    
    public static RatingCurvesComplexType unmarshalRatingCurvesComplexType(Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (RatingCurvesComplexType) Unmarshaller.unmarshal(RatingCurvesComplexType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
