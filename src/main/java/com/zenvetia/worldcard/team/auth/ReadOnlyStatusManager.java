/*
 * Holds a process-wide read-only flag with its type, and several fixed lists of request path
 * strings that other code can consult when handling a request. Every list is a public static
 * ArrayList filled once by the static initialiser when the class is loaded, and the same path can
 * appear in more than one list. The flag and its type start as false and ReadOnlyType.NONE and are
 * changed together through changeTheReadOnlyStatus, which uses a private lock so that concurrent
 * callers run one at a time. No method in this class reads the lists or the flag; they are exposed
 * as public fields.
 */
package com.zenvetia.worldcard.team.auth;

import com.zenvetia.worldcard.team.enums.ReadOnlyType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so every thread in the JVM shares one copy of the flag, the type and
 * each list.
 */
public class ReadOnlyStatusManager {
	private static final Logger LOG = LoggerFactory.getLogger(ReadOnlyStatusManager.class);
	
	/**
	 * Starts false. Within this class only changeTheReadOnlyStatus writes it. Because it is
	 * public, other code can also call set directly, and such a call neither takes the lock nor
	 * logs.
	 */
	public static final AtomicBoolean READ_ONLY_STATUS = new AtomicBoolean(false);
	/**
	 * Starts as NONE, so a freshly loaded class reports not read-only with no type. Inside
	 * changeTheReadOnlyStatus it is written after READ_ONLY_STATUS, in the same locked section.
	 */
	public static final AtomicReference<ReadOnlyType> READ_ONLY_TYPE = new AtomicReference<ReadOnlyType>(ReadOnlyType.NONE);
	
	/**
	 * Exact endpoint paths, mostly create, update, delete and set calls plus the Sync calls. The
	 * export and multi_layer_category entries also appear in
	 * SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS. Two entries, /system/IsReadOnfy and
	 * /api/register/create, also appear in SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.
	 */
	public static final List<String> NEED_TO_CHECK_READONLY_API_PATHS = new ArrayList<>();
    /**
     * Authentication, system, subscription and registration endpoints, plus /webSocket and
     * /api/test/testDown. None of these entries starts with any stem in
     * SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.
     */
    public static final List<String> SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS = new ArrayList<>();
    /**
     * Full contact, category, export and statistics paths. None of them starts with a stem from
     * the path-group list: the contact entries sit under /api/contact/private or /api/contact,
     * while the group list holds only /api/contact/public.
     */
    public static final List<String> SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS = new ArrayList<>();
    /**
     * Path stems rather than whole endpoints; for example, /api/admin/account is the leading part
     * of /api/admin/account/get_accounts. Java string comparison is case-sensitive, so the stem
     * /api/Sync differs from /api/sync.
     */
    public static final List<String> SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP = new ArrayList<>();
    /**
     * Every entry here starts with one of the stems in
     * SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP. For example,
     * /api/account/normal/setting/GetProperty starts with /api/account/normal, and
     * /api/notice/get_unviewed_notice_count starts with /api/notice. Most entries are getters, but
     * update_subscription_status and unlock_account are not.
     */
    public static final List<String> SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH = new ArrayList<>();
    
    /**
     * Each of the five entries also starts with the /api/restore stem in the path-group list.
     */
    public static final List<String> RESTORE_API_PATHS = new ArrayList<>();

