/*
 * Integration tests that start the full Spring context and check the security beans it wires,
 * including a live Redis reached through StringRedisTemplate. They cover deriving the signing key
 * from the JWT secret, escaping through the registered XSS filter, blacklisting an access token
 * with its expiry, and keeping only the latest refresh token per user.
 */
package fun.nojava;

import static org.junit.jupiter.api.Assertions.*;

import fun.nojava.framework.config.JwtProperties;
import fun.nojava.framework.filter.XssFilter;
import fun.nojava.framework.security.TokenBlacklistService;

import io.jsonwebtoken.security.WeakKeyException;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@SpringBootTest
class SecurityApplicationTests {

    @Autowired private JwtProperties jwtProperties;
    @Autowired private FilterRegistrationBean<XssFilter> xssFilterRegistration;
    @Autowired private TokenBlacklistService tokenBlacklistService;
    @Autowired private StringRedisTemplate redisTemplate;

    @Test
    void signingKeyFollowsSecret() {
        assertEquals("HmacSHA256", jwtProperties.getSigningKey().getAlgorithm());
        JwtProperties weak = new JwtProperties();
        // Nine characters is far below the 256 key bits JJWT demands for HMAC-SHA256, so building
        // the key must fail.
        weak.setSecret("too-short");
        assertThrows(WeakKeyException.class, weak::getSigningKey);
    }

    @Test
    void xssFilterEscapesApiParameters() throws Exception {
        assertTrue(xssFilterRegistration.getUrlPatterns().contains("/api/*"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Two values under one name: getParameter yields only the first, while getParameterValues
        // must escape each value in order.
        request.addParameter("q", "<script>", "plain");
        MockFilterChain chain = new MockFilterChain();
        xssFilterRegistration.getFilter().doFilter(request, new MockHttpServletResponse(), chain);
        assertEquals("&lt;script&gt;", chain.getRequest().getParameter("q"));
        assertArrayEquals(new String[] {"&lt;script&gt;", "plain"}, chain.getRequest().getParameterValues("q"));
    }

    @Test
    void accessTokenBlacklist() {
        String token = UUID.randomUUID().toString();
        assertFalse(tokenBlacklistService.isAccessTokenBlacklisted(token));
        tokenBlacklistService.addToBlacklist(token);
        assertTrue(tokenBlacklistService.isAccessTokenBlacklisted(token));
        // getExpire reports seconds, so more than 7190 left means the entry was written with a
        // lifetime near two hours, with slack for the time since the write.
        assertTrue(redisTemplate.getExpire("blacklist:access:" + token) > 7190);
    }

    @Test
    void refreshTokenStoreKeepsLatest() {
        // A random long as user id keeps this run clear of entries that earlier runs left in
        // Redis.
        long userId = UUID.randomUUID().getMostSignificantBits();
        String first = UUID.randomUUID().toString();
        String second = UUID.randomUUID().toString();
        tokenBlacklistService.storeRefreshToken(userId, first, 60);
        tokenBlacklistService.storeRefreshToken(userId, second, 60);
        // Storing a second token for the same user replaces the first, so the older one no longer
        // validates.
        assertFalse(tokenBlacklistService.isRefreshTokenValid(userId, first));
        assertTrue(tokenBlacklistService.isRefreshTokenValid(userId, second));
        // Removal takes only the user id, so it drops whichever token is currently stored.
        tokenBlacklistService.removeRefreshToken(userId);
        assertFalse(tokenBlacklistService.isRefreshTokenValid(userId, second));
    }
}
