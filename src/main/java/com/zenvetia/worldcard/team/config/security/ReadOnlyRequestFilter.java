/*
 * Servlet filter that checks two pieces of shared state on every request: the read-only flag and
 * the set of guarded servlet paths. A request is refused only when both hold; otherwise it
 * continues unchanged. The flag is read on each request, so switching it on or off takes effect at
 * once.
 */
package com.zenvetia.worldcard.team.config.security;

import com.zenvetia.worldcard.team.auth.ReadOnlyStatusManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * While the server is read-only (ReadOnlyStatusManager.READ_ONLY_STATUS, set by BackupJob and the
 * storage monitor), refuses a request to a path in NEED_TO_CHECK_READONLY_API_PATHS with 423, the
 * status of ResourceLockedException. Built by SecurityConfig, like TokenAuthenticationFilter.
 */
public class ReadOnlyRequestFilter extends OncePerRequestFilter {

    private static final Logger LOG = LoggerFactory.getLogger(ReadOnlyRequestFilter.class);

    /**
     * HttpServletResponse has no constant for 423 Locked, so the number is written out.
     */
    private static final int SC_LOCKED = 423;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        // Matches getServletPath exactly, so set entries must be written as that method returns
        // them; the query string is not part of it.
        if (ReadOnlyStatusManager.READ_ONLY_STATUS.get()
                && ReadOnlyStatusManager.NEED_TO_CHECK_READONLY_API_PATHS.contains(request.getServletPath())) {
            LOG.debug("read-only ({}), refused {}", ReadOnlyStatusManager.READ_ONLY_TYPE.get(), request.getServletPath());
            response.sendError(SC_LOCKED, "The server is read-only.");
            // Returns without calling the chain, so no later filter or controller runs.
            return;
        }
        chain.doFilter(request, response);
    }
}
