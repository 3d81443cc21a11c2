/*
 * Combines one or more qualifiers into a set whose id identifies the combination. A single
 * qualifier keeps its own id; several are sorted into a copy and joined with ID_SEPARATOR, while
 * the stored array keeps the caller's order. equals compares the id and the ordered array, whereas
 * equalsIgnoreOrder compares ids only, so sets with the same qualifiers in a different order match
 * only there. NONE has a null id, no qualifiers and an empty short name.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

@SuppressWarnings("NullableProblems")
public final class QualifierSet
{
    public static final char ID_SEPARATOR = '*';
    public static final QualifierSet NONE = new QualifierSet();

    private final String id;
    private final Qualifier[] array;
    /**
     * Filled lazily by getShortName for sets of two or more; transient, so default Java
     * serialization leaves it out.
     */
    private transient String cachedShortName = null;

    private QualifierSet()
    {
        this.id = null;
        this.array = Qualifier.EMPTY_ARRAY;
    }

    public QualifierSet( Qualifier qualifier )
    {
        if ( qualifier == null )
            throw new IllegalArgumentException( "qualifier == null" );
        if ( qualifier == Qualifier.NONE )
            throw new IllegalArgumentException( "qualifier == null" );
        this.id = qualifier.getId();
        this.array = new Qualifier[] { qualifier };
    }

    /**
     * The array is stored as given, not copied, so the caller must not change it afterwards.
     */
    public QualifierSet( Qualifier[] array )
    {
        if ( array == null )
            throw new IllegalArgumentException( "array == null" );
        if ( array.length == 0 )
            throw new IllegalArgumentException( "array.length == 0" );
        for ( int i = 0; i < array.length; i++ )
        {
            if ( array[i] == Qualifier.NONE )
                throw new IllegalArgumentException( "array[" + i + "] == Qualifier.NONE" );
        }
        this.array = array;
        if ( array.length == 1 )
        {
            this.id = array[0].getId();
        }
        else
        {
            // Sorting into a separate array leaves the stored order intact; for qualifiers b and a
            // the id becomes a*b in either input order.
            final Qualifier[] sorted = new Qualifier[array.length];
            SortUtils.sort( array, sorted, 0, array.length );

            this.id = TextUtils.join( sorted, ID_SEPARATOR );
        }
    }

    /**
     * Linear scan by id; always false for NONE, whose array is empty.
     */
    public boolean contains( String qualifierId )
    {
        for ( int i = 0; i < array.length; i++ )
        {
            if ( array[i].getId().equals( qualifierId ) )
                return true;
        }
        return false;
    }

	public Qualifier get( int index )
	{
		return array[index];
	}

	public int size()
	{
		return array.length;
	}


    public String toString()
	{
		if ( id == null )
			return "no qualifiers";
		return id;
	}

	public String getId()
    {
        return id;
    }

    public String getShortName()
    {
        if ( this == NONE )
            return "";
        String res = cachedShortName;
        if ( res != null )
            return res;
        // A single-element set returns its qualifier's short name directly without caching; larger
        // sets join the short names with dots in stored order, not sorted order.
        if ( array.length == 1 )
            return array[0].getShortName();
        final String[] shortNames = new String[array.length];
        for ( int i = 0; i < array.length; i++ )
            shortNames[i] = array[i].getShortName();
        res = TextUtils.join( shortNames, '.' );
        cachedShortName = res;
        return res;
    }

	public boolean equals( Object o )
	{
		if ( this == o )
			return true;
		if ( this == NONE || o == NONE )
			return false;
		if ( o == null )
			return false;
		if ( hashCode() != o.hashCode() )
			return false;
		if ( QualifierSet.class != o.getClass() )
			return false;
		return equals( (QualifierSet) o );
	}

	public boolean equals( QualifierSet o )
	{
		if ( this == o )
			return true;
		if ( o == null )
			return false;
		if ( hashCode() != o.hashCode() )
			return false;
		if ( !TextUtils.equals( id, o.id ) )
			return false;
		if ( !Arrays.equals( this.array, o.array ) )
			return false;
		return true;
	}

	public boolean equalsIgnoreOrder( QualifierSet that )
	{
		if ( this == that )
			return true;
		if ( that == null )
			return false;
		return TextUtils.equals( id, that.id );
	}

	public int hashCode()
	{
        if ( this == NONE )
            return 0;
		return id.hashCode();
	}
}
