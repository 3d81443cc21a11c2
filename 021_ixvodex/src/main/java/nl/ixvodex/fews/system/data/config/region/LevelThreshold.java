/*
 * Wraps a level-threshold configuration object. The constructor checks that its up and down
 * warning levels lie in 0..9. The getters then return its id, name, internal ids and warning
 * levels by delegating to the wrapped object.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.LevelThresholdComplexType;

import org.exolab.castor.xml.ValidationException;

public class LevelThreshold implements Threshold
{


  private LevelThresholdComplexType levelThreshold;

  public LevelThreshold(final LevelThresholdComplexType levelThreshold) throws ValidationException
  {
    // Null input raises an unchecked exception, unlike the checked ValidationException used for
    // out-of-range levels.
    if (levelThreshold == null)
    {
      throw new IllegalArgumentException("Argument 'levelThreshold' is null.");
    }
    this.levelThreshold = levelThreshold;
    // A level of 10 or -1 fails this check, so construction throws and no instance is returned.
    if (levelThreshold.getUpWarningLevel()>9 || levelThreshold.getUpWarningLevel()<0){
      throw new ValidationException("Illegal warning level "+ levelThreshold.getUpWarningLevel()+" , valid range 0 .. 9");
    }
    if (levelThreshold.getDownWarningLevel()>9 || levelThreshold.getDownWarningLevel()<0){
      throw new ValidationException("Illegal warning level "+ levelThreshold.getDownWarningLevel()+" , valid range 0 .. 9");
    }    
  }

	public String getId()
	{
		return levelThreshold.getId();
	}

	public String getName()
	{
		// A missing name comes back as an empty string rather than null.
		if (levelThreshold.getName()!=null)
			return levelThreshold.getName();
		else
			return new String("");
	}
	
  
  private void listMe(){
    levelThreshold.getUpIntId();
    levelThreshold.getDownIntId();
    levelThreshold.getUpWarningLevel();
    levelThreshold.getDownWarningLevel();
  }

	public int getUpIntId()
	{
		return levelThreshold.getUpIntId();
	}

	public int getDownIntId()
	{
		return levelThreshold.getDownIntId();
	}

	public int getUpWarningLevel()
	{
		return levelThreshold.getUpWarningLevel();
	}

	public int getDownWarningLevel()
	{
		return levelThreshold.getDownWarningLevel();
	}

}
