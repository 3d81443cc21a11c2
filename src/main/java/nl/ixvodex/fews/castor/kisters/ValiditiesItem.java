/*
 * Holds one validity entry as three references, a Valid, a Gap and a Transition, each null when
 * unset. ValiditiesItemDescriptor declares them as a Castor choice, so the XML carries one of
 * them.
 */
package nl.ixvodex.fews.castor.kisters;

public class ValiditiesItem implements java.io.Serializable
{
	private Valid _valid;
	private Gap _gap;
	private Transition _transition;

	public ValiditiesItem()
	{
		super();
	}

    public Gap getGap()
    {
        return this._gap;
    }

    public Transition getTransition()
    {
        return this._transition;
    }

    public Valid getValid()
    {
        return this._valid;
    }

    public void setGap(Gap gap)
    {
        this._gap = gap;
    }

    public void setTransition(Transition transition)
    {
        this._transition = transition;
    }

    public void setValid(Valid valid)
    {
        this._valid = valid;
    }
}
