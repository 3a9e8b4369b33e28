/*
 * Nine server types. valueOf is case-sensitive, so a property value must match a name exactly, for
 * example Linux_Server_Cloud.
 */
package com.zenvetia.worldcard.team.enums;

/**
 * Server types. Names are read with valueOf from a property and sent to the registration server, so the mixed case matters.
 */
public enum ServerType {
    ASUSTOR_NAS,
    ASUSTOR_NAS_AUTOMATION,
    ASUSTOR_NAS_Cloud,
    Google_Linux_Server_Cloud,
    Linux_Server,
    Linux_Server_Cloud,
    QNAP_NAS,
    SYNOLOGY_NAS,
    Window_Server
}
