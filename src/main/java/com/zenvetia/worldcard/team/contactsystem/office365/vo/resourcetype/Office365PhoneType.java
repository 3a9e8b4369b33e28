/*
 * Constant names keep Graph's camelCase, such as homeFax and businessFax, so Java constant style
 * such as HOME_FAX would change the written values.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype;

/**
 * Microsoft Graph phoneType values. Gson writes the constant name, so the names are the exact
 * Graph strings.
 */
public enum Office365PhoneType {
	home,
	business,
	mobile,
	other,
	assistant,
	homeFax,
	businessFax,
	otherFax,
	pager,
	radio
}
