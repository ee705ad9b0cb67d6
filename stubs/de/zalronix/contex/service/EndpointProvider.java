/*
 * Stand-in for the framework's endpoint provider interface (de.zalronix.contex is served by no registry):
 * the methods that this project's providers implement.
 */
package de.zalronix.contex.service;

import java.util.Collection;
import java.util.Iterator;

public interface EndpointProvider
{
	void publishEndpoint(CXServiceEndpoint endpoint);

	void unpublishEndpoint(CXServiceEndpoint endpoint);

	Iterator<CXServiceEndpoint> iterator(String serviceName);

	Collection<CXServiceEndpoint> getAllEndPoints();

	void endpointsPublished();
}
