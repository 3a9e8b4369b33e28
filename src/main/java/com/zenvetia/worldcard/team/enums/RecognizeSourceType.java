/*
 * Recognition sources; MANUAL is the only constant this enum defines.
 */
package com.zenvetia.worldcard.team.enums;

public enum RecognizeSourceType {
    MANUAL
}
