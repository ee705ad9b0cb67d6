/*
 * Stand-in for the framework's server module interface (de.zalronix.contex is served by no registry):
 * the server asks start() and, if true, calls initialize with its own context.
 */
package de.zalronix.contex.module;

import org.springframework.context.ApplicationContext;

public interface CXServerModule
{
	String getModuleName();

	ModuleType getModuleType();

	boolean start();

	void initialize(ApplicationContext parent) throws CXModuleException;
}
