/*
 * Represents one configured qualifier with a display name, short name and description, whose
 * identity is its id alone: equals, hashCode and compareTo all use only the id. createFromCastor
 * checks a parsed config element and builds an interned instance, but returns null for ids holding
 * forbidden special characters. The package-private constructor is for callers that have already
 * checked the id. NONE is a shared sentinel with a null id that equals only itself and cannot be
 * compared.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.QualifierComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class Qualifier implements Comparable<Qualifier>
{
	private static final Logger log = Logger.getLogger( Qualifier.class );

	public static final Qualifier[] EMPTY_ARRAY = new Qualifier[0];

    public static final Qualifier NONE = new Qualifier();

    private final String id;
	private final String name;
	private final String shortName;
	private final String description;

	public static Qualifier createFromCastor( QualifierComplexType castor, ConfigFile configFile )
	{
		if ( castor == null )
			throw new IllegalArgumentException( "castor == null" );

		final String id = TextUtils.intern( castor.getId() );
		assert id != null;
		// Dots and empty ids throw, because a schema-validated file cannot contain them; special
		// characters are handled below by logging instead.
		if ( id.contains( "." ) )
			throw new IllegalArgumentException( "QualifierComplexType is not validated, qualifier ids containing dots are not allowed according to schema" );
		if ( id.length() == 0 )
			throw new IllegalArgumentException( "QualifierComplexType is not validated, empty qualifier ids are not allowed according to schema" );

		// Returning null skips this qualifier, so callers must test for it, as
		// Qualifiers.createFromCastor does.
		if ( ParameterQualifierSetLocationIdsCompressUtils.containsSpecialChar( id ) )
		{
			log.error( "Config.Error: @#$ are not allowed in qualifier id " + id + '\n' + configFile );
			return null;
		}
		// Name and short name fall back to the id, and the description to an empty string, when
		// the element omits them.
		final String name = TextUtils.intern( castor.getName(), id );
		final String shortName = TextUtils.intern( castor.getShortName(), id );
		final String description = TextUtils.intern( castor.getDescription(), "" );

		return new Qualifier( id, name, shortName, description );
	}

	/**
	 * Used only for NONE; its null id is why hashCode returns 0 and compareTo refuses NONE.
	 */
	private Qualifier()
	{
		this.id = null;
		this.name = "none";
		this.shortName = "";
		this.description = "";
	}

	Qualifier( String id, String name, String shortName, String description )
	{
		assert !id.contains( "." );
		assert id.length() > 0;
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.description = description;
	}

	public String getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public String getShortName()
	{
		return this.shortName;
	}

	public String getDescription()
	{
		return this.description;
	}

	public boolean equals( Object o )
	{
		if ( this == o )
			return true;
		// NONE is handled before hashCode() is called; NONE equals only itself.
		if ( this == NONE || o == NONE )
			return false;
		if ( o == null )
			return false;
		// A hash mismatch rejects different ids cheaply before the class check and the string
		// comparison.
		if ( hashCode() != o.hashCode() )
			return false;
		if ( Qualifier.class != o.getClass() )
			return false;
		return equals( (Qualifier) o );
	}

	public boolean equals( Qualifier o )
	{
		if ( this == o )
			return true;
		if ( this == NONE || o == NONE )
			return false;
		if ( o == null )
			return false;
		return TextUtils.equals( id, o.id );
	}

	public int hashCode()
	{
		if ( id == null )
			return 0;
		return id.hashCode();
	}

	public String toString()
	{
        if ( this == NONE )
            return "no qualifier";
		return id;
	}

	public int compareTo( Qualifier o )
	{
		if ( this == NONE )
			throw new IllegalArgumentException( "this == NONE" );
		if ( o == NONE )
			throw new IllegalArgumentException( "o == NONE" );
		return id.compareTo( o.id );
	}
}
