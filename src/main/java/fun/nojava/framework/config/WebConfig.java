/*
 * Registers the XSS filter as a servlet filter so that it runs only on requests whose path falls
 * under /api/.
 */
package fun.nojava.framework.config;

import fun.nojava.framework.filter.XssFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebConfig {

    @Bean
    public FilterRegistrationBean<XssFilter> xssFilterRegistration() {
        FilterRegistrationBean<XssFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(new XssFilter());
        registration.addUrlPatterns("/api/*");
        // Filters with lower order values run first, so order 1 places this filter ahead of
        // registrations with higher values.
        registration.setOrder(1);
        return registration;
    }
}
