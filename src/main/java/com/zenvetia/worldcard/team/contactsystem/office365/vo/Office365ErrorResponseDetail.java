/*
 * Gson fills these fields by reflection; they have getters only and no setters.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo;

/**
 * The "error" object of a Microsoft Graph error body.
 */
public class Office365ErrorResponseDetail {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
