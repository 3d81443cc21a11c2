/*
 * Contract for one runnable transformation step: it runs with a VariableStorage supplied through
 * its setter, and flags whether it ends where the next transformation starts.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;

public interface TransformationProcess
{
    void run() throws Exception;
    
    void setVariableStorage(VariableStorage variableStorage);

    void endsAtStartTimeNextTransformation(boolean b);

    boolean isEndsAtStartTimeNextTransformation();

    String getTransformationId();

    String getMouseOverLabel();
}
