/*
 * Registers SpecResolver with Spring MVC for controller method arguments, and enables JPA
 * repositories from this package whose implementations extend BaseDaoImpl.
 */
package xyz.lanvovex.filter.core;

import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import xyz.lanvovex.filter.dao.BaseDaoImpl;

@Component("coreSpecConfig")
@AutoConfigurationPackage
@EnableJpaRepositories(repositoryBaseClass = BaseDaoImpl.class)
public class SpecConfig implements WebMvcConfigurer {
    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Spring consults custom resolvers after its built-in ones, so SpecResolver only receives
        // parameters that no built-in resolver claims.
        argumentResolvers.add(new SpecResolver());
    }
}
