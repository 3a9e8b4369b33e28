/*
 * Static helpers used across the server. They map Platform values to categories, security
 * platforms and device platforms, and read and write key/value configuration rows through the
 * global-info services. They also build contact sort clauses, convert JSON with Gson and Jackson,
 * post JSON over HTTPS, and test or send SMTP mail. The sort helpers all go through the private
 * getFieldName. sendMail calls getDkimSignMessage, which calls getdkimPath to find the key
 * resource, but only for the built-in server. The one piece of mutable shared state is the static
 * serverType, which getServerType reads and setServerType replaces.
 */
package com.zenvetia.worldcard.team.Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.zenvetia.worldcard.team.config.ApplicationConfig;
import com.zenvetia.worldcard.team.crm.salesforce.SalesforceErrorResponse;
import com.zenvetia.worldcard.team.dto.MailSettingInfo;
import com.zenvetia.worldcard.team.entity.Globalinfo;
import com.zenvetia.worldcard.team.entity.Globalinfocompany;
import com.zenvetia.worldcard.team.enums.ContactField;
import com.zenvetia.worldcard.team.enums.CrmExportFailedReason;
import com.zenvetia.worldcard.team.enums.CrmTargetType;
import com.zenvetia.worldcard.team.enums.NameDisplayOrderSettingType;
import com.zenvetia.worldcard.team.enums.Platform;
import com.zenvetia.worldcard.team.enums.PlatformCategory;
import com.zenvetia.worldcard.team.enums.PlatformForDevice;
import com.zenvetia.worldcard.team.enums.PlatformForSecurity;
import com.zenvetia.worldcard.team.enums.SalesforceErrorCode;
import com.zenvetia.worldcard.team.enums.ServerType;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.MailConnectionException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.service.CRMOperationService;
import com.zenvetia.worldcard.team.service.CompanyGlobalInfoService;
import com.zenvetia.worldcard.team.service.GlobalInfoService;
import com.zenvetia.worldcard.team.web.api.vo.IntervalFilter;
import com.zenvetia.worldcard.team.web.api.vo.ItemBasicVo;
import com.zenvetia.worldcard.team.web.api.vo.PageInfo;
import com.sun.mail.smtp.SMTPSendFailedException;

import io.jsonwebtoken.impl.TextCodec;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.HttpsURLConnection;

import net.markenwerk.utils.mail.dkim.Canonicalization;
import net.markenwerk.utils.mail.dkim.DkimException;
import net.markenwerk.utils.mail.dkim.DkimMessage;
import net.markenwerk.utils.mail.dkim.DkimSigner;
import net.markenwerk.utils.mail.dkim.SigningAlgorithm;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.tika.Tika;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Sort;

/**
 * contains all global utility methods.
 */
public class GlobalUtils {

    /**
     * Pattern matching CJK characters, symbols and full-width forms.
     */
    public static final String CHECK_STRING_CONTAINS_KEYWORD_PATTERN = "[\\u3000-\\u303F]+|[\\u9FA6-\\u9FBB]+|[\\u3400-\\u4DB5]+|[\\u4E00-\\u9FA5]+|[\\uF900-\\uFA2D]+|[\\uFA30-\\uFA6A]+|[\\uFA70-\\uFAD9]+|[\\uFF00-\\uFFEF]+|[\\u2E80-\\u2EFF]+|[\\u31C0-\\u31EF]+";
    /**
     * Shared Jackson mapper, used only by toJson and so only by base64UrlEncode; it is never
     * reconfigured after construction, so one instance serves all calls.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Plain static field with no volatile or locking: a value set by setServerType becomes visible
     * to other threads only through whatever ordering the callers themselves establish.
     */
    private static ServerType serverType = ServerType.Google_Linux_Server_Cloud;
    /**
     * slf4j logger.
     */
    private static final Logger LOG =
            LoggerFactory.getLogger(GlobalUtils.class);

    /**
     * Get platform for user type
     *
     * @param platform
     * @return
     */
    public static final PlatformCategory getPlatformCategory(Platform platform) {
        // Comparisons call equals on the constant, so a null platform matches nothing here and
        // falls through to SCANNER instead of throwing.
        if (Platform.ANDROID.equals(platform) || Platform.IOS.equals(platform)) {
            return PlatformCategory.MOBILE_PHONES;
        } else if (Platform.ANDROID_TABLET.equals(platform) || Platform.IPAD.equals(platform)) {
            return PlatformCategory.TABLET_IPADS;
        } else if (Platform.PC.equals(platform) || Platform.MAC.equals(platform)) {
            return PlatformCategory.PC;
        } else if (Platform.WEB.equals(platform)) {
            return PlatformCategory.WEB;
        } else {
            // Catches SCANNER itself, null, and any Platform constant not named above.
            return PlatformCategory.SCANNER;
        }
    }

    /**
     * True only for the four listed cloud types; identity comparison is enough for enum constants,
     * and null returns false.
     */
    public static boolean IsCloudServerType(ServerType svrType) {
        if (svrType == ServerType.Google_Linux_Server_Cloud ||
                svrType == ServerType.ASUSTOR_NAS_Cloud ||
                svrType == ServerType.ASUSTOR_NAS_AUTOMATION ||
                svrType == ServerType.Linux_Server_Cloud) {
            return true;
        }
        return false;
    }

