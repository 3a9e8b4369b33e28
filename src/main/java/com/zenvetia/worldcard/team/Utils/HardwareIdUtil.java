/*
 * Collects identifying facts about the machine this server runs on, each read from the operating
 * system at call time with nothing cached. MAC addresses come from the network interfaces, the
 * machine id from a systemd file, the IPv4 address from the interfaces that are up, and total
 * memory from /proc/meminfo or the JVM. Interface lists are sorted by name before use, so a given
 * index maps to the same interface on every call. Read failures are logged and turned into "" or
 * false rather than thrown.
 */
package com.zenvetia.worldcard.team.Utils;

import com.zenvetia.worldcard.team.enums.ServerType;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This machine's hardware identity, read from the running system: network interface MAC
 * addresses, the systemd machine id, the IP address and the installed memory. Every server type
 * reads the same sources; the type is only logged.
 */
public class HardwareIdUtil {

    private static final Logger LOG = LoggerFactory.getLogger(HardwareIdUtil.class);

    /**
     * Tried in this order; the first file that is readable and holds exactly 32 hex digits wins,
     * and an unreadable or malformed file moves on to the next.
     */
    private static final List<Path> MACHINE_ID_FILES =
            Arrays.asList(Paths.get("/etc/machine-id"), Paths.get("/var/lib/dbus/machine-id"));

    private static final long GIB = 1024L * 1024L * 1024L;

    /**
     * MemTotal leaves out memory the firmware and kernel keep, so a machine with 4 GB installed
     * reports a little less; 3.5 GiB or more counts as 4 GB installed.
     */
    private static final long FOUR_GB_INSTALLED_MIN_MEMTOTAL = 3L * GIB + GIB / 2;

    private HardwareIdUtil() {
    }

    /** MAC of this machine's first network interface (see getEthernetInterfacebyid), "" if none. */
    public static String getEthernetInterfaceMac(ServerType serverType) {
        // Index 0 is the kept interface whose name sorts first, e.g. "eth0" before "wlan0".
        return getEthernetInterfacebyid(serverType, 0);
    }

    /**
     * MAC of the index-th network interface, as 12 upper-case hex digits without separators (e.g.
     * "001378D6A002"); "" when there is no such interface. Interfaces are those with a 6-byte,
     * non-zero hardware address, loopback excluded, ordered by name so the order stays stable.
     */
    public static String getEthernetInterfacebyid(ServerType serverType, int index) {
        List<String> macs = listMacAddresses();
        LOG.debug("getEthernetInterfacebyid serverType={} index={} macs={}", serverType, index, macs);
        // A negative or past-the-end index gives "" rather than an exception.
        if (index < 0 || index >= macs.size()) {
            return "";
        }
        return macs.get(index);
    }

    /**
     * The machine id from /etc/machine-id (or /var/lib/dbus/machine-id), in upper-case UUID form
     * (e.g. "9CA87DAC-1B69-11E7-87A2-001378D6A002"); "" when it cannot be read.
     */
    public static String GetMachineID(ServerType serverType) {
        for (Path file : MACHINE_ID_FILES) {
            try {
                if (!Files.isReadable(file)) {
                    continue;
                }
                // trim removes a trailing newline, which would otherwise make the 32-digit match
                // below fail.
                String id = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim();
                if (id.matches("[0-9a-fA-F]{32}")) {
                    String upper = id.toUpperCase(Locale.ROOT);
                    // Splits the 32 digits into groups of 8-4-4-4-12 to give the UUID form.
                    return upper.substring(0, 8) + "-" + upper.substring(8, 12) + "-" + upper.substring(12, 16) + "-"
                            + upper.substring(16, 20) + "-" + upper.substring(20);
                }
            } catch (IOException ex) {
                LOG.warn("Cannot read machine id from {}", file, ex);
            }
        }
        LOG.warn("No machine id found (serverType={})", serverType);
        return "";
    }

    /**
     * This machine's IPv4 address: the first one (interfaces ordered by name) on an interface that
     * is up and not loopback; otherwise the local host's address.
     */
    public static String GetCurrentNetIP() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Sorting makes the chosen address independent of the order in which the system lists
            // interfaces.
            interfaces.sort(Comparator.comparing(NetworkInterface::getName));
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The Inet4Address test skips IPv6 addresses, so an interface that has only
                    // IPv6 addresses is passed over.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
            // This may be a loopback address when no interface qualifies; UnknownHostException is
            // an IOException, so a failed lookup gives "".
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException ex) {
            LOG.warn("Cannot read the IP address of this machine", ex);
            return "";
        }
    }

    /** True when this machine has (about) 4 GB of memory or more installed. */
    public static boolean systeminstalledMemoryLargerThan4G() {
        long totalBytes = totalMemoryBytes();
        LOG.debug("installed memory bytes={}", totalBytes);
        // A total of 0, meaning the memory size is unknown, gives false.
        return totalBytes >= FOUR_GB_INSTALLED_MIN_MEMTOTAL;
    }

    private static long totalMemoryBytes() {
        Path meminfo = Paths.get("/proc/meminfo");
        if (Files.isReadable(meminfo)) {
            try {
                for (String line : Files.readAllLines(meminfo, StandardCharsets.US_ASCII)) {
                    if (line.startsWith("MemTotal:")) {
                        // A line such as "MemTotal:       3908000 kB" yields "3908000" in
                        // kibibytes, hence the multiplication by 1024.
                        String kilobytes = line.substring("MemTotal:".length()).replace("kB", "").trim();
                        return Long.parseLong(kilobytes) * 1024L;
                    }
                }
            } catch (IOException | NumberFormatException ex) {
                LOG.warn("Cannot read /proc/meminfo", ex);
            }
        }
        // Reached when /proc/meminfo is unreadable, has no MemTotal line, or holds a number that
        // cannot be parsed.
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // Only the com.sun extension reports physical memory; for any other MXBean the size stays
        // unknown and 0 is returned.
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            return ((com.sun.management.OperatingSystemMXBean) os).getTotalPhysicalMemorySize();
        }
        return 0L;
    }

    private static List<String> listMacAddresses() {
        List<NetworkInterface> interfaces = new ArrayList<>();
        try {
            // If listing fails, the list stays empty and the method returns no MACs instead of
            // throwing.
            interfaces.addAll(Collections.list(NetworkInterface.getNetworkInterfaces()));
        } catch (SocketException ex) {
            LOG.warn("Cannot list network interfaces", ex);
        }
        interfaces.sort(Comparator.comparing(NetworkInterface::getName));
        List<String> macs = new ArrayList<>();
        for (NetworkInterface networkInterface : interfaces) {
            try {
                // Up or down state is not checked, so a down interface keeps its place and the
                // numbering does not shift when a link drops; virtual sub-interfaces are skipped.
                if (networkInterface.isLoopback() || networkInterface.isVirtual()) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                // Skips interfaces with no hardware address, with an address that is not 6 bytes
                // long, or with the all-zero address.
                if (mac == null || mac.length != 6 || isAllZero(mac)) {
                    continue;
                }
                StringBuilder hex = new StringBuilder(12);
                for (byte b : mac) {
                    // Masking with 0xFF keeps negative bytes at two digits: byte -96 prints "A0",
                    // not a sign-extended value.
                    hex.append(String.format("%02X", b & 0xFF));
                }
                macs.add(hex.toString());
            } catch (SocketException ex) {
                LOG.warn("Cannot read network interface {}", networkInterface.getName(), ex);
            }
        }
        return macs;
    }

    private static boolean isAllZero(byte[] bytes) {
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }
}
