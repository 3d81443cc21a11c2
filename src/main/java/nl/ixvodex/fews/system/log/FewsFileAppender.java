package nl.ixvodex.fews.system.log;

import org.apache.log4j.FileAppender;

/**
 * The file appender that LoggingConfigurator puts in place of every org.apache.log4j.FileAppender
 * of a log4j configuration. It writes as the log4j FileAppender does.
 */
public class FewsFileAppender extends FileAppender
{
}
