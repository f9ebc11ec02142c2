/*
 * Spring configuration that adds SpecResolver to Spring MVC's argument resolvers, so handler
 * parameters marked with Spec are filled from the request, and enables JPA repositories with
 * BaseDaoImpl as their base class. AutoConfigurationPackage registers this class's package for
 * auto-configuration scanning.
 */
package xyz.lanvovex.filter;

import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import xyz.lanvovex.filter.core.SpecResolver;
import xyz.lanvovex.filter.dao.BaseDaoImpl;

@Component
@AutoConfigurationPackage
@EnableJpaRepositories(repositoryBaseClass = BaseDaoImpl.class)
public class SpecConfig implements WebMvcConfigurer {
	@Override
	public void addArgumentResolvers(final List<HandlerMethodArgumentResolver> argumentResolvers) {
		argumentResolvers.add(new SpecResolver());
	}
}
