/*
 * Components an update touches: content, logo, front and back image, sharing, category.
 */
package com.zenvetia.worldcard.team.enums;

public enum UpdateComponent {
    UC_CONTENT,
    UC_LOGO,
    UC_FRONT_IMAGE,
    UC_BACK_IMAGE,
    UC_SHARE_ACCOUNT,
    UC_CATEGORY
}
