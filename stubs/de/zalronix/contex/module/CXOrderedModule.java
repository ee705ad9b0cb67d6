/*
 * Stand-in for the framework's ordering of modules (de.zalronix.contex is served by no registry).
 */
package de.zalronix.contex.module;

public interface CXOrderedModule
{
	int order();
}
