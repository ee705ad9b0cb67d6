/*
 * Stand-in for the framework's server that loads modules (de.zalronix.contex is served by no registry):
 * only the host's part. It creates the modules named by class on the command line and, in the order
 * that CXOrderedModule.order() gives, initializes each whose start() is true.
 */
package de.zalronix.contex.module;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CXModuleServer
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CXModuleServer.class);

	private CXModuleServer()
	{
	}

	public static void main(String[] args) throws Exception
	{
		List<CXServerModule> modules = new ArrayList<>();
		for (String className : args)
		{
			modules.add((CXServerModule) Class.forName(className).getDeclaredConstructor().newInstance());
		}
		modules.sort(Comparator.comparingInt(m -> m instanceof CXOrderedModule ? ((CXOrderedModule) m).order() : Integer.MAX_VALUE));
		for (CXServerModule module : modules)
		{
			if (module.start())
			{
				LOGGER.info("Starting module [{}] ({})", module.getModuleName(), module.getModuleType());
				module.initialize(null);
			}
			else
			{
				LOGGER.info("Skipping module [{}]: not enabled", module.getModuleName());
			}
		}
	}
}
