/* Replacement for the outside com.alibaba.common.lang class of the same name: only the members this project calls. */
package com.alibaba.common.lang;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Information about the local host and the user.
 */
public class SystemUtil {
    public static HostInfo getHostInfo() {
        return new HostInfo();
    }

    public static UserInfo getUserInfo() {
        return new UserInfo();
    }

    /**
     * The name and address of the local host; the loopback address when the host name cannot be
     * resolved.
     */
    public static class HostInfo {
        private InetAddress address;

        HostInfo() {
            try {
                address = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                address = InetAddress.getLoopbackAddress();
            }
        }

        public String getName() {
            return address.getHostName();
        }

        public String getAddress() {
            return address.getHostAddress();
        }
    }

    public static class UserInfo {
        public String getHomeDir() {
            return System.getProperty("user.home");
        }
    }
}
