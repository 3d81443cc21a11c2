/*
 * Holds a set of threshold crossings together with a start time, an end time and a statistics
 * header, and binds them to XML through Castor using ThresholdsCrossingsComplexTypeDescriptor. The
 * crossings live in one ArrayList that all the add, set, get, remove and clear methods work on.
 * The constructor creates that list empty; it keeps insertion order and allows duplicates.
 * Validation, marshalling and unmarshalling delegate to Castor in the same way as the other bound
 * classes.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ThresholdsCrossingsComplexType 
implements java.io.Serializable {


    private DateTimeComplexType _startTime;


    private DateTimeComplexType _endTime;


    private StatisticsHeaderComplexType _header;


    /**
     * A raw ArrayList holding ThresholdCrossingComplexType items; the typed getters cast each
     * element on the way out.
     */
    private ArrayList _thresholdCrossingList;


    public ThresholdsCrossingsComplexType( ) {
        super( );
        // Starts empty, so a fresh instance fails validation until at least one crossing is added,
        // because the descriptor requires one.
        this._thresholdCrossingList = new ArrayList( );
    }

    public void addThresholdCrossing( 
            final ThresholdCrossingComplexType vThresholdCrossing )
    throws IndexOutOfBoundsException {
        this._thresholdCrossingList.add( vThresholdCrossing );
    }

    public void addThresholdCrossing( 
            final int index, 
            final ThresholdCrossingComplexType vThresholdCrossing ) 
    throws IndexOutOfBoundsException {
        // ArrayList.add accepts an index from 0 to size inclusive and throws
        // IndexOutOfBoundsException otherwise; for example, on a list of 2, index 2 appends.
        this._thresholdCrossingList.add(index, vThresholdCrossing);
    }
    
    public void clearThresholdCrossing( ) {
        this._thresholdCrossingList.clear( );
    }
    
    /**
     * Wraps a live iterator over the list, so changing the list while enumerating makes the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public Enumeration enumerateThresholdCrossing() {
        return ( new org.exolab.castor.util.IteratorEnumeration( 
                this._thresholdCrossingList.iterator( ) ) );
    }
    
    public DateTimeComplexType getEndTime( ) {
        return ( this._endTime );
    }
    
    public StatisticsHeaderComplexType getHeader( ) {
        return ( this._header );
    }
    
    public DateTimeComplexType getStartTime( ) {
        return ( this._startTime );
    }
    
    public 
    ThresholdCrossingComplexType getThresholdCrossing( final int index ) 
    throws IndexOutOfBoundsException {

        // Any index outside 0 to size minus 1 ends in IndexOutOfBoundsException: negative ones
        // from this guard and larger ones from ArrayList.get.
        if ( index >= 0 && index <= this._thresholdCrossingList.size( ) ) {
            return (ThresholdCrossingComplexType) 
                    this._thresholdCrossingList.get(index);
        }
        else {
            throw new IndexOutOfBoundsException( );
        }

    }
    
    public ThresholdCrossingComplexType[] getThresholdCrossing( ) {
        final int size = this._thresholdCrossingList.size( );
        // Returns a new array on each call; changing the array leaves the list alone, but its
        // elements are the same objects the list holds.
        final ThresholdCrossingComplexType[] mArray 
                = new ThresholdCrossingComplexType[size];

        for ( int index = 0; index < size; index++ ) {
            mArray[index] 
                    = (ThresholdCrossingComplexType) this._thresholdCrossingList.get(index);
        }

        return mArray;

    }
    
    public int getThresholdCrossingCount( ) {
        return ( this._thresholdCrossingList.size( ) );
    }
    
    public boolean isValid( ){
        try {
            validate( );
        }
        catch ( final ValidationException vex ) {
            return ( false );
        }
        
        return ( true );
    }

    public void marshal( final Writer out )
    throws MarshalException, ValidationException {
        Marshaller.marshal( this, out );
    }
    
    public void marshal( final ContentHandler handler )
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal( this, handler );
    }
    
    /**
     * Matches by equals, which ThresholdCrossingComplexType does not override, so only the same
     * instance is found, and only its first occurrence is removed.
     */
    public boolean removeThresholdCrossing( 
            final ThresholdCrossingComplexType vThresholdCrossing ) {
        
        boolean removed 
                = this._thresholdCrossingList.remove( vThresholdCrossing );

        return ( removed );

    }
    
    public void setEndTime( final DateTimeComplexType endTime ) {
        this._endTime = endTime;
    }
    
    public void setHeader( final StatisticsHeaderComplexType header ) {
        this._header = header;
    }
    
    public void setStartTime( final DateTimeComplexType startTime ) {
        this._startTime = startTime;
    }
    
    public void 
        setThresholdCrossing( 
                final int index, 
                final ThresholdCrossingComplexType vThresholdCrossing ) 
    throws IndexOutOfBoundsException {

        // As in the getter, any index outside 0 to size minus 1 ends in IndexOutOfBoundsException,
        // thrown either by this guard or by ArrayList.set.
        if ( index >= 0 && index <= this._thresholdCrossingList.size( ) ) {
            this._thresholdCrossingList.set(index, vThresholdCrossing);
        }
        else {
            throw new IndexOutOfBoundsException( );
        }
    }
    
    public void 
    setThresholdCrossing( 
            final ThresholdCrossingComplexType[] thresholdCrossingArray ) {

        // Clears first, so the array fully replaces the old contents; a null array throws
        // NullPointerException after the list has already been emptied.
        this._thresholdCrossingList.clear( );

        for ( int i = 0; i < thresholdCrossingArray.length; i++ ) {
            this._thresholdCrossingList.add( thresholdCrossingArray[i] );
        }

    }

    public static ThresholdsCrossingsComplexType unmarshalThresholdsCrossingsComplexType( 
            final java.io.Reader reader )
    throws MarshalException, ValidationException {
        
        return ( nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType ) 
                Unmarshaller.unmarshal( 
                        nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType.class, reader );

    }

    public void validate( ) throws ValidationException {
        final Validator validator = new Validator( );
        validator.validate( this );
    }
    
}
