/*
 * Lets a tree item store and return its SkillScorePeriods criteria.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

public interface ThresholdSkillScoreTreeItem {

    public abstract void setCriteria(SkillScorePeriods skillScoreCriteria);
    public abstract SkillScorePeriods getCriteria();

}
