/*
 * Holds a subject line object and a substitutions object, each behind a plain getter and setter
 * with no checks. Both are null until set, and SubjectTypeDescriptor maps them to the subjectline
 * and substitutions elements.
 */
package nl.ixvodex.fews.castor;

/**
 * The subject of an e-mail alert: its line and the tags substituted in it.
 */
public class SubjectType implements java.io.Serializable {

    private nl.ixvodex.fews.castor.SubjectlineType _subjectline;

    public nl.ixvodex.fews.castor.SubjectlineType getSubjectline() {
        return this._subjectline;
    }

    public void setSubjectline(final nl.ixvodex.fews.castor.SubjectlineType subjectline) {
        this._subjectline = subjectline;
    }

    private nl.ixvodex.fews.castor.SubstitutionsType _substitutions;

    public nl.ixvodex.fews.castor.SubstitutionsType getSubstitutions() {
        return this._substitutions;
    }

    public void setSubstitutions(final nl.ixvodex.fews.castor.SubstitutionsType substitutions) {
        this._substitutions = substitutions;
    }
}
