/*
 * Operations the display offers the input panel it constructs with itself: show a set live or for
 * a given day, adjust its output, and set or clear status text.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

public interface ObjectiveAnalyzerEnvironment {
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet objectiveAnalyzerSet);
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet objectiveAnalyzerSet, long waterDay);
    public void adjustWhatIf(ObjectiveAnalyzerSet objectiveAnalyzerSet);
    public void adjustMeanToHitTarget(ObjectiveAnalyzerSet objectiveAnalyzerSet);
    public void setStatusBarText(int status, String message);
    public void clearStatusBar();
}
