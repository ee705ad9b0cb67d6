package de.zalronix.endpoint.providers.preconfigured;

/**
 * One configured endpoint; serviceName is a comma list of service names, ALL, or a list negated by a leading '!'.
 */
public class PreconfiguredEndpoint
{
	private String host;
	private int port;
	private String serviceName;

	public PreconfiguredEndpoint()
	{
	}

	public PreconfiguredEndpoint(String host, int port, String serviceName)
	{
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	@Override
	public String toString()
	{
		return host + ":" + port + " [" + serviceName + "]";
	}
}