    /**
     * Compare two dot-separated numeric version strings part by part.
     * Missing parts count as 0.
     *
     * @param version1
     * @param version2
     * @return negative, zero or positive as version1 is lower than, equal to or higher than version2
     */
    public static int compareVersions(String version1, String version2) {
        int comparisonResult = 0;

        // The dot must be escaped because split takes a regex, where a bare "." matches any
        // character.
        String[] version1Splits = version1.split("\\.");
        String[] version2Splits = version2.split("\\.");
        int maxLengthOfVersionSplits =
                Math.max(version1Splits.length, version2Splits.length);

        for (int i = 0; i < maxLengthOfVersionSplits; i++) {
            // Parts beyond the shorter version count as 0, so "1.2" and "1.2.0" compare equal. A
            // non-numeric or empty part, as in "1..2" or an empty version string, throws
            // NumberFormatException; a null version throws NullPointerException.
            Integer v1 = i < version1Splits.length ? Integer
                    .parseInt(version1Splits[i]) : 0;
            Integer v2 = i < version2Splits.length ? Integer
                    .parseInt(version2Splits[i]) : 0;
            // Compares numerically, not as text: "1.10" against "1.9" gives 10 versus 9, so the
            // result is positive.
            int compare = v1.compareTo(v2);
            // The first differing part decides and the loop stops, so the result is always -1, 0
            // or 1.
            if (compare != 0) {
                comparisonResult = compare;
                break;
            }
        }

        return comparisonResult;
    }

    /**
     * Get platform for security.
     *
     * @param platform
     * @return
     */
    public static final PlatformForSecurity getPlatformForSecurity(Platform platform) {
        // Switching on a null platform throws NullPointerException. Unlike getPlatformCategory,
        // tablets are grouped with their phone operating system here.
        switch (platform) {
            case IOS:
            case IPAD:
                return PlatformForSecurity.IOS;
            case ANDROID:
            case ANDROID_TABLET:
                return PlatformForSecurity.ANDROID;
            case PC:
                return PlatformForSecurity.WINDOWS;
            case MAC:
                return PlatformForSecurity.MAC;
            case WEB:
                return PlatformForSecurity.WEB;
            case SCANNER:
                return PlatformForSecurity.SCANNER;
            // Reached only for a Platform constant without a case above; callers such as
            // getPlatformForDevice then receive null.
            default:
                return null;
        }
    }

    /**
     * Get Server Type
     *
     * @return
     */
    public static ServerType getServerType() {
        // Returns the value last stored by setServerType, or the cloud default when it was never
        // called.
        return serverType;
    }

    public static void setServerType(ServerType svrtype) {
        serverType = svrtype;
    }

    /**
     * Get platform for device. Returns null for web.
     *
     * @param platform
     * @return
     */
    public static final PlatformForDevice getPlatformForDevice(Platform platform) {
        // WEB returns null before any lookup. Other values are translated by constant name, so
        // every PlatformForSecurity name must also exist in PlatformForDevice, or valueOf throws
        // IllegalArgumentException. A null platform passes this check and then throws inside
        // getPlatformForSecurity.
        if (platform != Platform.WEB) {
            PlatformForSecurity platformForSecurtiy = getPlatformForSecurity(platform);
            return PlatformForDevice.valueOf(platformForSecurtiy.toString());
        } else {
            return null;
        }
    }

    /**
     * Get platforms By platform for device.
     *
     * @param platformForDevice
     * @return
     */
    public static final List<Platform> getPlatformByPlatformForSecurity(PlatformForDevice platformForDevice) {
        // Reverse of getPlatformForDevice: IOS gives [IOS, IPAD] and ANDROID gives [ANDROID,
        // ANDROID_TABLET]. Each call returns a new mutable list, and the list is empty for any
        // constant without a case. A null argument throws from the switch.
        List<Platform> platforms = new ArrayList<Platform>();
        switch (platformForDevice) {
            case IOS:
                platforms.add(Platform.IOS);
                platforms.add(Platform.IPAD);
                break;

            case ANDROID:
                platforms.add(Platform.ANDROID);
                platforms.add(Platform.ANDROID_TABLET);
                break;

            case WINDOWS:
                platforms.add(Platform.PC);
                break;

            case MAC:
                platforms.add(Platform.MAC);
                break;

            case SCANNER:
                platforms.add(Platform.SCANNER);
                break;

            default:
                break;
        }

        return platforms;
    }

    /**
     * Insert configure value to the db. If the key is exist just update the
     * value
     *
     * @param globalInfoService
     * @param ConfigureKey
     * @param value
     */
    public static final void setProperty(
            CompanyGlobalInfoService globalInfoService, String ConfigureKey,
            String value, String companyGuid) {
        // Upsert in two service calls, keyed by key and company. When a row exists, it is updated
        // through its guid, so the key and company are not written again.
        Globalinfocompany gObject = globalInfoService.getPropertiesByKey(ConfigureKey, companyGuid);
        if (gObject == null) {
            globalInfoService.createNewProperties(ConfigureKey, value, companyGuid);
        } else {
            globalInfoService.updatePropertyValue(gObject.getGuid(), value);
        }
    }

    /**
     * find the value by key in the db. If not exist return ""
     *
     * @param globalInfoService
     * @param ConfigureKey
     * @return
     */
    public static final String getProperty(
            CompanyGlobalInfoService globalInfoService, String ConfigureKey, String companyGuid) {
        // Returns an empty string when no row exists, so callers cannot tell a missing key from a
        // stored empty value. A row whose value is null still returns null.
        Globalinfocompany gObject = globalInfoService.getPropertiesByKey(ConfigureKey, companyGuid);
        if (gObject != null) {
            return gObject.getConfigValue();
        } else {
            return "";
        }
    }

    /**
     * Insert configure value to the db. If the key is exist just update the
     * value
     *
     * @param globalInfoService
     * @param ConfigureKey
     * @param value
     */
    public static final void setProperty(GlobalInfoService globalInfoService,
                                         String ConfigureKey, String value) {
        // Same upsert as the company variant, but keyed only by the configuration key, with no
        // company scope.
        Globalinfo gObject = globalInfoService.getPropertiesByKey(ConfigureKey);
        if (gObject == null) {
            globalInfoService.createNewProperties(ConfigureKey, value);
        } else {
            globalInfoService.updatePropertyValue(gObject.getGuid(), value);
        }
    }

