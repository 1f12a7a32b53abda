/*
 * Shows the user's call history as a filterable list and lets the user call, open details or
 * delete entries. Selecting the tab or changing mode calls onRefresh, which runs a shared static
 * download runnable on a worker thread. The runnable asks the request manager for enhanced or
 * basic call logs, depending on the license. It links each entry to an addressbook contact and
 * fills missing names from the device contacts. The result is posted through uiHandler to
 * onCallLogsFetched, and showList hands the list for the switcher bar's filter to
 * CallLogExListAdapter. Deletions run on their own threads and reload by calling onTabSelected.
 */
package com.welmelin.android.common.tab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrito.android.common.adapter.DialogListAdapter;
import com.belrito.android.common.adapter.DialogListItem;
import com.belrito.android.common.calls.CallHelper;
import com.belrito.android.common.chat.MockMSRPChatManager;
import com.belrito.android.common.contacts.LocalContactsManager;
import com.belrito.android.common.contacts.avatars.AvatarUtils;
import com.belrito.android.common.listener.OnDeleteCallLogsListener;
import com.belrito.android.common.listener.OnShowCallLogContactCardListener;
import com.belrito.android.common.localization.OnLanguageChangedListener;
import com.belrito.android.common.module.LicenseManager;
import com.belrito.android.common.view.CallLogTypeSwitcherBar;
import com.belrito.android.common.view.listener.OnFilterChangeEventListener;
import com.belrito.android.utils.Log;
import com.belrito.android.xmpp.XMPPContact;
import com.belrito.android.xsilibrary.core.CallLogData;
import com.belrito.android.xsilibrary.core.CallLogInfo;
import com.belrito.android.xsilibrary.exception.XsiException;
import com.belrito.xmpp.android.core.util.RoomBridgeData;
import com.belrito.xmpp.android.extended.ExtendedContact;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welmelin.android.common.ui.setting.XsiErrorToastUtil;
import com.welmelin.android.common.util.ContactUtils;
import com.welmelin.android.common.util.ResUtils;
import com.welmelin.android.common.widget.ThemedAlertDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.belrito.android.R;
import org.belrito.common.application.ClientCommonApplication;

/**
 * Serves as the tab's content view and as the callback target for the switcher bar's filter and
 * delete events, language changes and long presses on the list.
 */
public class CallHistoryTab extends LinearLayout implements TabAdapter, OnLanguageChangedListener, View.OnCreateContextMenuListener, OnFilterChangeEventListener, OnDeleteCallLogsListener {

	private static final String TAG = CallHistoryTab.class.getName();
	
	/**
	 * Created on the thread that builds the tab, so runnables posted here run on that thread's
	 * looper; worker threads use it to reach the views.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Static so that a download started by one tab instance can be found by a later instance,
	 * which then takes over its result instead of starting a second request.
	 */
	private static XsiCallHistorDownloadRunnable xsiCallHistorDownloadRunnable;

	private ListView callLogListView = null;
	private CallLogExListAdapter callLogExListAdapter = null;
	/**
	 * Starts empty so showList has data before the first fetch; onCallLogsFetched replaces it as a
	 * whole.
	 */
	private CallLogData callLogData = new CallLogData();
	private CallLogTypeSwitcherBar callLogTypeSwitcherBar;
	/**
	 * Loading indicator shown by showProgressBar and hidden when a fetch succeeds or fails.
	 */
	private LinearLayout mProgressBarWidget = null;
	// 1: normal mode, 3: mode chooser
	private int currentState = 1; 
	private TextView tv_loadingcallhistory;
	private TextView callLogsEmptyText;
	
	/**
	 * The long-press action dialog, rebuilt on each long press; null until the first one.
	 */
	private ThemedAlertDialog contextMenu;

	/**
	 * Call log contact command: call by voice.
	 * 
	 * @see com.belrito.android.common.adapter.DialogListItem
	 */
	public static final int CONTACT_COMMAND_CALL = 1000;
	/**
	 * Call log contact command: call by video.
	 */
	public static final int CONTACT_COMMAND_VIDEO_CALL = 1001;
	/**
	 * Call log contact command: show call log contact card.
	 * 
	 */
	public static final int CONTACT_COMMAND_CONTACT_CARD = 1002;
	/**
	 * Call log contact command: delete call logs.
	 * 
	 * @see com.belrito.android.common.adapter.DialogListItem
	 */
	public static final int CONTACT_COMMAND_DELETE_LOGS = 1003;
	
