/*
 * Stand-in for the framework's RMI service resolver (de.zalronix.contex is served by no registry):
 * Spring's RmiProxyFactoryBean whose service URL is the first endpoint that the host provider
 * gives for the service interface's simple name.
 */
package de.zalronix.contex.service;

import java.util.Iterator;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

@SuppressWarnings("deprecation")
public class CXRmiServiceResolver extends RmiProxyFactoryBean
{
	private EndpointProvider hostProvider;

	public void setHostProvider(EndpointProvider hostProvider)
	{
		this.hostProvider = hostProvider;
	}

	/** Asked on each stub lookup, so a refreshed stub may go to another host. */
	@Override
	public String getServiceUrl()
	{
		Iterator<CXServiceEndpoint> endpoints = hostProvider.iterator(getServiceInterface().getSimpleName());
		return endpoints.hasNext() ? endpoints.next().toRMIUrl() : null;
	}
}
