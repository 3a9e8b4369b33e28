/*
 * Gson target for a Graph error response; its only field maps the body's "error" key.
 */
package com.zenvetia.worldcard.team.contactsystem.office365.vo;

/**
 * Microsoft Graph error body: {"error": {"code": ..., "message": ...}}.
 */
public class Office365ErrorResponse {

	private Office365ErrorResponseDetail error;

	public Office365ErrorResponseDetail getError() {
		return error;
	}
}