	/**
	 * String representing Anonymous call log
	 */
	public static final String CALL_LOG_ANONYMOUS = "Anonymous";
	
	/**
	 * String representing Private call log
	 */
	public static final String CALL_LOG_PRIVATE = "Private";
	
	/**
	 * String representing Unavailable call log
	 */
	public static final String CALL_LOG_UNAVAILABLE = "Unavailable";

	private Context ctx;

	/**
	 * Receives row taps and the details command, both passing this tab and the chosen entry.
	 */
	private OnShowCallLogContactCardListener showContactCardListener;

	/**
	 * True only while the long-press dialog is on screen; row taps are ignored during that time.
	 */
	private boolean hasContextMenu() {
		return ((this.contextMenu != null) && this.contextMenu.isShowing());
	}

	protected void dismissContextMenu() {
		if (this.hasContextMenu()) {
			this.contextMenu.dismiss();
		}
	}

	/**
	 * Initialize call log tab
	 */
	public CallHistoryTab(Context context, OnShowCallLogContactCardListener listener) {
		super(context);
		this.ctx = context;
		this.showContactCardListener = listener;
		initView();
	}

	public CallHistoryTab(Context context, OnShowCallLogContactCardListener listener, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		this.showContactCardListener = listener;
		initView();
	}

	/**
	 * Inflates the layout into this view with attachToRoot true, so findViewById works on the tab
	 * itself, then registers this tab with the switcher bar and hides its received and placed
	 * filters.
	 */
	private void initView() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.call_log_tab, this, true);
		
		callLogsEmptyText = (TextView) findViewById(R.id.callLogsEmptyText);
		
		callLogTypeSwitcherBar = (CallLogTypeSwitcherBar) findViewById(R.id.call_log_type_switcher_bar);
		callLogTypeSwitcherBar.setFilterChangedListener(this);
		callLogTypeSwitcherBar.setDeleteCallLogsListener(this);
		callLogTypeSwitcherBar.hideRecievedFilter();
		callLogTypeSwitcherBar.hidePlacedFilter();

		onInitControls();
	}

	/**
	 * Initialize call log tab UI components.
	 * 
	 */
	protected void onInitControls() {
		this.callLogListView = (ListView) findViewById(R.id.callloglist);

		// A row tap opens the contact card through the listener, but only when no action dialog is
		// showing and the row holds an entry.
		this.callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
				if (!CallHistoryTab.this.hasContextMenu()) {
					CallLogInfo listDataEntry = (CallLogInfo) adapter.getItemAtPosition(position);
					if (listDataEntry != null) {
						showContactCardListener.onShowCallLogContactCard(CallHistoryTab.this, listDataEntry);
					}
				}
			}
		});

		this.callLogListView.setOnCreateContextMenuListener(this);

		View emptyCallLogs = findViewById(R.id.emptyCallLogs);
		// The ListView shows this view in place of the list whenever the adapter reports zero
		// items.
		callLogListView.setEmptyView(emptyCallLogs);
		
		tv_loadingcallhistory = (TextView) findViewById(R.id.loadingcallhistory);
		mProgressBarWidget = (LinearLayout) findViewById(R.id.loadingprogressbarwidget);
		// Hidden at start; only showProgressBar makes it visible again.
		mProgressBarWidget.setVisibility(GONE);
	}

	/**
	 * true selects mode chooser (3) and false selects normal mode (1); the refresh reloads the
	 * list so showList reapplies the call-button visibility, and state 3 also suppresses the
	 * long-press dialog.
	 */
	public void updateState(boolean isModeChooser) {
		if(isModeChooser) {
			currentState = 3;
		} else {
			currentState = 1;
		}
		onRefresh();
	}

	@Override
	public void onTabSelected() {
		Log.started(TAG, "onTabSelected()#started");
		
		// Goes through the handler rather than setting visibility directly, because the delete
		// threads call onTabSelected off the UI thread.
		showProgressBar();
		// The missed-calls notification is cancelled only when the app counts at least one new
		// missed call.
		if (ClientCommonApplication.getInstance().getNewMissedCallsCount() > 0) {
			ClientCommonApplication.getInstance().getAppNotificationManager().cancelMissedCallsNotification();
		}

		onRefresh();
		
		Log.finished(TAG, "onTabSelected()#finished");
	}

	@Override
	public void onTabUnselected() {
		Log.finished(TAG, "onTabUnselected");
		if (ClientCommonApplication.getInstance().getNewMissedCallsCount() > 0) {
			ClientCommonApplication.getInstance().getAppNotificationManager().cancelMissedCallsNotification();
		}
	}
	
	private void showProgressBar() {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mProgressBarWidget.setVisibility(VISIBLE);
			}
		});
	}
	
	@Override
	public void onClear() {
	}
	
	@Override
	public void onRefresh() {
		// While a download is still running, possibly started by another instance, the newest tab
		// is attached as its receiver and no new request starts. Example: a tab recreated during a
		// fetch gets the result of the fetch already under way.
		if(xsiCallHistorDownloadRunnable != null && !xsiCallHistorDownloadRunnable.isFinished()) {
			xsiCallHistorDownloadRunnable.setListener(this);
		} else {
			xsiCallHistorDownloadRunnable = new XsiCallHistorDownloadRunnable(this);
			new Thread(xsiCallHistorDownloadRunnable, "XsiCallHistorDownloadThread").start();
		}
	}

	@Override
	public void onChangeViewOrientation(int orientation) {
	}

	// filter types: 32 missed, 128 placed, 64 received, anything else all
	private void showList(int filterType) {
		// Example: filter 32 picks the missed list; 16 or any value matching none of the three
		// types picks all. A null data set or null list becomes an empty list, so the adapter
		// never holds null.
		ArrayList<CallLogInfo> callLogs = null;
		if (callLogData != null) {
			if (filterType == CallLogInfo.TYPE_MISSED)
				callLogs = callLogData.getMissedCallLogs();
			else if (filterType == CallLogInfo.TYPE_PLACED)
				callLogs = callLogData.getPlacedCallLogs();
			else if (filterType == CallLogInfo.TYPE_RECEIVED)
				callLogs = callLogData.getReceivedCallLogs();
			else
				callLogs = callLogData.getAllCallLogs();
		}
		if (callLogs == null) {
			callLogs = new ArrayList<CallLogInfo>();
		}
		// The adapter is created on the first call; later calls swap its list reference and
		// notify, which keeps the ListView's scroll position and recycled rows.
		if (callLogExListAdapter == null) {
			callLogExListAdapter = new CallLogExListAdapter(getContext(), callLogs);
			// The quick-call button is offered only in normal state 1.
			this.callLogExListAdapter.showCallOption(currentState == 1);
			callLogListView.setAdapter(callLogExListAdapter);
		} else {
			this.callLogExListAdapter.showCallOption(currentState == 1);
			callLogExListAdapter.calllogArrayList = callLogs;
			callLogExListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Static, so it keeps no reference to the tab. It binds rows from calllogArrayList, highlights
	 * the one entry set by setSelection, and reuses four tinted icons built once in the
	 * constructor.
	 */
	public static class CallLogExListAdapter extends BaseAdapter {

		/**
		 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		private class ViewHolder {
			public ImageView avatar;
			public TextView nameTextView;
			public TextView numberTextView;
			public TextView dateTextView;
			public ImageView callVoiceImageView;
		}

		private LayoutInflater mInflater;
		private ArrayList<CallLogInfo> calllogArrayList;
		/**
		 * Compared with equals while binding; null means no row is highlighted.
		 */
		private CallLogInfo mSelectedCallLog;
		private Context ctx;
		private boolean showCallOption = true;
		// call icons
		private Drawable huntCallsDrawable;
		private Drawable missedCallsDrawable;
		private Drawable placedCallsDrawable;
		private Drawable receivedCallsDrawable;

		public CallLogExListAdapter(Context context, ArrayList<CallLogInfo> results) {
			this.ctx = context;
			this.calllogArrayList = results;
			this.mInflater = LayoutInflater.from(context);
			//get icon tinted
			this.huntCallsDrawable = ResUtils.generateReusableTintedDrawable(R.drawable.hunt_group, R.color.SecondaryContentText);
			this.missedCallsDrawable = ResUtils.generateReusableTintedDrawable(R.drawable.missed,  R.color.AccentMissedCalls);
			this.placedCallsDrawable = ResUtils.generateReusableTintedDrawable(R.drawable.outgoing, R.color.SecondaryContentText);
			this.receivedCallsDrawable = ResUtils.generateReusableTintedDrawable(R.drawable.incoming, R.color.SecondaryContentText);
		}

		@Override
		public int getCount() {
			return calllogArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return calllogArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids do not follow entries when the list is replaced.
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A null convertView means a fresh row is inflated and its holder stored; otherwise
			// the holder is read back. Every field is set below, because a recycled row still
			// shows its previous entry.
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.call_log_entry, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.call_log_name_text_view);
				holder.numberTextView = (TextView) convertView.findViewById(R.id.call_log_number_text_view);
				holder.dateTextView = (TextView) convertView.findViewById(R.id.call_log_date_text_view);
				holder.callVoiceImageView = (ImageView) convertView.findViewById(R.id.buttonCallVoice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CallLogInfo callLogInfo = calllogArrayList.get(position);
			final String logName = ContactUtils.getCallLogName(callLogInfo);
			holder.nameTextView.setText(logName);
			// Missed takes precedence over hunt group, so a missed hunt-group call gets the missed
			// colour.
			if (callLogInfo.isMissed()) {
				holder.nameTextView.setTextColor(ContextCompat.getColor(ctx, R.color.AccentMissedCalls));
			} else if(callLogInfo.isHuntGroup()) {
				holder.nameTextView.setTextColor(ContextCompat.getColor(ctx, R.color.AccentText));
			} else {
				holder.nameTextView.setTextColor(ContextCompat.getColor(ctx, R.color.PrimaryContentText));
			}
			// false turns withheld or empty numbers into an empty string rather than the no-number
			// text.
			final String logNumber = CallHistoryTab.getCallLogNumber(callLogInfo, ctx, false);
			String logNumberDisplay = logNumber;
			
			if(callLogInfo.isHuntGroup()) {
				// Hunt-group calls show the number, an arrow and the redirecting name.
				logNumberDisplay += " \u21e2 " + callLogInfo.getRedirectingName();
			}
			holder.numberTextView.setText(logNumberDisplay);
			
			holder.dateTextView.setText(formatTime(callLogInfo.getTime()));

			// call type icon
			if (callLogInfo.isEnhanced() && callLogInfo.isHuntGroup())  {
				holder.numberTextView.setCompoundDrawablesWithIntrinsicBounds(this.huntCallsDrawable, null, null, null);
				holder.numberTextView.setContentDescription(ctx.getString(R.string.hunt_group) + " " + logNumberDisplay);
			} else if (callLogInfo.isMissed()) {
				holder.numberTextView.setCompoundDrawablesWithIntrinsicBounds(this.missedCallsDrawable, null, null, null);
				holder.numberTextView.setContentDescription(ctx.getString(R.string.missed) + " " + logNumberDisplay);
			} else if (callLogInfo.isPlaced()) {
				holder.numberTextView.setCompoundDrawablesWithIntrinsicBounds(this.placedCallsDrawable, null, null, null);
				holder.numberTextView.setContentDescription(ctx.getString(R.string.placed) + " " + logNumberDisplay);				
			} else {
				holder.numberTextView.setCompoundDrawablesWithIntrinsicBounds(this.receivedCallsDrawable, null, null, null);
				holder.numberTextView.setContentDescription(ctx.getString(R.string.received) + " " + logNumberDisplay);
			}
			
			populateAvatar(callLogInfo, holder.avatar);
			
			// Set again on every bind, so a recycled row's button dials the entry now shown; the
			// listener captures the final callLogInfo.
			holder.callVoiceImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CallHelper helper = new CallHelper(CallLogExListAdapter.this.ctx);
					helper.makeVoiceCall(callLogInfo.getEnhancedNumber());
				}
			});
			holder.callVoiceImageView.setContentDescription(ctx.getString(R.string.text_call) + " " + logName);
			// Visible only in normal mode, with a non-null number that passes isGlobalPhoneNumber,
			// and when the license allows calls; every other case is GONE.
			if (this.showCallOption) {
				// show call option only in case of normal mode
				// check the number if the number exists
				String number = callLogInfo.getEnhancedNumber();
				if (number != null && PhoneNumberUtils.isGlobalPhoneNumber(number) && LicenseManager.getInstance().canCall()) {
					holder.callVoiceImageView.setVisibility(VISIBLE);
				} else {
					holder.callVoiceImageView.setVisibility(GONE);
				}
			} else {
				holder.callVoiceImageView.setVisibility(GONE);
			}
			// The background is reset on every bind so a recycled row does not keep an old
			// highlight.
			populateItemSelection(convertView, callLogInfo);
			
			return convertView;
		}

		private void populateItemSelection(View convertView, CallLogInfo callLogInfo) {
			if (callLogInfo.equals(this.mSelectedCallLog)) {
				convertView.setBackgroundResource(R.drawable.listitem_background_selected);
			} else {
				convertView.setBackgroundResource(R.drawable.listitem_background);
			}
			
		}

		/**
		 * Notifying redraws the visible rows so the highlight moves to the new entry.
		 */
		public void setSelection(CallLogInfo callLogInfo) {
			this.mSelectedCallLog = callLogInfo;
			this.notifyDataSetChanged();
		}

		public void removeSelection() {
			this.mSelectedCallLog = null;
			this.notifyDataSetChanged();
		}

		public void showCallOption(boolean showCallOption) {
			this.showCallOption = showCallOption;
		}
		
		/**
		 * A null date gives an empty string. Today's calls use the today resource with only the
		 * time; others use date and time, both in the default locale's format. If formatting with
		 * arguments throws, the resource without arguments is used.
		 */
		private String formatTime(Date date) {
			StringBuilder sb = new StringBuilder();
			if (date != null) {
				long date_mills = date.getTime();
				String datetext;
				
				if (DateUtils.isToday(date_mills)) {
					try {
						datetext = ctx.getString(R.string.calllog_title_today, DateFormat.getTimeInstance().format(date));
					} catch (Exception e) {
						datetext = ctx.getString(R.string.calllog_title_today);
					}
				} else {
					try {
						datetext = ctx.getString(R.string.calllog_title_not_today, DateFormat.getDateInstance().format(date), DateFormat.getTimeInstance().format(date));
					} catch (Exception e) {
						datetext = ctx.getString(R.string.calllog_title_not_today);
					}
				}

				sb.append(datetext);
			}
			return sb.toString();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
		// Acts only on this tab's list with adapter menu info, and never in mode chooser state.
		// The given system menu is left empty; the actions go into a themed dialog instead.
		if (view == callLogListView) {
			if (menuInfoIn instanceof AdapterView.AdapterContextMenuInfo) {
				// no context menu in mode chooser state
				if(currentState == 3){
					return;
				}
				
				view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
				// The entry is looked up by the long-pressed position.
				final CallLogInfo entry = (CallLogInfo) callLogListView.getItemAtPosition(adapterMenuInfo.position);
				if(entry != null)
				{

					final ArrayList<DialogListItem> items = new ArrayList<DialogListItem>();
					
					String number = entry.getEnhancedNumber();
					// Voice and video are offered only for a non-null number that passes
					// isGlobalPhoneNumber, each under its own license check; details and remove
					// are always added.
					if (number != null && PhoneNumberUtils.isGlobalPhoneNumber(number)) {
						if (LicenseManager.getInstance().canCall()) {
							items.add(new DialogListItem(ctx.getString(R.string.contextmenu_voicecall), CONTACT_COMMAND_CALL));
						}
						if (LicenseManager.getInstance().isVideoLicensed()) {
							items.add(new DialogListItem(ctx.getString(R.string.contextmenu_videocall), CONTACT_COMMAND_VIDEO_CALL));
						}
					}
					
					items.add(new DialogListItem(ctx.getString(R.string.contextmenu_call_details), CONTACT_COMMAND_CONTACT_CARD));

					items.add(new DialogListItem(ctx.getString(R.string.remove), CONTACT_COMMAND_DELETE_LOGS));  
					
					final DialogListAdapter adapter = new DialogListAdapter(ctx, items);
					
					ListView list = new ListView(ctx);
					list.setDivider(ContextCompat.getDrawable(ctx, R.color.Separators));
					list.setDividerHeight(1);
					list.setCacheColorHint(ContextCompat.getColor(getContext(), R.color.PrimaryBackground));
					list.setAdapter(adapter);
					
					ThemedAlertDialog.Builder menuBuilder = new ThemedAlertDialog.Builder(ctx);
					menuBuilder.setTitle(ContactUtils.getCallLogName(entry)).setContentView(list).setCancelable(true).setCanceledOnTouchOutside(true);
					// Stored so hasContextMenu and dismissContextMenu can see the dialog.
					this.contextMenu = menuBuilder.build();
					
					
					// The dialog is dismissed before the action runs, so row taps work again
					// afterwards.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							int action = adapter.getItem(position).getCommand();
							dismissContextMenu();
							onSelectCallLogContextMenuItem(entry, action);
						}
					});

					this.contextMenu.show();
				}
			}
		}

	}
	
	/**
	 * Maps the command constants to actions; any other value does nothing. Delete goes through
	 * onDeleteCallLog, which shows its own progress dialog.
	 */
	public void onSelectCallLogContextMenuItem(CallLogInfo entry, int action) {
		CallHelper helper = new CallHelper(this.getContext());
		switch(action) {
			case CallHistoryTab.CONTACT_COMMAND_CALL:
				helper.makeVoiceCall(entry.getEnhancedNumber());
				break;
			case CallHistoryTab.CONTACT_COMMAND_VIDEO_CALL:
				helper.makeVideoCall(entry.getEnhancedNumber());
				break;
			case CallHistoryTab.CONTACT_COMMAND_CONTACT_CARD:
				showContactCardListener.onShowCallLogContactCard(this, entry);
				break;
			case CallHistoryTab.CONTACT_COMMAND_DELETE_LOGS:
				onDeleteCallLog(entry);
				break;
		}
	}

	/**
	 * Reloads the fixed texts from resources and rebinds the rows so their date and description
	 * strings are formatted again; each step is skipped when its view is not yet set.
	 */
	@Override
	public void onLanguageChanged() {
		if(callLogsEmptyText != null) {
			callLogsEmptyText.setText(R.string.calllognull);
		}
		if (tv_loadingcallhistory != null) {
			tv_loadingcallhistory.setText(R.string.loadingcallhistory);
		}
		if (callLogExListAdapter != null) {
			callLogExListAdapter.notifyDataSetChanged();
		}
		if (callLogTypeSwitcherBar != null) {
			callLogTypeSwitcherBar.onLanguageChanged();
		}
	}
	
	/**
	 * Returns true only for the delete-all item, telling the caller the selection was handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_all_logs) {
			deleteAllCallLogs();

			return true;
		}
		return false;
	}

	/**
	 * Asks for confirmation; on OK a progress dialog appears and the deletion runs on a worker
	 * thread. Cancel only closes the dialog.
	 */
	private void deleteAllCallLogs() {
		ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder(getContext());

		builder.setTitle(getContext().getString(R.string.delete_call_history));
		builder.setMessage(getContext().getString(R.string.confirm_call_history_deletion));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				final ProgressDialog progressDialog =
					ProgressDialog.show(ctx, "", ctx.getString(R.string.processing), true);

				new Thread("Delete Call logs thread") {
					@Override
					public void run() {
						ClientCommonApplication app = ClientCommonApplication.getInstance();
						try {
							// With the enhanced license, filter 16 deletes everything and other
							// filters delete only their call type; without it,
							// deleteCallLogRequest is used whatever the filter shows.
							if (LicenseManager.getInstance().isEnhancedCallogsLicensed()) {
								// filter types: 16 all, 32 missed, 64 received, 128 placed
								int currentFilter = callLogTypeSwitcherBar.getCurrentFilter();
								if (16 == currentFilter) {
									app.getXsiRequestManager().deleteAllEnhancedCallLogRequest();
								}
								else {
									// Stays -1 when the filter matches none of the three call
									// types.
									int callLogType = -1;
									if (CallLogInfo.TYPE_MISSED == currentFilter) {
										callLogType = CallLogInfo.TYPE_MISSED;
									}
									else if (CallLogInfo.TYPE_RECEIVED == currentFilter) {
										callLogType = CallLogInfo.TYPE_RECEIVED;
									}
									else if (CallLogInfo.TYPE_PLACED == currentFilter) {
										callLogType = CallLogInfo.TYPE_PLACED;
									}
									app.getXsiRequestManager().deleteEnhancedCallLogRequest(callLogType);
								}
							}
							else {
								app.getXsiRequestManager().deleteCallLogRequest();
							}
						}
						catch (XsiException e) {
							XsiErrorToastUtil.showToast(app, e);
						}
						// Reached after success or a caught request failure; the list reloads and
						// both dialogs close either way.
						onTabSelected();
						dialog.dismiss();
						progressDialog.dismiss();
					}
				}.start();

			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ThemedAlertDialog dialog = builder.build();
		dialog.show();
	}

	/**
	 * Null or empty numbers and the three withheld markers, matched ignoring case, count as no
	 * number. Example: "ANONYMOUS" with showTextIfEmpty true gives the no_number text; with false
	 * it gives "". Any other number is returned as it is.
	 */
	public static String getCallLogNumber(CallLogInfo callLogInfo, Context ctx, boolean showTextIfEmpty) {
		final String number;
		
		String num = callLogInfo.getEnhancedNumber();
		
		if (TextUtils.isEmpty(num)
				|| CALL_LOG_UNAVAILABLE.equalsIgnoreCase(num)
				|| CALL_LOG_PRIVATE.equalsIgnoreCase(num)
				|| CALL_LOG_ANONYMOUS.equalsIgnoreCase(num)) {
			if (showTextIfEmpty) {
				number = ctx.getString(R.string.no_number);
			} else {
				number = "";
			}
		} else {
			number = num;
		}
		
		return number;
	}

	@Override
	public void onFilterChanged(int oldFilter, int newFilter) {
		showList(newFilter);
	}

	@Override
	public void onDeleteAllCallLogs() {
		deleteAllCallLogs();
	}

	@Override
	public void onDeleteCallLog(final CallLogInfo callLogInfo) {
		final ProgressDialog progressDialog = ProgressDialog.show(ctx, "", ctx.getString(R.string.processing), true);
		
		new Thread() {
			@Override
			public void run() {
				ClientCommonApplication app = ClientCommonApplication.getInstance();
				try {
					app.getXsiRequestManager().deleteUserCallLogRequest(callLogInfo);
				} catch (XsiException e) {
					XsiErrorToastUtil.showToast(app, e);
				}
				progressDialog.dismiss();
				onTabSelected();
			}
		}.start();
	}

	/**
	 * Ignored until showList has created the adapter.
	 */
	public void onSelection(CallLogInfo callLogInfo) {
		if(callLogExListAdapter != null) {
			callLogExListAdapter.setSelection(callLogInfo);
		}
	}

	public void onRemoveSelection() {
		if(callLogExListAdapter != null) {
			callLogExListAdapter.removeSelection();
		}
	}

	/**
	 * This method populates the 'avatar' UI element with a user's photo (if available) or a
	 * default avatar. The user is looked up as a contact (<tt>ExtendedContact</tt>) from the
	 * local addressbook, optionally with an associated XMPP contact.
	 * 
	 * @param callLogInfo - the call info object
	 * @param avatar - an UI element that contains a user's photo (if available)
	 */
	public static void populateAvatar(CallLogInfo callLogInfo, ImageView avatar) {
		ClientCommonApplication app = ClientCommonApplication.getInstance();

		// Try to get an extended contact from the local addressbook.
		ExtendedContact extContact = app.getXmppContactManager().getAddressbook().getContactById(callLogInfo.getContactId());
		// The contact id used here was set by the download runnable when the entry's number
		// matched an addressbook contact.
		if (extContact != null) {
			// If an extended contact is found let's check for an associated XMPP contact.  
			XMPPContact xmppContact = ContactUtils.getXMPPContact(extContact);
			if (xmppContact != null) {
				// An XMPP contact gets its avatar from the avatar manager, with initials passed as
				// the fallback.
				app.getXmppAvatarManager().displayImage(xmppContact.getUri(), avatar, ContactUtils.getInitials(extContact, xmppContact));
			}
			else {
				
				// A contact with conference numbers gets the conference avatar instead of
				// initials.
				if (!extContact.getConfNumberList().isEmpty()) {
					avatar.setImageDrawable(ResUtils.generateReusableTintedDrawable(R.drawable.avatar_conference, R.color.PrimaryButton));
				}
				else {
					// Fallback to set a generic avatar 
					AvatarUtils.setDefaultAvatar(avatar, ContactUtils.getInitials(extContact));
				}
			}
		}
		else {
			// Without a contact, the entry is compared with the user's own room number to decide
			// on the conference avatar.
			RoomBridgeData data = MockMSRPChatManager.getInstance().getMyRoomInfoData(); 

			boolean endpointMatch = false;

			String logNumber = callLogInfo.getEnhancedNumber();
			// Matching is skipped when either number is empty, leaving endpointMatch false.
			if (!TextUtils.isEmpty(logNumber) && !TextUtils.isEmpty(data.getNumber())) {
				PhoneNumberUtil.MatchType endpointMatchType = PhoneNumberUtil.getInstance().isNumberMatch(logNumber, data.getNumber());
				// Any match type other than NO_MATCH and NOT_A_NUMBER counts, so EXACT_MATCH,
				// NSN_MATCH and SHORT_NSN_MATCH all select the conference avatar.
				endpointMatch = (!PhoneNumberUtil.MatchType.NO_MATCH.equals(endpointMatchType)
						&& !PhoneNumberUtil.MatchType.NOT_A_NUMBER.equals(endpointMatchType));
			}

			// Test calls and matches with the user's own room number show the conference avatar;
			// all others show initials from the entry's name.
			if (app.getSipCallManager().isTestCall(logNumber) || endpointMatch) {
				avatar.setImageDrawable(ResUtils.generateReusableTintedDrawable(R.drawable.avatar_conference, R.color.PrimaryButton));
			} else {
				AvatarUtils.setDefaultAvatar(avatar, ContactUtils.getInitials(callLogInfo.getEnhancedName()));
			}
		}
	}
	
	/**
	 * Called from the download thread; the post makes the data swap, the hiding of the progress
	 * bar and the redraw run on the handler's thread, with the bar's current filter.
	 */
	private void onCallLogsFetched(final CallLogData callLogData) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CallHistoryTab.this.callLogData = callLogData;
				mProgressBarWidget.setVisibility(GONE);
				showList(callLogTypeSwitcherBar.getCurrentFilter());
			}
		});
	}

	/**
	 * On failure the error is shown as a toast and the progress bar is hidden; the list already
	 * shown and callLogData are left as they are.
	 */
	private void onCallLogsFetchFailed(XsiException e) {
		XsiErrorToastUtil.showToast(ctx, e);
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mProgressBarWidget.setVisibility(GONE);
			}
		});
	}
	
	/**
	 * Runs one download per instance. latestTab can be changed by onRefresh while the download
	 * runs, so the result goes to whichever tab was attached last.
	 */
	private static class XsiCallHistorDownloadRunnable implements Runnable {

		private CallHistoryTab latestTab;
		private boolean isFinished = false;
		
		public XsiCallHistorDownloadRunnable(CallHistoryTab callHistoryTab) {
			setListener(callHistoryTab);
		}
		
		public void setListener(CallHistoryTab listener) {
			this.latestTab = listener;
		}

		public boolean isFinished() {
			return isFinished;
		}

		@Override
		public void run() {
			ClientCommonApplication app = ClientCommonApplication.getInstance();
			try {
				CallLogData callLogData = new CallLogData();
				// The license decides between the enhanced request and the basic call log service
				// request.
				if (LicenseManager.getInstance().isEnhancedCallogsLicensed()) {
					callLogData = app.getXsiRequestManager().getEnhancedCallLogRequest();
				}
				else {
					callLogData = app.getXsiRequestManager().getCallLogServiceRequest();
				}
				// Each entry whose number matches an addressbook contact gets that contact's id,
				// which populateAvatar uses later.
				for (CallLogInfo callLog : callLogData.getAllCallLogs()) {
					ExtendedContact contact = app.getXmppContactManager().getAddressbook().getContactByNumber(callLog.getEnhancedNumber());
					if (contact != null) {
						callLog.setContactId(contact.getId());
					}
					String name = callLog.getEnhancedName();
					// An empty name or "unavailable", ignoring case, triggers a device contacts
					// lookup by number; only a non-empty result replaces the name.
					if (TextUtils.isEmpty(name) || "unavailable".equalsIgnoreCase(name)) {
						// try to resolve displayed name with local android contacts book
						name = new LocalContactsManager(ClientCommonApplication.getInstance()).getContactNameByPhone(callLog.getEnhancedNumber());
						if (!TextUtils.isEmpty(name)) {
							callLog.setEnhancedName(name);
						}
					}
				}
				
				// A null tab means no receiver is attached, and the result is dropped.
				if (this.latestTab != null) {
					this.latestTab.onCallLogsFetched(callLogData);
				}
			}
			catch (XsiException e) {
				if (this.latestTab != null) {
					this.latestTab.onCallLogsFetchFailed(e);
				}
			}
			finally {
				// Set once the download has ended, after its callback or by any exception. Until
				// then, onRefresh keeps reusing this runnable. The finished runnable lets go of its tab.
				this.isFinished = true;
				this.latestTab = null;
			}
		}
	}
	
}
