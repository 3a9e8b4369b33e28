/*
 * Turns licence data into a RegistryDto. The only method ignores the data and MAC arguments, logs
 * the server type and returns null, so every caller takes the "not registered" path.
 */
package com.zenvetia.worldcard.team.Utils;

import com.zenvetia.worldcard.team.dto.RegistryDto;
import com.zenvetia.worldcard.team.enums.ServerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads licence data (a stored registration or a licence-server reply) for this machine. The
 * licence format and its key belong to the licence server's vendor and are not part of this
 * project, so no licence data can be read here: every input yields null, which callers treat as
 * "not registered".
 */
public class RegistryInformationUtil {

    private static final Logger LOG = LoggerFactory.getLogger(RegistryInformationUtil.class);

    private RegistryInformationUtil() {
    }

    /** Always null ("not registered"), whatever it is given. */
    public static RegistryDto getRegistryInfomation(String registrationData, String macAddress, ServerType serverType) {
        // This is logged at debug level, so the message appears only when this logger is set to
        // debug.
        LOG.debug("Licence data cannot be read on this server (serverType={}); treated as not registered.", serverType);
        return null;
    }
}
