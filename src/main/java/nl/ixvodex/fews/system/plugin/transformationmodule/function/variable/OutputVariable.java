package nl.ixvodex.fews.system.plugin.transformationmodule.function.variable;

/**
 * Marks a variable the function writes; it adds nothing to Variable.
 */
public class OutputVariable extends Variable{
    //This class extends the Variable class and only defines a seperate type
}
