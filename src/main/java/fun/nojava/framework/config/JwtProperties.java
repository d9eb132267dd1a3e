/*
 * Binds the jwt.* configuration properties into a bean and turns the configured secret into an
 * HMAC signing key.
 */
package fun.nojava.framework.config;

import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "jwt")
public class JwtProperties {
    private String secret;
    private long accessTokenExpire = 7200L;
    private long refreshTokenExpire = 86400L;
    private long refreshTokenExpireRemember = 1209600L;

    /**
     * Builds a new key on each call from the secret's UTF-8 bytes. The secret must be set, and
     * jjwt's hmacShaKeyFor throws if it is shorter than 32 bytes (256 bits).
     */
    public SecretKey getSigningKey() {
        byte[] keyBytes = secret.getBytes(StandardCharsets.UTF_8);
        return Keys.hmacShaKeyFor(keyBytes);
    }
}
