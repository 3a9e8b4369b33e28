/*
 * Runs once per request, before Spring's login filter. It parses the bearer header, asks
 * TokenService for the account guid of a valid token, loads the Account through AccountDao and
 * maps it to AccountInfo. Only when every step succeeds is an authentication placed in the
 * SecurityContextHolder. Every path, including a rejected token or a missing header, passes the
 * request on down the chain, and SecurityConfig's rules decide later whether an anonymous request
 * may proceed.
 */
package com.zenvetia.worldcard.team.config.security;

import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.service.TokenService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Collections;

/**
 * Reads "Authorization: Bearer &lt;token&gt;", checks the token through TokenService and makes the
 * token's account (as dto.AccountInfo) the principal. A missing or invalid token leaves the
 * request anonymous; the security configuration decides whether that is allowed. Built by
 * SecurityConfig, not a bean, so the servlet container does not register it a second time.
 */
public class TokenAuthenticationFilter extends OncePerRequestFilter {

    private static final Logger LOG = LoggerFactory.getLogger(TokenAuthenticationFilter.class);

    private static final String BEARER_PREFIX = "Bearer ";

    private final TokenService tokenService;
    private final AccountDao accountDao;
    private final DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

    public TokenAuthenticationFilter(TokenService tokenService, AccountDao accountDao,
                                     DtoMapper<Account, AccountInfo> accountInfoDtoMapper) {
        this.tokenService = tokenService;
        this.accountDao = accountDao;
        this.accountInfoDtoMapper = accountInfoDtoMapper;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        // Case-insensitive prefix match, so "bearer abc" and "BEARER abc" are accepted; a header
        // of only "Bearer" is 6 characters, fails the 7-character region and is ignored.
        if (header != null && header.regionMatches(true, 0, BEARER_PREFIX, 0, BEARER_PREFIX.length())) {
            // trim drops extra spaces, so "Bearer  abc " gives "abc". An empty token after
            // trimming is still passed to TokenService.
            String token = header.substring(BEARER_PREFIX.length()).trim();
            String accountGuid = tokenService.getAccountGuidByValidToken(token);
            // A null guid skips the database lookup, and an account that findOne does not return
            // leaves the request anonymous.
            Account account = accountGuid == null ? null : accountDao.findOne(accountGuid);
            if (account != null) {
                AccountInfo accountInfo = accountInfoDtoMapper.transformToDto(account);
                // The principal is the AccountInfo and the credentials are the token itself; this
                // three-argument constructor marks the authentication as authenticated. A role
                // becomes one authority with the ROLE_ prefix that hasRole checks expect (a role
                // whose name() is X gives ROLE_X). A null role gives no authorities but still
                // authenticates.
                UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
                        accountInfo, token, accountInfo.getRole() == null ? Collections.emptyList()
                        : Collections.singletonList(new SimpleGrantedAuthority("ROLE_" + accountInfo.getRole().name())));
                SecurityContextHolder.getContext().setAuthentication(authentication);
            } else {
                // Only logged at debug level; no error response is sent here.
                LOG.debug("rejected token on {}", request.getRequestURI());
            }
        }
        // Always reached, whether or not an authentication was set.
        chain.doFilter(request, response);
    }
}
