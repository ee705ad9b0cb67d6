/*
 * Tests the preconfigured provider from three sides: its command-line main, which reads an XML
 * file of endpoints and prints the RMI URLs for one service; how the provider matches a requested
 * service name against each endpoint's pattern; and that an unreadable file fails in the
 * constructor. The matching test builds the provider straight from a list, so no XML is involved
 * there.
 */
package de.zalronix.endpoint.providers.preconfigured;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zalronix.contex.service.CXServiceEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreconfiguredEndpointProviderTest
{
	@TempDir
	Path dir;

	@Test
	void mainPrintsTheFilesEndpointsForAService() throws Exception
	{
		Path file = dir.resolve("endpoints.xml");
		// The first entry lists "Orders, Billing" with a space after the comma, so the expected
		// output below only holds if list items are trimmed before matching.
		Files.writeString(file, "<endpoints>"
				+ "<endpoint><host>a</host><port>1</port><serviceName>Orders, Billing</serviceName></endpoint>"
				+ "<endpoint><host>b</host><port>2</port><serviceName>Mail</serviceName></endpoint>"
				+ "</endpoints>");
		// main writes to System.out, so the stream is swapped for an auto-flushing buffer and
		// restored in finally, even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			PreconfiguredEndpointProvider.main(new String[] { file.toString(), "Billing" });
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("rmi://a:1/Billing", captured.toString().trim());
	}

	@Test
	void matchesCommaListsAllAndNegation()
	{
		// One endpoint each for a comma list, ALL and a negated list.
		PreconfiguredEndpointProvider provider = new PreconfiguredEndpointProvider(List.of(
				new PreconfiguredEndpoint("list", 1, "A, B"),
				new PreconfiguredEndpoint("all", 2, "ALL"),
				new PreconfiguredEndpoint("not", 3, "!A,C")));
		// None of the expected sets below contains host ignored, so publishing must leave the
		// configured endpoints unchanged.
		provider.publishEndpoint(new CXServiceEndpoint("rmi://ignored:9/A"));

		// For A, "!A,C" excludes the not endpoint, and each match comes back under the requested
		// name rather than its pattern.
		assertEquals(Set.of("rmi://list:1/A", "rmi://all:2/A"), urls(provider.iterator("A")));
		assertEquals(Set.of("rmi://list:1/B", "rmi://all:2/B", "rmi://not:3/B"), urls(provider.iterator("B")));
		assertEquals(Set.of("rmi://all:2/C"), urls(provider.iterator("C")));
		// Unlike iterator, getAllEndPoints keeps the raw pattern as the service name, spaces and
		// '!' included.
		assertEquals(Set.of("rmi://list:1/A, B", "rmi://all:2/ALL", "rmi://not:3/!A,C"), urls(provider.getAllEndPoints().iterator()));
	}

	@Test
	void unreadableFileFails() throws Exception
	{
		assertThrows(JAXBException.class, () -> new PreconfiguredEndpointProvider(dir.resolve("missing.xml").toString()));
		Path malformed = Files.writeString(dir.resolve("malformed.xml"), "<endpoints><endpoint>");
		assertThrows(JAXBException.class, () -> new PreconfiguredEndpointProvider(malformed.toString()));
	}

	private static Set<String> urls(Iterator<CXServiceEndpoint> endpoints)
	{
		// Set equality ignores order, but the TreeSet also drops duplicate URLs, so a duplicate
		// result would go unseen.
		Set<String> urls = new TreeSet<>();
		endpoints.forEachRemaining(endpoint -> urls.add(endpoint.toRMIUrl()));
		return urls;
	}
}
