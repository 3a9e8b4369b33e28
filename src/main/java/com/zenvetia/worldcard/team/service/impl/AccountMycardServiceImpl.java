/*
 * Serves a person's shareable business card: it reads and writes the card JSON and images through
 * AccountMycardSettingDao, lists each account's share links with QR codes, and exports one card as
 * a vCard 3.0 file, an Outlook contact CSV or a Google contacts CSV. Single-card reads refuse a
 * disabled card to anonymous readers and refuse every reader when the account is
 * TEMPLATE_INVALIDATE or RESIGNED. Each exporter starts from the MycardInfo returned by
 * getMycardByIdentification, puts the first entries of each list into fixed columns or properties,
 * and sends the rest to a note or drops them. Static helpers at the end do CSV quoting, charset
 * choice, ASCII and CJK tests and vCard escaping.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.Utils.FieldStringFormat;
import com.zenvetia.worldcard.team.Utils.GlobalUtils;
import com.zenvetia.worldcard.team.Utils.ImageUtil;
import com.zenvetia.worldcard.team.Utils.StringUtil;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dao.AccountDao;
import com.zenvetia.worldcard.team.dao.AccountMycardSettingDao;
import com.zenvetia.worldcard.team.dao.AccountPrivateSettingDao;
import com.zenvetia.worldcard.team.dto.ContactIMInfo;
import com.zenvetia.worldcard.team.dto.ContactaddressInfo;
import com.zenvetia.worldcard.team.dto.ContactdateInfo;
import com.zenvetia.worldcard.team.dto.ContactemailInfo;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.dto.ContacturlInfo;
import com.zenvetia.worldcard.team.dto.MycardIdentification;
import com.zenvetia.worldcard.team.dto.MycardInfo;
import com.zenvetia.worldcard.team.dto.MycardSetting;
import com.zenvetia.worldcard.team.entity.Account;
import com.zenvetia.worldcard.team.entity.AccountPrivateSetting;
import com.zenvetia.worldcard.team.entity.Accountmycardsetting;
import com.zenvetia.worldcard.team.entity.Globalinfocompany;
import com.zenvetia.worldcard.team.enums.AccountSubscriptionStatus;
import com.zenvetia.worldcard.team.enums.ContactFieldType;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.ContactUrlType;
import com.zenvetia.worldcard.team.enums.FieldType;
import com.zenvetia.worldcard.team.enums.LangCode;
import com.zenvetia.worldcard.team.enums.RecognizeSourceType;
import com.zenvetia.worldcard.team.enums.ServerType;
import com.zenvetia.worldcard.team.enums.UpdateComponent;
import com.zenvetia.worldcard.team.enums.UserStatus;
import com.zenvetia.worldcard.team.enums.VCardTarget;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.PermissionDeniedException;
import com.zenvetia.worldcard.team.service.AccountMycardService;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.web.api.vo.CompanyDomainVo;
import com.zenvetia.worldcard.team.web.api.vo.MycardUpdateVo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AccountMycardServiceImpl implements AccountMycardService {

    private static final Logger LOG = LoggerFactory.getLogger(AccountMycardServiceImpl.class);

    /**
     * Number of card slots per account: getAccountMycardSettingsWithoutImage always returns
     * exactly this many settings, creating rows for missing slots, so getMycardSettings always
     * lists two cards.
     */
    private static final int DEFAULT_MYCARD_COUNT = 2;

    /**
     * Holds the card rows, addressed by card guid: the JSON content, the enable flag, and the
     * logo, front and rear image bytes, which are loaded by separate queries; it also resolves the
     * owning account from a card guid.
     */
    @Autowired
    private AccountMycardSettingDao accountMycardSettingDao;
    @Autowired
    private AccountPrivateSettingDao accountPrivateSettingDao;
    /**
     * Used only to confirm that an email belongs to an account before card slots are listed or
     * created.
     */
    @Autowired
    private AccountDao accountDao;
    /**
     * Read only on servers that are not cloud types, to fetch the COMPANY_DOMAIN_INFO entry that
     * supplies scheme, host and port for share links.
     */
    @Autowired
    private CompanyGlobalInfoService companyGlobalInfoService;
    /**
     * Supplies the ServerType that decides whether share links use a fixed cloud host or the
     * company's own domain.
     */
    @Autowired
    private RegistryService registryService;

    /**
     * Returns the card content for a decoded identification, or throws. The order of checks
     * matters: the identification is validated before any query, the enable flag is checked before
     * the account is loaded, and the account status check applies to owners and anonymous readers
     * alike. A card with no parsed content still comes back as a minimal card built from the
     * account, so the exporters that call this never receive null.
     */
    @Override
    public MycardInfo getMycardByIdentification(final MycardIdentification mycardIdentification,
                                                final boolean isAnonymous) {
        LOG.debug("mycardIdentification={}", mycardIdentification);
        // A malformed identification gets the same not-found error as a missing card, so the
        // caller cannot tell the two apart.
        if (mycardIdentification.isNotValid()) {
            throw new ItemNotFoundException("Card not found");
        }
        // Loads the row without image columns; only the enable flag and the JSON text are needed
        // here.
        Accountmycardsetting accountmycardsetting = accountMycardSettingDao.findMycardInfoWithoutImage(mycardIdentification.getGuid());
        // Only anonymous readers are bound by the enable flag; a call with isAnonymous false still
        // reads a card that is switched off.
        if (isAnonymous && !accountmycardsetting.isIsenable()) {
            throw new PermissionDeniedException("You don't have permission to access this card");
        }
        // The account lookup and status test run after the flag check and regardless of
        // isAnonymous.
        Account account = accountMycardSettingDao.findAccountByMycardGuid(mycardIdentification.getGuid());
        // An invalidated subscription template or a resigned user hides the card from everyone,
        // the owner included.
        if (AccountSubscriptionStatus.TEMPLATE_INVALIDATE.equals(account.getAccountSubscriptionStatus())
                || UserStatus.RESIGNED.equals(account.getStatus())) {
            throw new PermissionDeniedException("You don't have permission to access this card");
        }

        String mycardInfoJson = accountmycardsetting.getMycardinfo();
        // Parses the stored JSON with the date-time aware serializer; a null result switches to
        // the fallback card below.
        MycardInfo mycardInfo = GlobalUtils.getObjectFromJsonWithDateTimeSerializer(mycardInfoJson, MycardInfo.class);
        if (mycardInfo == null) {
            // Fallback card: one manually entered name whose first name is the account display
            // name, and one BUSINESS email taken from the identification itself, not from the
            // account row.
            String displayName = account.getDisplayName();
            mycardInfo = new MycardInfo();
            ContactnameInfo contactnameInfo = new ContactnameInfo();
            contactnameInfo.setFirstName(displayName);
            contactnameInfo.setRecognizeSource(RecognizeSourceType.MANUAL);
            mycardInfo.setNames(Arrays.asList(contactnameInfo));
            ContactemailInfo contactemailInfo = new ContactemailInfo();
            contactemailInfo.setValue(mycardIdentification.getEmail());
            contactemailInfo.setType(ContactFieldType.BUSINESS);
            contactemailInfo.setRecognizeSource(RecognizeSourceType.MANUAL);
            mycardInfo.setEmails(Arrays.asList(contactemailInfo));
        }
        if (isAnonymous) {
            AccountPrivateSetting accountPrivateSetting = account.getAccountPrivateSetting();
            // For anonymous reads the owner's Asian and Western surname-order preferences from the
            // account's private settings are copied onto the returned card; owner reads keep
            // whatever the JSON held for these fields.
            mycardInfo.setAsianSurnameOrderSetting(accountPrivateSetting.getAsianSurnameOrder());
            mycardInfo.setWesternSurnameOrderSetting(accountPrivateSetting.getWesternSurnameOrder());
        }
        return mycardInfo;
    }

    /**
     * Sets the enable flag of one card by guid; the flag later decides whether anonymous reads in
     * getMycardByIdentification and the image getter succeed.
     */
    @Override
    public void updateMycardEnableOption(final MycardIdentification mycardIdentification,
                                         final boolean enableMycard) {
        accountMycardSettingDao.updateMycardEnableOption(enableMycard, mycardIdentification.getGuid());
    }

    /**
     * Builds the share entries for both card slots of an account: a URL-safe id, the enable flag,
     * a public card URL and a QR code image of that URL. The base URL is chosen first because it
     * is shared by every slot; a missing company domain aborts before any slot is read or created.
     */
    @Override
    public List<MycardSetting> getMycardSettings(String email, String companyGuid) throws Exception {
        // The server type is read on every call, so each listing reflects the current registry
        // setting.
        ServerType svrType = registryService.GetServerType();

        // Default base for cloud deployments; every cloud type except ASUSTOR_NAS_AUTOMATION keeps
        // it.
        String wctBaseUrl = "https://wct.worldcardteam.com";
        if (GlobalUtils.IsCloudServerType(svrType)) {
            // ASUSTOR_NAS_AUTOMATION is a cloud type with its own fixed host.
            if (ServerType.ASUSTOR_NAS_AUTOMATION.equals(svrType)) {
                wctBaseUrl = "https://freewct.worldcardteam.com";
            }
        } else {
            // Servers that are not cloud types build links from the company's COMPANY_DOMAIN_INFO
            // entry; without it no link can be formed, so the call fails with not found.
            Globalinfocompany companyDomainInfo = companyGlobalInfoService.getPropertiesByKey("COMPANY_DOMAIN_INFO", companyGuid);
            if (companyDomainInfo == null) {
                throw new ItemNotFoundException("Company domain not found");
            }
            CompanyDomainVo companyDomain = GlobalUtils.getObjectFromJsonWithDateTimeSerializer(companyDomainInfo.getConfigValue(), CompanyDomainVo.class);
            // Composes scheme, host and port from the stored JSON; with enableHttps false and port
            // 8080 the base is the http scheme, the stored domain and :8080. The port is always
            // written, even when it is the scheme's usual one.
            wctBaseUrl = String.format("%s://%s:%d", companyDomain.isEnableHttps() ? "https" : "http", companyDomain.getDomain(), companyDomain.getPort());
        }

        List<MycardSetting> results = new ArrayList<>();
        // Always two settings, in the order the DAO returned them, with missing slots created on
        // the spot.
        List<Accountmycardsetting> settings = getAccountMycardSettingsWithoutImage(email);
        for (Accountmycardsetting setting : settings) {
            MycardIdentification mycardIdentification = new MycardIdentification(email, setting.getGuid());
            // The public id packs the owner email and the slot guid into one URL-safe string;
            // getMycardIdentification turns such ids back into an identification with
            // base64UrlDecode.
            String mycardId = GlobalUtils.base64UrlEncode(mycardIdentification);
            // The openExternalBrowser=1 parameter is part of every link, and therefore also of the
            // QR code made from it.
            String mycardInfoUrl = String.format("%s/mycard/%s?openExternalBrowser=1", wctBaseUrl, mycardId);
            // The QR code encodes this exact link string, so any change to the URL format changes
            // every generated QR image as well.
            results.add(new MycardSetting(mycardId, setting.isIsenable(), mycardInfoUrl, ImageUtil.GetQRCodeBase64(mycardInfoUrl)));
        }
        return results;
    }

    /**
     * Saves the parts of a card named in the update. rollbackFor = Exception.class makes checked
     * exceptions roll back too, so a failure while writing the front image also undoes the content
     * and logo writes made earlier in the same call.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false, rollbackFor = Exception.class)
    public void upsertMycard(final MycardIdentification mycardIdentification, final MycardUpdateVo mycardUpdateVo) {
        UpdateComponent[] updateComponents = mycardUpdateVo.getUpdateComponents();
        // A request naming no components updates every component this method handles; content,
        // logo and front image are the only ones checked below, so any other value in the array
        // has no effect here.
        if (updateComponents == null) {
            updateComponents = UpdateComponent.values();
        }
        List<UpdateComponent> updateComponentList = Arrays.asList(updateComponents);
        if (updateComponentList.contains(UpdateComponent.UC_CONTENT)) {
            // Replaces the stored JSON with the serialized result of generateMycardInfo; nothing
            // is read from the stored card first.
            String mycardInfoJson = GlobalUtils.getJsonStringWithDateTimeSerializer(mycardUpdateVo.generateMycardInfo());
            accountMycardSettingDao.updateMycardInfoJson(mycardInfoJson, mycardIdentification.getGuid());
        }
        if (updateComponentList.contains(UpdateComponent.UC_LOGO)) {
            // Logo and front image arrive as base64 text and are stored as bytes; the rear image
            // has no update path in this method.
            accountMycardSettingDao.updateMycardLogoImage(ImageUtil.convertBase64ToByteArray(mycardUpdateVo.getLogoImageBase64()), mycardIdentification.getGuid());
        }
        if (updateComponentList.contains(UpdateComponent.UC_FRONT_IMAGE)) {
            accountMycardSettingDao.updateMycardFrontImage(ImageUtil.convertBase64ToByteArray(mycardUpdateVo.getFrontImageBase64()), mycardIdentification.getGuid());
        }
    }

    /**
     * Returns one card image as base64. It applies the same anonymous enable-flag test and
     * account-status test as getMycardByIdentification, though not its isNotValid check, and reads
     * image bytes only after both pass, each type through its own DAO query.
     */
    @Override
    public String getMycardImageBase64ByTypeAndIdentification(final MycardIdentification mycardIdentification,
                                                              final ContactImageType imageType, final boolean isAnonymous) {
        Accountmycardsetting accountmycardsetting = accountMycardSettingDao.findMycardInfoWithoutImage(mycardIdentification.getGuid());
        if (isAnonymous && !accountmycardsetting.isIsenable()) {
            throw new PermissionDeniedException("You don't have permission to access this card");
        }
        Account account = accountMycardSettingDao.findAccountByMycardGuid(mycardIdentification.getGuid());
        if (AccountSubscriptionStatus.TEMPLATE_INVALIDATE.equals(account.getAccountSubscriptionStatus())
                || UserStatus.RESIGNED.equals(account.getStatus())) {
            throw new PermissionDeniedException("You don't have permission to access this card");
        }

        switch (imageType) {
            case LOGO:
                return ImageUtil.convertByteArrayToBase64(accountMycardSettingDao.findMycardLogoImage(mycardIdentification.getGuid()));
            case FRONT:
                return ImageUtil.convertByteArrayToBase64(accountMycardSettingDao.findMycardFrontImage(mycardIdentification.getGuid()));
            case REAR:
                return ImageUtil.convertByteArrayToBase64(accountMycardSettingDao.findMycardRearImage(mycardIdentification.getGuid()));
            // An image type other than logo, front or rear yields null rather than an error.
            default:
                return null;
        }
    }

    /**
     * Writes one vCard file for the card. The content comes from getMycardByIdentification, so its
     * access rules apply before any file is opened; the logo is optional.
     */
    @Override
    public void exportOneVCard(MycardIdentification mycardIdentification, String cardFilePath, VCardTarget vCardTarget, final boolean isAnonymous) throws IOException {
        MycardInfo mycardInfo = getMycardByIdentification(mycardIdentification, isAnonymous);
        String logoImageBase64 = null;
        // Any failure while reading or converting the logo is logged at debug level and swallowed;
        // the card is then written without a PHOTO line.
        try {
            logoImageBase64 = ImageUtil.convertByteArrayToBase64(accountMycardSettingDao.findMycardLogoImage(mycardIdentification.getGuid()));
        } catch (Exception ex) {
            LOG.debug(ex.toString());
        }

        switch (vCardTarget) {
            // Only APPLE_ADDRESS_BOOK gets the Apple writer; every other VCardTarget value goes to
            // the Google writer.
            case APPLE_ADDRESS_BOOK:
                exportOneVCard2AppleFile(mycardInfo, logoImageBase64, cardFilePath);
                break;
            default:
                exportOneVCard2GoogleFile(mycardInfo, logoImageBase64, cardFilePath);
                break;
        }
    }

    /**
     * Writes a two-line Outlook contact CSV: a localized header and one row of 40 values, each
     * followed by a comma. Columns are filled in header order; entries with no column of their own
     * (second names, extra jobs and addresses, fourth and later emails, extra dates, special phone
     * and URL types, nickname) are collected into a running note that fills the last column.
     */
    @Override
    public void exportCSVForOutlook(MycardIdentification mycardIdentification, String cardFilePath, LangCode langCode, final boolean isAnonymous) throws IOException {

        File file = new File(cardFilePath);
        MycardInfo mycardInfo = getMycardByIdentification(mycardIdentification, isAnonymous);
        // The file encoding follows the language through GetCharSet. Languages without a
        // mapping are written as windows-1252.
        try (Writer aFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), GetCharSet(langCode)))) {

            // Shared by all single-column phone types below; its note is read right after each
            // call.
            FieldStringFormat fieldStringFormat = new FieldStringFormat();

            // Header and cell encoding use the same langCode, so localized column names are
            // written in that language's charset.
            aFileWriter.append(GetOutlookCSVTitle(langCode));
            aFileWriter.append("\n");

            // Running note; later steps append 'label : value' pieces, each ending in a carriage
            // return, and it is written last.
            String note = "";

            String first_name = "";
            String last_name = "";
            String prefix_name = "";
            String suffix_name = "";
            String middle_name = "";
            // Only the first name entry fills the name columns; each later entry is spelled out
            // part by part in the note, including the phonetic parts that have no column.
            if (CollectionUtils.isNotEmpty(mycardInfo.getNames())) {
                boolean isFirst = true;
                for (ContactnameInfo contactnameInfo : mycardInfo.getNames()) {
                    if (isFirst) {
                        first_name = contactnameInfo.getFirstName();
                        last_name = contactnameInfo.getLastName();
                        middle_name = contactnameInfo.getMiddleName();
                        prefix_name = contactnameInfo.getPrefix();
                        suffix_name = contactnameInfo.getSuffix();

                        isFirst = false;
                    } else {
                        // Empty parts of later names add nothing, because AppendNoteValue returns
                        // an empty string for them.
                        note += AppendNoteValue(contactnameInfo.getFirstName(), "First");
                        note += AppendNoteValue(contactnameInfo.getLastName(), "Last");
                        note += AppendNoteValue(contactnameInfo.getFirstNamePronunce(), "First Phonetic");
                        note += AppendNoteValue(contactnameInfo.getLastNamePronunce(), "Last Phonetic");
                        note += AppendNoteValue(contactnameInfo.getMiddleName(), "Middle");
                        note += AppendNoteValue(contactnameInfo.getPrefix(), "Prefix");
                        note += AppendNoteValue(contactnameInfo.getSuffix(), "Suffix");
                    }
                }
            }

            // Four name columns in header order: first, middle, last, suffix. The prefix read
            // above has no column and is not written.
            appendValueByLocal(aFileWriter, FieldType.STRING, first_name, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, middle_name, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, last_name, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, suffix_name, langCode);

            String company = "";
            String department = "";
            String job_title = "";
            // Same split as names: the first job fills company, department and title, and later
            // jobs go to the note together with their company reading.
            if (CollectionUtils.isNotEmpty(mycardInfo.getJobinfos())) {
                boolean isFirst = true;
                for (ContactjobinfoInfo contactJobInfo : mycardInfo.getJobinfos()) {
                    if (isFirst) {
                        isFirst = false;
                        company = contactJobInfo.getCompanyName();
                        job_title = contactJobInfo.getJobTitle();
                        department = contactJobInfo.getDepartment();
                    } else
                    {
                        note += AppendNoteValue(contactJobInfo.getCompanyName(), "Company");
                        note += AppendNoteValue(contactJobInfo.getCompanyPronunce(), "Company Phonetic");
                        note += AppendNoteValue(contactJobInfo.getJobTitle(), "Job Title");
                        note += AppendNoteValue(contactJobInfo.getDepartment(), "Department");
                    }
                }
            }

            // Written as company, department, title to match the header, not in the order the
            // values were read.
            appendValueByLocal(aFileWriter, FieldType.STRING, company, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, department, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, job_title, langCode);

            // Holds the address being handled in each of the three type passes below.
            ContactaddressInfo contactaddressInfo = null;

            // Records whether the current type block's five columns are already written; reset
            // before each of the three blocks.
            boolean isExport = false;

            // Work
            if (CollectionUtils.isNotEmpty(mycardInfo.getAddresses())) {
                // Work block: the first BUSINESS address fills street, city, state, postal code
                // and country; every later BUSINESS address goes to the note as one full address.
                for (ContactaddressInfo contact : mycardInfo.getAddresses()) {
                    if (contact.getType() == ContactFieldType.BUSINESS) {
                        contactaddressInfo = contact;
                        if (!isExport) {
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getStreet(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getCity(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getState(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getZip(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getCountryName(), langCode);
                            isExport = true;
                        } else {
                            note += AppendNoteValue(contactaddressInfo.GetFullAddress(), "Address (Work)");
                        }
                    }
                }
            }
            // No BUSINESS address: five empty cells keep the later columns aligned with the
            // header; without them every following value would shift left by five.
            if (!isExport) {
                for (int i = 0; i < 5; i++) {
                    appendValueByLocal(aFileWriter, FieldType.STRING, "", langCode);
                }
            }

            // Home
            isExport = false;
            // Home block, same pattern for HOME addresses; addresses of other types are skipped in
            // this pass.
            if (CollectionUtils.isNotEmpty(mycardInfo.getAddresses())) {
                for (ContactaddressInfo contact : mycardInfo.getAddresses()) {
                    if (contact.getType() == ContactFieldType.HOME) {
                        contactaddressInfo = contact;
                        if (!isExport) {
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getStreet(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getCity(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getState(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getZip(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getCountryName(), langCode);
                            isExport = true;
                        } else {
                            note += AppendNoteValue(contactaddressInfo.GetFullAddress(), "Address (Home)");
                        }
                    }
                }
            }
            if (!isExport) {
                for (int i = 0; i < 5; i++) {
                    appendValueByLocal(aFileWriter, FieldType.STRING, "", langCode);
                }
            }

            // Other
            isExport = false;
            // Other block, same pattern for OTHER addresses; an address whose type is none of
            // BUSINESS, HOME and OTHER is never exported.
            if (CollectionUtils.isNotEmpty(mycardInfo.getAddresses())) {
                for (ContactaddressInfo contact : mycardInfo.getAddresses()) {
                    if (contact.getType() == ContactFieldType.OTHER) {
                        contactaddressInfo = contact;
                        if (!isExport) {
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getStreet(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getCity(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getState(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getZip(), langCode);
                            appendValueByLocal(aFileWriter, FieldType.STRING, contactaddressInfo.getCountryName(), langCode);
                            isExport = true;
                        } else {
                            note += AppendNoteValue(contactaddressInfo.GetFullAddress(), "Address (Other)");
                        }
                    }
                }
            }
            if (!isExport) {
                for (int i = 0; i < 5; i++) {
                    appendValueByLocal(aFileWriter, FieldType.STRING, "", langCode);
                }
            }

            // Ten phone columns: work and home have two each, every other type one.
            String phone_work0 = "";
            String phone_work1 = "";
            String phone_home0 = "";
            String phone_home1 = "";
            String phone_work_fax = "";
            String phone_home_fax = "";
            String phone_mobile = "";
            String phone_main = "";
            String phone_pager = "";
            String phone_other = "";

            if (CollectionUtils.isNotEmpty(mycardInfo.getPhones())) {
                // The home and work pairs each use their own FieldStringFormat, read back through
                // getFieldTwo, so the two pairs never share an instance.
                FieldStringFormat HomeStringFormat = new FieldStringFormat();
                FieldStringFormat WorkStringFormat = new FieldStringFormat();

                for (ContactphoneInfo contactPhoneInfo : mycardInfo.getPhones()) {
                    switch (contactPhoneInfo.getType()) {
                        case HOME_TEL:
                            // ConvertTwoValue receives both current home cells, the new number,
                            // the running note and a label; its return value becomes the first
                            // cell, while getFieldTwo and getNote supply the second cell and the
                            // note, read before the instance is used again.
                            phone_home0 = HomeStringFormat.ConvertTwoValue(
                                    phone_home0,
                                    phone_home1,
                                    contactPhoneInfo.getValue(),
                                    note, "Phone(Home)");
                            phone_home1 = HomeStringFormat.getFieldTwo();
                            note = HomeStringFormat.getNote();
                            break;
                        case BUSINESS_TEL:
                            phone_work0 = WorkStringFormat.ConvertTwoValue(
                                    phone_work0,
                                    phone_work1,
                                    contactPhoneInfo.getValue(),
                                    note,
                                    "Phone(Work)");
                            phone_work1 = WorkStringFormat.getFieldTwo();
                            note = WorkStringFormat.getNote();
                            break;
                        case HOME_FAX:
                            // Single-column types hand ConvertValue the current cell, the new
                            // number, the note and a label and take back the cell; the note is
                            // reassigned from getNote every time so nothing the formatter added is
                            // lost.
                            phone_home_fax = fieldStringFormat.ConvertValue(phone_home_fax, contactPhoneInfo.getValue(), note, "Phone(HomeFax)");
                            note = fieldStringFormat.getNote();
                            break;
                        case BUSINESS_FAX:
                            phone_work_fax = fieldStringFormat.ConvertValue(phone_work_fax, contactPhoneInfo.getValue(), note, "Phone(WorkFax)");
                            note = fieldStringFormat.getNote();
                            break;
                        case OTHER_TEL:
                            phone_other = fieldStringFormat.ConvertValue(phone_other, contactPhoneInfo.getValue(), note, "Phone(Other)");
                            note = fieldStringFormat.getNote();
                            break;
                        case CELL:
                            phone_mobile = fieldStringFormat.ConvertValue(phone_mobile, contactPhoneInfo.getValue(), note, "Phone(Mobile)");
                            note = fieldStringFormat.getNote();
                            break;
                        case MAIN:
                            phone_main = fieldStringFormat.ConvertValue(phone_main, contactPhoneInfo.getValue(), note, "Phone(Main)");
                            note = fieldStringFormat.getNote();
                            break;
                        case BBCALL:
                            phone_pager = fieldStringFormat.ConvertValue(phone_pager, contactPhoneInfo.getValue(), note, "Phone(Pager)");
                            note = fieldStringFormat.getNote();
                            break;
                        case GOOGLE_VOICE:
                            // Google Voice and iPhone numbers have no Outlook column and go to the
                            // note only; phone types not listed in this switch are dropped.
                            note += "Phone(Google Voice) : " + contactPhoneInfo.getValue() + "\r";
                            break;
                        case IPHONE:
                            note += "Phone(iPhone) : " + contactPhoneInfo.getValue() + "\r";
                            break;
                    }
                }
            }
            // Order follows the header: work fax, work, work 2, home fax, home, home 2, then
            // pager, company main, mobile, other.
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_work_fax, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_work0, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_work1, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_home_fax, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_home0, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_home1, langCode);

            appendValueByLocal(aFileWriter, FieldType.STRING, phone_pager, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_main, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_mobile, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, phone_other, langCode);

            // Holds the email being handled in the loop below.
            ContactemailInfo contactemailInfo = null;

            String email_address1 = "";
            String email_address2 = "";
            String email_address3 = "";

            // The first three emails fill the three address columns in list order, whatever their
            // type; an empty or null value leaves its slot open, so the next email takes it.
            if (CollectionUtils.isNotEmpty(mycardInfo.getEmails())) {
                for (ContactemailInfo contact : mycardInfo.getEmails()) {
                    contactemailInfo = contact;
                    if (StringUtils.isEmpty(email_address1)) {
                        email_address1 = contactemailInfo.getValue();
                    } else if (StringUtils.isEmpty(email_address2)) {
                        email_address2 = contactemailInfo.getValue();
                    } else if (StringUtils.isEmpty(email_address3)) {
                        email_address3 = contactemailInfo.getValue();
                    } else {

                        // From the fourth filled email on, the value goes to the note labeled by
                        // type; a type outside HOME, BUSINESS and OTHER adds nothing.
                        switch (contactemailInfo.getType()) {
                            case HOME:
                                note += "Email (Home) : " + contactemailInfo.getValue() + "\r";
                                break;
                            case BUSINESS:
                                note += "Email (Work) : " + contactemailInfo.getValue() + "\r";
                                break;
                            case OTHER:
                                note += "Email (Other) : " + contactemailInfo.getValue() + "\r";
                                break;
                        }
                    }
                }
            }
            appendValueByLocal(aFileWriter, FieldType.STRING, email_address1, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, email_address2, langCode);
            appendValueByLocal(aFileWriter, FieldType.STRING, email_address3, langCode);

            ContacturlInfo contacturlInfo = null;

            String web_homepage = "";
            // Only MAIN URLs reach the web page column; each MAIN URL overwrites it, so the last
            // one wins, and each is also copied to the note. The other types go to the note only.
            if (CollectionUtils.isNotEmpty(mycardInfo.getUrls())) {
                for (ContacturlInfo contact : mycardInfo.getUrls()) {
                    contacturlInfo = contact;
                    switch (contacturlInfo.getType()) {
                        case MAIN:
                            web_homepage = contacturlInfo.getValue();
                            note += AppendNoteValue(contacturlInfo.getValue(), "URL (Homepage)");
                            break;
                        case HOME:
                            note += "URL (Home) : " + contacturlInfo.getValue() + "\r";
                            break;
                        case BUSINESS:
                            note += "URL (Work) : " + contacturlInfo.getValue() + "\r";
                            break;
                        case PERSONAL:
                            note += "URL (Profile) : " + contacturlInfo.getValue() + "\r";
                            break;
                        case BLOG:
                            note += "URL (Blog) : " + contacturlInfo.getValue() + "\r";
                            break;
                        case OTHER:
                            note += "URL (Other) : " + contacturlInfo.getValue() + "\r";
                            break;
                    }
                }
            }

            appendValueByLocal(aFileWriter, FieldType.STRING, web_homepage, langCode);

            // Outlook dates use a slash-separated year/month/day pattern; one formatter serves
            // birthday, anniversary and note dates.
            DateTimeFormatter outlooktimefmater = DateTimeFormat.forPattern("yyyy/MM/dd");
            String birthday = "";
            if (mycardInfo.getBirthday() != null) {
                birthday = outlooktimefmater.print(mycardInfo.getBirthday());
            }
            // DATE cells are quoted but not escaped, since a formatted date holds no quote
            // character.
            appendValueByLocal(aFileWriter, FieldType.DATE, birthday, langCode);

            String anniversary = "";

            // The first CELEBRATION date fills the anniversary column and later ones go to the
            // note; OTHER dates are note-only, and any other type is dropped.
            if (CollectionUtils.isNotEmpty(mycardInfo.getDates())) {
                for (ContactdateInfo contactdateInfo : mycardInfo.getDates()) {
                    switch (contactdateInfo.getType()) {

                        case CELEBRATION:
                            if (StringUtil.IsStringNullorEmpty(anniversary)) {
                                anniversary = outlooktimefmater.print(contactdateInfo.getValue());
                            } else {
                                note += AppendNoteValue(outlooktimefmater.print(contactdateInfo.getValue()), "Anniversary");
                            }
                            break;
                        case OTHER:
                            note += "Date (Other) : " + outlooktimefmater.print(contactdateInfo.getValue()) + "\r";
                            break;
                    }
                }
            }

            appendValueByLocal(aFileWriter, FieldType.DATE, anniversary, langCode);

            // Nickname has no Outlook column, so it is kept in the note.
            if (StringUtils.isNotEmpty(mycardInfo.getNickname())) {
                note += "Nickname : " + mycardInfo.getNickname() + "\r";
            }

            // Category
            String category = "";
            // The Categories column is always written empty.
            appendValueByLocal(aFileWriter, FieldType.STRING, category, langCode);

            // The user's own note comes after all generated lines, with no trailing carriage
            // return.
            if (StringUtils.isNotEmpty(mycardInfo.getNote())) {
                note += mycardInfo.getNote();
            }

            // The assembled note is quoted and escaped like any string; its carriage returns stay
            // inside the quotes, so the row remains one CSV record.
            appendValueByLocal(aFileWriter, FieldType.STRING, note, langCode);

            // Ends the data row with CRLF; the header line above ends with a bare LF.
            appendValueBySeparator(aFileWriter, "\r\n", langCode);
            aFileWriter.flush();
            aFileWriter.close();

        } catch (Exception ex) {
            // Failures are logged at debug level and rethrown unchanged, so the caller sees the
            // original exception.
            LOG.debug(ex.toString());
            throw ex;
        }
    }

    /**
     * Writes a Google contacts CSV with one row. Unlike the Outlook export, each value type has
     * its own cell, several values of one type are merged into that cell through ConverGoogleFmt,
     * and list types are written as fixed label and value pairs; only the card's own note fills
     * Notes, and entries without a cell are dropped.
     */
    @Override
    public void exportToGmail(MycardIdentification mycardIdentification, String cardFilePath, final boolean isAnonymous) throws IOException {
        File file = new File(cardFilePath);
        MycardInfo mycardInfo = getMycardByIdentification(mycardIdentification, isAnonymous);
        // The file is always UTF-16, whatever the language; Java's UTF-16 encoder writes a
        // byte-order mark and then big-endian text.
        try (Writer aFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-16"))) {
            // Column groups in order: seven name cells, birthday, two event pairs, three email
            // pairs, one IM pair, four organization cells, ten phone pairs, six website pairs,
            // three six-cell address groups, nickname and notes. Every write below follows exactly
            // this order, so adding a cell means changing both.
            aFileWriter.append("Given Name,Additional Name,Family Name,Given Name Yomi,Family Name Yomi,Name Prefix,Name Suffix,Birthday,Event 1 - Type,Event 1 - Value,Event 2 - Type,Event 2 - Value,E-mail 1 - Type,E-mail 1 - Value,E-mail 2 - Type,E-mail 2 - Value,E-mail 3 - Type,E-mail 3 - Value,IM 1 - Service,IM 1 - Value,Organization 1 - Name,Organization 1 - Yomi Name,Organization 1 - Title,Organization 1 - Department,Phone 1 - Type,Phone 1 - Value,Phone 2 - Type,Phone 2 - Value,Phone 3 - Type,Phone 3 - Value,Phone 4 - Type,Phone 4 - Value,Phone 5 - Type,Phone 5 - Value,Phone 6 - Type,Phone 6 - Value,Phone 7 - Type,Phone 7 - Value,Phone 8 - Type,Phone 8 - Value,Phone 9 - Type,Phone 9 - Value,Phone 10 - Type,Phone 10 - Value,Website 1 - Type,Website 1 - Value,Website 2 - Type,Website 2 - Value,Website 3 - Type,Website 3 - Value,Website 4 - Type,Website 4 - Value,Website 5 - Type,Website 5 - Value,Website 6 - Type,Website 6 - Value,Address 1 - Type,Address 1 - Street,Address 1 - City,Address 1 - Region,Address 1 - Postal Code,Address 1 - Country,Address 2 - Type,Address 2 - Street,Address 2 - City,Address 2 - Region,Address 2 - Postal Code,Address 2 - Country,Address 3 - Type,Address 3 - Street,Address 3 - City,Address 3 - Region,Address 3 - Postal Code,Address 3 - Country,Nickname,Notes");
            aFileWriter.append("\n");

            ContactnameInfo contactNameInfo = null;

            String additional_name = "";// middlename
            String first_name = "";
            String first_name_phonetic = "";
            String last_name = "";
            String last_name_phonetic = "";
            String prefix_name = "";
            String suffix_name = "";

            // Only the first name entry is used; later entries are dropped.
            if (CollectionUtils.isNotEmpty(mycardInfo.getNames())) {
                for (ContactnameInfo contact : mycardInfo.getNames()) {
                    contactNameInfo = contact;
                    first_name = contactNameInfo.getFirstName();
                    first_name_phonetic = contactNameInfo.getFirstNamePronunce();
                    last_name = contactNameInfo.getLastName();
                    last_name_phonetic = contactNameInfo.getLastNamePronunce();
                    prefix_name = contactNameInfo.getPrefix();
                    suffix_name = contactNameInfo.getSuffix();
                    additional_name = contactNameInfo.getMiddleName();// middlename
                    break;
                }
            }
            appendValue(aFileWriter, FieldType.STRING, first_name);
            appendValue(aFileWriter, FieldType.STRING, additional_name);
            appendValue(aFileWriter, FieldType.STRING, last_name);
            appendValue(aFileWriter, FieldType.STRING, first_name_phonetic);
            appendValue(aFileWriter, FieldType.STRING, last_name_phonetic);
            appendValue(aFileWriter, FieldType.STRING, prefix_name);
            appendValue(aFileWriter, FieldType.STRING, suffix_name);

            String birthday = "";
            // One formatter instance serves every merged cell in this export.
            FieldStringFormat fieldStringFormat = new FieldStringFormat();

            // Google dates use a dash-separated year-month-day pattern.
            DateTimeFormatter timefmater = DateTimeFormat.forPattern("yyyy-MM-dd");


            if (mycardInfo.getBirthday() != null) {
                birthday = timefmater.print(mycardInfo.getBirthday());
            }
            appendValue(aFileWriter, FieldType.DATE, birthday);

            String anniversary = "";
            String other = "";

            if (CollectionUtils.isNotEmpty(mycardInfo.getDates())) {
                for (ContactdateInfo contactdateInfo : mycardInfo.getDates()) {
                    // Entries without a value are skipped; CELEBRATION dates merge into the
                    // anniversary cell and OTHER dates into the other cell, while other types are
                    // dropped.
                    if (contactdateInfo.getValue() != null) {
                        switch (contactdateInfo.getType()) {
                            case CELEBRATION:
                                anniversary = fieldStringFormat.ConverGoogleFmt(
                                        anniversary,
                                        timefmater.print(contactdateInfo.getValue()));
                                break;
                            case OTHER:
                                other = fieldStringFormat.ConverGoogleFmt(
                                        other,
                                        timefmater.print(contactdateInfo.getValue()));
                                break;
                        }
                    }
                }
            }

            // Event pairs carry fixed labels, Anniversary then Other, written even when their
            // values are empty.
            appendValue(aFileWriter, FieldType.STRING, "Anniversary");
            appendValue(aFileWriter, FieldType.DATE, anniversary);
            appendValue(aFileWriter, FieldType.STRING, "Other");
            appendValue(aFileWriter, FieldType.DATE, other);

            String email_work = "";
            String email_home = "";
            String email_other = "";

            if (CollectionUtils.isNotEmpty(mycardInfo.getEmails())) {
                for (ContactemailInfo contactemailInfo : mycardInfo.getEmails()) {
                    // Emails merge per type into three cells written as Home, Work, Other pairs; a
                    // type outside these three is dropped.
                    switch (contactemailInfo.getType()) {
                        case HOME:
                            email_home = fieldStringFormat.ConverGoogleFmt(email_home, contactemailInfo.getValue());
                            break;
                        case BUSINESS:
                            email_work = fieldStringFormat.ConverGoogleFmt(email_work, contactemailInfo.getValue());
                            break;
                        case OTHER:
                            email_other = fieldStringFormat.ConverGoogleFmt(email_other, contactemailInfo.getValue());
                            break;
                    }
                }
            }
            appendValue(aFileWriter, FieldType.STRING, "Home");
            appendValue(aFileWriter, FieldType.STRING, email_home);
            appendValue(aFileWriter, FieldType.STRING, "Work");
            appendValue(aFileWriter, FieldType.STRING, email_work);
            appendValue(aFileWriter, FieldType.STRING, "Other");
            appendValue(aFileWriter, FieldType.STRING, email_other);

            String service = "";
            String service_value = "";
            // All IMs share the single IM pair: service names and values are joined with ' ::: '
            // in list order, so WhatsApp 'a' followed by Skype 'b' gives service 'WhatsApp :::
            // Skype' and value 'a ::: b'. Entries with empty values are skipped.
            if (CollectionUtils.isNotEmpty(mycardInfo.getIMs())) {
                for (ContactIMInfo contactIMInfo : mycardInfo.getIMs()) {
                    if (StringUtils.isNotEmpty(contactIMInfo.getValue())) {
                        // The separator goes into both cells before the type is examined, once at
                        // least one service name has been written.
                        if (service.length() > 0) {
                            service += " ::: ";
                            service_value += " ::: ";
                        }
                        boolean bExport = true;
                        switch (contactIMInfo.getType()) {
                            case WHATS_APP:
                                service += "WhatsApp";
                                break;
                            case ZOOM:
                                service += "Zoom";
                                break;
                            case LINE:
                                service += "Line";
                                break;
                            case WECHAT:
                                service += "WeChat";
                                break;
                            case MSN:
                                service += "MSN";
                                break;
                            case SKYPE:
                                service += "Skype";
                                break;
                            case QQ:
                                service += "QQ";
                                break;
                            case YAHOO:
                                service += "Yahoo!";
                                break;
                            case ICQ:
                                service += "ICQ";
                                break;
                            case GOOGLE_TALK:
                                service += "Google Talk";
                                break;
                            case JABBER:
                                service += "Jabber";
                                break;
                            case AIM:
                                service += "Aim";
                                break;
                            default:
                                // A type without a mapped name contributes no service name and no
                                // value.
                                bExport = false;
                        }

                        if (bExport) {
                            service_value += contactIMInfo.getValue();
                        }
                    }
                }
            }
            appendValue(aFileWriter, FieldType.STRING, service);
            appendValue(aFileWriter, FieldType.STRING, service_value);

            String company = "";
            String company_phonetic = "";
            String department = "";
            String job_title = "";
            // Only the first job entry is used.
            if (CollectionUtils.isNotEmpty(mycardInfo.getJobinfos())) {
                for (ContactjobinfoInfo contactJobInfo : mycardInfo.getJobinfos()) {
                    company = contactJobInfo.getCompanyName();
                    company_phonetic = contactJobInfo.getCompanyPronunce();
                    department = contactJobInfo.getDepartment();
                    job_title = contactJobInfo.getJobTitle();
                    break;
                }
            }

            appendValue(aFileWriter, FieldType.STRING, company);
            appendValue(aFileWriter, FieldType.STRING, company_phonetic);
            appendValue(aFileWriter, FieldType.STRING, job_title);
            appendValue(aFileWriter, FieldType.STRING, department);

            String phone_work = "";
            String phone_home = "";
            String phone_work_fax = "";
            String phone_home_fax = "";

            String phone_mobile = "";
            String phone_iphone = "";
            String phone_main = "";
            String phone_pager = "";
            String phone_google_voice = "";
            String phone_other = "";

            // Each phone type merges into its own cell; the ten cells are then written as fixed
            // label and value pairs, matching the header's ten phone pairs.
            if (CollectionUtils.isNotEmpty(mycardInfo.getPhones())) {
                for (ContactphoneInfo contactPhoneInfo : mycardInfo.getPhones()) {
                    switch (contactPhoneInfo.getType()) {
                        case HOME_TEL:
                            phone_home = fieldStringFormat.ConverGoogleFmt(
                                    phone_home,
                                    contactPhoneInfo.getValue());
                            break;
                        case BUSINESS_TEL:
                            phone_work = fieldStringFormat.ConverGoogleFmt(
                                    phone_work,
                                    contactPhoneInfo.getValue());
                            break;
                        case HOME_FAX:
                            phone_home_fax = fieldStringFormat.ConverGoogleFmt(
                                    phone_home_fax,
                                    contactPhoneInfo.getValue());
                            break;
                        case BUSINESS_FAX:
                            phone_work_fax = fieldStringFormat.ConverGoogleFmt(
                                    phone_work_fax,
                                    contactPhoneInfo.getValue());
                            break;
                        case OTHER_TEL:
                            phone_other = fieldStringFormat.ConverGoogleFmt(phone_other, contactPhoneInfo.getValue());
                            break;
                        case CELL:
                            phone_mobile = fieldStringFormat.ConverGoogleFmt(phone_mobile, contactPhoneInfo.getValue());
                            break;
                        case MAIN:
                            phone_main = fieldStringFormat.ConverGoogleFmt(phone_main, contactPhoneInfo.getValue());
                            break;
                        case BBCALL:
                            phone_pager = fieldStringFormat.ConverGoogleFmt(phone_pager, contactPhoneInfo.getValue());
                            break;
                        case GOOGLE_VOICE:
                            phone_google_voice = fieldStringFormat.ConverGoogleFmt(phone_google_voice, contactPhoneInfo.getValue());
                            break;
                        case IPHONE:
                            phone_iphone = fieldStringFormat.ConverGoogleFmt(phone_iphone, contactPhoneInfo.getValue());
                            break;
                    }
                }
            }

            // Label order here decides which header pair each number lands in, so it must stay in
            // step with the ten cells above.
            appendValue(aFileWriter, FieldType.STRING, "Work");
            appendValue(aFileWriter, FieldType.STRING, phone_work);
            appendValue(aFileWriter, FieldType.STRING, "Home");
            appendValue(aFileWriter, FieldType.STRING, phone_home);
            appendValue(aFileWriter, FieldType.STRING, "Work Fax");
            appendValue(aFileWriter, FieldType.STRING, phone_work_fax);
            appendValue(aFileWriter, FieldType.STRING, "Home Fax");
            appendValue(aFileWriter, FieldType.STRING, phone_home_fax);
            appendValue(aFileWriter, FieldType.STRING, "Mobile");
            appendValue(aFileWriter, FieldType.STRING, phone_mobile);
            appendValue(aFileWriter, FieldType.STRING, "iPhone");
            appendValue(aFileWriter, FieldType.STRING, phone_iphone);
            appendValue(aFileWriter, FieldType.STRING, "Main");
            appendValue(aFileWriter, FieldType.STRING, phone_main);
            appendValue(aFileWriter, FieldType.STRING, "Pager");
            appendValue(aFileWriter, FieldType.STRING, phone_pager);
            appendValue(aFileWriter, FieldType.STRING, "Google Voice");
            appendValue(aFileWriter, FieldType.STRING, phone_google_voice);
            appendValue(aFileWriter, FieldType.STRING, "Other");
            appendValue(aFileWriter, FieldType.STRING, phone_other);

            String web_work = "";
            String web_home = "";
            String web_homepage = "";
            String web_blog = "";
            String web_profile = "";
            String web_other = "";

            // URL types merge the same way into six cells for the header's six website pairs.
            if (CollectionUtils.isNotEmpty(mycardInfo.getUrls())) {
                for (ContacturlInfo contacturlInfo : mycardInfo.getUrls()) {
                    switch (contacturlInfo.getType()) {
                        case MAIN:
                            web_homepage = fieldStringFormat.ConverGoogleFmt(
                                    web_homepage,
                                    contacturlInfo.getValue());
                            break;
                        case HOME:
                            web_home = fieldStringFormat.ConverGoogleFmt(
                                    web_home,
                                    contacturlInfo.getValue());
                            break;

                        case BUSINESS:
                            web_work = fieldStringFormat.ConverGoogleFmt(
                                    web_work,
                                    contacturlInfo.getValue());
                            break;

                        case PERSONAL:
                            web_profile = fieldStringFormat.ConverGoogleFmt(
                                    web_profile,
                                    contacturlInfo.getValue());
                            break;
                        case BLOG:
                            web_blog = fieldStringFormat.ConverGoogleFmt(
                                    web_blog,
                                    contacturlInfo.getValue());
                            break;
                        case OTHER:
                            web_other = fieldStringFormat.ConverGoogleFmt(
                                    web_other,
                                    contacturlInfo.getValue());
                            break;
                    }
                }
            }

            appendValue(aFileWriter, FieldType.STRING, "Work");
            appendValue(aFileWriter, FieldType.STRING, web_work);
            appendValue(aFileWriter, FieldType.STRING, "Home");
            appendValue(aFileWriter, FieldType.STRING, web_home);
            appendValue(aFileWriter, FieldType.STRING, "Homepage");
            appendValue(aFileWriter, FieldType.STRING, web_homepage);
            appendValue(aFileWriter, FieldType.STRING, "Blog");
            appendValue(aFileWriter, FieldType.STRING, web_blog);
            appendValue(aFileWriter, FieldType.STRING, "Profile");
            appendValue(aFileWriter, FieldType.STRING, web_profile);
            appendValue(aFileWriter, FieldType.STRING, "Other");
            appendValue(aFileWriter, FieldType.STRING, web_other);

            ContactaddressInfo contactaddressInfo = null;
            // Counts address groups written; the header has room for three.
            int outputAddressCount = 0;
            if (CollectionUtils.isNotEmpty(mycardInfo.getAddresses())) {
                for (ContactaddressInfo contact : mycardInfo.getAddresses()) {
                    contactaddressInfo = contact;

                    boolean bAdd = true;
                    // The type label is written first; an address of any other type writes nothing
                    // and is not counted.
                    switch (contactaddressInfo.getType()) {
                        case HOME:
                            appendValue(aFileWriter, FieldType.STRING, "Home");
                            break;
                        case BUSINESS:
                            appendValue(aFileWriter, FieldType.STRING, "Work");
                            break;
                        case OTHER:
                            appendValue(aFileWriter, FieldType.STRING, "Other");
                            break;
                        default:
                            bAdd = false;
                    }

                    if (bAdd) {

                        appendValue(aFileWriter, FieldType.STRING, contactaddressInfo.getStreet());
                        appendValue(aFileWriter, FieldType.STRING, contactaddressInfo.getCity());
                        appendValue(aFileWriter, FieldType.STRING, contactaddressInfo.getState());
                        appendValue(aFileWriter, FieldType.STRING, contactaddressInfo.getZip());
                        appendValue(aFileWriter, FieldType.STRING, contactaddressInfo.getCountryName());
                        outputAddressCount++;
                    }
                    // Stops once three groups are out, so extra addresses are dropped instead of
                    // spilling into nickname and notes.
                    if (outputAddressCount >= 3) {
                        break;
                    }
                }
            }

            // Pads each missing group with six empty cells, the type plus five fields, so nickname
            // and notes land in their own columns; with one address written, twelve empty cells
            // follow.
            for (int iIdx = outputAddressCount; iIdx < 3; iIdx++) {
                for (int jIdx = 0; jIdx < 6; jIdx++) {
                    appendValue(aFileWriter, FieldType.STRING, "");
                }
            }

            // Nickname and note come straight from the card; null values become empty cells.
            String nickname = mycardInfo.getNickname();
            appendValue(aFileWriter, FieldType.STRING, nickname);
            String note = mycardInfo.getNote();
            appendValue(aFileWriter, FieldType.STRING, note);
            // Ends the row with LF after the comma that follows the notes cell.
            aFileWriter.append("\n");
            aFileWriter.flush();
            aFileWriter.close();
        } catch (Exception ex) {
            LOG.debug(ex.toString());
            throw ex;
        }
    }

    /**
     * Turns a public card id back into an identification with GlobalUtils.base64UrlDecode. A null
     * result, an identification failing isNotValid and any decoding exception all end in the same
     * not-found error naming the id.
     */
    @Override
    public MycardIdentification getMycardIdentification(final String mycardId) {
        try {
            MycardIdentification mycardIdentification = GlobalUtils.base64UrlDecode(mycardId, MycardIdentification.class);
            if (mycardIdentification == null || mycardIdentification.isNotValid()) {
                throw new ItemNotFoundException(String.format("mycardId=%s not found", mycardId));
            }
            return mycardIdentification;
        } catch (Exception ex) {
            // Also catches the not-found thrown inside the try and replaces it with an identical
            // one, so every failure path carries one message.
            throw new ItemNotFoundException(String.format("mycardId=%s not found", mycardId));
        }
    }

    /**
     * Writes one vCard 3.0 card in UTF-8 with CRLF line ends. A property carries CHARSET=UTF-8
     * only when its text holds a non-ASCII character, as IsASCII decides. In output it differs
     * from the Apple writer only in how iPhone numbers are typed.
     */
    private void exportOneVCard2GoogleFile(MycardInfo mycardInfo, String logoImageBase64, String cardFilePath) throws IOException {
        LOG.debug("exportOneVCard 1");
        final String LABEL_PARAM = "LABEL";
        final String NL = "\r\n";
        LOG.debug("exportOneVCard 2");
        Writer ptrCardBuffer = null;
        try {
            // Opening creates or truncates the target file; if that fails the exception propagates
            // before anything is written.
            ptrCardBuffer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cardFilePath), "UTF-8"));
        } catch(Exception ee) {
            throw ee;
        }
        try {
            if (ptrCardBuffer != null) {
                // BEGIN and VERSION come first; END:VCARD closes the card near the end.
                ptrCardBuffer.append("BEGIN:VCARD").append(NL);
                ptrCardBuffer.append("VERSION:3.0").append(NL);

                // Export data of name
                if (CollectionUtils.isNotEmpty(mycardInfo.getNames())) {
                    // Only the first name entry is exported.
                    final ContactnameInfo nameInfo = mycardInfo.getNames().get(0);
                    String prefixName = nameInfo.getPrefix();
                    String firstName = nameInfo.getFirstName();
                    String middleName = nameInfo.getMiddleName();
                    String lastName = nameInfo.getLastName();
                    String suffixName = nameInfo.getSuffix();
                    boolean IsUTF8 = false;

                    // Check if string is ASCII
                    ptrCardBuffer.append("FN");
                    // FN gets the charset parameter if any of the five name parts is non-ASCII;
                    // the outcome is kept in IsUTF8 so N carries the same parameter.
                    if (!IsASCII(lastName) || !IsASCII(firstName) || !IsASCII(middleName)
                            || !IsASCII(prefixName) || !IsASCII(suffixName)) {
                        ptrCardBuffer.append(";CHARSET=UTF-8");
                        IsUTF8 = true;
                    } else {
                        IsUTF8 = false;
                    }

                    // This concatenation only feeds the CJK test; a null part becomes the text
                    // null, which holds no CJK character and so does not change the result.
                    String connectName = prefixName + firstName + middleName + lastName + suffixName;
                    // Check if is CJK
                    if (isCJKString(connectName)) {
                        // CJK names are written without separators in prefix, family, middle,
                        // given, suffix order, so family name 王 and given name 小明 give the display
                        // name 王小明.
                        ptrCardBuffer.append(":").append(prefixName != null ? prefixName.trim() : "")
                                .append(lastName != null ? lastName.trim() : "")
                                .append(middleName != null ? middleName.trim() : "")
                                .append(firstName != null ? firstName.trim() : "")
                                .append(suffixName != null ? suffixName.trim() : "").append(NL);
                    } else {
                        // Other names are written prefix, given, middle, family, suffix with one
                        // space between each pair of parts, also when a part is empty.
                        ptrCardBuffer.append(":").append(prefixName != null ? prefixName.trim() : "").append(" ")
                                .append(firstName != null ? firstName.trim() : "").append(" ")
                                .append(middleName != null ? middleName.trim() : "").append(" ")
                                .append(lastName != null ? lastName.trim() : "").append(" ")
                                .append(suffixName != null ? suffixName.trim() : "").append(NL);
                    }

                    // N lists family, given, middle, prefix and suffix separated by semicolons,
                    // the structured order vCard uses, with null parts as empty components.
                    ptrCardBuffer.append("N");
                    if (IsUTF8) {
                        ptrCardBuffer.append(";CHARSET=UTF-8");
                    }
                    ptrCardBuffer.append(":").append(lastName != null ? lastName.trim() : "").append(";")
                            .append(firstName != null ? firstName.trim() : "").append(";")
                            .append(middleName != null ? middleName.trim() : "").append(";")
                            .append(prefixName != null ? prefixName.trim() : "").append(";")
                            .append(suffixName != null ? suffixName.trim() : "").append(NL);
                }

                // Export nickname
                if (StringUtils.isNotEmpty(mycardInfo.getNickname())) {
                    // appendField escapes backslashes and line breaks, which matters for free text
                    // such as nickname and note.
                    appendField(ptrCardBuffer, "NICKNAME", mycardInfo.getNickname());
                }

                // Export email addresses
                if (CollectionUtils.isNotEmpty(mycardInfo.getEmails())) {
                    boolean isFirstField = true;
                    for (final ContactemailInfo emailInfo : mycardInfo.getEmails()) {
                        if (emailInfo.getValue() != null && emailInfo.getValue().length() > 0) {
                            // Every email is typed INTERNET; the first one written also gets PREF,
                            // so the preferred address is the first non-empty email in list order.
                            ptrCardBuffer.append("EMAIL;TYPE=INTERNET");

                            // the first email should be set preferred
                            if (isFirstField) {
                                isFirstField = false;
                                ptrCardBuffer.append(";TYPE=PREF");
                            }

                            isFirstField = false;
                            // HOME and BUSINESS map to vCard HOME and WORK; OTHER gets a LABEL
                            // parameter with the literal Unknow; any other type adds no type
                            // parameter.
                            switch (emailInfo.getType()) {
                                case HOME:
                                    ptrCardBuffer.append(";TYPE=HOME");
                                    break;
                                case BUSINESS:
                                    ptrCardBuffer.append(";TYPE=WORK");
                                    break;
                                case OTHER:
                                    ptrCardBuffer.append(";" + LABEL_PARAM + "=").append("Unknow");
                                    break;
                            }

                            if (!IsASCII(emailInfo.getValue())) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                            }
                            ptrCardBuffer.append(":").append(emailInfo.getValue().trim()).append(NL);
                        }
                    }
                }

                // Export phone numbers
                if (CollectionUtils.isNotEmpty(mycardInfo.getPhones())) {
                    for (final ContactphoneInfo phoneInfo : mycardInfo.getPhones()) {
                        // Empty numbers are skipped; each kept number becomes one TEL line.
                        if (StringUtils.isNotEmpty(phoneInfo.getValue())) {
                            ptrCardBuffer.append("TEL");
                            switch (phoneInfo.getType()) {
                                case HOME_TEL:
                                    ptrCardBuffer.append(";TYPE=HOME");
                                    break;
                                case BUSINESS_TEL:
                                    ptrCardBuffer.append(";TYPE=WORK");
                                    break;
                                case HOME_FAX:
                                    ptrCardBuffer.append(";TYPE=FAX;TYPE=HOME");
                                    break;
                                case BUSINESS_FAX:
                                    ptrCardBuffer.append(";TYPE=FAX;TYPE=WORK");
                                    break;
                                // In this writer other, Google Voice and iPhone numbers share the
                                // LABEL=Unknow form; fax types carry FAX together with the place.
                                case OTHER_TEL:
                                case GOOGLE_VOICE:
                                case IPHONE:
                                    ptrCardBuffer.append(";" + LABEL_PARAM + "=").append("Unknow");
                                    break;
                                case CELL:
                                    ptrCardBuffer.append(";TYPE=CELL");
                                    break;
                                case MAIN:
                                    ptrCardBuffer.append(";TYPE=MAIN");
                                    break;
                                case BBCALL:
                                    ptrCardBuffer.append(";TYPE=PAGER");
                                    break;
                            }
                            if (!IsASCII(phoneInfo.getValue())) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                            }
                            ptrCardBuffer.append(":").append(phoneInfo.getValue().trim()).append(NL);
                        }
                    }
                }

                // Export the first job title and company
                if (CollectionUtils.isNotEmpty(mycardInfo.getJobinfos())) {
                    // The loop runs once: the break below limits ORG and TITLE to the first job
                    // entry.
                    for (final ContactjobinfoInfo jobinfoInfo : mycardInfo.getJobinfos()) {
                        ptrCardBuffer.append("ORG");
                        boolean hasData = false;
                        // ORG holds company, then department after a semicolon: company C and
                        // department D give ORG:C;D, only department D gives ORG:;D, and neither
                        // gives ORG:;.
                        if (StringUtils.isNotEmpty(jobinfoInfo.getCompanyName())) {
                            hasData = true;
                            if (!IsASCII(jobinfoInfo.getCompanyName())) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                                ptrCardBuffer.append(":").append(jobinfoInfo.getCompanyName().trim());
                            } else {
                                ptrCardBuffer.append(":").append(jobinfoInfo.getCompanyName().trim());
                            }
                        }

                        String department = jobinfoInfo.getDepartment();
                        if (department != null) {
                            ptrCardBuffer.append(hasData ? ";" : ":;").append(department.trim());
                            hasData = true;
                        }
                        // With no company and no department the line still reads ORG:; so the
                        // property is never left without a value.
                        if(!hasData) {
                            ptrCardBuffer.append(":;");
                        }
                        ptrCardBuffer.append(NL);

                        String jobTitle = jobinfoInfo.getJobTitle();
                        // TITLE is written whenever the title is non-null, even when it is empty.
                        if (jobTitle != null) {
                            ptrCardBuffer.append("TITLE");
                            if (!IsASCII(jobTitle)) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                            }
                            ptrCardBuffer.append(":").append(jobTitle.trim()).append(NL);
                        }
                        break;
                    }
                }

                // Export addresses
                if (CollectionUtils.isNotEmpty(mycardInfo.getAddresses())) {
                    boolean isFirstField = true;
                    // Every address is written, the first with PREF; HOME and BUSINESS map to HOME
                    // and WORK, any other type to LABEL=Unknow.
                    for (final ContactaddressInfo addrInfo : mycardInfo.getAddresses()) {
                        String street = addrInfo.getStreet();
                        String city = addrInfo.getCity();
                        String region = addrInfo.getState();
                        String zipcode = addrInfo.getZip();
                        String country = addrInfo.getCountryName();
                        String gps = "";
                        ptrCardBuffer.append("ADR");
                        // the first address should be set preferred
                        if (isFirstField) {
                            isFirstField = false;
                            ptrCardBuffer.append(";TYPE=PREF");
                        }
                        switch (addrInfo.getType()) {
                            case HOME:
                                ptrCardBuffer.append(";TYPE=HOME");
                                break;
                            case BUSINESS:
                                ptrCardBuffer.append(";TYPE=WORK");
                                break;
                            default:
                                ptrCardBuffer.append(";" + LABEL_PARAM + "=").append("Unknow");
                                break;
                        }

                        // Check if ASCII
                        if (!IsASCII(street) || !IsASCII(city) || !IsASCII(region)
                                || !IsASCII(zipcode) || !IsASCII(country)) {
                            // One charset parameter covers the whole address if any of its five
                            // parts is non-ASCII.
                            ptrCardBuffer.append(";CHARSET=UTF-8");
                        }

                        // ADR has seven components: post office box and extended address stay
                        // empty (the leading two semicolons), then street, city, region, postal
                        // code and country.
                        ptrCardBuffer.append(":;;").append(street != null ? street.trim() : "").append(";")
                                .append(city != null ? city.trim() : "").append(";")
                                .append(region != null ? region.trim() : "").append(";")
                                .append(zipcode != null ? zipcode.trim() : "").append(";")
                                .append(country != null ? country.trim() : "").append(NL);

                        if (gps != null && gps.length() > 0) {
                            ptrCardBuffer.append("GEO");
                            ptrCardBuffer.append(":").append(gps).append(NL);
                        }
                    }
                }

                // Export data of communication methods
                if (CollectionUtils.isNotEmpty(mycardInfo.getIMs())) {
                    // Each IM with a value becomes an X- property named after its service; a type
                    // without a mapping writes nothing, because the property name is appended only
                    // in the matched cases.
                    for (final ContactIMInfo contact : mycardInfo.getIMs()) {
                        boolean IsExport = true;
                        if (!StringUtil.IsStringNullorEmpty(contact.getValue())) {
                            switch (contact.getType()) {
                                case WHATS_APP:
                                    ptrCardBuffer.append("X-WHATSAPP");
                                    break;
                                case ZOOM:
                                    ptrCardBuffer.append("X-ZOOM");
                                    break;
                                case LINE:
                                    ptrCardBuffer.append("X-LINE");
                                    break;
                                case WECHAT:
                                    ptrCardBuffer.append("X-WECHAT");
                                    break;
                                case MSN:
                                    ptrCardBuffer.append("X-MSN");
                                    break;
                                case SKYPE:
                                    ptrCardBuffer.append("X-SKYPE");
                                    break;
                                case QQ:
                                    ptrCardBuffer.append("X-QQ");
                                    break;
                                case YAHOO:
                                    ptrCardBuffer.append("X-YAHOO");
                                    break;
                                case ICQ:
                                    ptrCardBuffer.append("X-ICQ");
                                    break;
                                case GOOGLE_TALK:
                                    ptrCardBuffer.append("X-GTALK");
                                    break;
                                case JABBER:
                                    ptrCardBuffer.append("X-JABBER");
                                    break;
                                case AIM:
                                    ptrCardBuffer.append("X-AIM");
                                    break;
                                default:
                                    IsExport = false;
                                    break;
                            }

                            if (IsExport) {
                                if (!IsASCII(contact.getValue())) {
                                    ptrCardBuffer.append(";CHARSET=UTF-8");
                                }
                                ptrCardBuffer.append(":").append(contact.getValue().trim()).append(NL);
                            }
                        }
                    }
                }

                // Export the personal web url
                if (CollectionUtils.isNotEmpty(mycardInfo.getUrls())) {
                    for (final ContacturlInfo urlInfo : mycardInfo.getUrls()) {
                        // Only the first PERSONAL URL with a value is exported; other URL types
                        // never reach the vCard.
                        if (urlInfo.getType() != ContactUrlType.PERSONAL || StringUtil.IsStringNullorEmpty(urlInfo.getValue())) {
                            continue;
                        }
                        ptrCardBuffer.append("URL");
                        if (!IsASCII(urlInfo.getValue())) {
                            ptrCardBuffer.append(";CHARSET=UTF-8");
                        }
                        ptrCardBuffer.append(":").append(urlInfo.getValue().trim()).append(NL);
                        break;
                    }
                }

                // Note
                if (StringUtils.isNotEmpty(mycardInfo.getNote())) {
                    // NOTE goes through appendField, so line breaks in the note become escaped
                    // sequences and the property stays on one line.
                    appendField(ptrCardBuffer, "NOTE", mycardInfo.getNote());
                }

                // Export birthday
                if (mycardInfo.getBirthday() != null) {
                    // BDAY takes the birthday's text form, turns a space into T and keeps what
                    // precedes the first T, which is the date part of an ISO-style timestamp.
                    final String date_string = mycardInfo.getBirthday().toString().replace(" ", "T");
                    String[] splitValue = date_string.split("T");
                    final String birthdayDate = splitValue[0].trim();
                    appendField(ptrCardBuffer, "BDAY", birthdayDate);
                }

                if (StringUtils.isNotEmpty(logoImageBase64)) {
                    // The logo goes in as one base64 line labeled JPEG; no line folding is
                    // applied.
                    ptrCardBuffer.append("PHOTO;TYPE=JPEG;ENCODING=BASE64:");
                    ptrCardBuffer.append(logoImageBase64);
                    ptrCardBuffer.append(NL);
                }

                // End of vCard
                ptrCardBuffer.append("END:VCARD").append(NL);
                // Closed here on success; the finally block closes again on every path, which also
                // covers a failed write.
                ptrCardBuffer.close();
            }
        } catch (IOException e) {
            // IOExceptions are logged and rethrown; other exceptions pass through unlogged, and
            // the file is still closed in finally.
            LOG.debug("exportOneVCard exception msg={}", e.getMessage());
            throw e;
        } finally {
            if (ptrCardBuffer != null) {
                ptrCardBuffer.close();
            }
        }
        LOG.debug("exportOneVCard fail");
    }

    /**
     * Apple writer: the same vCard as the Google writer, except that iPhone numbers are typed
     * IPHONE, CELL and VOICE instead of LABEL=Unknow.
     */
    private void exportOneVCard2AppleFile(MycardInfo mycardInfo, String logoImageBase64, String cardFilePath) throws IOException {
        LOG.debug("exportOneVCard 1");
        final String LABEL_PARAM = "LABEL";
        final String NL = "\r\n";
        LOG.debug("exportOneVCard 2");
        Writer ptrCardBuffer = null;
        try {
            // Opening creates or truncates the file; failure propagates before anything is
            // written.
            ptrCardBuffer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cardFilePath), "UTF-8"));
        } catch(Exception ee) {
            throw ee;
        }
        try {
            if (ptrCardBuffer != null) {
                ptrCardBuffer.append("BEGIN:VCARD").append(NL);
                ptrCardBuffer.append("VERSION:3.0").append(NL);

                // Export data of name
                if (CollectionUtils.isNotEmpty(mycardInfo.getNames())) {
                    final ContactnameInfo nameInfo = mycardInfo.getNames().get(0);
                    String prefixName = nameInfo.getPrefix();
                    String firstName = nameInfo.getFirstName();
                    String middleName = nameInfo.getMiddleName();
                    String lastName = nameInfo.getLastName();
                    String suffixName = nameInfo.getSuffix();
                    boolean IsUTF8 = false;

                    // Check if string is ASCII
                    ptrCardBuffer.append("FN");
                    if (!IsASCII(lastName) || !IsASCII(firstName) || !IsASCII(middleName)
                            || !IsASCII(prefixName) || !IsASCII(suffixName)) {
                        ptrCardBuffer.append(";CHARSET=UTF-8");
                        IsUTF8 = true;
                    } else {
                        IsUTF8 = false;
                    }

                    String connectName = prefixName + firstName + middleName + lastName + suffixName;
                    // Check if is CJK
                    if (isCJKString(connectName)) {
                        ptrCardBuffer.append(":").append(prefixName != null ? prefixName.trim() : "")
                                .append(lastName != null ? lastName.trim() : "")
                                .append(middleName != null ? middleName.trim() : "")
                                .append(firstName != null ? firstName.trim() : "")
                                .append(suffixName != null ? suffixName.trim() : "").append(NL);
                    } else {
                        ptrCardBuffer.append(":").append(prefixName != null ? prefixName.trim() : "").append(" ")
                                .append(firstName != null ? firstName.trim() : "").append(" ")
                                .append(middleName != null ? middleName.trim() : "").append(" ")
                                .append(lastName != null ? lastName.trim() : "").append(" ")
                                .append(suffixName != null ? suffixName.trim() : "").append(NL);
                    }

                    ptrCardBuffer.append("N");
                    if (IsUTF8) {
                        ptrCardBuffer.append(";CHARSET=UTF-8");
                    }
                    ptrCardBuffer.append(":").append(lastName != null ? lastName.trim() : "").append(";")
                            .append(firstName != null ? firstName.trim() : "").append(";")
                            .append(middleName != null ? middleName.trim() : "").append(";")
                            .append(prefixName != null ? prefixName.trim() : "").append(";")
                            .append(suffixName != null ? suffixName.trim() : "").append(NL);
                }

                // Export nickname
                if (StringUtils.isNotEmpty(mycardInfo.getNickname())) {
                    appendField(ptrCardBuffer, "NICKNAME", mycardInfo.getNickname());
                }

                // Export email addresses
                if (CollectionUtils.isNotEmpty(mycardInfo.getEmails())) {
                    boolean isFirstField = true;
                    for (final ContactemailInfo emailInfo : mycardInfo.getEmails()) {
                        // Empty emails are skipped and the first written one gets PREF, as in the
                        // Google writer.
                        if (StringUtils.isNotEmpty(emailInfo.getValue())) {
                            ptrCardBuffer.append("EMAIL;TYPE=INTERNET");

                            // the first email should be set preferred
                            if (isFirstField) {
                                isFirstField = false;
                                ptrCardBuffer.append(";TYPE=PREF");
                            }

                            isFirstField = false;
                            switch (emailInfo.getType()) {
                                case HOME:
                                    ptrCardBuffer.append(";TYPE=HOME");
                                    break;
                                case BUSINESS:
                                    ptrCardBuffer.append(";TYPE=WORK");
                                    break;
                                case OTHER:
                                    ptrCardBuffer.append(";" + LABEL_PARAM + "=").append("Unknow");
                                    break;
                            }

                            if (!IsASCII(emailInfo.getValue())) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                            }
                            ptrCardBuffer.append(":").append(emailInfo.getValue().trim()).append(NL);
                        }
                    }
                }

                // Export phone numbers
                if (CollectionUtils.isNotEmpty(mycardInfo.getPhones())) {
                    for (final ContactphoneInfo phoneInfo : mycardInfo.getPhones()) {
                        if (phoneInfo.getValue() != null && phoneInfo.getValue().length() > 0) {
                            ptrCardBuffer.append("TEL");
                            switch (phoneInfo.getType()) {
                                case HOME_TEL:
                                    ptrCardBuffer.append(";TYPE=HOME");
                                    break;
                                case BUSINESS_TEL:
                                    ptrCardBuffer.append(";TYPE=WORK");
                                    break;
                                case HOME_FAX:
                                    ptrCardBuffer.append(";TYPE=FAX;TYPE=HOME");
                                    break;
                                case BUSINESS_FAX:
                                    ptrCardBuffer.append(";TYPE=FAX;TYPE=WORK");
                                    break;
                                // Other and Google Voice numbers keep the LABEL=Unknow form here.
                                case OTHER_TEL:
                                case GOOGLE_VOICE:
                                    ptrCardBuffer.append(";" + LABEL_PARAM + "=").append("Unknow");
                                    break;
                                case CELL:
                                    ptrCardBuffer.append(";TYPE=CELL");
                                    break;
                                case MAIN:
                                    ptrCardBuffer.append(";TYPE=MAIN");
                                    break;
                                case BBCALL:
                                    ptrCardBuffer.append(";TYPE=PAGER");
                                    break;
                                case IPHONE:
                                    // iPhone numbers carry IPHONE plus CELL and VOICE type
                                    // parameters, so Apple contacts file them as mobile voice
                                    // numbers of the iPhone kind.
                                    ptrCardBuffer.append(";TYPE=IPHONE;type=CELL;type=VOICE");
                                    break;
                            }
                            if (!IsASCII(phoneInfo.getValue())) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                            }
                            ptrCardBuffer.append(":").append(phoneInfo.getValue().trim()).append(NL);
                        }
                    }
                }

                // Export the first job title and company
                if (CollectionUtils.isNotEmpty(mycardInfo.getJobinfos())) {
                    // First job only, with the same ORG and TITLE rules as the Google writer.
                    for (final ContactjobinfoInfo jobinfoInfo : mycardInfo.getJobinfos()) {
                        ptrCardBuffer.append("ORG");
                        boolean hasData = false;
                        if (StringUtils.isNotEmpty(jobinfoInfo.getCompanyName())) {
                            hasData = true;
                            if (!IsASCII(jobinfoInfo.getCompanyName())) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                                ptrCardBuffer.append(":").append(jobinfoInfo.getCompanyName().trim());
                            } else {
                                ptrCardBuffer.append(":").append(jobinfoInfo.getCompanyName().trim());
                            }
                        }

                        String department = jobinfoInfo.getDepartment();
                        if (department != null) {
                            ptrCardBuffer.append(hasData ? ";" : ":;").append(department.trim());
                            hasData = true;
                        }
                        if(!hasData) {
                            ptrCardBuffer.append(":;");
                        }
                        ptrCardBuffer.append(NL);

                        String jobTitle = jobinfoInfo.getJobTitle();
                        if (jobTitle != null) {
                            ptrCardBuffer.append("TITLE");
                            if (!IsASCII(jobTitle)) {
                                ptrCardBuffer.append(";CHARSET=UTF-8");
                            }
                            ptrCardBuffer.append(":").append(jobTitle.trim()).append(NL);
                        }
                        break;
                    }
                }

                // Export addresses
                if (CollectionUtils.isNotEmpty(mycardInfo.getAddresses())) {
                    // Every address is written, the first with PREF, in the seven-component ADR
                    // layout.
                    boolean isFirstField = true;
                    for (final ContactaddressInfo addrInfo : mycardInfo.getAddresses()) {
                        String street = addrInfo.getStreet();
                        String city = addrInfo.getCity();
                        String region = addrInfo.getState();
                        String zipcode = addrInfo.getZip();
                        String country = addrInfo.getCountryName();
                        String gps = "";
                        ptrCardBuffer.append("ADR");
                        // the first address should be set preferred
                        if (isFirstField) {
                            isFirstField = false;
                            ptrCardBuffer.append(";TYPE=PREF");
                        }
                        switch (addrInfo.getType()) {
                            case HOME:
                                ptrCardBuffer.append(";TYPE=HOME");
                                break;
                            case BUSINESS:
                                ptrCardBuffer.append(";TYPE=WORK");
                                break;
                            default:
                                ptrCardBuffer.append(";" + LABEL_PARAM + "=").append("Unknow");
                                break;
                        }

                        // Check if ASCII
                        if (!IsASCII(street) || !IsASCII(city) || !IsASCII(region)
                                || !IsASCII(zipcode) || !IsASCII(country)) {
                            ptrCardBuffer.append(";CHARSET=UTF-8");
                        }

                        ptrCardBuffer.append(":;;").append(street != null ? street.trim() : "").append(";")
                                .append(city != null ? city.trim() : "").append(";")
                                .append(region != null ? region.trim() : "").append(";")
                                .append(zipcode != null ? zipcode.trim() : "").append(";")
                                .append(country != null ? country.trim() : "").append(NL);

                        if (gps != null && gps.length() > 0) {
                            ptrCardBuffer.append("GEO");
                            ptrCardBuffer.append(":").append(gps).append(NL);
                        }
                    }
                }

                // Export data of communication methods
                if (CollectionUtils.isNotEmpty(mycardInfo.getIMs())) {
                    // IMs map to the same X- properties as in the Google writer; unmapped types
                    // write nothing.
                    for (final ContactIMInfo contact : mycardInfo.getIMs()) {
                        boolean IsExport = true;
                        if (!StringUtil.IsStringNullorEmpty(contact.getValue())) {
                            switch (contact.getType()) {
                                case WHATS_APP:
                                    ptrCardBuffer.append("X-WHATSAPP");
                                    break;
                                case ZOOM:
                                    ptrCardBuffer.append("X-ZOOM");
                                    break;
                                case LINE:
                                    ptrCardBuffer.append("X-LINE");
                                    break;
                                case WECHAT:
                                    ptrCardBuffer.append("X-WECHAT");
                                    break;
                                case MSN:
                                    ptrCardBuffer.append("X-MSN");
                                    break;
                                case SKYPE:
                                    ptrCardBuffer.append("X-SKYPE");
                                    break;
                                case QQ:
                                    ptrCardBuffer.append("X-QQ");
                                    break;
                                case YAHOO:
                                    ptrCardBuffer.append("X-YAHOO");
                                    break;
                                case ICQ:
                                    ptrCardBuffer.append("X-ICQ");
                                    break;
                                case GOOGLE_TALK:
                                    ptrCardBuffer.append("X-GTALK");
                                    break;
                                case JABBER:
                                    ptrCardBuffer.append("X-JABBER");
                                    break;
                                case AIM:
                                    ptrCardBuffer.append("X-AIM");
                                    break;
                                default:
                                    IsExport = false;
                                    break;
                            }

                            if (IsExport) {
                                if (!IsASCII(contact.getValue())) {
                                    ptrCardBuffer.append(";CHARSET=UTF-8");
                                }
                                ptrCardBuffer.append(":").append(contact.getValue().trim()).append(NL);
                            }
                        }
                    }
                }

                // Export the personal web url
                if (CollectionUtils.isNotEmpty(mycardInfo.getUrls())) {
                    for (final ContacturlInfo urlInfo : mycardInfo.getUrls()) {
                        // Only the first PERSONAL URL with a value is exported.
                        if (urlInfo.getType() != ContactUrlType.PERSONAL || StringUtil.IsStringNullorEmpty(urlInfo.getValue())) {
                            continue;
                        }
                        ptrCardBuffer.append("URL");
                        if (!IsASCII(urlInfo.getValue())) {
                            ptrCardBuffer.append(";CHARSET=UTF-8");
                        }
                        ptrCardBuffer.append(":").append(urlInfo.getValue().trim()).append(NL);
                        break;
                    }
                }

                // Note
                if (StringUtils.isNotEmpty(mycardInfo.getNote())) {
                    appendField(ptrCardBuffer, "NOTE", mycardInfo.getNote());
                }

                // Export birthday
                if (mycardInfo.getBirthday() != null) {
                    // Keeps the date part of the birthday text, cut at the first T after spaces
                    // are turned into T.
                    final String date_string = mycardInfo.getBirthday().toString().replace(" ", "T");
                    String[] splitValue = date_string.split("T");
                    final String birthdayDate = splitValue[0].trim();
                    appendField(ptrCardBuffer, "BDAY", birthdayDate);
                }

                // The logo, when present, is embedded as one base64 line.
                if (StringUtils.isNotEmpty(logoImageBase64)) {
                    ptrCardBuffer.append("PHOTO;TYPE=JPEG;ENCODING=BASE64:");
                    ptrCardBuffer.append(logoImageBase64);
                    ptrCardBuffer.append(NL);
                }

                // End of vCard
                ptrCardBuffer.append("END:VCARD").append(NL);
                ptrCardBuffer.close();
            }
        } catch (IOException e) {
            LOG.debug("exportOneVCard exception msg={}", e.getMessage());
            throw e;
        } finally {
            if (ptrCardBuffer != null) {
                ptrCardBuffer.close();
            }
        }
    }

    /**
     * Returns exactly DEFAULT_MYCARD_COUNT settings for an account, creating any that are missing.
     * An empty email or one with no account is rejected before the card table is queried. With no
     * stored rows two are created, with one stored row one is created, and with three stored rows
     * only the first two in DAO order are returned.
     */
    private List<Accountmycardsetting> getAccountMycardSettingsWithoutImage(final String email) {
        if (StringUtils.isEmpty(email)) {
            throw new ItemNotFoundException("Account not found");
        }
        // Case-insensitive account lookup; the matched account owns any setting created below.
        Account account = accountDao.findByEmailIgnoreCase(email);
        if (account == null) {
            throw new ItemNotFoundException("Account not found");
        }

        // Loaded without image columns, since only guid and enable flag are used by
        // getMycardSettings.
        List<Accountmycardsetting> settings = accountMycardSettingDao.findMycardInfosWithoutImageByAccountEmail(email);
        List<Accountmycardsetting> results = new ArrayList<>();
        for (int i = 0; i < DEFAULT_MYCARD_COUNT; i++) {
            // Slot i takes the i-th stored row when it exists; otherwise a new row is made.
            Accountmycardsetting setting = settings.size() > i ? settings.get(i) : null;
            if (setting == null) {
                // A new slot gets a random UUID as guid, false for its boolean flag, the account
                // and the current time.
                setting = new Accountmycardsetting(UUIDGenerator.getRandomUUID(), false, account,
                        DateTime.now());
                // saveAndFlush pushes the insert to the database at once, and the entity it
                // returns is the one kept in the result list.
                setting = accountMycardSettingDao.saveAndFlush(setting);
                LOG.info("setting={}", setting);
            }
            results.add(setting);
        }
        return results;
    }

    /**
     * Writes nothing for a null or empty value, so optional properties are simply left out.
     * Backslashes and line breaks in the value are escaped as vCard text ("\\" and "\n").
     */
    private static void appendField(final Appendable aOut, final String aName, final String aValue) throws IOException {
        // CRLF ends each vCard line, matching NL in the writers.
        final String enterString = "\r\n";

        if (StringUtils.isNotEmpty(aValue)) {
            aOut.append(aName);
            // The charset parameter is added only for non-ASCII values.
            if (!IsASCII(aValue)) {
                aOut.append(";CHARSET=UTF-8");
            }
            // Backslashes are doubled before line breaks are replaced, so the backslash inserted
            // for each line break is not doubled again; a\b followed by a line break and c becomes
            // a\\b\nc.
            aOut.append(":").append(aValue.replace("\\", "\\\\").replaceAll("\r\n|\r|\n", "\\\\n")).append(enterString);
        }
    }

    /**
     * Maps a language to the charset of the CSV file. Every language without an entry, including
     * the European ones that have their own headers, gets windows-1252.
     */
    private static String GetCharSet(LangCode langCode)
    {
        String charSet = "windows-1252";
        // Switching on a null langCode throws NullPointerException, so callers must always pass a
        // language; the writer's encoding and the round trip in UTF8ToASCIIString both take their
        // charset from this switch.
        switch(langCode)
        {
            case zh_tw:
                charSet = "Big5";
                break;
            case zh_cn:
                charSet = "GBK";
                break;
            case ko:
                charSet = "EUC-KR";
                break;
            case ja:
                charSet = "SHIFT-JIS";
                break;
            default:
                charSet = "windows-1252";
                break;
        }
        return charSet;
    }

    /**
     * True when every char is below 128; null and empty strings count as ASCII, so missing parts
     * never trigger a charset parameter.
     */
    private static boolean IsASCII(String fieldString)
    {
        boolean bAscii = true;
        if(StringUtils.isEmpty(fieldString)) return bAscii;

        int nLength = fieldString.length();
        for (int i = 0; i < nLength; i++) {
            // Checks UTF-16 chars one by one and stops at the first non-ASCII one; half of a
            // surrogate pair is enough to return false.
            if (!CharUtils.isAscii(fieldString.charAt(i))) {
                bAscii = false;
                break;
            }
        }
        return bAscii;
    }

    /**
     * Returns 40 Outlook column names for the language, always in the order exportCSVForOutlook
     * writes its values; a language without an entry gets the English names.
     */
    private static String GetOutlookCSVTitle(LangCode langCode)
    {
        switch (langCode) {
            case zh_tw:
                return "名字,中間名,姓氏,稱謂,公司,部門,職稱,商務 - 街,商務 - 市/鎮,商務 - 縣/市,商務 - 郵遞區號,商務 - 國家/地區,住家 - 街,住家 - 市/鎮,住家 - 縣/市,住家 - 郵遞區號,住家 - 國家/地區,其他 - 街,其他 - 市/鎮,其他 - 縣/市,其他 - 郵遞區號,其他 - 國家/地區,商務傳真,商務電話,商務電話 2,住家傳真,住家電話,住家電話 2,呼叫器,公司代表線,行動電話,其他電話,電子郵件地址,電子郵件 2 地址,電子郵件 3 地址,網頁,生日,紀念日,類別,記事";
            case zh_cn:
                return "名,中间名,姓,称谓,单位,部门,职务,商务地址 街道,商务地址 市/县,商务地址 省/市/自治区,商务地址 邮政编码,商务地址 国家/地区,住宅地址 街道,住宅地址 市/县,住宅地址 省/市/自治区,住宅地址 邮政编码,住宅地址 国家/地区,其他地址 街道,其他地址 市/县,其他地址 省/市/自治区,其他地址 邮政编码,其他地址 国家/地区,商务传真,商务电话,商务电话 2,住宅传真,住宅电话,住宅电话 2,寻呼机,单位主要电话,移动电话,其它电话,电子邮件地址,电子邮件 2 地址,电子邮件 3 地址,网页,生日,纪念日,类别,附注";
            case de:
                return "Vorname,Weitere Vornamen,Nachname,Suffix,Firma,Abteilung,Position,Straße geschäftlich,Ort geschäftlich,Region geschäftlich,Postleitzahl geschäftlich,Land/Region geschäftlich,Straße privat,Ort privat,Bundesland/Kanton privat,Postleitzahl privat,Land/Region privat,Weitere Straße,Weiterer Ort,Weiteres/r Bundesland/Kanton,Weitere Postleitzahl,Weiteres/e Land/Region,Fax geschäftlich,Telefon geschäftlich,Telefon geschäftlich 2,Fax privat,Telefon (privat),Telefon (privat 2),Pager,Telefon Firma,Mobiltelefon,Weiteres Telefon,E-Mail-Adresse,E-Mail-Adresse,E-Mail-Adresse,Webseite,Geburtstag,Jahrestag,Kategorien,Notizen";
            case fr:
                return "Prénom,Deuxième prénom,Nom,Suffixe,Société,Service,Titre,Rue (bureau),Ville (bureau),Dép/Région (bureau),Code postal (bureau),Pays/Région (bureau),Rue (domicile),Ville (domicile),Dép/Région (domicile),Code postal (domicile),Pays/Région (domicile),Rue (autre),Ville (autre),Dép/Région (autre),Code postal (autre),Pays/Région (autre),Télécopie (bureau),Téléphone (bureau),Téléphone 2 (bureau),Télécopie (domicile),Téléphone (domicile),Téléphone 2 (domicile),Récepteur de radiomessagerie,Téléphone société,Tél. mobile,Autre téléphone,Adresse de messagerie,Adresse de messagerie,Adresse de messagerie,Page web,Anniversaire,Anniversaire de mariage ou fête,Catégories,Notes";
            case it:
                return "Nome,Secondo nome,Cognome,Titolo straniero,Società,Reparto,Posizione,Via (uff.),Città (uff.),Provincia (uff.),CAP (uff.),Paese/area geografica (uff.),Via (ab.),Città (ab.),Provincia (ab.),CAP (ab.),Paese/area geografica (ab.),Altra via,Altra città,Altra provincia,Altro CAP,Altro paese/area geografica,Fax (uff.),Ufficio,Ufficio 2,Fax (ab.),Abitazione,Abitazione 2,Cercapersone,Telefono principale società,Cellulare,Altro tel,Indirizzo posta elettronica,Indirizzo posta elettronica,Indirizzo posta elettronica,Pagina Web,Compleanno,Anniversario,Categorie,Notes";
            case es:
                return "Nombre,Segundo nombre,Apellidos,Suffix,Organización,Department,Puesto,Calle del trabajo,Ciudad de trabajo,Provincia o estado de trabajo,Código postal del trabajo,País o región del trabajo,Home Street,Home City,Home State,Home Postal Code,País o región del domicilio,Otra calle,Otra ciudad,Otra provincia o estado,Otro código postal,Otro país o región,Business Fax,Teléfono del trabajo,Business Phone 2,Home Fax,Particular,Home Phone 2,Pager,Número de centralita de la organización,Mobile Phone,Otro teléfono,E-mail Address,E-mail Address,E-mail Address,Página web,Birthday,Anniversary,Categorías,Notes";
            case nl:
                // Names containing commas are quoted so each stays one column.
                return "Voornaam,Middelste naam,Achternaam,Achtervoegsel,Bedrijf,Afdeling,Functie,\"Werkadres, straat\",\"Werkadres, plaats\",\"Werkadres, provincie\",\"Werkadres, postcode\",Land/regio (werk),\"Huisadres, straat\",\"Huisadres, plaats\",\"Huisadres, provincie\",\"Huisadres, postcode\",Land/regio (thuis),\"Ander adres, straat\",\"Ander adres, plaats\",\"Ander adres, provincie\",\"Ander adres, postcode\",Land/regio (anders),Fax op werk,Telefoon op werk,Telefoon op werk 2,Fax thuis,Telefoon thuis,Telefoon thuis 2,Pager,Hoofdtelefoon bedrijf,Mobiele telefoon,Other Phone,E-mailadres,E-mailadres,E-mailadres,Webpagina,Verjaardag,Speciale datum,Categorieën,Notities";
            case pt:
                return "Primeiro nome,Outros nomes/apelidos,Apelido,Sufixo,Empresa,Departamento,Cargo,Rua da empresa,Localidade da empresa,Distrito da empresa,Código postal da empresa,País/Região da Empresa,Rua da residência,Localidade da residência,Distrito da residência,Código postal da residência,País da Residência/Região,Rua do outro endereço,Localidade do outro endereço,Distrito do outro endereço,Código postal do outro endereço,Outro País/Região,Fax da empresa,Telefone da empresa,2º telefone da empresa,Fax da residência,Telefone da residência,2º telefone da residência,Pager,Telefone principal da empresa,Telemóvel,Other Phone,Endereço de correio eletrónico,Endereço de correio eletrónico,Endereço de correio eletrónico,Página na Web,Data de nascimento,Aniversário,Categorias,Notas";
            case pl:
                return "Imiê,Drugie imiê,Nazwisko,Sufiks,Firma,Dzia³,Stanowisko,Adres s³u¿bowy - ulica,Adres s³u¿bowy - miejscowoœæ,Adres s³u¿bowy - województwo,Adres s³u¿bowy - kod pocztowy,Adres s³u¿bowy - kraj/region,Adres domowy - ulica,Adres domowy - miejscowoœæ,Adres domowy - województwo,Adres domowy - kod pocztowy,Adres domowy - kraj/region,Inny adres - ulica,Inny adres - miejscowoœæ,Inny adres - województwo,Inny adres - kod pocztowy,Inny adres - kraj/region,Faks s³u¿bowy,Telefon s³u¿bowy,Telefon s³u¿bowy 2,Faks domowy,Telefon domowy,Telefon domowy 2,Pager,G³ówny telefon do firmy,Telefon komórkowy,Other Phone,Adres e-mail,Adres e-mail,Adres e-mail,Strona sieci Web,Urodziny,Rocznica,Kategorie,Notatki";
            case tr:
                return "Ýlk Adý,Ýkinci Adý,Soyadý,Sonek,Þirket,Bölüm,Ýþ Unvaný,Ýþ-Cadde,Ýþ-Þehir,Ýþ-Bölge,Ýþ-Posta Kodu,Ýþ-Ülke/Bölge,Ev-Cadde,Ev-Þehir,Ev-Bölge,Ev-Posta Kodu,Ev-Ülke/Bölge,Diðer-Cadde,Diðer-Þehir,Diðer-Bölge,Diðer-Posta Kodu,Diðer-Ülke/Bölge,Ýþ Faks No,Ýþ Telefon No,Ýþ Telefonu 2,Ev-Faks No,Ev Telefonu,Ev Telefonu 2,Çaðrý Cihazý,Þirket Santral Telefonu,Cep Telefonu,Diðer Tel,Elektronik Posta Adresi,Elektronik Posta Adresi,Elektronik Posta Adresi,Web Sayfasý,Doðum günü,Yýldönümü,Kategoriler,Notlar";
            case ko:
                return "이름,중간 이름,성,호칭(한글),회사,부서,직함,근무지 주소 번지,근무지 구/군/시,근무지 시/도,근무지 우편 번호,근무지 국가/지역,집 번지,집 주소 구/군/시,집 주소 시/도,집 주소 우편 번호,집 주소 국가/지역,기타 번지,기타 구/군/시,기타 시/도,기타 우편 번호,기타 국가/지역,근무지 팩스,근무처 전화,근무처 전화 2,집 팩스,집 전화 번호,집 전화 2,호출기,회사 대표 전화,휴대폰,기타 전화,전자 메일 주소,전자 메일 2 주소,전자 메일 3 주소,웹 페이지,생일,결혼 기념일,범주 항목,메모";
            case ja:
                return "名,ミドル ネーム,姓,敬称,会社名,部署,役職,番地 (会社),市町村 (会社),都道府県 (会社),郵便番号 (会社),国 (会社)/地域,番地 (自宅),市町村 (自宅),都道府県 (自宅),郵便番号 (自宅),国 (自宅)/地域,番地 (その他),市町村 (その他),都道府県 (その他),郵便番号 (その他),国 (その他)/地域,会社 FAX,会社電話,会社電話 2,自宅 FAX,自宅電話,自宅電話 2,ポケットベル,会社代表電話,携帯電話,その他の電話,電子メール アドレス,電子メール 2 アドレス,電子メール 3 アドレス,Web ページ,誕生日,記念日,分類,メモ";
            default:
                // English header, also the one used for any language not listed above.
                return "First Name,Middle Name,Last Name,Suffix,Company,Department,Job Title,Business Street,Business City,Business State,Business Postal Code,Business Country/Region,Home Street,Home City,Home State,Home Postal Code,Home Country/Region,Other Street,Other City,Other State,Other Postal Code,Other Country/Region,Business Fax,Business Phone,Business Phone 2,Home Fax,Home Phone,Home Phone 2,Pager,Company Main Phone,Mobile Phone,Other Phone,E-mail Address,E-mail 2 Address,E-mail 3 Address,Web Page,Birthday,Anniversary,Categories,Notes";
        }
    }

    /**
     * Returns true as soon as one char falls in a listed range; null or empty gives false. The
     * test is per UTF-16 char, so characters outside the Basic Multilingual Plane, stored as
     * surrogate pairs, are never matched.
     */
    private static boolean isCJKString(String aFieldValue) {
        boolean containsCJK = false;
        if (aFieldValue == null || aFieldValue.length() == 0) {
            return containsCJK;
        }

        for (char ptrChar : aFieldValue.toCharArray()) {
            if ((ptrChar >= 0x3400 && ptrChar <= 0x4DB5) || // CJK Unified Ideographs Extension A
                    (ptrChar >= 0x4E00 && ptrChar <= 0x9FBB) || // CJK Unified Ideographs
                    (ptrChar >= 0xF900 && ptrChar <= 0xFA2D) || // CJK Compatibility Ideographs
                    (ptrChar >= 0xFA30 && ptrChar <= 0xFA6A) || // CJK Compatibility Ideographs
                    (ptrChar >= 0xFA70 && ptrChar <= 0xFAD9) || // CJK Compatibility Ideographs
                    (ptrChar >= 0xFF66 && ptrChar <= 0xFF9D) || // CJK Half-width Katakana
                    (ptrChar >= 0xFFA1 && ptrChar <= 0xFFDC) || // CJK Half-width Korean
                    (ptrChar >= 0x3100 && ptrChar <= 0x312F) || // Bopomofo
                    (ptrChar >= 0x3040 && ptrChar <= 0x30FF) || // CJK Japanese Hiragana
                    (ptrChar >= 0x31F0 && ptrChar <= 0x31FF) || // CJK Japanese Katakana
                    (ptrChar >= 0xAC00 && ptrChar <= 0xD7AF) || // CJK Korean Hangul
                    (ptrChar >= 0x1100 && ptrChar <= 0x11FF) || // CJK Korean Jamo
                    (ptrChar >= 0x3130 && ptrChar <= 0x318F)) { // CJK Korean Compatibiliy Jamo
                containsCJK = true;
                break;
            }
        }
        return containsCJK;
    }

    /**
     * Append the value as a note if it is valid
     */
    private String AppendNoteValue(String fieldString, String titleString) {
        String value = fieldString;
        // Builds 'title : value' ending in a carriage return, so title Middle and value X give
        // 'Middle : X' plus a carriage return; a null or empty value gives an empty string and the
        // note stays unchanged.
        if (value != null && value.length() > 0) {
            return titleString + " : " + value + "\r";
        } else {
            return "";
        }
    }

    /**
     * Walks the string by code point, so ideographs outside the Basic Multilingual Plane count as
     * one character, and returns at the first Character.isIdeographic match; a null string throws
     * on length().
     */
    private static boolean containsAsianScript(final String str) {
        LOG.debug("containsAsianScript string={}", str);
        for (int i = 0; i < str.length(); ) {
            int c = str.codePointAt(i);
            if (Character.isIdeographic(c)) {
                LOG.debug("containsAsianScript yes");
                return true;
            }
            i += Character.charCount(c);
        }
        LOG.debug("containsAsianScript no");
        return false;
    }

    /**
     * Append the value and add a separator ","
     */
    private static String appendValueByLocal(Writer aFileWriter, FieldType aValueType, String aValue, LangCode langCode) {
        String value = aValue;
        // STRING cells: quotes are doubled and the value wrapped in quotes, so He said "hi"
        // becomes "He said ""hi"""; null and empty values give an empty cell.
        if (aValueType == FieldType.STRING) {
            if (aValue != null)
            {
                if (aValue.length() > 0) {
                    aValue = aValue.replace("\"", "\"\"");
                    value = "\"" + aValue + "\"";
                } else {
                    value = "";
                }
            } else {
                value = "";
            }
        } else if (aValueType == FieldType.DATE) {
            // DATE cells are wrapped in quotes without escaping; null or empty gives an empty
            // cell.
            if (!StringUtil.IsStringNullorEmpty(aValue)) {
                value = "\"" + aValue + "\"";
            } else {
                value = "";
            }
        }

        try {
            if (value.length() > 0) {
                // The cell is encoded to the language charset and decoded back; that result is
                // only checked for null, which happens when encoding throws, and the quoted value
                // itself is what gets written.
                String convertedString = UTF8ToASCIIString(value, langCode);
                if (convertedString != null) {
                    aFileWriter.append(value);
                }
            }
            // A comma follows every cell, empty or not, which keeps columns aligned and leaves one
            // after the last cell of the row.
            aFileWriter.append(",");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the escaped input rather than the quoted cell; the callers ignore it.
        return aValue;
    }

    /**
     * Append the value
     */
    private static void appendValueBySeparator(Writer aFileWriter, String aValue, LangCode langCode) {
        try {
            // Writes the text as given with no comma, used for the row terminator; an empty value
            // writes nothing.
            if (aValue.length() > 0) {
                String convertedString = UTF8ToASCIIString(aValue, langCode);
                if (convertedString != null) {
                    aFileWriter.append(aValue);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Round-trips text through the language's charset and returns null only when that fails;
     * failures are printed, not thrown.
     */
    private static String UTF8ToASCIIString(String aUnicode, LangCode langCode) {
        String asciiString = null;
        String charSet = GetCharSet(langCode);
        try {
            // getBytes encodes and replaces characters the charset cannot represent, and new
            // String decodes the bytes; an unknown charset name throws
            // UnsupportedEncodingException here.
            asciiString = new String(aUnicode.getBytes(charSet), charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asciiString;
    }

    /**
     * Append the value and add a separator ","
     */
    private static String appendValue(Writer aFileWriter, FieldType aValueType, String aValue) {
        String value = aValue;
        // Same quoting rules as appendValueByLocal, without the charset round trip; used by the
        // UTF-16 Google export.
        if (aValueType == FieldType.STRING) {
            if (aValue != null)
            {
                if (aValue.length() > 0) {
                    aValue = aValue.replace("\"", "\"\"");
                    value = "\"" + aValue + "\"";
                } else {
                    value = "";
                }
            } else {
                value = "";
            }
        } else if (aValueType == FieldType.DATE) {
            if (!StringUtil.IsStringNullorEmpty(aValue)) {
                value = "\"" + aValue + "\"";
            } else {
                value = "";
            }
        }
        try {
            if (value.length() > 0) {
                aFileWriter.append(value);
            }
            // The comma is written after every cell, so empty values still occupy their column.
            aFileWriter.append(",");
        } catch (IOException e) {
            // A write failure is printed and swallowed, so the export continues and the row can
            // come out with fewer cells than the header.
            e.printStackTrace();
        }
        return aValue;
    }
}
