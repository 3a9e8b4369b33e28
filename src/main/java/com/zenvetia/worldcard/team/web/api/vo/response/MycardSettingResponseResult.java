/*
 * Result whose payload is a list of MycardSetting entries, stored by reference in ResponseResult.
 */
package com.zenvetia.worldcard.team.web.api.vo.response;

import com.zenvetia.worldcard.team.dto.MycardSetting;
import java.util.List;

public class MycardSettingResponseResult extends ResponseResult<List<MycardSetting>> {

	public MycardSettingResponseResult(String message, List<MycardSetting> data) {
		super(message, data);
	}
}