    /**
     * find the value by key in the db. If not exist return ""
     *
     * @param globalInfoService
     * @param ConfigureKey
     * @return
     */
    public static final String getProperty(GlobalInfoService globalInfoService,
                                           String ConfigureKey) {
        // Same lookup as the company variant: a missing row gives an empty string, not null.
        Globalinfo gObject = globalInfoService.getPropertiesByKey(ConfigureKey);
        if (gObject != null) {
            return gObject.getConfigValue();
        } else {
            return "";
        }
    }

    /**
     * Check whether the input contains CJK characters or symbols.
     *
     * @param keyWord
     * @return
     */
    public static final boolean stringContainsChineseWord(String keyWord) {
        // Any failure gives false. A null keyWord makes matcher throw, which the catch turns into
        // false.
        boolean retValue = false;
        try {
            // The pattern is compiled again on every call.
            Pattern pattern =
                    Pattern.compile(GlobalUtils.CHECK_STRING_CONTAINS_KEYWORD_PATTERN);
            Matcher matcher = pattern.matcher(keyWord);

            // find succeeds on a single character from any listed range anywhere in the string;
            // the whole string does not have to match.
            if (matcher.find()) {
                retValue = true;
            }
        } catch (Exception e) {
            retValue = false;
        }

        return retValue;
    }

    /**
     * Check if input collection is empty.
     *
     * @param collection input collection.
     * @return
     */
    public static final boolean collectionEmpty(Collection<?> collection) {
        // Delegates to CollectionUtil.collectionEmpty.
        return CollectionUtil.collectionEmpty(collection);
    }

    /**
     * Check the input file is a document or not and return the type
     *
     * @param file
     * @return
     */
    public static final String getFileContent(Path file) {
        // A new Tika instance is built per call. An IOException while reading the path gives the
        // generic binary MIME type instead of an exception.
        Tika tika = new Tika();
        try {
            return tika.detect(file);
        } catch (IOException e) {
            return "application/octet-stream";
        }
    }

    /**
     * Check the input content is a document or not and return the type
     *
     * @param content
     * @return
     */
    public static final String getFileContent(byte[] content) {
        // The byte-array overload has no fallback; detection works from the content bytes alone.
        Tika tika = new Tika();
        return tika.detect(content);
    }

    /**
     * Sort column names. The four full-name columns each hold the name in one display order and
     * pair with the four NameDisplayOrderSettingType values in getFieldName.
     */
    private static String FIELD_NAME_NAME_EAST_FL_WEST_FL = "fullnameeastfirstwestfirst";
    private static String FIELD_NAME_NAME_EAST_FL_WEST_LF = "fullnameeastfirstwestlast";
    private static String FIELD_NAME_NAME_EAST_LF_WEST_FL = "fullnameeastlastwestfirst";
    private static String FIELD_NAME_NAME_EAST_LF_WEST_LF = "fullnameeastlastwestlast";
    private static String FIELD_NAME_COMPANY = "company";
    private static String FIELD_NAME_DEPARTMENT = "department";
    private static String FIELD_NAME_JOBTITLE = "jobtitle";
    private static String FIELD_NAME_CREATED_TIME = "createtime";
    private static String FIELD_NAME_GUID = "guid";

    /**
     * Maps the page's order-by field to a column. NAME picks the column matching the display-order
     * setting, and a null setting falls to the last-name-last column. Any other unlisted field
     * sorts by createtime. A null order-by field throws from the switch.
     */
    private static String getFieldName(PageInfo<ContactField> pageInfo,
                                       NameDisplayOrderSettingType nameDisplayOrderSettingType) {
        String fieldName;
        ContactField field = pageInfo.getFieldOrderBy();
        switch (field) {
            case NAME:
                if (NameDisplayOrderSettingType.EAST_FL_WEST_FL.equals(nameDisplayOrderSettingType)) {
                    fieldName = FIELD_NAME_NAME_EAST_FL_WEST_FL;
                } else if (NameDisplayOrderSettingType.EAST_FL_WEST_LF.equals(nameDisplayOrderSettingType)) {
                    fieldName = FIELD_NAME_NAME_EAST_FL_WEST_LF;
                } else if (NameDisplayOrderSettingType.EAST_LF_WEST_FL.equals(nameDisplayOrderSettingType)) {
                    fieldName = FIELD_NAME_NAME_EAST_LF_WEST_FL;
                } else {
                    fieldName = FIELD_NAME_NAME_EAST_LF_WEST_LF;
                }
                break;

            case COMPANY:
                fieldName = FIELD_NAME_COMPANY;
                break;

            case DEPARTMENT:
                fieldName = FIELD_NAME_DEPARTMENT;
                break;

            case JOBTITLE:
                fieldName = FIELD_NAME_JOBTITLE;
                break;

            case CREATED_TIME:
                fieldName = FIELD_NAME_CREATED_TIME;
                break;

            default:
                fieldName = FIELD_NAME_CREATED_TIME;
                break;
        }

        return fieldName;
    }

    /**
     * Builds a textual order clause; for example, COMPANY ascending gives "company ASC", because
     * Direction.toString yields the constant name.
     */
    public static final String getSortString(PageInfo<ContactField> pageInfo,
                                             NameDisplayOrderSettingType nameDisplayOrderSettingType) {
        String fieldName = getFieldName(pageInfo, nameDisplayOrderSettingType);
        if (pageInfo.isAscendingOrder()) {
            return fieldName + " " + Sort.Direction.ASC.toString();
        } else {
            return fieldName + " " + Sort.Direction.DESC.toString();
        }
    }

