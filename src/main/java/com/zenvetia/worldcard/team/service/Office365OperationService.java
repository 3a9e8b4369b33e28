/*
 * Declares the contact calls made against Office 365 with a token: reading, inserting, updating
 * and deleting single records, photo and folder lookups, and paged change queries. Every call
 * takes the OkHttpClient to use, so the caller owns client setup and its reuse across a batch.
 */
package com.zenvetia.worldcard.team.service;

import com.zenvetia.worldcard.team.contactsystem.office365.vo.Office365PagingListResponse;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365ContactOrigin;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365DeltaQueryContact;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactServerSettingsWithTokenDto;
import okhttp3.OkHttpClient;
import org.joda.time.DateTime;

import java.io.IOException;

public interface Office365OperationService {

    /**
     * contactRecord is an Office365ContactOrigin the caller already fetched, passed with the
     * identifier; the broad Exception declared forces callers to catch everything.
     */
    Office365ContactOrigin updateContactRecord(ContactInfoForResponse contactInfo, String conactIdentifier, String token,
                                               Office365ContactOrigin contactRecord, boolean isForSync, OkHttpClient client) throws Exception;

    Office365ContactOrigin insertContactRecord(ContactInfoForResponse contactInfo, String token, OkHttpClient client) throws Exception;

    Office365ContactOrigin findContactRecordByContactServerId(String contactServerId, String token, OkHttpClient client);

    /**
     * Reports the outcome as a boolean, but an I/O failure still surfaces as IOException.
     */
    boolean updateContactLogoIfExist(String contactIdentifier, ContactInfoForResponse contactInfo, String token, OkHttpClient client) throws IOException;

    /**
     * Reports failure as false rather than through a checked exception.
     */
    boolean deleteContactRecord(String contactIdentifier, String token, OkHttpClient client);

    /**
     * Both paged calls return Office365PagingListResponse; the next-link argument continues from
     * an earlier page.
     */
    Office365PagingListResponse<Office365ContactOrigin> findContactRecordsAfterSpecifiedTime(DateTime lastTime, String token, String nextUrl, OkHttpClient client);

    Office365PagingListResponse<Office365DeltaQueryContact> executeContactDeltaQuery(String token, String nextLink, OkHttpClient client);

    Office365ContactOrigin findContactSimpleRecord(String contactServerId, String token, OkHttpClient client);

    String findContactFolderId(ContactServerSettingsWithTokenDto contactServerSetting, OkHttpClient client);

    byte[] findContactPhoto(String contactServerId, String token, OkHttpClient client);

    /**
     * A void call, so a folder that cannot be used can only be reported by an exception.
     */
    void testContactFolder(String token, OkHttpClient client);
}
