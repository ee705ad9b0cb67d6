/*
 * Forwards publish and unpublish calls to a remote EndpointProviderService and caches per-service
 * lookups for retentionTime seconds. Each publish or unpublish drops the cache entry for that
 * endpoint's service name, so the next lookup goes back to the service. setService must be called
 * before any use, because the field starts null.
 */
package de.zalronix.endpoint.providers.servicebased;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.UncheckedExecutionException;

import de.zalronix.contex.service.CXServiceEndpoint;
import de.zalronix.contex.service.EndpointProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceBasedEndpointProvider implements EndpointProvider
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceBasedEndpointProvider.class);

	private EndpointProviderService service;
	private Cache<String, Collection<CXServiceEndpoint>> cache;

	/**
	 * Changing this through setRetentionTime rebuilds the cache.
	 */
	private long retentionTime = 30;   // seconds

	public ServiceBasedEndpointProvider()
	{
		init();
	}

	/**
	 * Synchronized with publishEndpoint, so a remote change and its invalidation are not
	 * interleaved with another change.
	 */
	@Override
	public synchronized void unpublishEndpoint(CXServiceEndpoint endpoint)
	{
		LOGGER.debug("Unpublishing endpoint [{}]", endpoint);
		service.removeEndpoint(endpoint);
		cache.invalidateAll(Sets.newHashSet(endpoint.getServiceName()));
	}

	@Override
	public synchronized void publishEndpoint(CXServiceEndpoint endpoint)
	{
		LOGGER.debug("Publishing endpoint [{}]", endpoint);
		service.addEndpoint(endpoint);
		cache.invalidateAll(Sets.newHashSet(endpoint.getServiceName()));
	}

	@Override
	public Iterator<CXServiceEndpoint> iterator(final String serviceName)
	{
		try
		{
			Callable<? extends Collection<CXServiceEndpoint>> valueLoader = new Callable<Collection<CXServiceEndpoint>>()
			{
				@Override
				public Collection<CXServiceEndpoint> call() throws Exception
				{
					Collection<CXServiceEndpoint> endpoints = service.getEndpoints(serviceName);
					// Guava caches nothing when the loader throws, so an empty result is retried
					// on the next call.
					if (endpoints.isEmpty())
					{
						throw new IllegalStateException("No endpoints found for service [" + serviceName + "].");
					}
					return endpoints;
				}
			};

			// Get endpoints for service from cache
			Collection<CXServiceEndpoint> endpoints = cache.get(serviceName, valueLoader);
			if (endpoints != null)
			{
				// Shuffle and return
				List<CXServiceEndpoint> endpointsList = new ArrayList<CXServiceEndpoint>(endpoints);
				// The shuffle acts on a copy, so the cached collection keeps its order.
				Collections.shuffle(endpointsList);
				return endpointsList.iterator();
			}
		}
		catch (IllegalStateException e)
		{
			// No endpoints found for service
			LOGGER.error("No endpoints found for service [{}]. Result is not cached.", serviceName, e);
		}
		catch (UncheckedExecutionException e)
		{
			// The cache wraps the loader's IllegalStateException
			if (!(e.getCause() instanceof IllegalStateException))
			{
				// Other unchecked failures propagate to the caller.
				throw e;
			}
			LOGGER.error("No endpoints found for service [{}]. Result is not cached.", serviceName, e.getCause());
		}
		catch (ExecutionException e)
		{
			// Checked loader failures arrive wrapped; they are logged and treated as no endpoints.
			LOGGER.error("Cannot load endpoints from service!", e);
		}

		return Collections.emptyIterator();
	}

	@Override
	public Collection<CXServiceEndpoint> getAllEndPoints()
	{
		// Not cached; every call reaches the remote service.
		return service.getAllEndpoints();
	}

	@Override
	public void endpointsPublished()
	{
		LOGGER.debug("All endpoints published");
		//not required
	}

	public void setService(EndpointProviderService service)
	{
		this.service = service;
	}

	public void setRetentionTime(long retentionTime)
	{
		this.retentionTime = retentionTime;
		init();
	}

	protected void init()
	{
		// Expiry counts from load time, so changes made by other clients can stay unseen for up to
		// retentionTime seconds.
		cache = CacheBuilder.newBuilder()
				.expireAfterWrite(retentionTime, TimeUnit.SECONDS)
				.build(new CacheLoader<String, Collection<CXServiceEndpoint>>()
				{
					@Override
					public Collection<CXServiceEndpoint> load(final String key) throws Exception
					{
						return service.getEndpoints(key);
					}
				});
	}
}
