/*
 * Tests ServiceBasedEndpointProvider against the service implementation called in-process, through
 * a subclass that counts getEndpoints calls. The counts pin down caching: a non-empty lookup is
 * cached per service name, publishing or unpublishing an endpoint of a service drops only that
 * name's entry, an empty answer is never cached, and a retention time of 0 disables caching. JUnit
 * creates a new instance per test method, so each test starts with an empty cache, zero lookups
 * and the two endpoints added in the constructor.
 */
package de.zalronix.endpoint.providers.servicebased;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.contex.service.CXServiceEndpoint;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ServiceBasedEndpointProviderTest
{
	/** The real service, counting the lookups that reach it. */
	private static class CountingService extends EndpointProviderServiceImpl
	{
		int lookups;

		@Override
		public Collection<CXServiceEndpoint> getEndpoints(String serviceName)
		{
			lookups++;
			return super.getEndpoints(serviceName);
		}
	}

	private final CountingService service = new CountingService();
	private final ServiceBasedEndpointProvider provider = new ServiceBasedEndpointProvider();
	private final CXServiceEndpoint orders = new CXServiceEndpoint("rmi://a:1/Orders");
	private final CXServiceEndpoint billing = new CXServiceEndpoint("rmi://a:2/Billing");

	ServiceBasedEndpointProviderTest()
	{
		// The provider calls the service object directly, with no RMI in between.
		provider.setService(service);
		service.addEndpoint(orders);
		service.addEndpoint(billing);
	}

	@Test
	void cachesLookupsUntilThatServiceIsPublishedOrUnpublished()
	{
		provider.iterator("Orders");
		provider.iterator("Billing");
		provider.iterator("Orders");
		// Three lookups but two service calls: the second Orders comes from the cache.
		assertEquals(2, service.lookups);

		provider.publishEndpoint(new CXServiceEndpoint("rmi://b:1/Orders"));
		// Two endpoints means publishing reached the service and dropped the cached Orders entry.
		assertEquals(2, count(provider.iterator("Orders")));
		provider.iterator("Billing");
		// 3 is the 2 from before plus the Orders refetch; Billing is still served from the cache.
		assertEquals(3, service.lookups);

		provider.unpublishEndpoint(orders);
		assertEquals(1, count(provider.iterator("Orders")));
		// Only b:1 is left, and the fourth call is the refetch after the unpublish.
		assertEquals(4, service.lookups);
	}

	@Test
	void emptyAnswerIsNotCached()
	{
		assertFalse(provider.iterator("Unknown").hasNext());
		assertFalse(provider.iterator("Unknown").hasNext());
		// Both empty lookups reach the service.
		assertEquals(2, service.lookups);
	}

	@Test
	void retentionTimeSetsHowLongLookupsAreCached()
	{
		provider.setRetentionTime(0);
		provider.iterator("Orders");
		provider.iterator("Orders");
		assertEquals(2, service.lookups);
	}

	@Test
	void serviceFiltersByServiceName()
	{
		assertEquals(Set.of(orders), service.getEndpoints("Orders"));
		// Service names must match exactly, so a prefix finds nothing.
		assertTrue(service.getEndpoints("Order").isEmpty());
		assertEquals(Set.of(orders, billing), service.getAllEndpoints());
	}

	@Test
	void factoryFailsWithoutValidHost()
	{
		ServiceBasedEndpointProviderFactory factory = new ServiceBasedEndpointProviderFactory();
		// None of these entries is expected to give a usable host and port.
		factory.setHost("hostonly, a:b:1 c:notaport");
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, factory::afterPropertiesSet);
		assertEquals("No service host for EndpointProviderService configured", e.getMessage());
	}

	private static int count(Iterator<CXServiceEndpoint> iterator)
	{
		int n = 0;
		// next() in the update clause consumes each endpoint so that hasNext() advances.
		for (; iterator.hasNext(); iterator.next())
		{
			n++;
		}
		return n;
	}
}