	static {
		// Force access
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/GetProperty");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/notice/get_unviewed_notice_count");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/admin/account/get_accounts");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/admin/account/get_non_inherited_and_resigned_accounts");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/admin/account/get_inherited_and_resigned_accounts");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/admin/account/update_subscription_status");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/admin/account/unlock_account");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/admin/account/get_account_boss");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/user/account/get_account_details");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/user/account/get_boss");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/user/account/get_other_account_list");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/user/account/get_subordinates");
		
		
		// Settings getters. The setters for the map engine and the two surname orders are in
		// NEED_TO_CHECK_READONLY_API_PATHS instead.
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_map_engine_setting");
		SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_global_share_rule"); 
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_all_custom_fields_by_category");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_asian_surname_order_setting");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_western_surname_order_setting");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_change_password_period");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_autoLock_unactive_days");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_login_failure_count_limit");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_login_failure_block_Period");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_is_force_change_password");
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_is_auto_lock_unactive");
        
        SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.add("/api/account/normal/setting/get_login_failure_option");
        
        // Cannot access path groups
		SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/admin/account");
		// Its write endpoints, such as upload_SSL, set_CRM_system and the ip_allowed_info calls,
		// are also listed one by one in NEED_TO_CHECK_READONLY_API_PATHS.
		SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/account/admin/setting");
		SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/user/account");
		
		
        // /api/contact/public is the only contact stem in this list. Its endpoints
        // set_owner_of_contacts and share_contacts_to_accounts are also full entries in
        // NEED_TO_CHECK_READONLY_API_PATHS.
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/contact/public");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/account/normal");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/notice");
        // Capital S, matching the /api/Sync/... entries in NEED_TO_CHECK_READONLY_API_PATHS.
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/Sync");
        
        // The /api/restore stem is the leading part of every entry in RESTORE_API_PATHS.
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/backup");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/restore");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATH_GROUP.add("/api/mycard");
        
        


        // are_contacts_in_account_favorite appears only in this list. Each of the other private
        // contact paths in this group is also in NEED_TO_CHECK_READONLY_API_PATHS.
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/add_or_set_categories");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/are_contacts_in_account_favorite");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/create_with_pre_upload_image");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/create_with_pre_upload_image_for_account");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/delete");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/my_card_template_delete");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/my_card_template_create");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/remove_list_from_category");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/toggle_favorite_contacts");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/update");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/private/upload_image");
        
        // Each of these eight multi_layer_category paths also appears in
        // NEED_TO_CHECK_READONLY_API_PATHS, and that list holds no others.
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/add_or_set_categories_multi_layer");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/create");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/create_with_layers");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/delete");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/move");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/set_order_for_toggled_categories");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/toggle_categories");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/multi_layer_category/update");
		  
        // export
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/export_contacts_to_salesforce");
        // These export paths mirror the five in NEED_TO_CHECK_READONLY_API_PATHS, with Outlookcsv
        // written in the same mixed case in both lists.
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/export_contacts_to_googlecsv");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/export_contacts_to_Outlookcsv");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/export_one_contact_to_vcard");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/contact/export_contacts_to_vcard_zip");

        // Statistics reads; neither path appears in any other list here.
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/statistics/get_contact_total_count");
        SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.add("/api/statistics/get_storage_info");
        
        // Can access
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/webSocket");
        // AD login is the only login path in this list, alongside logout and token refresh.
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/auth/login_with_ad");
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/auth/logout");
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/auth/refreshToken");
        
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/GetVersionInfo");
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/GetProductVersionInfo");
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/GetLicense");
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/GetRegisterStatus");
        SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/GetSubscriptionStatus");
        
		
		
		// Status and activation checks. /system/IsReadOnfy is also an entry in
		// NEED_TO_CHECK_READONLY_API_PATHS.
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/IsFine");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/IsReadOnfy");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/IsServerNeedReActived");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/IsServerActived");
		
		// Unlike the surrounding checks, these two endpoints act on the server rather than only
		// report on it.
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/ReInitial");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/system/change_system_log_level");
		
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/Subscribe/GetSubscriptionInfo");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/Subscribe/RefreshSubscriptionInfoToServer");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/Subscribe/getAccountLimit");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/Subscribe/getSubscriptionURL");
		
		// /api/register/create is also an entry in NEED_TO_CHECK_READONLY_API_PATHS.
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/register/convertToSubscription");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/register/create");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/register/getAccountLimit");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/register/getAllRegistry");
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/register/isReachMaxCount");
		
		
		
		
		SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS.add("/api/test/testDown");
		
		// Need to check read only

		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/clean_undownloaded_contacts");
		// The entry above, clean_undownloaded_contacts, is in no other list. The five export paths
		// that follow are also in SUBSCRIPTION_TEMPLATE_READONLY_CANNOT_ACCESS_PATHS.
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/export_contacts_to_salesforce");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/export_one_contact_to_vcard");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/export_contacts_to_vcard_zip");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/export_contacts_to_googlecsv");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/export_contacts_to_Outlookcsv");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/add_or_set_categories");
        
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/create_with_pre_upload_image");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/create_with_pre_upload_image_for_account");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/delete");
        // merge_contacts, my_card_set and my_card_template_update appear only in this list. The
        // remaining private contact entries here also appear in the per-path cannot-access list.
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/merge_contacts");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/my_card_set");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/my_card_template_create");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/my_card_template_delete");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/my_card_template_update");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/remove_list_from_category");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/toggle_favorite_contacts");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/update");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/private/upload_image");
        
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/public/set_owner_of_contacts");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/public/share_contacts_to_accounts");
        
        // These /api/contact/category paths fall under no stem in the path-group list and appear
        // in no other list.
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/category/create");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/category/delete");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/category/set_order");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/contact/category/update");
        
        
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/create");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/create_with_layers");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/delete");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/update");  
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/move");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/toggle_categories");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/set_order_for_toggled_categories");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/multi_layer_category/add_or_set_categories_multi_layer");
        
		// Includes reads such as Get, IsExist and CheckStatus as well as writes. Each entry starts
		// with the /api/Sync stem in the path-group list.
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/Contact/CheckStatus");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/Contact/Create");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/Contact/Delete");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/Contact/Get");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/Contact/IsExist");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/Contact/Update");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/Contact/UpdateCheck");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/IsNeedFullSync");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/StartSync");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/Sync/SyncDone");

		
		
		// Each entry starts with the /api/admin/account stem in the path-group list, and none of
		// them is in SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/upload_logo");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/set_account_status_to_resigned");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/set_accounts_status_to_resigned");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/create_account");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/update_account");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/delete_account");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/delete_accounts");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/assign_inheritor_account");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/admin/account/reset_password");
		
		
		
		// The same string is in SUBSCRIPTION_LOCK_ADMIN_CAN_ACCESS_PATHS, so this path is present
		// in both lists.
		NEED_TO_CHECK_READONLY_API_PATHS.add("/system/IsReadOnfy");
		
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/register/create");
		
		
		
		// upload_SSL and UploadSSL, like replace_SSL and ReplaceSSL, are separate entries. To
		// String.equals they are different values, so each spelling has its own entry.
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/upload_SSL");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/replace_SSL");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/create_custom_field");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/update_custom_field");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/update_custom_fields_order");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/delete_custom_field");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/update_share_rule");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/remove_CRM_system");
        
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/UploadSSL");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/ReplaceSSL");
		
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/create_ip_allowed_info");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/delete_ip_allowed_info");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/update_ip_allowed_info");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/update_ip_need_to_constraint");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/admin/setting/set_CRM_system");

		// Setters under the /api/account/normal stem. The matching getters for the map engine and
		// the surname orders are in SUBSCRIPTION_TEMPLATE_READONLY_FORCE_ACCESS_PATH.
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_map_engine_setting");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_western_surname_order_setting");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_asian_surname_order_setting");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_auto_share_setting");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/add_account_share_target");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/add_account_share_targets");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/update_account_share_target_list");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/remove_account_share_target");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_sorting_order_setting");
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_identification_result_setting");

        
        // The CRM settings and token entries sit under the same /api/account/normal stem as the
        // setters above.
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_CRM_settings");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/set_CRM_export_mode");
        
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/update_CRM_access_token");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/account/normal/setting/logout_CRM");

		// Writes on the user's own account. The user-account reads get_account_details, get_boss,
		// get_other_account_list and get_subordinates are in the force-access list instead.
		NEED_TO_CHECK_READONLY_API_PATHS.add("/api/user/account/reset_password");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/user/account/change_display_name");
        NEED_TO_CHECK_READONLY_API_PATHS.add("/api/user/account/change_password");
        
        
        
        // Restore 
		RESTORE_API_PATHS.add("/api/restore/get_restore_storage_infos");
		// Along with the two start calls, the list holds the storage, status and progress reads.
		RESTORE_API_PATHS.add("/api/restore/get_restore_job_status");
		RESTORE_API_PATHS.add("/api/restore/get_restore_job_progress");
		RESTORE_API_PATHS.add("/api/restore/start_restore_auth");
		RESTORE_API_PATHS.add("/api/restore/start_restore_no_auth");
		
	}
	
	/**
	 * Private, and taken only in changeTheReadOnlyStatus. It orders calls to that method against
	 * each other, but direct set calls on the public atomics do not take it.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Sets the flag and its type as one locked step. If calls (true, t) and (false, NONE) race,
	 * the final state is one of those two pairs, taken from whichever call held the lock last, and
	 * never true paired with NONE. A null type is stored as given, because AtomicReference accepts
	 * null.
	 */
	public static final void changeTheReadOnlyStatus(boolean readOnly, ReadOnlyType type){
		lock.lock();
        try {
            // Logged before either value changes. SLF4J fills in the placeholders only when debug
            // logging is enabled.
            LOG.debug("Change read-only status to [{}] , type:[{}]", readOnly, type);
            // Status is written before type. A reader that does not take the lock can therefore
            // briefly see the new status alongside the previous type.
            READ_ONLY_STATUS.set(readOnly);
            READ_ONLY_TYPE.set(type);
        } finally {
            // Unlocking in finally means an exception from logging or from either set cannot leave
            // the lock held, which would block every later call.
            lock.unlock();
        }
	}

}
