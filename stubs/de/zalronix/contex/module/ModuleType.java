/*
 * Stand-in for the framework's module types (de.zalronix.contex is served by no registry).
 */
package de.zalronix.contex.module;

public enum ModuleType
{
	Management
}
