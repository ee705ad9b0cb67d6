/*
 * Starts the endpoint provider service in-process once and checks it as an outside caller would:
 * its banner on standard output, its binding in the RMI registry, a client round trip through
 * ServiceBasedEndpointProviderFactory, and its JMX operations. All tests share the one running
 * service and the static port, and each removes the endpoints it adds, so they do not depend on
 * one another's order.
 */
package de.zalronix.endpoint.providers.servicebased;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.contex.service.CXServiceEndpoint;
import de.zalronix.contex.service.EndpointProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the service once through main (its JMX name is fixed) and reaches it as clients do. */
class EndpointProviderServiceApplicationTest
{
	/**
	 * Set once in startService and read by every test to reach the registry.
	 */
	private static int port;
	private static String banner;

	@BeforeAll
	static void startService(@TempDir Path conf) throws Exception
	{
		// Port 0 lets the OS choose a free port; the socket is closed at once so the service can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// The service is expected to take its registry port from this file in the directory that
		// ityx.conf names.
		Files.writeString(conf.resolve("contex.properties"), "de.zalronix.rmi.registry.port=" + port + "\n");
		System.setProperty("ityx.conf", conf.toString());
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			// main returns here while the service stays reachable, which the later tests rely on.
			EndpointProviderServiceApplication.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		banner = captured.toString();
	}

	@Test
	void mainPrintsBannerAndServesOnConfiguredRegistryPort() throws Exception
	{
		assertTrue(banner.startsWith("EndpointProviderService"), banner);
		// The registry holds exactly one binding, under the service's name.
		assertEquals(List.of("EndpointProviderService"), Arrays.asList(LocateRegistry.getRegistry("localhost", port).list()));
	}

	@Test
	void clientPublishesLooksUpAndUnpublishes() throws Exception
	{
		ServiceBasedEndpointProviderFactory factory = new ServiceBasedEndpointProviderFactory();
		// The first entry has no port; the test expects the factory to skip it and use localhost
		// with the registry port.
		factory.setHost("noport, localhost:" + port);
		factory.afterPropertiesSet();
		EndpointProvider provider = factory.getObject();

		CXServiceEndpoint orders = new CXServiceEndpoint("rmi://hosta:1234/Orders");
		CXServiceEndpoint billing = new CXServiceEndpoint("rmi://hosta:99/Billing");
		provider.publishEndpoint(orders);
		provider.publishEndpoint(billing);
		assertEquals(List.of(orders), toList(provider.iterator("Orders")));
		assertFalse(provider.iterator("Unknown").hasNext());
		assertTrue(provider.getAllEndPoints().containsAll(List.of(orders, billing)));

		// A fresh but equal endpoint is enough to unpublish, since CXServiceEndpoint equality
		// compares host, port and service name.
		provider.unpublishEndpoint(new CXServiceEndpoint("rmi://hosta:1234/Orders"));
		assertFalse(provider.iterator("Orders").hasNext());
		// Removed only so no endpoint is left behind for other tests.
		provider.unpublishEndpoint(billing);
	}

	@Test
	void jmxListsAddsAndRemovesEndpoints() throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("de.zalronix:name=Endpoints");
		// JMX selects the operation by its parameter types, given as class names.
		String[] signature = { String.class.getName() };
		assertEquals(true, server.invoke(name, "addEndpoint", new Object[] { "rmi://zeta:2/Jmx" }, signature));
		assertEquals(true, server.invoke(name, "addEndpoint", new Object[] { "rmi://alpha:1/Jmx" }, signature));
		// zeta is added before alpha yet listed after it, so EndpointList is expected in sorted
		// URL order.
		assertEquals(List.of("rmi://alpha:1/Jmx", "rmi://zeta:2/Jmx"), List.copyOf((Collection<?>) server.getAttribute(name, "EndpointList")));

		assertEquals(true, server.invoke(name, "removeEndpoint", new Object[] { "rmi://zeta:2/Jmx" }, signature));
		// A second remove of the same URL finds nothing and returns false.
		assertEquals(false, server.invoke(name, "removeEndpoint", new Object[] { "rmi://zeta:2/Jmx" }, signature));
		server.invoke(name, "removeEndpoint", new Object[] { "rmi://alpha:1/Jmx" }, signature);
	}

	private static List<CXServiceEndpoint> toList(Iterator<CXServiceEndpoint> iterator)
	{
		List<CXServiceEndpoint> list = new ArrayList<>();
		iterator.forEachRemaining(list::add);
		return list;
	}
}