    /**
     * Unlike getSortString, this adds tie-breakers so paging is deterministic. JOBTITLE descending
     * gives [jobtitle DESC, createtime DESC, guid ASC], while CREATED_TIME ascending gives
     * [createtime ASC, guid ASC].
     */
    public static final Sort getSortProperty(PageInfo<ContactField> pageInfo,
                                             NameDisplayOrderSettingType nameDisplayOrderSettingType) {
        String fieldName = getFieldName(pageInfo, nameDisplayOrderSettingType);
        List<Sort.Order> orders = new ArrayList<Sort.Order>();
        if (pageInfo.isAscendingOrder()) {
            orders.add(new Sort.Order(Sort.Direction.ASC, fieldName));
        } else {
            orders.add(new Sort.Order(Sort.Direction.DESC, fieldName));
        }

        if (!pageInfo.getFieldOrderBy().equals(ContactField.CREATED_TIME)) {
            orders.add(new Sort.Order(Sort.Direction.DESC, FIELD_NAME_CREATED_TIME));
        }
        // guid is always the last key, so rows equal on every other column still keep a stable
        // order between pages.
        orders.add(new Sort.Order(Sort.Direction.ASC, FIELD_NAME_GUID));

        return new Sort(orders);
    }

    /**
     * Convert data form(Java Type) to Json form(plain text).
     *
     * @param obj
     * @return
     */
    public static final String getJsonString(Object obj) {
        // Plain Gson with default settings; DateTime fields go through Gson's reflection and not
        // through TimeUtil, unlike getJsonStringWithDateTimeSerializer.
        Gson gson = new Gson();

        return gson.toJson(obj);
    }

    /**
     * To solve the DateTime issue of  serialize/deserialize.
     *
     * @param obj object input
     * @return serialized string
     */
    public static final String getJsonStringWithDateTimeSerializer(Object obj) {
        // Registers an adapter so each Joda DateTime is written as the single string from
        // TimeUtil.PrintTime; all other types use Gson's defaults.
        Gson gson = new GsonBuilder().registerTypeAdapter(
                DateTime.class, new JsonSerializer<DateTime>() {
                    @Override
                    public JsonElement serialize(DateTime dateTime, Type typeOfSrc,
                                                 JsonSerializationContext context) {
                        return new JsonPrimitive(TimeUtil.PrintTime(dateTime));
                    }
                }).create();

        return gson.toJson(obj);
    }

