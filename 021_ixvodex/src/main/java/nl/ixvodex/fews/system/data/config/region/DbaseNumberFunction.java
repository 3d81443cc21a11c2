/*
 * Evaluates a numeric formula over one dbase row. The constructor rewrites each %column% tag of
 * the expression into a one-letter JEP variable (a, b, c and so on, in the order the tags are
 * met). It records the matching column index and parses the rewritten formula once. getNumber then
 * reads those columns from a row, sets the variables and evaluates the formula. A lookup or parse
 * failure sets the error flag, after which getNumber returns NaN, as it does for NONE, whose
 * expression is null.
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
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

/**
 * Represents a function to derive the value of a Dbase field.
 * Use DbaseNumberFunction.NONE when no function is used
 */
public class DbaseNumberFunction {
	private static final Logger log = Logger.getLogger( DbaseNumberFunction.class );
	/**
	 * Shared placeholder for no function: its expression is null, so getNumber returns NaN and
	 * toString returns "none".
	 */
	public static final DbaseNumberFunction NONE = new DbaseNumberFunction();

    private ConfigFile configFile;

    private ConfigFile dbaseFile;

    /**
     * entityFormat and entityArgs are used only through String.format, to name the owning entity
     * in error messages.
     */
    private String entityFormat;

    private Object[] entityArgs;

    private final String expression;

    /**
     * Parallel to jepVariables and varColumnNames: entry i is the dbase column whose value feeds
     * JEP variable i.
     */
    private final int[] jepVariableColumnIndices;

    private final String[] varColumnNames;

    private final Variable[] jepVariables;

    private final JEP jep;

	/**
	 * Set by the constructor, and from inside its translator, when a column is unknown or the
	 * expression cannot be parsed; getNumber checks it before evaluating anything.
	 */
	private boolean error = false;

	private DbaseNumberFunction() {
        expression = null;
        configFile = null;
        entityFormat = null;
		entityArgs = null;
        dbaseFile = null;
		jepVariableColumnIndices = null;
        varColumnNames = null;
        jepVariables = null;
        jep = null;
	}

	public DbaseNumberFunction( final String expression, final Map<String, Integer> dbaseColumnIndexMap,
                          ConfigFile dbaseFile, ConfigFile configFile, String entityFormat, Object... entityArgs ) {
        this.expression = expression;
        this.configFile = configFile;
        this.entityFormat = entityFormat;
        this.entityArgs = entityArgs;
		this.dbaseFile = dbaseFile;
        // A null expression means no function: nothing is parsed, and getNumber returns NaN.
        if( expression == null ) {
            jepVariableColumnIndices = null;
            varColumnNames = null;
            jepVariables = null;
            jep = null;
            return;
        }
        // One-element array so the anonymous translator can advance the counter; variables are
        // numbered in the order tags are translated.
        final int[] index = {0};
        jep = new JEP();
		final List<Integer> variableColumnIndicesList = new ArrayList<Integer>();
		final List<String> variableColumnNamesList = new ArrayList<String>();
        final List<Variable> variableList = new ArrayList<Variable>();
		Translator translator = new Translator() {
			public String translate( String name ) throws ParseException {
				Integer columnIndex = dbaseColumnIndexMap.get( name );
				// An unknown column is logged and flags the error, but the translator returns the
				// name instead of throwing; the flag is checked after replaceTags and stops
				// construction before JEP parsing.
				if( columnIndex == null ) {
					log.error( "Config.Error:" + "Can not find dbase column '" + name + '\'' + " in " +
                            String.format( entityFormat, entityArgs ) + '\n' + dbaseFile + '\n' + configFile );
					error = true;
					return name;
				}
				variableColumnIndicesList.add( columnIndex );
				variableColumnNamesList.add( name );
                // Example: for "%AREA% / %LEN%" the first tag becomes variable a, bound to the
                // AREA column, and the second becomes b, giving the formula "a / b". Each variable
                // starts as NaN, and a column named twice gets two variables.
                char ch = (char)('a' + index[0]++);
                String varName = String.valueOf( ch );
                Variable variable = jep.getSymbolTable().addVariable( varName, Double.NaN );
                variableList.add( variable );
                return varName;
			}
		};
        String formula;
        try {
            formula = TextUtils.replaceTags( expression, '%', '%', translator );
        } catch( Exception e ) {
			// The arrays stay null here; jep already exists, but getNumber never reaches it
			// because error is true.
			error = true;
			log.error( "Config.Error. Can not parse " + expression + " in " + String.format( entityFormat, entityArgs ) + '\n' + configFile );
			jepVariableColumnIndices = null;
			varColumnNames = null;
			jepVariables = null;
			return;
		}
		if( error ) {
            jepVariableColumnIndices = null;
            varColumnNames = null;
            jepVariables = null;
            return;
        }
        // The formula is parsed once, here. On a JEP syntax error the arrays are still built, but
        // the error flag makes getNumber return NaN.
        jep.parseExpression( formula );
        if( jep.hasError() ) {
            log.error( "Jep can not parse " + expression + " in " + String.format( entityFormat, entityArgs ) + '\n' + jep.getErrorInfo() + '\n' +  configFile );
            error = true;
        }

        jepVariableColumnIndices = IntArrayUtils.unbox( variableColumnIndicesList.toArray( new Integer[variableColumnIndicesList.size()] ) );
		varColumnNames = variableColumnNamesList.toArray( new String[variableColumnNamesList.size()] );
        jepVariables = variableList.toArray( new Variable[variableList.size()] );
	}

	/**
	 * Fills variable i from column jepVariableColumnIndices[i] of the row and evaluates the
	 * formula parsed in the constructor. It returns NaN for NONE, for a function in error, and
	 * when evaluation throws.
	 */
	public double getNumber( DbaseFileReader.Row dbaseRowValues ) {
		if( expression == null ) return Double.NaN;
		if( error ) return Double.NaN;

        for( int i = 0; i < jepVariables.length; i++) {
            double number;
            try {
                int columnIndex = jepVariableColumnIndices[i];
                // A column index of -1 from the map means there is nothing to read, so the
                // variable is set to NaN without touching the row.
                if( columnIndex == -1 ) {
                    jepVariables[i].setValue( Double.NaN );
                    continue;
                }
                Object object = dbaseRowValues.read( columnIndex );
                // A null cell gives NaN and a Number is converted directly. Any other value is
                // trimmed text parsed as a double, with blank or non-numeric text giving NaN; for
                // example " 12.5 " gives 12.5 and "n/a" gives NaN.
                if( object == null )
                    number = Double.NaN;
                else if( object instanceof Number )
                    number = ((Number)object).doubleValue();
                else {
                    String text = object.toString().trim();
                    try {
                        number = text.length() == 0 ? Double.valueOf(Double.NaN) : Double.parseDouble( text );
                    } catch( NumberFormatException e ) {
                        number = Double.NaN;
                    }
                }
            } catch( IOException e ) {
                log.error( "Config.Error: Can not read " + varColumnNames[i] + " in " + String.format( entityFormat, entityArgs ) + '\n' + configFile + '\n' + dbaseFile );
                number = Double.NaN;
            }
            jepVariables[i].setValue( number );
        }

		try {
			// NaN inputs are passed into JEP, and whatever value it produces is returned
			// unchanged.
			return jep.getValue();
		} catch( Exception e ) {
            log.error( "Config.Error: Can not parse " + expression + " as value for " + String.format( entityFormat, entityArgs ) + '\n' + configFile + '\n' + dbaseFile );
			return Double.NaN;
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
