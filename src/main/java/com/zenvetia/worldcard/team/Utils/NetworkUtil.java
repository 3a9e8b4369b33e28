/*
 * Network checks for requests: one gives the client address as the servlet container reports it,
 * and the other tests whether an address belongs to this server.
 */
package com.zenvetia.worldcard.team.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * The client's address as the servlet container sees it. X-Forwarded-For is not read here, as
     * any client can set it; behind a trusted proxy, let the container resolve it
     * (server.use-forward-headers=true).
     */
    public static String getClientIp(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    /**
     * True when the remote address is this server itself: a loopback address or an address of one
     * of this machine's network interfaces.
     */
    public static boolean isRemoteIpAddressSameWithServerForGoogleCloud(String remoteIp)
            throws UnknownHostException, SocketException {
        // Null or empty input gives false before any lookup is made.
        if (StringUtil.IsStringNullorEmpty(remoteIp)) {
            return false;
        }
        // An IP literal is parsed without a lookup; a host name is resolved through DNS and throws
        // UnknownHostException if it cannot be resolved.
        InetAddress remote = InetAddress.getByName(remoteIp);
        if (remote.isLoopbackAddress()) {
            return true;
        }
        // Every interface is checked whether it is up or down, along with every address on each,
        // IPv4 and IPv6 alike.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress local : Collections.list(networkInterface.getInetAddresses())) {
                if (local.equals(remote)) {
                    return true;
                }
            }
        }
        return false;
    }
}
