/*
 * Issues, checks and revokes login tokens stored in logintoken rows through LogintokenDao.
 * createNewToken writes a valid row, and getAccountGuidByValidToken maps a token back to its
 * account only while that row stays valid. The invalidate methods flip the flag on one token, one
 * account's tokens or all tokens, while cleanTokens deletes the rows. Writes run in the class-wide
 * transaction, and lookups are marked read-only.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.auth.TokenInfo;
import com.zenvetia.worldcard.team.dao.LogintokenDao;
import com.zenvetia.worldcard.team.entity.Logintoken;
import com.zenvetia.worldcard.team.service.TokenService;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Login tokens are random strings kept in table logintoken; a token is accepted while its row is
 * marked valid.
 */
@Service
@Transactional
public class TokenServiceImpl implements TokenService {

    private static final Logger LOG = LoggerFactory.getLogger(TokenServiceImpl.class);

    /**
     * One shared SecureRandom serves every request. Token values come from it rather than from a
     * predictable generator.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    private LogintokenDao logintokenDao;

    @Override
    public TokenInfo createNewToken(String accountGuid, String remoteIp) {
        // 32 random bytes are 256 bits. URL-safe Base64 without padding turns them into 43
        // characters (256/6 rounded up), with no '+', '/' or '=' characters.
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        Logintoken row = new Logintoken();
        // The row guid is a separate UUID, distinct from the token string, and it is what
        // GetAllTokenGuids returns.
        row.setGuid(UUIDGenerator.getRandomUUID());
        row.setToken(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
        row.setAccountGuid(accountGuid);
        row.setIp(remoteIp);
        row.setCreateTime(DateTime.now());
        // Only rows marked valid are accepted by getAccountGuidByValidToken and listed by
        // getAllTokenInfoByUserGuid.
        row.setValid(true);
        logintokenDao.save(row);
        LOG.debug("createNewToken for account {}", accountGuid);
        // deviceId and platform are not set here, so the returned TokenInfo carries whatever the
        // new row holds for them.
        return toTokenInfo(row);
    }

    @Override
    @Transactional(readOnly = true)
    public String getAccountGuidByValidToken(String token) {
        // A null or empty token returns null without touching the database.
        if (token == null || token.isEmpty()) {
            return null;
        }
        Logintoken row = logintokenDao.findFirstByToken(token);
        // An unknown token and an invalidated one both give null, so callers can't tell the two
        // apart.
        return row != null && row.isValid() ? row.getAccountGuid() : null;
    }

    @Override
    public void setTokensInvalid(String accountGuid) {
        logintokenDao.invalidateByAccountguid(accountGuid);
    }

    @Override
    public void setAllTokenIvalidate() {
        logintokenDao.invalidateAll();
    }

    /** The account's valid tokens. */
    @Override
    @Transactional(readOnly = true)
    public List<TokenInfo> getAllTokenInfoByUserGuid(String accountGuid) {
        // Loads all of the account's rows and filters the valid ones in memory. An account with no
        // valid tokens gets an empty list.
        return logintokenDao.findByAccountguid(accountGuid).stream()
                .filter(Logintoken::isValid)
                .map(this::toTokenInfo)
                .collect(Collectors.toList());
    }

    @Override
    public void setToInvalid(String token) {
        logintokenDao.invalidateByToken(token);
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> GetAllTokenGuids() {
        return logintokenDao.findAllGuids();
    }

    @Override
    public void cleanTokens() {
        // Deletes every logintoken row in one batch, valid or not. After this, no token resolves
        // to an account.
        logintokenDao.deleteAllInBatch();
    }

    /**
     * Copies only token, ip, deviceId and platform. The account guid, row guid and validity are
     * not passed to callers.
     */
    private TokenInfo toTokenInfo(Logintoken row) {
        TokenInfo info = new TokenInfo();
        info.setToken(row.getToken());
        info.setIp(row.getIp());
        info.setDeviceId(row.getDeviceId());
        info.setPlatform(row.getPlatform());
        return info;
    }
}
