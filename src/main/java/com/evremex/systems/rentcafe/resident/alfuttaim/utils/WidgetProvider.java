/*
 * Drives a home-screen widget that shows either a list of up to three rows (account balance,
 * latest announcement, next event) or a login section. Static fields hold the shared state. They
 * are written by the public setters, by WidgetInfoTask after a server fetch, and by
 * onPostExecute/onCancelled, and they are read when the list is rebuilt by
 * WidgetRemoteViewsFactory. Every setter, and the end of each fetch, sends an update broadcast;
 * onReceive turns it into onUpdate, which picks the list or the login section, points row clicks
 * at LoginActivity and binds the list to WidgetRemoteViewsService. A fetch starts only when
 * onUpdate runs with an Activity as its context and the widget credentials are stored. Because the
 * state is static, it lasts only as long as the process.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.PropertyAnnouncement;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.PropertyEvent;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.alfuttaim.views.LoginActivity;
import com.evremex.systems.rentcafe.resident.alfuttaim.webservices.WidgetInfoGetWs;

public class WidgetProvider extends AppWidgetProvider
{
	/**
	 * Once mHasUpdated is set, only an update run with an Activity (sign-in, profile switch,
	 * logout) re-reads stored credentials. mShowNeedsLogin swaps the list for the login section.
	 */
	private static boolean mHasUpdated = false, mShowNeedsLogin = false, mHidePaymentSection = false;
	/**
	 * Only mEventDateText starts as ""; the other three start null, and getViewAt swaps null or
	 * empty values for the matching "none" string.
	 */
	private static String mBalanceText, mAnnouncementText, mEventText, mEventDateText = "";
	/**
	 * Row positions in the list; getCount recomputes them on each rebuild, and -1 marks a row that
	 * is not shown.
	 */
	private static int mPaymentIndex = 0, mAnnouncementIndex = 0, mEventIndex = -1;

	/**
	 * The setters mark the widget as updated, so that later updates without an Activity skip the
	 * credential check; they leave mShowNeedsLogin unchanged and then ask for a redraw.
	 */
	public static void setHidePaymentSection(Context context, boolean hidePaymentSection) {
		mHasUpdated = true;
		mHidePaymentSection = hidePaymentSection;

		sendRefreshBroadcast(context);
	}

	public static void setBalanceText(Context context, String strCurrencyCode, double dAccountBalance) {
		mHasUpdated = true;
		// A balance of 0 or below shows the "none" string; a positive one is formatted with the
		// currency code's formatter (for example 125.5 with that code's symbol).
		mBalanceText = (dAccountBalance > 0) ? Formatter.getCurrencyFormatter(strCurrencyCode).format(dAccountBalance) : context.getString(R.string.widget_balance_none);

		sendRefreshBroadcast(context);
	}

	/**
	 * A null announcement shows the "none" text. A null or empty title is swapped for the same
	 * text later, in getViewAt.
	 */
	public static void setAnnouncementText(Context context, PropertyAnnouncement announcement) {
		mHasUpdated = true;
		mAnnouncementText = context.getString(R.string.widget_announcement_none);
		if (announcement != null) {
			mAnnouncementText = announcement.getTitle();
		}

		sendRefreshBroadcast(context);
	}

	/**
	 * Only the event text changes here; mEventDateText keeps whatever value the last fetch set.
	 */
	public static void setEventText(Context context, PropertyEvent event) {
		mHasUpdated = true;
		mEventText = context.getString(R.string.widget_event_none);
		if (event != null) {
			mEventText = event.getDescription();
		}

		sendRefreshBroadcast(context);
	}

	/**
	 * The explicit component makes the broadcast reach only this provider, where onReceive
	 * rebuilds every instance of the widget.
	 */
	public static void sendRefreshBroadcast(Context context) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.setComponent(new ComponentName(context, WidgetProvider.class));
		context.sendBroadcast(intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int appWidgetId : appWidgetIds) {
			// A fresh RemoteViews is built for each widget id, so every instance gets the full set
			// of views, adapter and click template.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

			// On the first update in this process, and on every update run with an Activity, list or
			// login prompt is chosen from the stored widget preferences. All three values must be
			// non-empty to show the list.
			if (!mHasUpdated || context instanceof Activity) {
				SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
				String strUsername = preferences.getString(context.getString(R.string.pref_key_username_widget), "");
				String strPassword = preferences.getString(context.getString(R.string.pref_key_password_widget), "");
				String strPmUserExResXRefId = preferences.getString(context.getString(R.string.pref_key_pmuserexresxrefid_widget), "");
				if (strUsername != null && strUsername.length() > 0 && strPassword != null && strPassword.length() > 0 && strPmUserExResXRefId != null && strPmUserExResXRefId.length() > 0) {
					mHasUpdated = true;
					remoteViews.setViewVisibility(R.id.list_widget, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.section_widget_login, View.GONE);

					// Widget info can only be fetched when called from an Activity
					if (context instanceof Activity) {
						(new WidgetInfoTask((Activity) context)).execute();
					}
				} else {
					// mHasUpdated is not set here, so while the credentials are missing, each
					// later update checks the preferences again.
					mShowNeedsLogin = true;
				}
			}

			// This decides the final visibility and overrides the choice made above; only a
			// successful fetch in onPostExecute clears mShowNeedsLogin.
			if (mShowNeedsLogin) {
				remoteViews.setViewVisibility(R.id.list_widget, View.GONE);
				remoteViews.setViewVisibility(R.id.section_widget_login, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.list_widget, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.section_widget_login, View.GONE);
			}

			// Tells the list adapter its data changed for every instance, so the factory reruns
			// getCount and getViewAt against the current static text.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_widget);
			// Tapping any row opens LoginActivity in a new task stack, because CLEAR_TASK together
			// with CLEAR_TOP removes any activities already open.
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// FLAG_UPDATE_CURRENT lets the extras of an existing PendingIntent with request code 0
			// be replaced; FLAG_IMMUTABLE is added from API 23, since Android 12 and later reject
			// PendingIntents without a mutability flag.
			int flag = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flag = flag | PendingIntent.FLAG_IMMUTABLE;
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
			remoteViews.setPendingIntentTemplate(R.id.list_widget, pendingIntent);

			// The list's rows come from WidgetRemoteViewsService, whose factory reads the static
			// fields of this class.
			Intent serviceIntent = new Intent(context, WidgetRemoteViewsService.class);
			remoteViews.setRemoteAdapter(R.id.list_widget, serviceIntent);

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// sendRefreshBroadcast carries no widget ids, so this code looks up every instance of this
		// provider itself before updating.
		if (intent.getAction() != null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName componentName = new ComponentName(context, WidgetProvider.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
			// With the ids now in the intent, super.onReceive also handles this update action and
			// calls onUpdate again.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_widget);

			onUpdate(context, appWidgetManager, appWidgetIds);
		}

		super.onReceive(context, intent);
	}

	/**
	 * Fetches widget data off the main thread for the given Activity and writes the results into
	 * the static fields, then asks for a redraw.
	 */
	private static class WidgetInfoTask extends AsyncTask<Void, Void, Void> {
		private final Activity mContext;
		private final WidgetInfoGetWs mWebService;

		public WidgetInfoTask(Activity context) {
			mWebService = new WidgetInfoGetWs();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the fetch; the loading text shows up only when
			// something next redraws the list, because no broadcast is sent here.
			mBalanceText = mContext.getString(R.string.loading_now) + "...";
			mAnnouncementText = mContext.getString(R.string.loading_now) + "...";
			mEventText = mContext.getString(R.string.loading_now) + "...";
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Fills the web service object, which onPostExecute then reads for the balance,
				// payment visibility, announcement and event.
				mWebService.getWidgetInfo(mContext);
			} catch (RentCafeResidentException e) {
				// The message is kept on the web service, but after cancel(true) the task ends in
				// onCancelled, so the login section is shown instead.
				mWebService.setErrorMessage(e.getMessage());
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute.
				cancel(true);
			} catch (RentCafeCertificateException e) {
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (Exception e) {
				Common.logException(e);
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// A failed fetch ends as an error message does in onPostExecute: the login prompt.
			mShowNeedsLogin = true;
			// The broadcast arrives through onReceive with a receiver context, not an Activity, so
			// this redraw does not start another fetch.
			sendRefreshBroadcast(mContext);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				mHasUpdated = true;
				// A non-empty error message from the service, even with no exception, also ends in
				// the login prompt.
				if (mWebService.getErrorMessage() != null && mWebService.getErrorMessage().length() != 0) {
					mShowNeedsLogin = true;
				} else {
					mShowNeedsLogin = false;
					// Unlike setBalanceText, a zero balance is formatted as a currency amount here
					// instead of showing the "none" text.
					mBalanceText = Formatter.getCurrencyFormatter(mWebService.getCurrencyCode()).format(mWebService.getAccountBalance());
					mHidePaymentSection = mWebService.hidePaymentSection();

					mAnnouncementText = mContext.getString(R.string.widget_announcement_none);
					if (mWebService.getAnnouncement() != null) {
						mAnnouncementText = mWebService.getAnnouncement().getTitle();
					}

					// The date is cleared first, so that when no event comes back the title loses
					// the date an earlier fetch set.
					mEventDateText = "";
					mEventText = mContext.getString(R.string.widget_event_none);
					if (mWebService.getEvent() != null) {
						mEventText = mWebService.getEvent().getDescription();
						// The event row's title gets the event date in parentheses, day-first or
						// month-first depending on the user's date format.
						mEventDateText = Formatter.fromCalendarToString(mWebService.getEvent().getEventDate(), Formatter.useDMYForDateFormat(mContext) ? "d MMM" : "MMM d");
					}
				}

				sendRefreshBroadcast(mContext);
			} catch (Exception e) {
				// Any field set before the failure keeps its new value, and no redraw is sent.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The system binds this service through the intent set in onUpdate; it hands each list a
	 * factory built on the application context.
	 */
	public static class WidgetRemoteViewsService extends RemoteViewsService {
		@Override
		public RemoteViewsFactory onGetViewFactory(Intent intent) {
			return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
		}
	}

	/**
	 * Keeps no data of its own: each call reads the static fields of WidgetProvider, so a redraw
	 * shows whatever was written last.
	 */
	public static class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
		private final Context mContext;

		public WidgetRemoteViewsFactory(Context context, Intent intent) {
			mContext = context;
		}

		@Override
		public void onCreate() {
			// Nothing to do here
		}

		@Override
		public void onDataSetChanged() {
			// Clear the calling identity and restore it right away
			final long identityToken = Binder.clearCallingIdentity();
			Binder.restoreCallingIdentity(identityToken);
		}

		@Override
		public void onDestroy() {
			// Nothing to do here
		}

		/**
		 * Also sets the row positions that getViewAt compares against, so it has to run before the
		 * rows are drawn. Example: with payments hidden, payment is -1, announcement 0 and event
		 * 1, for 2 rows; otherwise the positions are 0, 1, 2 for 3 rows.
		 */
		@Override
		public int getCount() {
			int count;

			if (mHidePaymentSection) {
				mPaymentIndex = -1;
				mAnnouncementIndex = 0;
				mEventIndex = 1;
				count = 2;
			} else {
				mPaymentIndex = 0;
				mAnnouncementIndex = 1;
				mEventIndex = 2;
				count = 3;
			}

			return count;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			// Positions passed in start at 0, so the payment index of -1 matches no row, which is
			// what removes that row.
			if (position == -1) {
				return null;
			}
			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.list_item_widget);

			// The empty fill-in intent is merged into the template set in onUpdate, so every row
			// opens LoginActivity.
			Intent fillInIntent = new Intent();
			remoteViews.setOnClickFillInIntent(R.id.section_list_item_widget, fillInIntent);

			if (position == mPaymentIndex) {
				// The placeholder is written back into the static field, so that field stays
				// non-empty after the first draw.
				mBalanceText = (mBalanceText == null || mBalanceText.length() == 0) ? mContext.getString(R.string.widget_balance_none) : mBalanceText;
				remoteViews.setInt(R.id.indicator_list_item_widget, "setBackgroundResource", R.color.secondary);
				remoteViews.setTextViewText(R.id.lbl_list_item_widget_title, mContext.getString(R.string.widget_balance));
				remoteViews.setTextViewText(R.id.lbl_list_item_widget_message, mBalanceText);
			} else if (position == mAnnouncementIndex) {
				mAnnouncementText = (mAnnouncementText == null || mAnnouncementText.length() == 0) ? mContext.getString(R.string.widget_announcement_none) : mAnnouncementText;
				remoteViews.setInt(R.id.indicator_list_item_widget, "setBackgroundResource", R.color.primary);
				remoteViews.setTextViewText(R.id.lbl_list_item_widget_title, mContext.getString(R.string.widget_announcement));
				remoteViews.setTextViewText(R.id.lbl_list_item_widget_message, mAnnouncementText);
			} else if (position == mEventIndex) {
				// Before a fetch gives the event text the title stays blank. Otherwise it reads as
				// the event label, followed by the date in parentheses when there is an event.
				String strEventTitle = "";
				if (mEventText == null || mEventText.length() == 0) {
					mEventText = mContext.getString(R.string.widget_event_none);
				} else {
					strEventTitle = mContext.getString(R.string.widget_event);
					if (mEventDateText != null && mEventDateText.trim().length() > 0) {
						strEventTitle += " (" + mEventDateText + ")";
					}
				}

				// Each row type has its own indicator colour: secondary for balance, primary for
				// announcement, tertiary for event.
				remoteViews.setInt(R.id.indicator_list_item_widget, "setBackgroundResource", R.color.tertiary);
				remoteViews.setTextViewText(R.id.lbl_list_item_widget_title, strEventTitle);
				remoteViews.setTextViewText(R.id.lbl_list_item_widget_message, mEventText);
			}

			return remoteViews;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the list use the platform's default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as a stable id, which is consistent because the order is fixed
			// as balance, announcement, then event.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
