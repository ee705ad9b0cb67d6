/*
 * Runs the module server twice in one JVM with EndpointProviderServiceModule, first with the
 * enabled property false and then true, and checks that only the enabled run opens an RMI registry
 * on a free port, which a client then reaches through ServiceBasedEndpointProviderFactory. The
 * system properties set here stay in force for the rest of the JVM.
 */
package de.zalronix.endpoint.providers.servicebased.module;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.contex.module.CXModuleServer;
import de.zalronix.contex.service.CXServiceEndpoint;
import de.zalronix.contex.service.EndpointProvider;
import de.zalronix.endpoint.providers.servicebased.ServiceBasedEndpointProviderFactory;

import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.junit.jupiter.api.Test;

class EndpointProviderServiceModuleTest
{
	private static final String ENABLED = "de.zalronix.endpoint.provider.service.enabled";

	@Test
	void serverStartsTheServiceOnlyWhenEnabled() throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// Here the registry port comes from a system property rather than from a properties file.
		System.setProperty("de.zalronix.rmi.registry.port", String.valueOf(port));
		String[] modules = { EndpointProviderServiceModule.class.getName() };

		System.setProperty(ENABLED, "false");
		CXModuleServer.main(modules);
		// With the module skipped, nothing listens on the port, so the registry call fails.
		assertThrows(RemoteException.class, () -> LocateRegistry.getRegistry("localhost", port).list());

		System.setProperty(ENABLED, "true");
		// A new module instance is created, and now its start() is expected to be true.
		CXModuleServer.main(modules);
		ServiceBasedEndpointProviderFactory factory = new ServiceBasedEndpointProviderFactory();
		factory.setHost("localhost:" + port);
		factory.afterPropertiesSet();
		EndpointProvider provider = factory.getObject();
		provider.publishEndpoint(new CXServiceEndpoint("rmi://a:1/Orders"));
		assertTrue(provider.iterator("Orders").hasNext());
	}
}
