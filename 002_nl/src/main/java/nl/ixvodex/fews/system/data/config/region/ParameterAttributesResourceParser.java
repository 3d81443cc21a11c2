/*
 * Reads the rows of a dBase attributes table and stores each row's attribute values on the
 * matching Parameter in the given EntrySet. The constructor fixes the attribute definitions. parse
 * then binds the reader, builds the per-column read functions from it and walks the rows, looking
 * up each row's id in the column named by castorId. Rows whose parameter is unknown or has an
 * index below minIndex are logged and skipped. Repeated rows for one parameter go to successive
 * value slots, counted in valueIndices, which keeps its counts across parse calls.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.Set;

import nl.ixvodex.fews.castor.AttributesSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.log4j.Logger;

class ParameterAttributesResourceParser {
	private static final Logger log = Logger.getLogger(ParameterAttributesResourceParser.class);

	private final String castorId;
	private final AttributesSequence castor;
	private final ConfigFile parameterFile;
	private final ConfigFile csvFile;
	private final AttributeDef[] attributeDefs;

	private DBaseFileReader dBaseFileReader = null;
	private DbaseTextFunction parameterIdDbfFunction = null;
	private DbaseTextFunction[] attributeDbfTextFunctions = null;
	private DbaseNumberFunction[] attributeDbfNumberFunctions = null;
	private DbaseBooleanFunction[] attributeDbfBooleanFunctions = null;

	private ObjectCounter<Parameter> valueIndices = null;

	ParameterAttributesResourceParser(final AttributeDefs attributeDefs,
	                                  final String castorId, final AttributesSequence castor,
	                                  final ConfigFile parameterFile, final ConfigFile csvFile,
	                                  final Set<String> hiddenAttributeIds) {
		Arguments.require.notNull(castorId).notNull(castor).notNull(parameterFile).notNull(csvFile).notNull(hiddenAttributeIds);
		this.castorId = castorId;
		this.castor = castor;
		this.parameterFile = parameterFile;
		this.csvFile = csvFile;
		// The definitions are built once here, so every parse call reuses the same array, and the
		// function arrays built later are sized to its length.
		this.attributeDefs = AttributeUtils.createAttributeDefs(2, attributeDefs, castor, hiddenAttributeIds, parameterFile, "parameter %1$s");
	}

	public void parse(final DBaseFileReader dBaseFileReader, final EntrySet<Parameter> parameters, final int minIndex) throws IOException {
		this.dBaseFileReader = dBaseFileReader;
		// This must follow the assignment above, because the column functions are bound to
		// this.dBaseFileReader.
		initDbfFunctions();

		ConfigFile errorParameterFile = null;
		for (; this.dBaseFileReader.next(); ) {
			final String parameterId = this.parameterIdDbfFunction.readText();

			final Parameter parameter = parameters.get(parameterId);
			if (parameter == null || parameter.getIndex() < minIndex) {
				// The file for the error message is looked up once per parse call and then reused.
				// Without a break, the last parameter with an index at or above minIndex wins. If
				// none qualifies, the file stays null and the lookup is repeated on the next bad
				// row.
				if (errorParameterFile == null) {
					for (Parameter p : parameters) {
						if (p.getIndex() < minIndex) {
							continue;
						}
						errorParameterFile = p.getConfigFile();
					}
				}

				log.error("Config.Error: Parameter " + parameterId + " from attributes file not present in parameters file \n" + dBaseFileReader + '\n'
						+ errorParameterFile);
				continue;
			}

			// The counter keeps one entry per Parameter, so rows that share an id draw their slots
			// from the same count rather than overwriting one another.
			final int valueIndex = getValueIndex(parameter);
			AttributeUtils.parseAttributes(parameter.getAttributes(), valueIndex,
					this.attributeDefs,
					this.attributeDbfTextFunctions,
					this.attributeDbfNumberFunctions,
					this.attributeDbfBooleanFunctions,
					this.csvFile);
		}
	}

	private int getValueIndex(final Parameter parameter) {
		if (this.valueIndices == null) {
			this.valueIndices = new ObjectCounter<Parameter>(10);
		}
		return this.valueIndices.increment(parameter) - 1;
	}

	private void initDbfFunctions() {
		this.parameterIdDbfFunction = createTextFunction(this.castorId, "id");

		this.attributeDbfTextFunctions =
				DbaseTextFunction.clasz.newArray(this.attributeDefs.length);
		this.attributeDbfNumberFunctions = DbaseNumberFunction.clasz.newArray(this.attributeDefs.length);
		this.attributeDbfBooleanFunctions = DbaseBooleanFunction.clasz.newArray(this.attributeDefs.length);
		AttributeUtils.createDbfFunctions(this.dBaseFileReader,
				this.castor, this.attributeDefs,
				this.attributeDbfTextFunctions, this.attributeDbfNumberFunctions,
				this.attributeDbfBooleanFunctions, this.parameterFile, "");
	}

	private DbaseTextFunction createTextFunction(final String column, final String attributeName) {
		// A null column gives DbaseTextFunction.NONE. Otherwise a function is bound to the current
		// reader, with castorId and the parameter file supplying its message.
		return column == null ? DbaseTextFunction.NONE : new DbaseTextFunction(column,
				this.dBaseFileReader, null, this.parameterFile,
				"%1$s defined for separate attributes resource in parameter file %2$s",
				this.castorId, this.parameterFile);
	}
}
