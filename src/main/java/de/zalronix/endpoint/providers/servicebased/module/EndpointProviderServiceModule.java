/*
 * Registers the endpoint provider service as a management module: start reports whether the module
 * is enabled, and initialize launches the service application.
 */
package de.zalronix.endpoint.providers.servicebased.module;

import de.zalronix.contex.module.CXModuleException;
import de.zalronix.contex.module.CXOrderedModule;
import de.zalronix.contex.module.CXServerModule;
import de.zalronix.contex.module.ModuleType;
import de.zalronix.endpoint.providers.servicebased.EndpointProviderServiceApplication;

import org.springframework.context.ApplicationContext;

public class EndpointProviderServiceModule implements CXServerModule, CXOrderedModule {

	@Override 
	public String getModuleName() { return "EndpointProvider"; }

	@Override 
	public ModuleType getModuleType() { return ModuleType.Management; }

	@Override
	public boolean start() {
		// Boolean.getBoolean is true only when this JVM system property is set to "true", in any
		// letter case; an unset property or any other value gives false.
		return Boolean.getBoolean("de.zalronix.endpoint.provider.service.enabled"); 
	}
	
	@Override 
	public void initialize(ApplicationContext parent) throws CXModuleException {
		// The parent context is not passed on.
		EndpointProviderServiceApplication.startUp();
	}
	
	@Override
	public int order() { return 0; }
}
