/*
 * Translates text for display in the current app language. Three methods take English text from
 * outside the app, trim it and compare it, ignoring case, with the US English version of a fixed
 * list of string resources; on a match they return that resource in the context's own locale, and
 * otherwise the trimmed text. translateContent instead looks the trimmed text up in the
 * translations map of the resident profile that Common.getResidentProfile returns. Blank text
 * comes back early, and none of the methods throws to its caller.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;

import java.util.Locale;

public class Translator 
{
	/**
	 * Maps an error message to a localized string resource, or returns it trimmed when nothing
	 * matches; translateMenuItem and translateCustomLabel follow the same steps with other
	 * resource lists.
	 */
	public static String translateErrorMessage(Context context, String strText)
	{
		try
		{
			// A null input becomes the empty string, so here null yields "" rather than null,
			// unlike translateContent, which hands null back unchanged.
			String strTrimmed = (strText != null) ? strText.trim() : "";
			if (strTrimmed.length() <= 0) {
				return strTrimmed;
			}
	
			// The array is scanned in order and the first match wins, so if two resources have the
			// same English text, the earlier one is returned.
			int arrResourceIds[] = 
			{
				R.string.err_msg_general,
				R.string.err_msg_general_try_again,
				R.string.err_msg_login_invalid_verification_code,
				R.string.err_msg_login_invalid_credentials,
				R.string.err_msg_login_invalid_credentials_1,
				R.string.err_msg_login_invalid_credentials_2,
				R.string.err_msg_login_invalid_credentials_3,
				R.string.err_msg_login_invalid_credentials_4,
				R.string.err_msg_login_invalid_property,
				R.string.err_msg_login_invalid_code,
				R.string.err_msg_login_invalid_phone,
				R.string.err_msg_login_username_password_missing,
				R.string.err_msg_login_not_resident,
				R.string.err_msg_login_not_configured,
				R.string.err_msg_login_confirm_account,
				R.string.err_msg_login_not_found,
				R.string.err_msg_login_locked,
				R.string.err_msg_login_max_attempt,
				R.string.err_msg_login_unverified_account,
				R.string.err_msg_login_maintenance,
				R.string.err_msg_login_unavailable,
				R.string.err_msg_login_multiple_matches,
				R.string.err_msg_forgot_password_confirm,
				R.string.err_msg_forgot_password_error,
				R.string.err_msg_reset_password_invalid,
				R.string.err_msg_forgot_password_expired,
				R.string.err_msg_forgot_password_invalid_key,
				R.string.err_msg_registration_record_not_found,
				R.string.err_msg_registration_multiple_records,
				R.string.err_msg_registration_marketing,
				R.string.err_msg_registration_invalid_password,				
				R.string.err_msg_registration_missing_info,
				R.string.err_msg_registration_invalid_info,
				R.string.err_msg_registration_missing_code,
				R.string.err_msg_registration_1,
				R.string.err_msg_registration_2,
				R.string.err_msg_registration_3,
				R.string.err_msg_registration_4,
				R.string.err_msg_registration_5,
				R.string.err_msg_registration_6,
				R.string.err_msg_registration_7,
				R.string.err_msg_registration_8,
				R.string.err_msg_registration_9,
				R.string.err_msg_registration_10,
				R.string.err_msg_registration_already_registered,
				R.string.err_msg_registration_general,
			};
			
	        // The device configuration is copied before setLocale, so the context's own
	        // configuration and language are left as they are.
	        Configuration conf = new Configuration(context.getResources().getConfiguration());
	        conf.setLocale(Locale.US);

	        // Resources read through this derived context resolve to their en-US values whatever
	        // the device language is, so the comparison below always uses the English text.
	        Context usEnglishContext = context.createConfigurationContext(conf);

	        // Match the text against the US English version of each resource and return the localized one
	        if (usEnglishContext != null)
	        {
	        	for (int iResourceId : arrResourceIds) {
	        		// getText can return styled text; toString drops the styling and trim drops
	        		// stray whitespace, so that only the words are compared. Example: input "  Foo
	        		// bar " and an en-US resource "FOO BAR" match.
	        		String strEnText = usEnglishContext.getText(iResourceId).toString().trim(); 
	    			if (strEnText.equalsIgnoreCase(strTrimmed)) {
	    				// The id is resolved through the original context, so the user gets the
	    				// string in their own language, not in English.
	    				return context.getString(iResourceId);
	    			}
				}
	        }

	        // With no match the text is still returned trimmed, so callers always get trimmed text
	        // back from this point.
	        return strTrimmed;
		}
		catch(Exception ex) { }
        
		// Reached only after an exception, for example a resource lookup that fails; it returns
		// the input exactly as passed in, untrimmed and possibly null.
		return strText;
	}

	/**
	 * Same English-to-local lookup as translateErrorMessage, but over the menu-label resources,
	 * which include the terms-and-conditions label.
	 */
	public static String translateMenuItem(Context context, String strText)
	{
		try
		{
			String strTrimmed = (strText != null) ? strText.trim() : "";
			if (strTrimmed.length() <= 0) {
				return strTrimmed;
			}
	
			int arrResourceIds[] = 
			{
				R.string.menu_payments,
	            R.string.menu_payments_one_time,
	            R.string.menu_payments_auto_pay,
	            R.string.menu_payments_account_balance,
	            R.string.menu_payments_recent_activity,
				R.string.menu_payments_accounts,
	            R.string.menu_payments_make_a_payment,
				R.string.menu_payments_deferral,
				R.string.menu_wo,
	            R.string.menu_wo_new,
	            R.string.menu_wo_history,
				R.string.menu_property,
				R.string.menu_property_announcements,
				R.string.menu_property_events,
				R.string.menu_property_bulletin_board,
				R.string.menu_property_rsvp,
				R.string.menu_property_notifications,
				R.string.menu_property_resident_referrals,
				R.string.menu_property_review,
				R.string.menu_concierge,
				R.string.menu_concierge_authorized_guests,
				R.string.menu_concierge_away_notices,
				R.string.menu_concierge_package_delivery,
				R.string.menu_concierge_package_deliveries,
				R.string.menu_concierge_key_tracking,
				R.string.menu_concierge_key_trackings,
				R.string.menu_concierge_preference,
				R.string.menu_concierge_preferences,
                R.string.menu_concierge_reservations,
                R.string.menu_concierge_reservation_new,
                R.string.menu_concierge_reservation_history,
				R.string.menu_custom_pages,
				R.string.menu_inspection_form,
				R.string.menu_parking_manager,
                R.string.menu_smart_home,
				R.string.menu_lease,
				R.string.menu_lease_office_request_new,
				R.string.menu_lease_office_request_history,
				R.string.menu_lease_renewal,
				R.string.menu_lease_renters_insurance,
                R.string.menu_my_documents,
                R.string.menu_doc_signing,
				R.string.menu_settings,
				R.string.menu_profile,
	            R.string.menu_push_notification,
	            R.string.menu_push_notifications,
				R.string.menu_biometric_setup,
				R.string.terms_and_conditions,
                R.string.menu_feedback,
				R.string.menu_contact_us,
				R.string.menu_res_advocacy,
				R.string.menu_rs_power,
			};
			
	        Configuration conf = new Configuration(context.getResources().getConfiguration());
	        conf.setLocale(Locale.US);

	        Context usEnglishContext = context.createConfigurationContext(conf);

	        if (usEnglishContext != null)
	        {
	        	for (int iResourceId : arrResourceIds) {
	        		String strEnText = usEnglishContext.getText(iResourceId).toString().trim(); 
	    			if (strEnText.equalsIgnoreCase(strTrimmed)) {
	    				return context.getString(iResourceId);
	    			}
				}
	        }

	        return strTrimmed;
		}
		catch(Exception ex) { }
        
		return strText;
	}

	/**
	 * Same English-to-local lookup, over the custom labels listed below.
	 */
	public static String translateCustomLabel(Context context, String strText)
	{
		try
		{
			String strTrimmed = (strText != null) ? strText.trim() : "";
			if (strTrimmed.length() <= 0) {
				return strTrimmed;
			}
	
			int arrResourceIds[] = 
			{
				R.string.custom_call,
				R.string.custom_web,
				R.string.custom_scheduled,
				R.string.custom_in_progress,
				R.string.custom_on_hold,
				R.string.custom_request_reassignment,
				R.string.custom_canceled,
				R.string.custom_work_completed,
				R.string.custom_pending,
				R.string.custom_awaiting_approval,
				R.string.custom_vendor_complete,
				R.string.custom_reopen,
			};
			
	        Configuration conf = new Configuration(context.getResources().getConfiguration());
	        conf.setLocale(Locale.US);

	        Context usEnglishContext = context.createConfigurationContext(conf);

	        if (usEnglishContext != null)
	        {
	        	for (int iResourceId : arrResourceIds) {
	        		String strEnText = usEnglishContext.getText(iResourceId).toString().trim(); 
	    			if (strEnText.equalsIgnoreCase(strTrimmed)) {
	    				return context.getString(iResourceId);
	    			}
				}
	        }

	        return strTrimmed;
		}
		catch(Exception ex) { }
        
		return strText;
	}
	
	/**
	 * Uses the resident's own translation table rather than app resources, and needs an Activity
	 * to load the profile.
	 */
	public static String translateContent(Activity activity, String strText)
	{
		// Null or blank text, or a missing activity, is returned exactly as given, with no
		// trimming.
		if (activity == null || strText == null || strText.trim().length() == 0) {
			return strText;
		}
		else {
			strText = strText.trim();
		}
		
		// Without a profile or with an empty translation table there is nothing to look up, so the
		// trimmed text is the result.
		ResidentProfile resident = Common.getResidentProfile(activity);
		if (resident == null || resident.getTranslations() == null || resident.getTranslations().size() == 0) {
			return strText;
		}
		
		// The trimmed text is the lookup key. A missing or empty translation keeps the original
		// text, so content never turns blank.
		String strTranslation = resident.getTranslations().get(strText);
		if (strTranslation != null && strTranslation.length() != 0) {
			strText = strTranslation;
		}
		
		return strText;
	}
}
