/*
 * Maps WorldCard contacts onto Microsoft Graph contact records and makes the contact calls against
 * the signed-in user's Graph endpoint, using an OkHttpClient and bearer token supplied by the
 * caller. Insert and update first build a Graph record with getContactRecordFromWctContact, then
 * POST or PATCH it as JSON and parse the reply into Office365ContactOrigin. The lookup, delete,
 * photo, paging and delta methods build a URL from the configurable graph base and parse replies
 * with the shared Gson instance. Non-2xx replies are mostly turned into HttpConnectionException
 * carrying the Graph error code and message, and IOExceptions are wrapped the same way. Paging is
 * stateless: the caller passes back the next link on each call.
 */
package com.zenvetia.worldcard.team.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenvetia.worldcard.team.Utils.JodaDateTimeAdapter;
import com.zenvetia.worldcard.team.Utils.LocalDateAdapter;
import com.zenvetia.worldcard.team.Utils.OkHttpUtils;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.Office365ErrorResponse;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.Office365ErrorResponseDetail;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.Office365PagingListResponse;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365ContactForUpdate;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365ContactOrigin;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.contact.Office365DeltaQueryContact;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365EmailAddress;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365EmailType;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365Phone;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365PhoneType;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365PhysicalAddress;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365PhysicalAddressType;
import com.zenvetia.worldcard.team.contactsystem.office365.vo.resourcetype.Office365Website;
import com.zenvetia.worldcard.team.dto.ContactInfoForResponse;
import com.zenvetia.worldcard.team.dto.ContactServerSettingsWithTokenDto;
import com.zenvetia.worldcard.team.dto.ContactaddressInfo;
import com.zenvetia.worldcard.team.dto.ContactimageInfo;
import com.zenvetia.worldcard.team.dto.ContactjobinfoInfo;
import com.zenvetia.worldcard.team.dto.ContactnameInfo;
import com.zenvetia.worldcard.team.dto.ContactphoneInfo;
import com.zenvetia.worldcard.team.enums.ContactDateType;
import com.zenvetia.worldcard.team.enums.ContactFieldType;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.ContactPhoneType;
import com.zenvetia.worldcard.team.enums.ContactUrlType;
import com.zenvetia.worldcard.team.enums.SupportContactServer;
import com.zenvetia.worldcard.team.exception.HttpConnectionException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.service.ContactPrivateService;
import com.zenvetia.worldcard.team.service.Office365OperationService;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Holds no per-account state: every public method receives its token (directly or inside the
 * settings DTO) and its OkHttpClient as arguments, so one Spring bean can serve all accounts.
 */
@Service
public class Office365OperationServiceImpl implements Office365OperationService {

	/**
	 * Caps the phone list sent to Graph, and also bounds how many preserved assistant, otherFax
	 * and radio phones a sync can append; for example, 10 mapped phones leave room for 4.
	 */
	private static final int MAX_PHONE_SIZE = 14;
	/**
	 * Upper bound on copied business emails; a fourth business email is dropped.
	 */
	private static final int MAX_EMAIL_ADDRESS_SIZE = 3;
	/**
	 * Final cap on postal addresses, applied after the per-type filtering in
	 * getContactRecordFromWctContact.
	 */
	private static final int MAX_POSTAL_ADDRESS_SIZE = 3;
	private static final Logger LOG = LoggerFactory.getLogger(Office365OperationServiceImpl.class);
	/**
	 * Graph single-value extended property id in the form "type {property set GUID} Name name",
	 * naming where a contactServerId string is kept on a Graph contact.
	 */
	public static final String CONTACT_SERVER_ID_EXTENDED_PROPERTIES_ID = "String {66f5a359-4659-4830-9070-00040ec6ac6e} Name contactServerId";
	/**
	 * Filled with a UTC timestamp printed by ISO_8601_FORMATTER; "ge" makes the bound inclusive,
	 * so a contact modified exactly at lastTime is returned again.
	 */
	private static final String FILTER_LASTMODIFIED_DATETIME_GREATER_THAN_FORMAT = "$filter=lastModifiedDateTime ge %s";
	/**
	 * Graph base of the signed-in user (property office365.graph.url; on this machine it may point at
	 * stubs/java/Office365StandIn).
	 */
	@Value("${office365.graph.url:https://graph.microsoft.com/beta/me}")
	private String OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT;
	/**
	 * Seconds precision with a literal Z; this is only correct because the printer is forced to
	 * UTC with withZoneUTC before formatting, and milliseconds are dropped.
	 */
	private static final String ISO_8601_FORMATTER = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Supplies the logo image bytes uploaded by updateContactLogoIfExist.
	 */
	@Autowired
	private ContactPrivateService contactPrivateService;
	
