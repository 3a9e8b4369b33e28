/*
 * Transfer state of a contact image: in progress, or transfer succeeded.
 */
package com.zenvetia.worldcard.team.enums;

public enum ContactImageTransferStatus {
    IN_PROGRESS,
    TRANSFER_SUCCESS
}