    /**
     * To solve the DateTime issue of  serialize/deserialize.
     * Returns null if the input is empty or cannot be deserialized.
     *
     * @param json json input
     * @return deserialized object
     */
    public static final <T> T getObjectFromJsonWithDateTimeSerializer(String json, Class<T> classOfT) {
        try {
            // Null or empty input returns null before any Gson instance is built.
            if (StringUtils.isEmpty(json)) return null;

            // A raw JsonDeserializer parses every DateTime with
            // ApplicationConfig.DATE_TIME_FORMATTER. A round trip with
            // getJsonStringWithDateTimeSerializer works only where that formatter accepts the text
            // TimeUtil.PrintTime writes.
            Gson gson = new GsonBuilder().registerTypeAdapter(
                    DateTime.class, new JsonDeserializer() {
                        @Override
                        public Object deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {
                            return DateTime.parse(json.getAsString(), ApplicationConfig.DATE_TIME_FORMATTER);
                        }
                    }).create();
            // Any failure, including a date the formatter rejects or malformed JSON, is swallowed
            // below and returns null.
            return gson.fromJson(json, classOfT);
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Convert data form(Json form plain text) to Java Type data
     *
     * @param json
     * @param classOfT
     * @return
     */
    public static final <T> T getObjectFromJson(String json, Class<T> classOfT) {
        try {
            // Null or empty input returns null. Malformed JSON also returns null through the
            // catch, so a null result does not show which case happened.
            if (StringUtil.IsStringNullorEmpty(json)) return null;
            Gson gson = new Gson();

            return gson.fromJson(json, classOfT);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Get guids from basic items.
     *
     * @param basicItems basic item list.
     * @return
     */
    public static List<String> getGuidsFromBasicItems(List<ItemBasicVo> basicItems) {
        List<String> guids;
        // A null or empty input gives a new empty list, never null.
        if (CollectionUtils.isEmpty(basicItems)) {
            guids = new ArrayList<String>();
        } else {
            // Guids keep the input order. A null element throws NullPointerException inside the
            // lambda.
            guids = basicItems.stream().map(c -> c.getGuid()).collect(Collectors.toList());
        }
        return guids;
    }

    /**
     * Array form of getGuidsFromBasicItems, with the same length and order; it is empty for null
     * or empty input.
     */
    public static String[] getGuidArrayFromBasicItems(List<ItemBasicVo> basicItems) {
        List<String> guids = GlobalUtils.getGuidsFromBasicItems(basicItems);
        String[] guidArray = new String[guids.size()];
        guids.toArray(guidArray);

        return guidArray;
    }

    public static CRMOperationService getCrmOperationService(CrmTargetType crmTargetType) {
        CRMOperationService crmOperationService = null;
        // Beans are looked up by name in the context held by ApplicationContextProvider, so this
        // works only once that context has been stored.
        ApplicationContext context = ApplicationContextProvider.getApplicationContext();
        switch (crmTargetType) {
            case SALESFORCE_LEAD:
                crmOperationService = (CRMOperationService) context.getBean("SalesforceLeadOperation");
                break;

            case SALESFORCE_CONTACT:
                crmOperationService = (CRMOperationService) context.getBean("SalesforceContactOperation");
                break;

            case SUGAR_CRM:
                crmOperationService = (CRMOperationService) context.getBean("SugarCRMOperation");
                break;

            default:
                // An unmapped target type fails with ItemNotFoundException, while a null type
                // throws NullPointerException from the switch.
                throw new ItemNotFoundException("There is no specified CRM target type.");
        }

        return crmOperationService;
    }

    /**
     * Fills missing bounds with a fixed earliest instant and the current time, both in the default
     * time zone. A non-null filter is changed in place and returned. A null filter gets a new one
     * and skips the order check, because its bounds are already ordered. Equal start and end pass,
     * since isBefore is strict.
     */
    public static IntervalFilter checkIntervalFilter(IntervalFilter filter) {
        IntervalFilter intervalFilter = filter;
        DateTime earliestTime = new DateTime(1900, 1, 1, 0, 0);
        DateTime currentTime = new DateTime();

        if (intervalFilter == null) {
            intervalFilter = new IntervalFilter(earliestTime, currentTime);
        } else {
            if (intervalFilter.getTimeStart() == null) {
                intervalFilter.setTimeStart(earliestTime);
            }

            if (intervalFilter.getTimeEnd() == null) {
                intervalFilter.setTimeEnd(currentTime);
            }

            if (intervalFilter.getTimeEnd().isBefore(intervalFilter.getTimeStart())) {
                // Reached only when both bounds are present, possibly after defaults were filled.
                // A start left empty becomes the earliest instant, which comes before any end.
                throw new RequestArgumentNotValidException("End time of interval filter is before start time");
            }
        }

        return intervalFilter;
    }

    public static DateTime getEarliestTime() {
        // Uses the same calendar values as checkIntervalFilter's default start but fixes the zone
        // to UTC, so on a server outside UTC the two instants differ by the zone offset.
        return new DateTime(1900, 1, 1, 0, 0, 0, DateTimeZone.UTC);
    }

    public static Optional<?> getFirstListItem(List<?> listItem) {
        // A null list is treated as empty, so the result is then Optional.empty.
        List<?> objects = Optional.ofNullable(listItem).orElse(Collections.emptyList());
        // findFirst throws NullPointerException if the first element itself is null.
        return objects.stream().findFirst();
    }

    /**
     * Truncates to at most maxLength characters: "abcdef" with 3 gives "abc", and "ab" with 3
     * stays "ab". A negative maxLength throws from substring.
     */
    public static String getFieldString(String inputString, int maxLength) {
        if (inputString == null) {
            return "";
        }

        return inputString.substring(0, Math.min(inputString.length(), maxLength));
    }

    public static boolean isExceptionCategoryHasContactDuplicate(Exception e) {
        // A null root cause or message gives false; otherwise the result is true only when the
        // message contains the index name checked below.
        Throwable cause = ExceptionUtils.getRootCause(e);
        String rootCauseString = cause == null ? null : cause.getMessage();
        if (rootCauseString != null && rootCauseString.contains("idx_17010_primary")) {
            return true;
        }
        return false;
    }

    public static String getFieldString(String inputString) {
        // Null becomes an empty string; any other input is returned unchanged.
        return inputString == null ? "" : inputString;
    }

    /**
     * The display-order key picks the order. For CJK names the EAST part decides, so
     * EAST_LF_WEST_FL gives last then first, with no space. For other names the WEST part decides:
     * first "John" and last "Smith" give "John Smith" under EAST_LF_WEST_FL and "Smith John" under
     * EAST_FL_WEST_LF.
     */
    public static Map<NameDisplayOrderSettingType, String> getNameOrderString(String firstName, String lastName) {
        Map<NameDisplayOrderSettingType, String> nameOrder = new HashMap<>();
        String first = getFieldString(firstName);
        String last = getFieldString(lastName);

        String fullnameFL = String.format("%s%s", first, last);
        String fullnameLF = String.format("%s%s", last, first);
        // Only the first-then-last string is checked, but both strings contain the same
        // characters, so the result is the same either way.
        if (!stringContainsChineseWord(fullnameFL)) {
            fullnameFL = String.format("%s %s", first, last);
            fullnameLF = String.format("%s %s", last, first);
            // Trimming and collapsing spaces removes the gap when one part is empty: first "" and
            // last "Smith" give "Smith", not " Smith".
            fullnameFL = fullnameFL.trim().replaceAll(" +", " ");
            fullnameLF = fullnameLF.trim().replaceAll(" +", " ");

            nameOrder.put(NameDisplayOrderSettingType.EAST_LF_WEST_FL, fullnameFL);
            nameOrder.put(NameDisplayOrderSettingType.EAST_FL_WEST_LF, fullnameLF);
        } else {
            nameOrder.put(NameDisplayOrderSettingType.EAST_LF_WEST_FL, fullnameLF);
            nameOrder.put(NameDisplayOrderSettingType.EAST_FL_WEST_LF, fullnameFL);
        }

        // FL_FL and LF_LF keys are the same for both scripts, so they are set after the branch.
        nameOrder.put(NameDisplayOrderSettingType.EAST_FL_WEST_FL, fullnameFL);
        nameOrder.put(NameDisplayOrderSettingType.EAST_LF_WEST_LF, fullnameLF);

        return nameOrder;
    }

    public static Path getdkimPath() {
        ClassLoader classLoader = GlobalUtils.class.getClassLoader();
        // getResource returns null when dkim.der is not on the classpath, and getFile then throws
        // NullPointerException. getFile returns the URL's path, which is still percent-encoded,
        // hence the decode below.
        File file = new File(classLoader.getResource("dkim.der").getFile());
        String fileDecode = null;

        try {
            // 轉碼(ex => file:/D:/Java/test/test-0.0.1-SNAPSHOT.jar!/BOOT-INF/classes!/data/prlfcc)
            fileDecode = URLDecoder.decode(file.getAbsolutePath(), "UTF-8");
            LOG.info("getdkimPath={}", file.toPath());
            LOG.info("getdkimDecodePath={}", Paths.get(fileDecode));
            // URLDecoder also turns any '+' in the path into a space, as it follows form-encoding
            // rules.
            return Paths.get(fileDecode);
        } catch (UnsupportedEncodingException ex) {
            LOG.info("getdkimPath={}", file.toPath());
            LOG.info("getdkimDecodePath={}", fileDecode);
            // The fallback returns the undecoded path. UTF-8 is a charset every JVM must support,
            // so this branch is not expected to run.
            return file.toPath();
        }
    }

    public static String getHostUrlByTSMC(String aHostURL, String aParameter) {
        // Only lines from a 200 response are appended here, so any other status returns an empty
        // string instead of an error.
        StringBuilder response = new StringBuilder();
        HttpsURLConnection connection = null;
        DataOutputStream wr = null;

        try {
            LOG.debug("getHostUrlByTSCM aHostURL=" + aHostURL + "\n");
            LOG.debug("getHostUrlByTSCM aParameter=" + aParameter);

            URL url = new URL(aHostURL);
            // getHttpsURLConnection casts the opened connection, so a plain http URL fails with
            // ClassCastException, which the final catch wraps.
            connection = GlobalUtils.getHttpsURLConnection(url);

            //add reuqest header
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);

            // An empty parameter still opens and closes the output stream, so a POST with an empty
            // body is sent.
            if (!StringUtil.IsStringNullorEmpty(aParameter)) {
                // Send the request.
                wr = new DataOutputStream(connection.getOutputStream());
                // The body is encoded as UTF-8, matching the JSON content type.
                byte[] data = aParameter.getBytes("utf-8");
                wr.write(data);
                wr.flush();
                wr.close();
                LOG.debug("getHostUrlByTSCM data=" + data.toString());
            } else {
                // Send an empty request body.
                wr = new DataOutputStream(connection.getOutputStream());
                wr.close();
            }

            // getResponseCode sends the request and waits for the status, so connection timeouts
            // show up from here.
            int status = connection.getResponseCode();
            LOG.debug("getHostUrlByTSCM status=" + status + "\n");

            if (status == HttpsURLConnection.HTTP_OK) {
                try (InputStream inputStream = connection.getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        // Every line, including the last, is followed by '\r', so a body "a\nb"
                        // becomes "a\rb\r".
                        response.append('\r');
                    }
                }

                LOG.debug("getHostUrlByTSCM response=" + response.toString() + "\n");
            }
        } catch (SocketTimeoutException ste) {
            // The SocketTimeoutException handler must come before IOException because it is a
            // subclass. Every exception type is rethrown as the unchecked ItemNotFoundException.
            ste.printStackTrace();
            LOG.debug("getHostUrlByTSCM SocketTimeoutException=" + ste.getMessage() + "\n");
            throw new ItemNotFoundException(ste.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            LOG.debug("getHostUrlByTSCM IOException=" + ioe.getMessage() + "\n");
            throw new ItemNotFoundException(ioe.getMessage());
        } catch (NoSuchAlgorithmException noe) {
            LOG.debug("NoSuchAlgorithmException: " + noe.getMessage() + "\n");
            noe.printStackTrace();
            throw new ItemNotFoundException(noe.getMessage());
        } catch (KeyManagementException kee) {
            LOG.debug("KeyManagementException: " + kee.getMessage() + "\n");
            kee.printStackTrace();
            throw new ItemNotFoundException(kee.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ItemNotFoundException(e.getMessage());
        }
        LOG.debug("getHostUrlByTSCM response=" + response.toString() + "\n");
        return response.toString();
    }


    /**
     * Get HttpsURLConnection
     *
     * @param url uRL
     * @return HttpsURLConnection
     * @throws Exception exception
     */
    public static HttpsURLConnection getHttpsURLConnection(URL url) throws Exception {
        // The certificate and host name are checked against the JVM's trust store
        return (HttpsURLConnection) url.openConnection();
    }

    /**
     * Checks that an SMTP server accepts a connection and login without sending anything. An empty
     * setting string uses the built-in default server. A setting that Gson cannot parse throws
     * MailConnectionException before any connection; any connection or login failure throws it as
     * well.
     */
    public static void testMail(String MailSettingJson) throws MailConnectionException, IOException {
        MailSettingInfo MailSetting = null;
        LOG.debug("sendMail in");
        try {
            if (!StringUtil.IsStringNullorEmpty(MailSettingJson)) {
                Gson gson = new Gson();
                // Gson returns null for the JSON literal null, which then also selects the default
                // server.
                MailSetting = gson.fromJson(MailSettingJson, MailSettingInfo.class);
            }
        } catch (Exception ee) {
            LOG.error("sendMail load setting =" + ee.getMessage());
            throw new MailConnectionException("sendMail Mail Setting load exception", ee);
        }
        try {

            Session session = null;
            if (MailSetting == null) {
                LOG.debug("sendMail mailsetting is null");
                Properties props = new Properties();
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.ssl.trust", "mail.sender.example");
                props.put("mail.smtp.host", "mail.sender.example");
                props.put("mail.smtp.port", 2225);

                // The authenticator supplies credentials only when mail.smtp.auth is "true", which
                // is always the case for this default branch.
                session = Session.getInstance(props,
                        new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication("mailer", "<SMTP_PASSWORD>");
                            }
                        });
                Transport transport = session.getTransport("smtp");
                // connect is called on its own to check reachability and authentication; close
                // then ends the session at once.
                transport.connect();
                transport.close();
            } else {
                LOG.debug("sendMail mailsetting = {}", MailSetting);
                Properties props = new Properties();
                // Both flags are always written as "true" or "false", so no JavaMail default
                // applies to them.
                if (MailSetting.isSmtpAuth()) {
                    props.put("mail.smtp.auth", "true");
                } else {
                    props.put("mail.smtp.auth", "false");
                }

                if (MailSetting.isSmtpstarttls()) {
                    props.put("mail.smtp.starttls.enable", "true");
                } else {
                    props.put("mail.smtp.starttls.enable", "false");
                }
                props.put("mail.smtp.ssl.trust", MailSetting.getHost());
                props.put("mail.smtp.host", MailSetting.getHost());
                props.put("mail.smtp.port", MailSetting.getPort());
                // The credentials are copied into effectively final locals so the anonymous
                // Authenticator can capture them.
                String username = MailSetting.getUserName();
                String password = MailSetting.getPassWord();
                session = Session.getInstance(props,
                        new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication(username, password);
                            }
                        });
                Transport transport = session.getTransport("smtp");
                transport.connect();
                transport.close();
            }

            return;

        } catch (Exception e) {
            LOG.error("sendMail exception  = {}", e.getMessage());
            throw new MailConnectionException("sendMail exception", e);
        }
    }

