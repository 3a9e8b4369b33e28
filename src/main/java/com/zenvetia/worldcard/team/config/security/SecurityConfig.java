/*
 * Builds the Spring Security chain for HTTP requests. The two filters are created here from the
 * injected token service, account DAO and mapper, not registered as beans.
 * TokenAuthenticationFilter runs before UsernamePasswordAuthenticationFilter and
 * ReadOnlyRequestFilter right after it, so a read-only refusal happens before the authorization
 * rules are checked, for anonymous requests as well.
 */
package com.zenvetia.worldcard.team.config.security;

import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.mapper.DtoMapper;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.service.TokenService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import javax.servlet.http.HttpServletResponse;

/**
 * Token security: /system/** and /api/mycard_unauth/** are open, the other /api/** paths (among
 * them /api/mycard/**) need a valid token. No CSRF, no HTTP session; an unauthenticated request
 * to a protected path gets 401. While the server is read-only, ReadOnlyRequestFilter refuses the
 * paths that must not run then.
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    @Autowired
    private TokenService tokenService;

    @Autowired
    private AccountDao accountDao;

    /**
     * Chosen by bean name; this is the mapper that turns the token's Account into the AccountInfo
     * principal.
     */
    @Autowired
    @Qualifier("accountInfoDtoMapper")
    private DtoMapper<Account, AccountInfo> accountInfoDtoMapper;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        http.csrf().disable()
                .cors().and()
                .httpBasic().disable()
                .formLogin().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .exceptionHandling()
                .authenticationEntryPoint((request, response, ex) ->
                        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized")).and()
                .addFilterBefore(new TokenAuthenticationFilter(tokenService, accountDao, accountInfoDtoMapper),
                        UsernamePasswordAuthenticationFilter.class)
                .addFilterAfter(new ReadOnlyRequestFilter(), TokenAuthenticationFilter.class)
                .authorizeRequests()
                .antMatchers("/system/**", "/api/mycard_unauth/**").permitAll()
                .antMatchers("/api/mycard/**").authenticated()
                .antMatchers("/api/**").authenticated()
                .anyRequest().permitAll();
    }
}
