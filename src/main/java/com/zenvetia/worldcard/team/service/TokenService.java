/*
 * Declares the token lifecycle: creation per account and remote IP, resolution to an account guid,
 * invalidation of one token, an account's tokens or all, listing, and deletion.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.auth.TokenInfo;

import java.util.List;

public interface TokenService {

    TokenInfo createNewToken(String accountGuid, String remoteIp);

    /** Guid of the account owning the token, or null when the token is unknown or invalid. */
    String getAccountGuidByValidToken(String token);

    void setTokensInvalid(String accountGuid);

    void setAllTokenIvalidate();

    List<TokenInfo> getAllTokenInfoByUserGuid(String accountGuid);

    void setToInvalid(String token);

    List<String> GetAllTokenGuids();

    /** Deletes every stored token. */
    void cleanTokens();
}
