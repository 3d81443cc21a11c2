package nl.ixvodex.fews.system.plugin.transformationmodule.function.variable;

/**
 * Marks a variable the function reads; it adds nothing to Variable.
 */
public class InputVariable extends Variable {
    //This class extends the Variable class and only defines a seperate type
}
