/*
 * Stand-in for the framework's endpoint value (de.zalronix.contex is served by no registry):
 * only the members that this project calls.
 */
package de.zalronix.contex.service;

import java.io.Serializable;
import java.util.Objects;

public class CXServiceEndpoint implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String PREFIX = "rmi://";

	private String serviceName;
	private String host;
	private int port;

	public CXServiceEndpoint()
	{
	}

	/**
	 * @param rmiUrl
	 *            rmi://host:port/ServiceName
	 */
	public CXServiceEndpoint(String rmiUrl)
	{
		String rest = rmiUrl.startsWith(PREFIX) ? rmiUrl.substring(PREFIX.length()) : "";
		int slash = rest.indexOf('/');
		int colon = slash < 0 ? -1 : rest.lastIndexOf(':', slash);
		if (colon < 0)
		{
			throw new IllegalArgumentException("Invalid RMI URL [" + rmiUrl + "], expected rmi://host:port/ServiceName");
		}
		host = rest.substring(0, colon);
		port = Integer.parseInt(rest.substring(colon + 1, slash));
		serviceName = rest.substring(slash + 1);
	}

	public String toRMIUrl()
	{
		return PREFIX + host + ":" + port + "/" + serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(String serviceName)
	{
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

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CXServiceEndpoint))
		{
			return false;
		}
		CXServiceEndpoint other = (CXServiceEndpoint) o;
		return port == other.port && Objects.equals(host, other.host) && Objects.equals(serviceName, other.serviceName);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(serviceName, host, port);
	}

	@Override
	public String toString()
	{
		return toRMIUrl();
	}
}
