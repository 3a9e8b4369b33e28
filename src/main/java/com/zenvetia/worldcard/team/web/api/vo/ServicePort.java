/*
 * The accessors spell the property with a lowercase o after get and set, which bean introspection
 * maps to openPortNum and openPortName.
 */
package com.zenvetia.worldcard.team.web.api.vo;

/**
 * A port the service needs, with its protocol name (JSON: openPortNum, openPortName).
 */
public class ServicePort {

	private int openPortNum;
	private String openPortName;

	public int getopenPortNum() {
		return openPortNum;
	}

	public void setopenPortNum(int openPortNum) {
		this.openPortNum = openPortNum;
	}

	public String getopenPortName() {
		return openPortName;
	}

	public void setopenPortName(String openPortName) {
		this.openPortName = openPortName;
	}
}
