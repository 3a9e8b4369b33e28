/*
 * Used as the type of Office365EmailAddress. Renaming or recasing a constant changes the string
 * that is written.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype;

/**
 * Microsoft Graph emailType values. Gson writes the constant name, so the names are the exact
 * Graph strings.
 */
public enum Office365EmailType {
	unknown,
	work,
	personal,
	main,
	other
}
