/*
 * Boots a Spring context that exports one EndpointProviderServiceImpl over RMI and registers its
 * managed members as MBeans. Settings come from contex.properties in the directory named by the
 * ityx.conf system property, or ~/.ityx by default; a missing file is skipped and the defaults
 * apply.
 */
package de.zalronix.endpoint.providers.servicebased;

import de.zalronix.contex.CXLogger;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableMBeanExport;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.remoting.rmi.RmiServiceExporter;

@Configuration
@EnableMBeanExport
@PropertySource(value = "file:${ityx.conf:${user.home}/.ityx}/contex.properties", ignoreResourceNotFound = true)
public class EndpointProviderServiceApplication
{
	public static void main(String[] args)
	{
		banner();
		CXLogger.initialize();
		startUp();
	}

	public static void startUp()
	{
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(EndpointProviderServiceApplication.class);
		// Closes the context at JVM exit, letting the exporter unbind the service.
		context.registerShutdownHook();
	}

	private static void banner()
	{
		String version = EndpointProviderServiceApplication.class.getPackage().getImplementationVersion();
		StringBuilder sb = new StringBuilder();
		sb.append("EndpointProviderService");
		if (version != null && !version.isEmpty())
		{
			sb.append(" - V" + version);
		}
		sb.append(" - (C) 2014 Example Corp");
		System.out.println(sb.toString());
	}

	@Value("${de.zalronix.rmi.registry.port:1099}")
	private int registryPort = 1099;

	@Value("${de.zalronix.endpoint.provider.service.port:0}")
	private int servicePort = 0;

	@Bean
	public static PropertySourcesPlaceholderConfigurer placeholderConfigurer()
	{
		return new PropertySourcesPlaceholderConfigurer();
	}

	@Bean
	public EndpointProviderService service()
	{
		return new EndpointProviderServiceImpl();
	}

	@Bean
	public RmiServiceExporter rmiService() throws Exception
	{
		RmiServiceExporter exporter = new RmiServiceExporter();
		// Inside a @Configuration class this returns the same singleton bean.
		exporter.setService(service());
		exporter.setServiceInterface(EndpointProviderService.class);
		// The factory tags its host entries with this same name.
		exporter.setServiceName(EndpointProviderService.class.getSimpleName());
		exporter.setRegistryPort(registryPort);
		exporter.setServicePort(servicePort);
		return exporter;
	}
}
