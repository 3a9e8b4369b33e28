/*
 * Which contact image is meant: the logo, or the front or rear side.
 */
package com.zenvetia.worldcard.team.enums;

public enum ContactImageType {
    LOGO,
    FRONT,
    REAR
}
