package com.zenvetia.worldcard.team.web.api.vo.response;

/**
 * Result whose payload is a second String beside the message.
 */
public class MessageResponseResult extends ResponseResult<String> {

	public MessageResponseResult(String message, String data) {
		super(message, data);
	}
}
