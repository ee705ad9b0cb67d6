/*
 * Spring factory bean that builds a ServiceBasedEndpointProvider for the remote registry.
 * afterPropertiesSet turns the host setting into preconfigured endpoints, gives them to a
 * CXRmiServiceResolver as its host list and wraps the resolved stub in the provider. getObject
 * returns null until that has run.
 */
package de.zalronix.endpoint.providers.servicebased;

import de.zalronix.contex.service.CXRmiServiceResolver;
import de.zalronix.contex.service.EndpointProvider;
import de.zalronix.endpoint.providers.preconfigured.PreconfiguredEndpoint;
import de.zalronix.endpoint.providers.preconfigured.PreconfiguredEndpointProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class ServiceBasedEndpointProviderFactory
		implements FactoryBean<EndpointProvider>, InitializingBean
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceBasedEndpointProviderFactory.class);
	private static final String SERVICE_NAME = EndpointProviderService.class.getSimpleName();

	private String host;
	private ServiceBasedEndpointProvider provider;

	@Override
	public EndpointProvider getObject() throws Exception
	{
		return provider;
	}

	@Override
	public Class<?> getObjectType()
	{
		return EndpointProvider.class;
	}

	@Override
	public boolean isSingleton()
	{
		return true;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		List<PreconfiguredEndpoint> endpoints = new ArrayList<PreconfiguredEndpoint>();
		// Entries may be split by commas with optional spaces or by whitespace alone: "a:1099,
		// b:1099 c:1100" gives three.
		String[] split = host.split("\\s*,\\s*|\\s+");
		for (int i = 0; i < split.length; i++)
		{
			try
			{
				String[] values = split[i].split(":");
				// Each entry must be exactly host:port; "a" or "a:1:2" is rejected.
				if (values.length != 2)
				{
					throw new IllegalArgumentException("Service host [" + split[i] + "] invalid!");
				}

				String serviceHost = values[0];
				int servicePort = Integer.parseInt(values[1]);
				// SERVICE_NAME equals the name the application binds the service under.
				PreconfiguredEndpoint ep = new PreconfiguredEndpoint(serviceHost, servicePort, SERVICE_NAME);

				endpoints.add(ep);
			}
			catch (RuntimeException e)
			{
				LOGGER.warn("Invalid service host", e);
			}
		}

		// Fails only when no entry was valid.
		Assert.notEmpty(endpoints, "No service host for EndpointProviderService configured");

		PreconfiguredEndpointProvider endpointProvider = new PreconfiguredEndpointProvider();
		endpointProvider.setEndpoints(endpoints);

		CXRmiServiceResolver resolver = new CXRmiServiceResolver();
		resolver.setHostProvider(endpointProvider);
		resolver.setServiceInterface(EndpointProviderService.class);
		resolver.setRefreshStubOnConnectFailure(true);
		resolver.setLookupStubOnStartup(false);
		resolver.afterPropertiesSet();

		EndpointProviderService service = (EndpointProviderService) resolver.getObject();

		ServiceBasedEndpointProvider provider = new ServiceBasedEndpointProvider();
		provider.setService(service);
		this.provider = provider;
	}
}
