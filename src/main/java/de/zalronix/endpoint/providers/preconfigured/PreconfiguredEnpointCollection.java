/*
 * JAXB root for an endpoints element whose repeated endpoint children fill the list; the list
 * starts empty, so a file without entries yields an empty list, not null.
 */
package de.zalronix.endpoint.providers.preconfigured;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "endpoints")
public class PreconfiguredEnpointCollection
{
	private List<PreconfiguredEndpoint> endpoints = new ArrayList<PreconfiguredEndpoint>();

	@XmlElement(name = "endpoint")
	public List<PreconfiguredEndpoint> getEndpoints()
	{
		return endpoints;
	}

	public void setEndpoints(List<PreconfiguredEndpoint> endpoints)
	{
		this.endpoints = endpoints;
	}

	public void addEndpoint(PreconfiguredEndpoint ep)
	{
		this.endpoints.add(ep);
	}

}