	/**
	 * The default Gson omits null fields, so insert bodies leave unset properties out; it also
	 * parses every JSON response here, using adapters for Joda DateTime and java.time LocalDate
	 * values.
	 */
	private Gson gson = new GsonBuilder()
			.registerTypeAdapter(DateTime.class, new JodaDateTimeAdapter())
			.registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
			.create();
	/**
	 * Uses the same adapters but writes nulls as JSON null; it is used only for the PATCH body, so
	 * a field left null (for example, company name when there is no job info) clears the Graph
	 * property instead of keeping the old value.
	 */
	private Gson gsonSerializedNull = new GsonBuilder()
			.registerTypeAdapter(DateTime.class, new JodaDateTimeAdapter())
			.registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
			.serializeNulls().create();
	
	/**
	 * Content type for the JSON insert and update bodies.
	 */
	private MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
	
	/**
	 * - 同類型address只寫入一個
	 * - Email只寫入BUSINESS type，統一設定為other
	 * - HOME_TEL、BUSINESS_TEL、OTHER_TEL同類型phone最多寫入兩個，其他類型只寫入一個
	 */
	private Office365ContactForUpdate getContactRecordFromWctContact(
			ContactInfoForResponse contactInfo, Office365ContactOrigin oldContactRecord, boolean isForSync) {
		// Builds a new Graph record from the WorldCard contact; oldContactRecord is read only when
		// isForSync is true, so insert may pass null but a sync update must pass the existing
		// Graph record. Anything not set stays null, and under the PATCH serializer a null clears
		// the value on the server.
		Office365ContactForUpdate office365ContactRecord = new Office365ContactForUpdate();
		office365ContactRecord.setNickName(contactInfo.getNickname());
		office365ContactRecord.setPersonalNotes(contactInfo.getNote());
		office365ContactRecord.setBirthday(contactInfo.getBirthday());
		
		List<ContactaddressInfo> contactaddressInfos = contactInfo.getAddresses();
		// Counts how many addresses each type has already contributed; an address whose type
		// already has one is skipped, so two HOME addresses yield only the first in list order.
		Map<ContactFieldType, Integer> numberOfAddressType = new HashMap<>();
		numberOfAddressType.put(ContactFieldType.BUSINESS, 0);
		numberOfAddressType.put(ContactFieldType.HOME, 0);
		numberOfAddressType.put(ContactFieldType.OTHER, 0);
		List<Office365PhysicalAddress> physicalAddressRecords = new ArrayList<>();
		for (ContactaddressInfo address: contactaddressInfos) {
			ContactFieldType addressType = address.getType();
			if (numberOfAddressType.get(addressType) == 1) {
				continue;
			}
			Office365PhysicalAddress physicalAddress = 
					new Office365PhysicalAddress(address.getCity(), address.getCountryName(), address.getZip(), address.getState(), address.getStreet());
			switch (addressType) {
				case BUSINESS:
					physicalAddress.setType(Office365PhysicalAddressType.business);
					break;
				case HOME:
					physicalAddress.setType(Office365PhysicalAddressType.home);
					break;
				case OTHER:
					physicalAddress.setType(Office365PhysicalAddressType.other);
					break;
				default:
					continue;
			}
			physicalAddressRecords.add(physicalAddress);
			// The counter is bumped only after the address is added, so the check at the top of
			// the loop lets exactly one address of each mapped type through.
			int count = numberOfAddressType.get(addressType) + 1;
			numberOfAddressType.replace(addressType, count);
			
		}
		office365ContactRecord.setPostalAddresses(physicalAddressRecords.stream().limit(MAX_POSTAL_ADDRESS_SIZE).collect(Collectors.toList()));		
		
		
		// Only BUSINESS emails are copied, in source order, and all of them get the Graph type
		// "other"; for example, [HOME a, BUSINESS b, BUSINESS c] yields b and c.
		List<Office365EmailAddress> office365EmailsRecords =
				contactInfo.getEmails().stream()
				.filter(email -> ContactFieldType.BUSINESS.equals(email.getType()))
				.map(email -> {
					// The second constructor argument receives the WorldCard type name, while
					// setType then fixes the Graph type to other.
					Office365EmailAddress emailAddress = new Office365EmailAddress(email.getValue(), email.getType().toString());
					emailAddress.setType(Office365EmailType.other);
					return emailAddress;
				})
				.limit(MAX_EMAIL_ADDRESS_SIZE)
				.collect(Collectors.toList());
				
		office365ContactRecord.setEmailAddresses(office365EmailsRecords);
		List<ContactnameInfo> names = contactInfo.getNames();
		if (CollectionUtils.isNotEmpty(names)) {
			// Only the first name entry is used; null parts become empty strings, so "null" never
			// appears in the name fields or the display name.
			ContactnameInfo contactnameInfo = names.get(0);
			String firstName = contactnameInfo.getFirstName() == null ? "" :contactnameInfo.getFirstName();
			String lastName = contactnameInfo.getLastName() == null ? "" :contactnameInfo.getLastName();
			String middleName = contactnameInfo.getMiddleName() == null ? "" :contactnameInfo.getMiddleName();
			office365ContactRecord.setGivenName(firstName);
			office365ContactRecord.setSurname(lastName);
			office365ContactRecord.setMiddleName(middleName);
			// Display name is first + space + last; for example, "Ann" with no last name gives
			// "Ann " with a trailing space.
			office365ContactRecord.setDisplayName(firstName + " " + lastName);
			office365ContactRecord.setFileAs("FirstSpaceLast");
			office365ContactRecord.setTitle(contactnameInfo.getPrefix());
			office365ContactRecord.setGeneration(contactnameInfo.getSuffix());
			office365ContactRecord.setYomiGivenName(contactnameInfo.getFirstNamePronunce());
			office365ContactRecord.setYomiSurname(contactnameInfo.getLastNamePronunce());
		}
		// The first CELEBRATION date becomes the wedding anniversary; if that entry's value is
		// null, nothing is set.
		Optional<DateTime> celebrationOptional = contactInfo.getDates().stream()
		.filter( d -> d.getType().equals(ContactDateType.CELEBRATION))
		.map(d -> {return d.getValue();})
		.findFirst();
		if (celebrationOptional.isPresent()) {
			DateTime anniversay = celebrationOptional.get();
			if (anniversay != null) {
				// Copies year, month and day from the Joda DateTime in its own zone into a
				// java.time LocalDate, dropping the time of day.
				LocalDate anniversayLocalDate = 
						LocalDate.of(anniversay.getYear(), anniversay.getMonthOfYear(), anniversay.getDayOfMonth());
				office365ContactRecord.setWeddingAnniversary(anniversayLocalDate);
			}
		}
		if (CollectionUtils.isNotEmpty(contactInfo.getJobinfos())) {
			//Always use first
			ContactjobinfoInfo contactjobinfoInfo = contactInfo.getJobinfos().get(0);
			office365ContactRecord.setCompanyName(contactjobinfoInfo.getCompanyName());
			office365ContactRecord.setJobTitle(contactjobinfoInfo.getJobTitle());
			office365ContactRecord.setDepartment(contactjobinfoInfo.getDepartment());
			office365ContactRecord.setYomiCompanyName(contactjobinfoInfo.getCompanyPronunce());
		} else {
			// These explicit nulls matter on update: gsonSerializedNull sends them, erasing the
			// company fields in Graph when the contact has no job info.
			office365ContactRecord.setCompanyName(null);
			office365ContactRecord.setJobTitle(null);
			office365ContactRecord.setDepartment(null);
			office365ContactRecord.setYomiCompanyName(null);
		}
		//Home, business and other tel copy over at most two each, every other phone type only one.
		List<ContactphoneInfo> contactphoneInfos = contactInfo.getPhones();
		List<Office365Phone> phoneRecords = new ArrayList<>();
		// Every WorldCard phone type gets a counter starting at zero, which is checked before the
		// type is mapped.
		Map<ContactPhoneType, Integer> numberOfPerPhoneType = new HashMap<>();
		numberOfPerPhoneType.put(ContactPhoneType.BBCALL, 0);
		numberOfPerPhoneType.put(ContactPhoneType.BUSINESS_FAX, 0);
		numberOfPerPhoneType.put(ContactPhoneType.BUSINESS_TEL, 0);
		numberOfPerPhoneType.put(ContactPhoneType.CELL, 0);
		numberOfPerPhoneType.put(ContactPhoneType.GOOGLE_VOICE, 0);
		numberOfPerPhoneType.put(ContactPhoneType.HOME_FAX, 0);
		numberOfPerPhoneType.put(ContactPhoneType.HOME_TEL, 0);
		numberOfPerPhoneType.put(ContactPhoneType.IPHONE, 0);
		numberOfPerPhoneType.put(ContactPhoneType.MAIN, 0);
		numberOfPerPhoneType.put(ContactPhoneType.OTHER_FAX, 0);
		numberOfPerPhoneType.put(ContactPhoneType.OTHER_TEL, 0);
		
		for (ContactphoneInfo phone: contactphoneInfos) {
			Office365Phone phoneRecord = new Office365Phone(phone.getValue());
			ContactPhoneType phoneType = phone.getType();
			if (phoneType.equals(ContactPhoneType.HOME_TEL) || phoneType.equals(ContactPhoneType.BUSINESS_TEL) || phoneType.equals(ContactPhoneType.OTHER_TEL)) {
				// For example, three BUSINESS_TEL numbers keep the first two; the third reaches
				// count 2 and is skipped.
				if (numberOfPerPhoneType.get(phoneType) == 2)
					continue;
			} else {
				if (numberOfPerPhoneType.get(phoneType) == 1)
					continue;
			}
			// Only seven types have a Graph mapping; GOOGLE_VOICE, IPHONE, MAIN and OTHER_FAX take
			// the default branch and are dropped without their counter changing.
			switch (phoneType) {
				case BBCALL:
					phoneRecord.setType(Office365PhoneType.pager);
					break;
				case BUSINESS_FAX:
					phoneRecord.setType(Office365PhoneType.businessFax);
					break;
				case BUSINESS_TEL:
					phoneRecord.setType(Office365PhoneType.business);
					break;
				case CELL:
					phoneRecord.setType(Office365PhoneType.mobile);
					break;
				case HOME_FAX:
					phoneRecord.setType(Office365PhoneType.homeFax);
					break;
				case HOME_TEL:
					phoneRecord.setType(Office365PhoneType.home);
					break;
				case OTHER_TEL:
					phoneRecord.setType(Office365PhoneType.other);
					break;
				default:
					continue;
			}
			phoneRecords.add(phoneRecord);
			// Incremented only for phones actually added, so dropped types never use up a slot.
			int count = numberOfPerPhoneType.get(phoneType) + 1;
			numberOfPerPhoneType.replace(phoneType, count);
		}
		// Caps the phone list at MAX_PHONE_SIZE before any sync carry-over is appended.
		office365ContactRecord.setPhones(phoneRecords.stream().limit(MAX_PHONE_SIZE).collect(Collectors.toList()));
		
		
		
		// Only the first BUSINESS url becomes a Graph website; other url types are not sent.
		List<Office365Website> office365WebsiteRecords =
				contactInfo.getUrls().stream()
				.filter(url -> url.getType().equals(ContactUrlType.BUSINESS))
				.map(url -> new Office365Website(url.getValue(), url.getType().toString()))
				.limit(1)
				.collect(Collectors.toList());
		office365ContactRecord.setWebsites(office365WebsiteRecords);
		// Graph phone types that WorldCard cannot represent (assistant, otherFax, radio) are
		// copied from the existing Graph record into the remaining slots, so the phone list sent
		// in the update still contains them.
		if (isForSync) {
			int currentPhoneSize = office365ContactRecord.getPhones().size();
			if (currentPhoneSize < MAX_PHONE_SIZE) {
				// For example, with 12 mapped phones at most 2 old phones are appended, taken in
				// the order of the old record.
				List<Office365Phone> otherPhones = oldContactRecord.getPhones().stream()
						.filter(
							(phone) ->	phone.getType().equals(Office365PhoneType.assistant) 
									|| 	phone.getType().equals(Office365PhoneType.otherFax)
									|| 	phone.getType().equals(Office365PhoneType.radio))
						.limit(MAX_PHONE_SIZE - currentPhoneSize)
						.collect(Collectors.toList());
				office365ContactRecord.getPhones().addAll(otherPhones);
			}
		}
		
		return office365ContactRecord;
		
	}
	/**
	 * Converts the contact (with sync carry-over when isForSync is true), PATCHes it to the
	 * contact id given in conactIdentifier, and returns the record as Graph sends it back.
	 */
	@Override
	public Office365ContactOrigin updateContactRecord(ContactInfoForResponse contactInfo, 
			String conactIdentifier, String token, Office365ContactOrigin contactRecord,
			boolean isForSync, OkHttpClient client) throws Exception {
		Office365ContactForUpdate updatedContactRecord = getContactRecordFromWctContact(contactInfo, contactRecord, isForSync);
		String url = String.format("%s/contacts/%s", OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT, conactIdentifier);
		
		// Serializes with nulls, so fields absent in WorldCard are cleared in Graph rather than
		// left unchanged.
		RequestBody body = RequestBody.create(JSON, gsonSerializedNull.toJson(updatedContactRecord));	
		// Prefer IdType="ImmutableId" asks Graph to use immutable ids, which stay fixed when an
		// item moves between folders; the ids this service stores and passes in rely on that
		// format.
		Request request = new Request.Builder()
				.patch(body)
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Authorization", "Bearer " + token)
				.url(url)
				.build();
		try (Response response = client.newCall(request).execute()) {
			String responseString = OkHttpUtils.getResponseBodyString(response);
			LOG.debug("request={}, originResponse={}", url,  responseString);
			// Any non-2xx reply is turned into an exception carrying the parsed Graph error code
			// and message.
			if (!response.isSuccessful()) {
				throw new HttpConnectionException(getErrorMessage(responseString));
			} else {
				Office365ContactOrigin office365CreatedContact = gson.fromJson(responseString, Office365ContactOrigin.class);
				LOG.debug("Binding response to Office365ContactOrigin={}", office365CreatedContact);
				return office365CreatedContact;
			}
		} catch (IOException ex) {
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
		
	/**
	 * Requires a Graph error body with an "error" member, and formats it as, for example,
	 * "[code]:ErrorItemNotFound, [message]:..." for the exceptions thrown by the other methods.
	 */
	private String getErrorMessage(String responseString) {
		Office365ErrorResponseDetail errorResponse = gson.fromJson(responseString, Office365ErrorResponse.class).getError();
		return String.format("[code]:%s, [message]:%s", errorResponse.getCode(), errorResponse.getMessage());
	}
	
	/**
	 * Converts without sync carry-over (null old record) and POSTs with the default Gson, so null
	 * fields are omitted; returns the created contact as Graph sends it back, including its new
	 * id.
	 */
	@Override
	public Office365ContactOrigin insertContactRecord(ContactInfoForResponse contactInfo, String token, OkHttpClient client) throws Exception {
		Office365ContactForUpdate contactRecord = getContactRecordFromWctContact(contactInfo, null, false);

		String url = String.format("%s/contacts", OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT);
		RequestBody body = RequestBody.create(JSON, gson.toJson(contactRecord));	
		Request request = new Request.Builder()
				.post(body)
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Authorization", "Bearer " + token)
				.url(url)
				.build();
		try (Response response = client.newCall(request).execute()) {
			String responseString = OkHttpUtils.getResponseBodyString(response);
			LOG.debug("request={}, originResponse={}", url,  responseString);
			if (!response.isSuccessful()) {
				throw new HttpConnectionException(getErrorMessage(responseString));
			} else {
				Office365ContactOrigin office365CreatedContact = gson.fromJson(responseString, Office365ContactOrigin.class);
				LOG.debug("Binding response to Office365ContactOrigin={}", office365CreatedContact);
				return office365CreatedContact;
			}
		} catch (IOException ex) {
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
		
	}
	/**
	 * Fetches the full contact; a 404 or 400 returns null, meaning there is no such contact, while
	 * other failures throw.
	 */
	@Override
	public Office365ContactOrigin findContactRecordByContactServerId(String contactServerId,
			String token, OkHttpClient client) {
		String url = String.format("%s/contacts/%s", OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT ,contactServerId);
		LOG.debug("url={}", url);
		Request request = new Request.Builder()
				.get()
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Authorization", "Bearer " + token)
				.url(url)
				.build();
		try (Response response = client.newCall(request).execute()) {
			String responseString = OkHttpUtils.getResponseBodyString(response);
			LOG.debug("request={}, originResponse={}", url,  responseString);
			if (response.isSuccessful()) {
				return gson.fromJson(responseString, Office365ContactOrigin.class);
			} else if (response.code() == 404 || response.code() == 400) {
				return null;
			}  else {
				throw new HttpConnectionException(getErrorMessage(responseString));
			} 
		} catch (Exception ex) {
			// Because this catches Exception, the HttpConnectionException raised above for other
			// status codes is logged and wrapped again.
			LOG.error("insertContactRecord Failed response={}", ex.getMessage());
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
	/**
	 * Uploads the first LOGO image as the contact's photo and reports success as a boolean: false
	 * when there is no logo, the image content is not found, Graph rejects the upload, or the
	 * request fails.
	 */
	@Override
	public boolean updateContactLogoIfExist(String contactIdentifier, ContactInfoForResponse contactInfo, String token, OkHttpClient client) throws IOException {
		Optional<ContactimageInfo> contactLogoOptional =
				contactInfo.getImages().stream()
				.filter(image -> ContactImageType.LOGO.equals(image.getType()))
				.findFirst();
		
		if (contactLogoOptional.isPresent()) {
			try {
				// The bytes are fetched by contact guid and LOGO type; the Optional found above
				// only decides whether an upload is attempted.
				byte[] imageByte = contactPrivateService.getImageContent(contactInfo.getGuid(), ContactImageType.LOGO);
				RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), imageByte);
				// The raw image bytes are PUT to the photo/$value path labeled image/jpeg,
				// replacing any existing photo.
				String url = String.format("%s/contacts/%s/photo/$value", OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT ,contactIdentifier);

				Request request = new Request.Builder()
						.put(body)
						.addHeader("Prefer", "IdType=\"ImmutableId\"")
						.addHeader("Authorization", "Bearer " + token)
						.addHeader("Content-Type", "image/jpeg")
						.url(url)
						.build();
				try (Response response = client.newCall(request).execute()) {
					String responseString = OkHttpUtils.getResponseBodyString(response);
					LOG.debug("request={}, originResponse={}", url,  responseString);
					if (response.isSuccessful()) {
						LOG.debug("upload contact photo success");
						return true;
					} else {
						LOG.error("upload contact photo failed={}", responseString);
						return false;
					}
				} catch (Exception ex) {
					LOG.error("upload contact Failed response={}", ex.getMessage());
					return false;
				}
			} catch (ItemNotFoundException ex) {
				return false;
			}
		}
		return false;
	}
	/**
	 * Deletes the Graph contact: returns true on success, false when Graph reports the item as
	 * missing or not deletable (treated as already gone), and throws for other errors.
	 */
	@Override
	public boolean deleteContactRecord(String contactIdentifier, String token, OkHttpClient client) {
		String url = String.format("%s/contacts/%s", OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT ,contactIdentifier);
		Request request = new Request.Builder()
				.delete()
				.addHeader("Authorization", "Bearer " + token)
				.url(url)
				.build();
		try (Response response = client.newCall(request).execute()) {
			String responseString = OkHttpUtils.getResponseBodyString(response);
			LOG.debug("request={}, originResponse={}", url,  responseString);
			// The fallback cases are recognized by substring match on the raw error body, not by
			// status code.
			if (response.isSuccessful()) {
				return true;
			} else if (responseString.contains("ErrorCannotDeleteObject") 
					|| responseString.contains("ErrorItemNotFound")) {
				LOG.debug("delete contact record success");
				return false;
			} else {
				LOG.info("delete contact failed={}", responseString);
				throw new HttpConnectionException(getErrorMessage(responseString));
			}
		} catch (Exception ex) {
			// Also wraps the HttpConnectionException thrown above, so callers always get a single
			// exception type.
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
	/**
	 * Returns one page of contacts modified at or after lastTime, selecting only
	 * lastModifiedDateTime, with up to 500 per page.
	 */
	@Override
	public Office365PagingListResponse<Office365ContactOrigin> findContactRecordsAfterSpecifiedTime(
			DateTime lastTime, String token, String nextUrl, OkHttpClient client) {
		// An empty nextUrl starts a new query from lastTime; a non-empty one is used verbatim and
		// lastTime is then ignored.
		if (StringUtils.isEmpty(nextUrl)) {
			nextUrl =  
					OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT + "/contacts/?" + 
					String.format(FILTER_LASTMODIFIED_DATETIME_GREATER_THAN_FORMAT, DateTimeFormat.forPattern(ISO_8601_FORMATTER).withZoneUTC().print(lastTime)) +
					"&$select=lastModifiedDateTime" + 
					"&$top=500";
		}
		Request request = new Request.Builder()
				.get()
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Authorization", "Bearer " + token)
				.url(nextUrl).build();
		try (Response response = client.newCall(request).execute()) {
			String responseString = OkHttpUtils.getResponseBodyString(response);
			if (!response.isSuccessful()) {
				throw new HttpConnectionException(getErrorMessage(responseString));
			} else {
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds typed
				// Office365ContactOrigin elements instead of raw maps.
				TypeToken<Office365PagingListResponse<Office365ContactOrigin>> typeToken = new TypeToken<Office365PagingListResponse<Office365ContactOrigin>>() {
				};
				return gson.fromJson(responseString,
						typeToken.getType());
			}
		} catch (IOException ex) {
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
	/**
	 * Runs one page of a Graph delta query on contacts and returns it; the caller drives paging by
	 * passing the link from the previous page.
	 */
	@Override
	public Office365PagingListResponse<Office365DeltaQueryContact> executeContactDeltaQuery(String token, String nextLink, OkHttpClient client) {
		//No next link given, start a new delta query.
		if (StringUtils.isEmpty(nextLink)) {
			// The initial URL targets the delta endpoint of the default contacts folder and
			// selects only lastModifiedDateTime.
			nextLink = 
					OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT + "/contactFolders/contacts" + 
					"/contacts/delta?" + "$select=lastModifiedDateTime";	
		}
		// OkHttp's addHeader appends rather than replaces, so two Prefer headers are sent: one for
		// immutable ids and one for a page size of 500.
		Request request = new Request.Builder()
				.get()
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Prefer", "odata.maxpagesize=500")
				.addHeader("Authorization", "Bearer " + token)
				.url(nextLink).build();
		try (Response response = client.newCall(request).execute()) {
			String responseString = OkHttpUtils.getResponseBodyString(response);
			if (!response.isSuccessful()) {
				throw new HttpConnectionException(getErrorMessage(responseString));
			} else {
				TypeToken<Office365PagingListResponse<Office365DeltaQueryContact>> typeToken =
						new TypeToken<Office365PagingListResponse<Office365DeltaQueryContact>>() {
						};
				return gson.fromJson(responseString,
						typeToken.getType());
			}
		} catch (IOException ex) {
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
	/**
	 * Lightweight lookup that selects only lastModifiedDateTime; unlike
	 * findContactRecordByContactServerId, a 404 throws here instead of returning null.
	 */
	@Override
	public Office365ContactOrigin findContactSimpleRecord(String contactServerId, String token, OkHttpClient client) {
        String url = String.format("%s/contacts/%s?$select=lastModifiedDateTime", OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT ,contactServerId);
		Request request = new Request.Builder()
				.get()
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Authorization", "Bearer " + token)
				.url(url)
				.build();
		try (Response response = client.newCall(request).execute()) {
			String responseString = OkHttpUtils.getResponseBodyString(response);
			if (!response.isSuccessful()) {
				throw new HttpConnectionException(getErrorMessage(responseString));
			} else {
				return gson.fromJson(responseString, Office365ContactOrigin.class);
			}
		} catch (IOException ex) {
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
	/**
	 * Minimal binding target for the folder reply: Gson fills only the id field and ignores all
	 * other properties.
	 */
	private class ContactFolderResponse {
		private String id;

		public String getId() {
			return id;
		}
	}
	/**
	 * Returns the id of the default contacts folder for OFFICE365 settings, returns null for any
	 * other server type, and throws when Graph replies with a non-2xx status.
	 */
	@Override
	public String findContactFolderId(ContactServerSettingsWithTokenDto contactServerSetting, OkHttpClient client) {
		String contactFolderId = null;
		if (contactServerSetting.getSupportContactServer().equals(SupportContactServer.OFFICE365)) {
			// The bearer token is the access_token of the settings' basic token.
			String token = contactServerSetting.getBasicToken().getAccess_token();
			String url = OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT + "/contactFolders/contacts";
			Request request = new Request.Builder()
					.get()
					.addHeader("Prefer", "IdType=\"ImmutableId\"")
					.addHeader("Authorization", "Bearer " + token)
					.url(url)
					.build();
			try (Response response = client.newCall(request).execute()) {
				String responseString = OkHttpUtils.getResponseBodyString(response);
				if (!response.isSuccessful()) {
					throw new HttpConnectionException(getErrorMessage(responseString));
				} else {
					ContactFolderResponse contactFolderResponse = gson.fromJson(responseString, ContactFolderResponse.class);
					contactFolderId = contactFolderResponse.getId();
				}
			} catch (IOException ex) {
				throw new HttpConnectionException(ex.getMessage(), ex);
			}
		}
		return contactFolderId;
	}
	/**
	 * Downloads the contact photo bytes; any status other than 200 returns null, so a missing
	 * photo and an error look the same to the caller.
	 */
	@Override
	public byte[] findContactPhoto(String contactServerId, String token, OkHttpClient client) {
        String url = String.format("%s/contacts/%s/photo/$value", OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT ,contactServerId);
		Request request = new Request.Builder()
				.get()
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Authorization", "Bearer " + token)
				.addHeader("Content-Type", "image/jpeg")
				.url(url)
				.build();
		try (Response response = client.newCall(request).execute()) {
			if (response.code() == 200) {
				// Reads the whole body into memory as the photo bytes.
				return response.body().bytes();
			} else {
				return null;
			}
		} catch (IOException ex) {
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
	/**
	 * Connectivity and permission probe: requests a single contact id and throws "Not support
	 * outlook" on any non-2xx status, without reading the body.
	 */
	@Override
	public void testContactFolder(String token, OkHttpClient client) {
		String url = OFFICE365_GRAPH_API_BETA_VERSION_ENDPOINT + "/contacts?$top=1&$select=id";
		Request request = new Request.Builder()
				.get()
				.addHeader("Prefer", "IdType=\"ImmutableId\"")
				.addHeader("Authorization", "Bearer " + token)
				.url(url)
				.build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new HttpConnectionException("Not support outlook");
			}
		} catch (IOException ex) {
			throw new HttpConnectionException(ex.getMessage(), ex);
		}
	}
	
	

}
