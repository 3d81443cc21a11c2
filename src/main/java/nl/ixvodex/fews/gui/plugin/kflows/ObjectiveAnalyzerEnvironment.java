package nl.ixvodex.fews.gui.plugin.kflows;

/**
 * A ObjectiveAnalyzerEnvironment instance provides the interaction between the UserInterface
 * and the Logics of the ObjecitveAnalyzer.
 */
public interface ObjectiveAnalyzerEnvironment {

    /**
     * display the result of the calculation in fields and chart
     *
     * @param objectiveAnalyzerSet the selected set
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet objectiveAnalyzerSet);

    /**
     * display all fields and panels except timeZero
     *
     * @param objectiveAnalyzerSet the selected set
     * @param lTime                the reference time to set the timeZero marker
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet objectiveAnalyzerSet, long lTime);

    /**
     * adjust the whatIfCategories for the currently selected ObjectiveAnalyzerSet
     *
     * @param objectiveAnalyzerSet the output of the calculations is put into this set
     */
    public void adjustWhatIf(ObjectiveAnalyzerSet objectiveAnalyzerSet);

    /**
     * Adjusts the targetCalculation and targetlocations for the currently selected ObjectiveAnalyzerSet
     *
     * @param objectiveAnalyzerSet the output of the calculations is put into this set
     */
    public void adjustTargets(ObjectiveAnalyzerSet objectiveAnalyzerSet);

    /**
     * display a message in the status bar
     *
     * @param arg_iLevel   the level of the message
     * @param arg_sMessage the message
     */
    public void setStatusBarText(int arg_iLevel, String arg_sMessage);

    /**
     * clear the status bar
     */
    public void clearStatusBar();
}
