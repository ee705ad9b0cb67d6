/*
 * Stand-in for the framework's logging set-up (de.zalronix.contex is served by no registry):
 * logging goes through slf4j-simple, which this gives time stamps unless they are configured.
 */
package de.zalronix.contex;

import org.slf4j.LoggerFactory;

public final class CXLogger
{
	private CXLogger()
	{
	}

	public static void initialize()
	{
		if (System.getProperty("org.slf4j.simpleLogger.showDateTime") == null)
		{
			System.setProperty("org.slf4j.simpleLogger.showDateTime", "true");
		}
		LoggerFactory.getLogger(CXLogger.class).debug("Logging initialized");
	}
}
