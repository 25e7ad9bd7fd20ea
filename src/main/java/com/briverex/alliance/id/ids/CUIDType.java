/*
 * Tags the source of the client ID; NULL means none stored yet.
 */
package com.briverex.alliance.id.ids;

public enum CUIDType {
    GAID,
    UUID,
    IDFA,
    IDFV,
    NULL,
}
