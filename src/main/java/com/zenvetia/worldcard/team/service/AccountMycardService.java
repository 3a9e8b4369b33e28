package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.dto.MycardIdentification;
import com.zenvetia.worldcard.team.dto.MycardInfo;
import com.zenvetia.worldcard.team.dto.MycardSetting;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.LangCode;
import com.zenvetia.worldcard.team.enums.VCardTarget;
import com.zenvetia.worldcard.team.web.api.vo.MycardUpdateVo;

import java.io.IOException;
import java.util.List;

/**
 * Operations on an account's my card, each keyed by a MycardIdentification that
 * getMycardIdentification resolves from a mycard id. They cover reading the card and its images as
 * Base64 by image type, turning the card on or off, creating or updating it from an update vo, and
 * listing settings by email and company. There are also exports to a vCard, an Outlook CSV and a
 * Gmail file at a given path. The read and export methods take an anonymous flag, and the exports
 * declare IOException.
 */
public interface AccountMycardService {

    MycardInfo getMycardByIdentification(MycardIdentification mycardIdentification, boolean isAnonymous);

    void updateMycardEnableOption(MycardIdentification mycardIdentification, boolean enableMycard);

    List<MycardSetting> getMycardSettings(String email, String companyGuid) throws Exception;

    void upsertMycard(MycardIdentification mycardIdentification, MycardUpdateVo mycardUpdateVo);

    String getMycardImageBase64ByTypeAndIdentification(MycardIdentification mycardIdentification, ContactImageType imageType, boolean isAnonymous);

    void exportOneVCard(MycardIdentification mycardIdentification, String cardFilePath, VCardTarget vCardTarget, boolean isAnonymous) throws IOException;

    void exportCSVForOutlook(MycardIdentification mycardIdentification, String cardFilePath, LangCode langCode, boolean isAnonymous) throws IOException;

    void exportToGmail(MycardIdentification mycardIdentification, String cardFilePath, boolean isAnonymous) throws IOException;

    MycardIdentification getMycardIdentification(String mycardId);
}
