/*
 * Stand-in for the framework's module exception (de.zalronix.contex is served by no registry).
 */
package de.zalronix.contex.module;

public class CXModuleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CXModuleException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
