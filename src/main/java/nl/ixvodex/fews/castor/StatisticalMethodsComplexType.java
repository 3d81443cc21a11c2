/*
 * Holds two independent ordered lists, seasons and statistical functions, and moves them to and
 * from XML through Castor. Each list has the same operations: append or insert at a position,
 * replace one entry or the whole list from an array, remove by equality, clear, count, copy out to
 * an array and enumerate. Both lists are created in the constructor and never reassigned, so no
 * method needs a null check. isValid and both marshal methods rely on the Castor validation that
 * validate runs against this object.
 */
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

public class StatisticalMethodsComplexType implements Serializable
{

    /**
     * Seasons in the order they were added or inserted; only SeasonComplexType values go in
     * through the typed methods, which lets the getters cast entries back.
     */
    private ArrayList _seasonList;
    /**
     * Functions in list order, kept the same way as the season list and cast back to
     * StatisticalFunctionComplexType when read.
     */
    private ArrayList _functionList;

    public StatisticalMethodsComplexType()
    {
        _seasonList = new ArrayList();
        _functionList = new ArrayList();
    }

    public void addFunction(StatisticalFunctionComplexType vFunction)
        throws IndexOutOfBoundsException
    {
        _functionList.add(vFunction);
    }

    public void addFunction(int index, StatisticalFunctionComplexType vFunction)
        throws IndexOutOfBoundsException
    {
        // ArrayList shifts later entries right and throws IndexOutOfBoundsException for a negative
        // index or one above the size; with three entries, index 3 appends and index 4 throws.
        _functionList.add(index, vFunction);
    }

    public void addSeason(SeasonComplexType vSeason)
        throws IndexOutOfBoundsException
    {
        _seasonList.add(vSeason);
    }

    public void addSeason(int index, SeasonComplexType vSeason)
        throws IndexOutOfBoundsException
    {
        _seasonList.add(index, vSeason);
    }

    public void clearFunction()
    {
        _functionList.clear();
    }

    public void clearSeason()
    {
        _seasonList.clear();
    }

    public Enumeration enumerateFunction()
    {
        // The enumeration walks the live list through its iterator, so adding or removing entries
        // before it finishes can make it throw ConcurrentModificationException.
        return new IteratorEnumeration(_functionList.iterator());
    }

    public Enumeration enumerateSeason()
    {
        return new IteratorEnumeration(_seasonList.iterator());
    }

    public StatisticalFunctionComplexType getFunction(int index)
        throws IndexOutOfBoundsException
    {
        if(index < 0 || index > _functionList.size())
        {
            throw new IndexOutOfBoundsException();
        } else
        {
            return (StatisticalFunctionComplexType)_functionList.get(index);
        }
    }

    public StatisticalFunctionComplexType[] getFunction()
    {
        int size = _functionList.size();
        // The array is new and sized to the list, so callers may change it without touching the
        // list; an empty list gives a zero-length array, never null.
        StatisticalFunctionComplexType array[] = new StatisticalFunctionComplexType[size];
        for(int index = 0; index < size; index++)
        {
            array[index] = (StatisticalFunctionComplexType)_functionList.get(index);
        }

        return array;
    }

    public int getFunctionCount()
    {
        return _functionList.size();
    }

    public SeasonComplexType getSeason(int index)
        throws IndexOutOfBoundsException
    {
        if(index < 0 || index > _seasonList.size())
        {
            throw new IndexOutOfBoundsException();
        } else
        {
            return (SeasonComplexType)_seasonList.get(index);
        }
    }

    public SeasonComplexType[] getSeason()
    {
        int size = _seasonList.size();
        SeasonComplexType array[] = new SeasonComplexType[size];
        for(int index = 0; index < size; index++)
        {
            array[index] = (SeasonComplexType)_seasonList.get(index);
        }

        return array;
    }

    public int getSeasonCount()
    {
        return _seasonList.size();
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch(ValidationException vex)
        {
            // Only ValidationException is turned into false; any other exception from validation
            // still reaches the caller.
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeFunction(StatisticalFunctionComplexType vFunction)
    {
        // equals picks the first matching entry, so of two equal functions only the earlier one is
        // removed, and false means nothing matched.
        boolean removed = _functionList.remove(vFunction);
        return removed;
    }

    public boolean removeSeason(SeasonComplexType vSeason)
    {
        boolean removed = _seasonList.remove(vSeason);
        return removed;
    }

    public void setFunction(int index, StatisticalFunctionComplexType vFunction)
        throws IndexOutOfBoundsException
    {
        if(index < 0 || index > _functionList.size())
        {
            throw new IndexOutOfBoundsException();
        } else
        {
            _functionList.set(index, vFunction);
            return;
        }
    }

    public void setFunction(StatisticalFunctionComplexType functionArray[])
    {
        // Clearing first makes the array replace the list rather than extend it; an empty array
        // leaves the list empty.
        _functionList.clear();
        for(int i = 0; i < functionArray.length; i++)
        {
            _functionList.add(functionArray[i]);
        }

    }

    public void setSeason(int index, SeasonComplexType vSeason)
        throws IndexOutOfBoundsException
    {
        if(index < 0 || index > _seasonList.size())
        {
            throw new IndexOutOfBoundsException();
        } else
        {
            _seasonList.set(index, vSeason);
            return;
        }
    }

    public void setSeason(SeasonComplexType seasonArray[])
    {
        _seasonList.clear();
        for(int i = 0; i < seasonArray.length; i++)
        {
            _seasonList.add(seasonArray[i]);
        }

    }

    public static StatisticalMethodsComplexType unmarshalStatisticalMethodsComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // Castor builds a new instance from the XML the reader supplies, and the cast narrows the
        // Object it returns.
        return (StatisticalMethodsComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticalMethodsComplexType.class, reader);
    }

    public void validate()
        throws ValidationException
    {
        (new Validator()).validate(this);
    }
}
