/*
 * Contract of the shared endpoint registry: lists all entries or those for one service name, and
 * adds or removes entries, each add or remove reporting whether the registry changed.
 */
package de.zalronix.endpoint.providers.servicebased;

import de.zalronix.contex.service.CXServiceEndpoint;

import java.util.Collection;

/**
 * Remote service interface.
 */
public interface EndpointProviderService
{

	Collection<CXServiceEndpoint> getAllEndpoints();

	Collection<CXServiceEndpoint> getEndpoints(String serviceName);

	boolean addEndpoint(CXServiceEndpoint endpoint);

	boolean removeEndpoint(CXServiceEndpoint endpoint);
}