    /**
     * Send mail
     *
     * @param mailTo           mail to
     * @param subject          subject
     * @param Body             body
     * @param Content          content
     * @param MailSettingJson  mail setting json
     * @throws MailConnectionException mail connection exception
     * @throws IOException             io exception
     */
    public static void sendMail(String mailTo, String subject, String Body, String Content, String MailSettingJson) throws MailConnectionException, IOException {
        // Builds and sends one message. With no setting JSON it uses the built-in server and a
        // fixed sender, and signs with DKIM. With a setting it uses that server and a sender built
        // from its user name and host. Setting parse failures and messaging failures become
        // MailConnectionException; an IOException while loading the signing key propagates as
        // declared.
        MailSettingInfo MailSetting = null;
        String mailFrom = "";
        LOG.debug("sendMail in mailTo={},subject={},Body={},Content={},", mailTo, subject, Body, Content);
        try {
            if (!StringUtil.IsStringNullorEmpty(MailSettingJson)) {
                Gson gson = new Gson();
                MailSetting = gson.fromJson(MailSettingJson, MailSettingInfo.class);
            }
        } catch (Exception ee) {
            LOG.error("sendMail load setting =" + ee.getMessage());
            throw new MailConnectionException("sendMail Mail Setting load exception", ee);
        }
        try {
            MimeMessage msg = null;
            Session session = null;
            if (MailSetting == null) {
                LOG.debug("sendMail mailsetting is null");
                Properties props = new Properties();
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.ssl.trust", "mail.sender.example");
                props.put("mail.smtp.host", "mail.sender.example");
                props.put("mail.smtp.port", 2225);

                session = Session.getInstance(props,
                        new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication("mailer", "<SMTP_PASSWORD>");
                            }
                        });
                msg = new MimeMessage(session);

                // This fixed sender matches the identity getDkimSignMessage signs with, so both
                // must change together.
                mailFrom = "Mail Service<mailer@mail.sender.example>";
            } else {
                LOG.debug("sendMail mailsetting = {}", MailSetting);
                Properties props = new Properties();
                if (MailSetting.isSmtpAuth()) {
                    props.put("mail.smtp.auth", "true");
                } else {
                    props.put("mail.smtp.auth", "false");
                }

                if (MailSetting.isSmtpstarttls()) {
                    props.put("mail.smtp.starttls.enable", "true");
                } else {
                    props.put("mail.smtp.starttls.enable", "false");
                }
                props.put("mail.smtp.ssl.trust", MailSetting.getHost());
                props.put("mail.smtp.host", MailSetting.getHost());
                props.put("mail.smtp.port", MailSetting.getPort());
                String username = MailSetting.getUserName();
                String password = MailSetting.getPassWord();
                session = Session.getInstance(props,
                        new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication(username, password);
                            }
                        });
                msg = new MimeMessage(session);

                // The sender address is the configured user name, then '@', then the SMTP host.
                mailFrom = MailSetting.getUserName() + "@" + MailSetting.getHost();
            }

            LOG.debug("Send nail mailFrom={}", mailFrom);
            // The false flag parses the address in non-strict mode, so lenient syntax is accepted
            // for the sender.
            msg.setFrom(new InternetAddress(mailFrom, false));
            // InternetAddress.parse accepts a comma-separated list, so mailTo can name several
            // recipients. Bad syntax throws AddressException, which is a MessagingException.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailTo));
            msg.setSubject(subject);
            msg.setSentDate(new Date());

            // Content is the MIME type string for Body, so the caller chooses between plain text
            // and HTML and sets the charset.
            msg.setContent(Body, Content);
            Transport transport = session.getTransport("smtp");
            // A connect failure, such as bad credentials, is raised here before the send.
            transport.connect();
            try {
                LOG.debug("Send nail before send");
                // Messages sent through the default server are DKIM-signed
                if (MailSetting == null) {
                    MimeMessage dkimSignedMessage = getDkimSignMessage(msg);
                    // Transport.send is static and opens its own connection from the message's
                    // session; the transport connected above is closed in the finally block either
                    // way.
                    Transport.send(dkimSignedMessage);
                } else {
                    Transport.send(msg);
                }
            } finally {
                transport.close();
            }

            return;
        } catch (SMTPSendFailedException e) {
            // SMTPSendFailedException is caught first because it is a MessagingException subclass;
            // its return code is logged to help diagnose server refusals.
            LOG.error("SMTPSendFailedException exception  = {}", e.getMessage());
            LOG.error("SMTPSendFailedException return  = {}", e.getReturnCode());
            throw new MailConnectionException("SMTPSendFailedException exception", e);
        } catch (MessagingException ex) {
            LOG.error("MessagingException exception  = {}", ex.getMessage());
            throw new MailConnectionException("MessagingException exception", ex);
        } catch (NoSuchAlgorithmException eex) {
            LOG.error("NoSuchAlgorithmException exception  = {}", eex.getMessage());
            throw new MailConnectionException("NoSuchAlgorithmException exception", eex);
        } catch (InvalidKeySpecException eeex) {
            LOG.error("NoSuchAlgorithmException exception  = {}", eeex.getMessage());
            throw new MailConnectionException("NoSuchAlgorithmException exception", eeex);
        }
    }

    /**
     * Get dkim sign message
     *
     * @param message message
     * @return MimeMessage
     * @throws MessagingException       messaging exception
     * @throws NoSuchAlgorithmException no such algorithm exception
     * @throws InvalidKeySpecException  invalid key spec exception
     * @throws DkimException            dkim exception
     * @throws IOException              io exception
     */
    public static MimeMessage getDkimSignMessage(MimeMessage message) throws MessagingException, NoSuchAlgorithmException, InvalidKeySpecException, DkimException, IOException {
        // The sender address is taken from between the angle brackets of the fixed display form
        // and becomes the DKIM identity, so it must share the signing domain.
        String from = "Mail Service<mailer@mail.sender.example>";
        String signingDomain = "mail.sender.example";
        String selector = "mail";
        String senderMail = from.substring(from.indexOf("<") + 1, from.indexOf(">"));
        // The private key is read from the dkim.der file that getdkimPath locates; a missing
        // resource fails there before signing starts.
        DkimSigner dkimSigner = new DkimSigner(signingDomain, selector, getdkimPath().toFile());
        dkimSigner.setIdentity(senderMail);
        // Relaxed canonicalization for both headers and body lets signatures survive whitespace
        // and header-case changes made by relays.
        dkimSigner.setHeaderCanonicalization(Canonicalization.RELAXED);
        dkimSigner.setBodyCanonicalization(Canonicalization.RELAXED);
        dkimSigner.setSigningAlgorithm(SigningAlgorithm.SHA256_WITH_RSA);
        // No body-length or copied-header tags are added to the signature.
        dkimSigner.setLengthParam(false);
        dkimSigner.setZParam(false);

        // DkimMessage wraps the message and is what gets sent, so the signature covers the message
        // as built by sendMail.
        return new DkimMessage(message, dkimSigner);
    }

    /**
     * Check the input account is AD account pattern.<br/>
     * <br/>
     * AD Account pattern:<br/>
     * 1) domain\test OK<br/>
     * 2) \test NG<br/>
     * 3) domain\ NG<br/>
     * 4)  NG<br/>
     * 5) domain\test\test NG<br/>
     *
     * @param account account to be checked.
     * @return TRUE if assigned param is AD account pattern. FALSE otherwise.
     */
    public static final boolean isAdAccountPattern(String account) {
        // A null account throws NullPointerException, and an empty one has no backslash and
        // returns false.
        int firstIndex = account.indexOf("\\");
        int lastIndex = account.lastIndexOf("\\");

        if (firstIndex == -1) {
            return false;
        }

        // One backslash is required, away from both ends. For "domain\test", the index is 6 and
        // the length is 11, so the backslash is neither first nor last and the result is true.
        if (firstIndex == lastIndex) {
            if (firstIndex == 0 || (account.length() - 1) == firstIndex) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Get CRM Export Failed Reason
     *
     * @param errorMessage error message
     * @return CrmExportFailedReason
     */
    public static CrmExportFailedReason getCRMExportFailedReason(String errorMessage) {
        /*
            [
                {
                    "message": "錯誤訊息",
                    "errorCode": "CANNOT_EXECUTE_FLOW_TRIGGER"
                }
            ]
         */

        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
            // SalesforceErrorResponse elements instead of plain maps.
            List<SalesforceErrorResponse> list = gson.fromJson(errorMessage, new TypeToken<List<SalesforceErrorResponse>>() {
            }.getType());
            // An empty array, or a null result from empty input, maps to OTHER.
            if (CollectionUtils.isEmpty(list)) {
                return CrmExportFailedReason.OTHER;
            }

            // Only the first error in the array is examined; later errors never affect the result.
            SalesforceErrorResponse response = list.get(0);
            // A null error code throws here; the catch below maps that, and any parse failure, to
            // OTHER.
            if (response.getErrorCode().equals(SalesforceErrorCode.UNKNOWN_ACCOUNT)) {
                return CrmExportFailedReason.UNKNOWN_ACCOUNT;
            } else {
                return CrmExportFailedReason.OTHER;
            }
        } catch (Exception ex) {
            return CrmExportFailedReason.OTHER;
        }
    }

    public static String removeKeyElementFromJsonString(String source, String... keys) {
        // The source must be a JSON object; an array or malformed text throws JSONException, which
        // is unchecked and not caught here.
        JSONObject jsonObject = new JSONObject(source);
        for (String k : keys) {
            // Only top-level keys are removed; keys with the same name in nested objects stay.
            if (jsonObject.has(k)) {
                jsonObject.remove(k);
            }
        }

        // The output is re-serialized by JSONObject, so key order and spacing may differ from the
        // source.
        return jsonObject.toString();
    }

    /**
     * Encodes with Jackson, then with jjwt's URL-safe Base64 codec. A serialization failure is
     * rethrown as the unchecked IllegalStateException, so callers need no checked handling.
     */
    public static final String base64UrlEncode(Object o) {
        byte[] bytes;
        try {
            bytes = toJson(o);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return TextCodec.BASE64URL.encode(bytes);
    }

    public static final <T> T base64UrlDecode(String base64EncodeUrl, Class<T> classOfT) {
        // Java's URL decoder accepts input with or without '=' padding. Characters outside the
        // URL-safe alphabet throw IllegalArgumentException.
        final Base64.Decoder decoder = Base64.getUrlDecoder();
        // The bytes are turned into text with the platform default charset, not an explicit one.
        final String decodedString = new String(decoder.decode(base64EncodeUrl));
        // Decoding uses Gson while base64UrlEncode uses Jackson, so both must map the type's field
        // names the same way for a round trip to work.
        return new Gson().fromJson(decodedString, classOfT);
    }

    private static byte[] toJson(Object object) throws JsonProcessingException {
        // writeValueAsBytes produces UTF-8 JSON bytes.
        return OBJECT_MAPPER.writeValueAsBytes(object);
    }

}
