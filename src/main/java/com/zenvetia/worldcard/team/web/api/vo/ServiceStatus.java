/*
 * Groups the ports list, an image transfer status and the backup folder path of a service check;
 * each is null until its setter runs.
 */
package com.zenvetia.worldcard.team.web.api.vo;

import com.zenvetia.worldcard.team.enums.ContactImageTransferStatus;

import java.util.List;

/**
 * Service check result: the ports in use, the contact image transfer status and the backup
 * folder.
 */
public class ServiceStatus {

	private List<ServicePort> openPortList;
	private ContactImageTransferStatus contactImageTransferStatus;
	private String backUpFolder;

	/**
	 * The list given to setopenPortList itself, so callers add to it.
	 */
	public List<ServicePort> getopenPortList() {
		return openPortList;
	}

	/**
	 * Until a list is set, getopenPortList returns null, so callers that add ports must set a list
	 * first.
	 */
	public void setopenPortList(List<ServicePort> openPortList) {
		this.openPortList = openPortList;
	}

	public ContactImageTransferStatus getContactImageTransferStatus() {
		return contactImageTransferStatus;
	}

	public void setContactImageTransferStatus(ContactImageTransferStatus contactImageTransferStatus) {
		this.contactImageTransferStatus = contactImageTransferStatus;
	}

	public String getBackUpFolder() {
		return backUpFolder;
	}

	public void setBackUpFolder(String backUpFolder) {
		this.backUpFolder = backUpFolder;
	}
}
