/*
 * Serves service endpoints from a fixed list, which is either passed in or read from an XML file,
 * and it ignores publish and unpublish calls. Lookups by service name run each stored entry
 * through isEndpointForService, whose comma-separated names may use ALL or a leading '!'. Matches
 * are copied into new CXServiceEndpoint objects, and every lookup builds its own list, so the
 * stored entries are never reordered or wrapped.
 */
package de.zalronix.endpoint.providers.preconfigured;

import de.zalronix.contex.service.CXServiceEndpoint;
import de.zalronix.contex.service.EndpointProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreconfiguredEndpointProvider implements EndpointProvider
{
	private static final Logger logger = LoggerFactory.getLogger(PreconfiguredEndpointProvider.class);
	private static final String ALL = "ALL";
	/**
	 * Null after the no-argument constructor until setEndpoints runs; buildEndpoints treats null
	 * as no entries, so lookups return empty results.
	 */
	private List<PreconfiguredEndpoint> endpoints;

	public PreconfiguredEndpointProvider()
	{
		logger.info("Initializing empty endpoint provider");
	}

	public PreconfiguredEndpointProvider(List<PreconfiguredEndpoint> endpoints)
	{
		logger.info("Initializing endpoint provider with [{}] preconfigured endpoint definitions", endpoints.size());
		setEndpoints(endpoints);
	}

	public PreconfiguredEndpointProvider(String configFilename) throws JAXBException
	{
		logger.info("Initializing endpoints from [{}]", configFilename);

		try
		{
			JAXBContext ctx = JAXBContext.newInstance(PreconfiguredEnpointCollection.class);
			Unmarshaller unmarshaller = ctx.createUnmarshaller();
			// DTDs and external entities are not resolved while reading the configuration file
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// Unmarshalling goes through a reader built from xif, so the settings above decide how
			// the file is parsed; try-with-resources closes the file even when unmarshalling
			// fails.
			try (InputStream in = new FileInputStream(new File(configFilename)))
			{
				PreconfiguredEnpointCollection ep = (PreconfiguredEnpointCollection) unmarshaller.unmarshal(xif.createXMLStreamReader(in));
				endpoints = ep.getEndpoints();
			}
		}
		catch (JAXBException e)
		{
			logger.error("Unable to read preconfigured endpoints from file [{}]!", configFilename, e);
			throw e;
		}
		catch (IOException | XMLStreamException e)
		{
			logger.error("Unable to read preconfigured endpoints from file [{}]!", configFilename, e);
			// File and stream errors are wrapped so the constructor throws only one checked type;
			// a missing file arrives here as FileNotFoundException.
			throw new JAXBException(e);
		}
	}

	@Override
	public void unpublishEndpoint(CXServiceEndpoint endpoint)
	{
		logger.debug("Ignoring unpublished endpoint [{}] due to preconfigured endpoint configuration.", endpoint);
	}

	@Override
	public void publishEndpoint(CXServiceEndpoint endpoint)
	{
		logger.debug("Ignoring published endpoint [{}] due to preconfigured endpoint configuration.", endpoint);
	}

	@Override
	public Iterator<CXServiceEndpoint> iterator(String serviceName)
	{
		List<CXServiceEndpoint> endpointsForServiceName = buildEndpoints(serviceName, endpoints);
		// Only the list built just above is shuffled, so the order is random on each call.
		Collections.shuffle(endpointsForServiceName);
		return endpointsForServiceName.iterator();
	}

	@Override
	public Collection<CXServiceEndpoint> getAllEndPoints()
	{
		// A null name matches every entry, and each copy keeps its raw configured name, such as
		// "!orders,billing".
		return Collections.unmodifiableList(buildEndpoints(null, endpoints));
	}

	@Override
	public void endpointsPublished()
	{
		logger.debug("Ignoring enpointsPublished message due to preconfigured endpoint configuration.");
	}

	public void setEndpoints(List<PreconfiguredEndpoint> endpoints)
	{
		this.endpoints = endpoints;
		if (logger.isDebugEnabled())
		{
			for (final PreconfiguredEndpoint preconfiguredEndpoint : endpoints)
			{
				logger.debug("Registering preconfigured endpoint: [{}]", preconfiguredEndpoint);
			}
		}
	}

	private List<CXServiceEndpoint> buildEndpoints(String serviceName, List<PreconfiguredEndpoint> preconfiguredEndpoints)
	{
		List<CXServiceEndpoint> endpoints = new ArrayList<CXServiceEndpoint>();
		if (preconfiguredEndpoints != null)
		{
			for (PreconfiguredEndpoint preconfiguredEndpoint : preconfiguredEndpoints)
			{
				if (isEndpointForService(serviceName, preconfiguredEndpoint))
				{
					// One copy per matching entry; duplicate entries in the configuration produce
					// duplicate endpoints.
					endpoints.add(createCXServiceEndpoint(serviceName, preconfiguredEndpoint));
				}
			}
		}

		return endpoints;
	}

	private CXServiceEndpoint createCXServiceEndpoint(String serviceName, PreconfiguredEndpoint preconfiguredEndpoint)
	{
		CXServiceEndpoint endpoint = new CXServiceEndpoint();
		// With a requested name, the copy takes that name, so an entry listed as "ALL" or "a, b"
		// answers as the exact service asked for.
		endpoint.setServiceName(serviceName != null ? serviceName : preconfiguredEndpoint.getServiceName());
		endpoint.setHost(preconfiguredEndpoint.getHost());
		endpoint.setPort(preconfiguredEndpoint.getPort());

		return endpoint;
	}

	/**
	 * Checks whether requiredServiceName is contained within the endpoint's
	 * comma-separated service names. A leading '!' negates the match and the
	 * entry ALL matches every service.
	 *
	 * If requiredServiceName is null, true is returned.
	 *
	 * @param requiredServiceName
	 *            the service name for which an endpoint is to be found
	 * @param endpoint
	 *            the endpoint to check (might be filtered)
	 * @return true if the endpoint is a valid provider for this service.
	 */
	private boolean isEndpointForService(final String requiredServiceName, PreconfiguredEndpoint endpoint)
	{
		if (requiredServiceName == null)
		{
			return true;
		}

		String rawEndpointServiceName = endpoint.getServiceName();
		// The '!' must be the very first character. Example: entry "!orders, billing" with request
		// "orders" matches the remaining list and is excluded, while a request for "stock" matches
		// nothing and is included.
		if (rawEndpointServiceName.startsWith("!"))
		{
			return !matchServiceName(requiredServiceName, rawEndpointServiceName.substring(1));
		}
		else
		{
			return matchServiceName(requiredServiceName, rawEndpointServiceName);
		}
	}

	private boolean matchServiceName(final String requiredServiceName, String rawEndpointServiceName)
	{
		String[] endpointServiceNames = rawEndpointServiceName.split(",");
		for (String endpointServiceName : endpointServiceNames)
		{
			// Check for ALL
			String serviceName = endpointServiceName.trim();
			// Pieces are trimmed before comparing, so "a, b" matches "b"; the comparison is
			// case-sensitive.
			if (serviceName.equals(requiredServiceName))
			{
				return true;
			}
			// ALL must match exactly, so "all" is an ordinary name, and "!ALL" excludes the entry
			// from every named lookup.
			if (serviceName.equals(ALL))
			{
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) throws JAXBException
	{
		// args[0] is the XML file path; an optional args[1] limits output to that service in
		// random order, otherwise all entries print in file order.
		PreconfiguredEndpointProvider provider = new PreconfiguredEndpointProvider(args[0]);
		Iterator<CXServiceEndpoint> it = args.length > 1 ? provider.iterator(args[1]) : provider.getAllEndPoints().iterator();
		it.forEachRemaining(endpoint -> System.out.println(endpoint.toRMIUrl()));
	}
}
