/*
 * Result whose payload is a ServiceStatus, passed with its message to ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.web.api.vo.ServiceStatus;

public class ServiceStatusResponseResult extends ResponseResult<ServiceStatus> {

	public ServiceStatusResponseResult(String message, ServiceStatus data) {
		super(message, data);
	}
}
