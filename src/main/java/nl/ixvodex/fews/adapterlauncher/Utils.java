/*
 * Path and logging helpers shared by the launcher and the activity runner. Configured paths have
 * their %NAME% references replaced from GlobalProperties, are resolved against a parent directory
 * when relative, and are made canonical. Log messages reach log4j only when a logger exists.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class Utils
{

  private Utils()
  {
  }

  public static File makeAbsoluteFile(File parentDir, String filepath) throws FewsAdapterException
  {
    Translator translator = new Translator() {
           public String translate(String text) throws ParseException {
               String key = text.substring(1, text.length() - 1);
               String res = GlobalProperties.get(key);
               if (res == null) {
                   return text;
               } else {
                   return res;
               }
          }
      };


    try
    {
        filepath = TextUtils.replaceVariables(filepath, '%', '%', translator);  // resolve %VARIABLE% references from the global properties

    }
    catch (ParseException e)
    {
      throw new FewsAdapterException(ExceptionUtils.getMessage(e), e);
    }


    File file = new File(filepath);
    // For example, parent /data/region and path Modules/run.exe give /data/region/Modules/run.exe,
    // while an absolute path ignores the parent.
    if (!file.isAbsolute()) file = new File(parentDir, filepath);
    try
    {
      // Canonicalisation removes . and .. parts, so %ROOT_DIR%/../bin ends up as the bin directory
      // beside the root.
      file = file.getCanonicalFile();
      return file;
    }
    catch (IOException e)
    {
      throw new FewsAdapterException(" Problem getting file " + file.getAbsolutePath());
    }

  }

  public static String makeAbsolutePath(String parentDir, String filepath) throws FewsAdapterException {
     File file = makeAbsoluteFile(new File(parentDir), filepath);
     return file.getAbsolutePath();
	}


  public static void setMessage(Logger logger, String msg)
  {
    if (logger != null)
    {
      logger.info("FewsModuleAdapterLauncherEventType.Info: " + msg);
    }
  }
}
