/*
 * Holds the registry in memory as a concurrent set, so remote calls and JMX operations can use it
 * together; CXServiceEndpoint equality decides what counts as a duplicate. Lookups copy results
 * into a new HashSet, giving callers a snapshot.
 */
package de.zalronix.endpoint.providers.servicebased;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;

import de.zalronix.contex.service.CXServiceEndpoint;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "de.zalronix:name=Endpoints", description = "Service Endpoint Provider")
public class EndpointProviderServiceImpl implements EndpointProviderService
{
	private static final Logger LOGGER = LoggerFactory.getLogger(EndpointProviderServiceImpl.class);

	private Collection<CXServiceEndpoint> endpoints = Sets.newConcurrentHashSet();

	@Override
	public Collection<CXServiceEndpoint> getEndpoints(final String serviceName)
	{
		LOGGER.debug("Handling request for service name [{}]", serviceName);
		Predicate<CXServiceEndpoint> predicate = new Predicate<CXServiceEndpoint>()
		{
			@Override
			public boolean apply(CXServiceEndpoint input)
			{
				// Exact, case-sensitive match; no ALL or '!' handling here.
				return serviceName.equals(input.getServiceName());
			}
		};
		// Collections2.filter returns a live view: size walks the set, and the copy below detaches
		// the result.
		Collection<CXServiceEndpoint> filtered = Collections2.filter(endpoints, predicate);
		LOGGER.debug("Found [{}] endpoints for service [{}]", filtered.size(), serviceName);
		return new HashSet<CXServiceEndpoint>(filtered);
	}

	@Override
	public Collection<CXServiceEndpoint> getAllEndpoints()
	{
		return new HashSet<>(endpoints);
	}

	@Override
	public boolean addEndpoint(CXServiceEndpoint endpoint)
	{
		// False when an equal endpoint is already present, leaving the set unchanged.
		boolean added = endpoints.add(endpoint);
		LOGGER.debug("Adding endpoint [{}] - Result: {}", endpoint, added);
		return added;
	}

	@Override
	public boolean removeEndpoint(CXServiceEndpoint endpoint)
	{
		boolean removed = endpoints.remove(endpoint);
		LOGGER.debug("Removing endpoint [{}] - Result: {}", endpoint, removed);
		return removed;
	}

	public void setEndpoints(Collection<CXServiceEndpoint> endpoints)
	{
		this.endpoints = Sets.newConcurrentHashSet(endpoints);
	}

	public Collection<CXServiceEndpoint> getEndpoints()
	{
		// Returns the live set, unlike the lookup methods.
		return endpoints;
	}

	@ManagedAttribute
	public Collection<String> getEndpointList()
	{
		// The TreeSet sorts the URLs for display and merges endpoints that give the same URL.
		Collection<String> result = new TreeSet<String>();
		for (CXServiceEndpoint ep : endpoints)
			result.add(ep.toRMIUrl());
		return result;
	}

	@ManagedOperation
	public boolean removeEndpoint(String rmiUrl)
	{
		// An endpoint is built from the RMI URL string and removed if an equal one exists.
		return removeEndpoint(new CXServiceEndpoint(rmiUrl));
	}

	@ManagedOperation
	public boolean addEndpoint(String rmiUrl)
	{
		return addEndpoint(new CXServiceEndpoint(rmiUrl));
	}

	public void clear()
	{
		endpoints.clear();
	}
}
