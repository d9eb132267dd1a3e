/*
 * HTML-escapes request parameter values before later filters and handlers read them. Each request
 * is wrapped in an anonymous HttpServletRequestWrapper whose two parameter getters escape what the
 * wrapped request returns, and that wrapper goes down the chain in place of the original.
 */
package fun.nojava.framework.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;
import java.util.Arrays;

import org.springframework.web.util.HtmlUtils;

public class XssFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // The cast means only HTTP requests can pass through; escaping runs on every read rather
        // than once up front.
        chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
            @Override
            public String getParameter(String name) {
                String value = super.getParameter(name);
                // Null passes through, so a missing parameter stays distinct from an empty one;
                // "<b>" comes back as "&lt;b&gt;".
                return value == null ? null : HtmlUtils.htmlEscape(value);
            }

            @Override
            public String[] getParameterValues(String name) {
                String[] values = super.getParameterValues(name);
                return values == null ? null : Arrays.stream(values).map(HtmlUtils::htmlEscape).toArray(String[]::new);
            }
        }, response);
    }
}
