/*
 * Keeps token state in Redis: revoked access tokens become expiring marker keys, and each user has
 * one stored refresh token that presented tokens are compared against.
 */
package fun.nojava.framework.security;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class TokenBlacklistService {

    private final StringRedisTemplate redisTemplate;

    /**
     * The key holds the whole token, and the TTL lets Redis drop the entry once it expires.
     */
    public void blacklistAccessToken(String token, long remainingSeconds) {
        String key = "blacklist:access:" + token;
        redisTemplate.opsForValue().set(key, "1", remainingSeconds, TimeUnit.SECONDS);
    }

    public void storeRefreshToken(Long userId, String refreshToken, long expireSeconds) {
        // There is one key per user, so storing a new token replaces the previous one and only the
        // latest token stays valid.
        String key = "refresh:token:" + userId;
        redisTemplate.opsForValue().set(key, refreshToken, expireSeconds, TimeUnit.SECONDS);
    }

    public boolean isRefreshTokenValid(Long userId, String refreshToken) {
        String key = "refresh:token:" + userId;
        String stored = redisTemplate.opsForValue().get(key);
        // Calling equals on the argument makes a missing or expired key (null) yield false.
        return refreshToken.equals(stored);
    }

    public boolean isAccessTokenBlacklisted(String token) {
        String key = "blacklist:access:" + token;
        // hasKey returns a Boolean that may be null, so comparing with TRUE avoids unboxing it.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public void removeRefreshToken(Long userId) {
        String key = "refresh:token:" + userId;
        redisTemplate.delete(key);
    }

    public void addToBlacklist(String token) {
        // Uses a fixed 7200-second TTL, equal to the accessTokenExpire default, whatever the
        // token's actual remaining life is.
        blacklistAccessToken(token, 7200L);
    }
}
