/*
 * Builds a text value from one dbase row by replacing each %column% tag in a template expression
 * with that column's value. The constructor walks the tags once and resolves each name to a column
 * index, or to -1 for a name listed in ignoredTags. getText walks the tags again and takes the
 * indices by position, so both passes must meet the tags in the same order. An unknown column or a
 * template that fails to parse sets the error flag, and getText then returns null.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class DbaseTextFunction {
	private static final Logger log = Logger.getLogger( DbaseTextFunction.class );
	/**
	 * Shared placeholder for no function: its expression is null, so getText returns null and
	 * toString returns "none".
	 */
	public static final DbaseTextFunction NONE = new DbaseTextFunction();

    private ConfigFile configFile;

    private ConfigFile dbaseFile;

    private String entityFormat;

    private Object[] entityArgs;

    private final String expression;
	/**
	 * Entry i belongs to the i-th tag of the expression; -1 marks an ignored tag, and
	 * varColumnNames holds "ignored" at that position.
	 */
	private final int[] varColumnIndices;
	private final String[] varColumnNames;
	private boolean error = false;

	private DbaseTextFunction() {
        expression = null;
        configFile = null;
        entityFormat = null;
		entityArgs = null;
        dbaseFile = null;
        varColumnIndices = null;
        varColumnNames = null;
	}

	/**
	 * ignoredTags may be null, meaning no tag is ignored.
	 */
	public DbaseTextFunction( final String expression, final Map<String,Integer> dbaseColumnIndexMap,
                   final List<String> ignoredTags, ConfigFile dbaseFile, ConfigFile configFile, String entityFormat, Object... entityArgs ) {
        this.expression = expression;
        this.configFile = configFile;
        this.entityFormat = entityFormat;
        this.entityArgs = entityArgs;
        this.dbaseFile = dbaseFile;
        if( expression == null ) {
            varColumnIndices = null;
            varColumnNames = null;
            return;
        }
        final List<Integer> variableColumnIndicesList = new ArrayList<Integer>();
		final List<String> variableColumnNamesList = new ArrayList<String>();
		Translator translator = new Translator() {
			public String translate( String name ) throws ParseException {
				// Ignored tags are checked before the column map, so an ignored name is never
				// looked up or reported, even when no such column exists.
				if( ignoredTags != null && ignoredTags.contains( name ) ) {
					variableColumnIndicesList.add( -1 );
					variableColumnNamesList.add( "ignored" );
					return name;
				}
				Integer columnIndex = dbaseColumnIndexMap.get( name );
				if( columnIndex == null ) {
					log.error( "Config.Error:" + "Can not find dbase column '" + name + '\'' + " in " +
                            String.format( entityFormat, entityArgs ) + '\n' + dbaseFile + '\n' + configFile );
					error = true;
					return name;
				}
				variableColumnIndicesList.add( columnIndex );
				variableColumnNamesList.add( name );
				return name;
			}
		};
		try {
			// Only the translator's side effects matter in this pass; the substituted text is
			// discarded.
			TextUtils.replaceTags( expression, '%', '%', translator );
		} catch( Exception e ) {
			log.error( "Config.Error: Can not parse function " + expression + " in " + String.format( entityFormat, entityArgs ) + '\n' + configFile );
			error = true;
		}

		// The arrays are built even when error is set; getText checks the flag before using them.
		varColumnIndices = IntArrayUtils.unbox( variableColumnIndicesList.toArray( new Integer[variableColumnIndicesList.size()] ) );
		varColumnNames = variableColumnNamesList.toArray( new String[variableColumnNamesList.size()] );
	}

	public String getText( final DbaseFileReader.Row dbaseRowValues ) {
		if( expression == null ) return null;
		if( error ) return null;
		// A fresh position counter into varColumnIndices for each call; it must advance once per
		// tag to stay in step with the constructor's pass.
		final int[] index = {0};
		Translator translator = new Translator() {
			public String translate( String name ) throws ParseException {
				int columnIndex = varColumnIndices[index[0]++];
				// Ignored tags reappear unchanged with their marks, so %NAME% stays "%NAME%" in
				// the result.
				if( columnIndex == -1 ) return '%' + name + '%';
				try {
					Object value = dbaseRowValues.read( columnIndex );
					// A null cell contributes an empty string; a read failure is logged and also
					// contributes an empty string.
					if( value == null ) return "";
					return value.toString();
				} catch( IOException e ) {
					log.error( "Config.Error: Can not read " + varColumnNames[index[0] - 1] + " in " + String.format( entityFormat, entityArgs ) + '\n' + configFile + '\n' +  dbaseFile );
					return "";
				}
			}
		};
		try {
			// A ParseException here is rethrown unchecked. The constructor already parsed the same
			// expression, and had it failed, error would have made this method return null
			// earlier.
			return TextUtils.intern( TextUtils.trimToNull( TextUtils.replaceTags( expression, '%', '%', translator ) ) );
		} catch( ParseException e ) {
			throw new RuntimeException( e );
		}
	}

	public boolean isError() {
		return error;
	}

	@Override public String toString() {
		if( this == NONE ) return "none";
		return expression;
	}
}
