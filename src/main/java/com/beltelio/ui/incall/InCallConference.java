/*
 * A FrameLayout that shows the in-call controls for calls with several parties. It inflates its
 * layout, reads the call list from the ISipService once at construction, and registers itself for
 * clicks and menu selections. User actions become integer trigger codes passed with a
 * SipCallSession to the IOnCallActionTrigger listener, or go straight to the service for hold,
 * reinvite and hangup. setCallState drives refreshes: it updates the name, state bar, quick-action
 * menu and timer, then caches the session's fields so the next update can skip an unchanged menu
 * rebuild. Layout changes post a delayed padding pass that keeps the content's width/height ratio
 * within fixed bounds.
 */
package com.beltelio.ui.incall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.beltelio.R;
import com.beltelio.api.ISipService;
import com.beltelio.api.SipCallSession;
import com.beltelio.api.SipProfile;
import com.beltelio.api.SipUri;
import com.beltelio.chat.utility.SharedPrefrence;
import com.beltelio.db.DBAdapter;
import com.beltelio.models.CallerInfo;
import com.beltelio.service.SipService;
import com.beltelio.utils.CustomDistribution;
import com.beltelio.utils.ExtraPlugins;
import com.beltelio.utils.PreferencesProviderWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.videoengine.ViERenderer;

/**
 * Implements MenuBuilder.Callback so that selections in the quick-action menu built in
 * initControllerView reach onMenuItemSelected.
 */
public class InCallConference extends FrameLayout implements View.OnClickListener, MenuBuilder.Callback {

	private static final String THIS_FILE = "InCallCard";

	private final static int LOAD_CALLER_INFO = 0;

	/**
	 * Ratio bounds read by postLayout: a width/height ratio below 0.5 gets top and bottom padding,
	 * and one above 1.25 gets left and right padding.
	 */
	private static float minRatio = 0.5f;
	private static float maxRatio = 1.25f;
	private static float minButtonRation = 0.75f;

	/**
	 * Static, so it is shared by every instance; the no-argument Handler constructor binds it to
	 * the Looper of the thread that first initializes this class. It receives caller-info messages
	 * posted from the lookup thread in updateRemoteName.
	 */
	private static final Handler userHandler = new ContactLoadedHandler();

	private LinearLayout componentView;

	private SurfaceView renderView;
	private SipCallSession callInfo;

	private LinearLayout viewMergeCall;
	private LinearLayout viewSpeaker;
	private LinearLayout viewMute;
	private LinearLayout viewContacts;
	private LinearLayout viewAddCall;
	private LinearLayout viewDialpad;

	MenuBuilder btnMenuBuilder;

	private ViewGroup endCallBar;
	private ViewGroup callSecureBar;

	private Chronometer elapsedTime;

	private IOnCallActionTrigger onTriggerListener;
	/**
	 * Values from the previous setCallState; updateQuickActions compares them with the new
	 * session. They are reset to these starting values when the call becomes null, so the next
	 * session is compared against a clean state.
	 */
	private int cachedInvState = -1, cachedMediaState = 4;
	private boolean cachedCanRecord, cachedIsRecording, cachedIsHold, cachedVideo,
			cachedZrtpActive, cachedZrtpVerified;
	/**
	 * Compared case-insensitively in updateRemoteName, so each distinct remote contact starts
	 * exactly one caller-info lookup.
	 */
	private String cachedRemoteUri = "";
	private boolean hasVideo = false;
	private boolean canVideo = false;
	private boolean speaker = false;
	private boolean mute = false;
	private InCallActivity inCallActivity;

	private ISipService service;
	private Context context;
	private PreferencesProviderWrapper prefs;
	private Map<String, ExtraPlugins.DynActivityPlugin> incallPlugins;

	/**
	 * Snapshot read once from the service in the constructor; updateUI and setCallState iterate
	 * it.
	 */
	public SipCallSession[] callsInfo;
	/**
	 * Sessions with distinct remote contacts that back the participant list adapter; cleared on
	 * each rebuild and when the end button is pressed.
	 */
	public ArrayList<SipCallSession> callLogList = new ArrayList<SipCallSession>();

	private ListView conference_call;
	ImageView Speaker, Mute;
	SharedPrefrence share;
	DBAdapter db;

	/**
	 * The order matters: callsInfo and canVideo are read before initControllerView because that
	 * method calls updateUI, which iterates callsInfo. The plugin map can be loaded last because
	 * only updateQuickActions reads it, and that runs from setCallState.
	 */
	public InCallConference(Context context, AttributeSet attrs, final ISipService service) {
		super(context, attrs);
		// The hosting context must be an InCallActivity; any other context makes this cast throw
		// ClassCastException.
		inCallActivity = (InCallActivity) context;

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.ui_call_conference, this, true);
		this.service = service;
		try {
			callsInfo = service.getCalls();

		} catch (RemoteException e) {
			Log.e(THIS_FILE, "", e);
		}
		prefs = new PreferencesProviderWrapper(context);
		// Gates both the video renderer in setCallState and the video menu item in
		// updateQuickActions.
		canVideo = prefs.getPreferenceBooleanValue("use_video");
		initControllerView();

		incallPlugins = ExtraPlugins.getDynActivityPlugins(context,
				"com.beltelio.sipcall.action.HANDLE_CALL_PLUGIN");

	}

	/**
	 * Looks up the child views, registers this object as the click listener for the action tiles,
	 * and inflates the quick-action menu into btnMenuBuilder. updateQuickActions later finds those
	 * menu items by id, so this must run before any setCallState.
	 */
	private void initControllerView() {

		elapsedTime = findViewById(R.id.elapsedTime);
		callSecureBar = findViewById(R.id.call_secure_bar);
		endCallBar = findViewById(R.id.end_call_bar);
		conference_call = findViewById(R.id.conference_call);
		Speaker = findViewById(R.id.Speaker);
		Mute = findViewById(R.id.Mute);
		viewMergeCall = findViewById(R.id.viewMergeCall);
		viewSpeaker = findViewById(R.id.viewSpeaker);
		viewMute = findViewById(R.id.viewMute);
		viewContacts = findViewById(R.id.viewContacts);
		viewAddCall = findViewById(R.id.viewAddCall);
		viewDialpad = findViewById(R.id.viewDialpad);

		viewSpeaker.setOnClickListener(this);
		viewMute.setOnClickListener(this);
		// The Mute icon and its viewMute container both reach the same toggle in onClick; only the
		// viewSpeaker container is registered for the speaker.
		Mute.setOnClickListener(this);
		viewContacts.setOnClickListener(this);
		viewAddCall.setOnClickListener(this);
		viewDialpad.setOnClickListener(this);
		viewMergeCall.setOnClickListener(this);

		componentView = findViewById(R.id.componentView);
		share = SharedPrefrence.getInstance(getContext());

		findViewById(R.id.endButton).setOnClickListener(this);

		// Menu builder
		btnMenuBuilder = new MenuBuilder(getContext());
		btnMenuBuilder.setCallback(this);
		MenuInflater inflater = new MenuInflater(getContext());
		inflater.inflate(R.menu.in_call_card_menu, btnMenuBuilder);

		updateMenuView();
		updateUI();
	}

	/**
	 * Sets a flag if any session in the snapshot is active with media status 2 or 0, and then
	 * shows the merge tile in place of the add-call tile. For example, with two sessions where one
	 * is active with status 2, merge becomes visible and add-call is hidden. The loop never breaks
	 * early, and an empty snapshot leaves add-call visible.
	 */
	public void updateUI() {
		boolean canMerge = false;
		for (int i = 0; i < callsInfo.length; i++) {
			SipCallSession call = callsInfo[i];
			if (!call.isActive()
					|| (call.getMediaStatus() != 2 && call.getMediaStatus() != 0))
				continue;
			canMerge = true;
		}
		if (canMerge) {
			viewMergeCall.setVisibility(VISIBLE);
			viewAddCall.setVisibility(GONE);
		} else {
			viewMergeCall.setVisibility(GONE);
			viewAddCall.setVisibility(VISIBLE);
		}
	}

	private void updateMenuView() {
		updateUI();
	}

	/**
	 * Synchronized so that concurrent callers cannot interleave their reads and writes of the
	 * cached fields. A null call stops the timer and resets the caches. Otherwise the update*
	 * methods run before the caches are written, because updateQuickActions compares the new
	 * session against the previous values; writing the caches first would make every update look
	 * unchanged.
	 */
	public synchronized void setCallState(SipCallSession call) {
		callInfo = call;

		if (callInfo == null) {
			updateElapsedTimer();

			cachedInvState = -1;
			cachedMediaState = 4;
			cachedCanRecord = false;
			cachedIsRecording = false;
			cachedIsHold = false;
			cachedVideo = false;
			cachedZrtpActive = false;
			cachedZrtpVerified = false;
			return;
		}
		Log.d(THIS_FILE, "Set call state : " + callInfo.getCallState());

		updateRemoteName();
		updateCallStateBar();
		updateQuickActions();
		// Update elapsed timer
		updateElapsedTimer();

		// Cache values
		cachedInvState = callInfo.getCallState();
		cachedMediaState = callInfo.getMediaStatus();

		cachedCanRecord = callInfo.canRecord();
		cachedIsRecording = callInfo.isRecording();
		cachedIsHold = callInfo.isLocalHeld();
		cachedVideo = callInfo.mediaHasVideo();
		cachedZrtpActive = callInfo.getHasZrtp();
		cachedZrtpVerified = callInfo.isZrtpSASVerified();

		// hasVideo is only ever assigned inside this block, so with the preference off it keeps
		// its initial false value.
		if (canVideo) {
			if (callInfo.getCallId() >= 0 && cachedVideo) {
				// The renderer is created once and attached at index 0, below the other children
				// in drawing order; later updates with video just reuse it.
				if (renderView == null) {
					renderView = ViERenderer.CreateRenderer(getContext(), true);
					RelativeLayout videoLayout = findViewById(R.id.call_card_container);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.ALIGN_LEFT, -1);
					lp.addRule(RelativeLayout.ALIGN_RIGHT, -1);
					lp.addRule(RelativeLayout.ALIGN_TOP, -1);
					lp.addRule(RelativeLayout.ABOVE, R.id.call_action_bar);

					renderView.setLayoutParams(lp);
					videoLayout.addView(renderView, 0);
					Log.d(THIS_FILE, "Render window added");

					// Binds the call's video output to the new surface; terminate later passes
					// null for the same call id to detach it.
					SipService.setVideoWindow(callInfo.getCallId(), renderView, false);

					View endCallBar = findViewById(R.id.end_call_bar);
					ViewGroup.LayoutParams olp = endCallBar.getLayoutParams();
					olp.height = LayoutParams.WRAP_CONTENT;

					endCallBar.setLayoutParams(olp);

				}
				hasVideo = true;
			} else {
				hasVideo = false;
			}

		}
		if (onTriggerListener != null) {
			// The listener is told to show video only when the preference allows it and the
			// current call carries video.
			onTriggerListener.onDisplayVideo(hasVideo && canVideo);
		}

		try {
			// The participant list is built only for more than one session. Sessions are
			// deduplicated by getRemoteContact using List.contains, which is an exact,
			// case-sensitive match, and the first session for each contact is kept. For example,
			// three sessions where two share a contact give two rows. A new adapter is created on
			// every update.
			if (callsInfo.length > 1) {
				callLogList.clear();
				ArrayList<String> remoteContactList = new ArrayList<>();
				for (SipCallSession session : callsInfo) {
					if (!remoteContactList.contains(session.getRemoteContact())) {
						remoteContactList.add(session.getRemoteContact());
						Log.d("InCallCard", "call.getRemoteContact() " + session.getRemoteContact());
						callLogList.add(session);
					}
				}
				conference_call.setVisibility(View.VISIBLE);
				InCallCardListAdapter adapter = new InCallCardListAdapter(this, callLogList);
				conference_call.setAdapter(adapter);
				conference_call.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					}
				});
			}
		} catch (Exception e) {
			Log.e(THIS_FILE, "", e);
		}

	}

	/**
	 * Shows a dialog for session i of the snapshot. The hold tile reinvites the call when its
	 * media status is 2 or 0 and otherwise asks the service to hold it. The end tile hangs up with
	 * code 0. Both dismiss the dialog even if the service call throws.
	 */
	private void makeDialogForParticularCall(int i) {
		final SipCallSession call = callsInfo[i];
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.ui_conference_user_options);
		LinearLayout viewHoldCall = dialog.findViewById(R.id.viewHoldCall);
		LinearLayout viewEndCall = dialog.findViewById(R.id.viewEndCall);
		viewHoldCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (service != null) {
						if (call.getMediaStatus() == 2 ||
								call.getMediaStatus() == 0) {
							service.reinvite(call.getCallId(), true);
						} else {
							service.hold(call.getCallId());
						}
					}

				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		viewEndCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (service != null) {
						service.hangup(call.getCallId(), 0);
					}
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Created on the constructing thread, so postLayout runs on that thread's Looper.
	 */
	private final Handler handler = new Handler();
	private final Runnable postLayout = new Runnable() {
		@Override
		public void run() {

			// The ratio is width over height. For example, w=400 and h=1000 give r=0.4, below 0.5,
			// so the vertical padding is floor((1000-800)/2)=100. With w=1000 and h=400, r=2.5 is
			// above 1.25, so the horizontal padding is floor((1000-500)/2)=250.
			float w = getWidth();
			float h = getHeight();

			// Skipped until the view has been measured; a zero height would also make the division
			// meaningless.
			if (w > 0 && h > 0) {

				float r = w / h;
				Log.d(THIS_FILE, "Current ratio is " + r);
				if (r < minRatio) {
					int padding = (int) Math.floor((h - (w / minRatio)) / 2);
					setPadding(0, padding, 0, padding);
				} else if (r > maxRatio) {
					int padding = (int) Math.floor((w - (h * maxRatio)) / 2);
					setPadding(padding, 0, padding, 0);
				} else {
					setPadding(0, 0, 0, 0);
				}

				View endBtn = findViewById(R.id.end_call_bar);
				ViewGroup.LayoutParams layoutParams = endBtn.getLayoutParams();
				if (r < minButtonRation && !hasVideo) {
					layoutParams.height = LayoutParams.WRAP_CONTENT;
				} else {
					layoutParams.height = LayoutParams.WRAP_CONTENT;
				}

				endBtn.setLayoutParams(layoutParams);

				updateMenuView();
			}

		}
	};

	/**
	 * The padding pass is posted only when the bounds changed. Padding changes don't alter this
	 * view's own bounds, so the next layout reports no change and does not post again. postDelayed
	 * does not merge repeated posts, so quick successive changes may queue several runs.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
	                        int bottom) {
		if (changed) {
			handler.postDelayed(postLayout, 100);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Rebuilds the quick-action menu only when at least one of the eight cached fields differs
	 * from the current session; otherwise it just logs.
	 */
	private void updateQuickActions() {
		// If phone state changed
		if (cachedInvState != callInfo.getCallState()
				|| cachedMediaState != callInfo.getMediaStatus()
				|| cachedIsRecording != callInfo.isRecording()
				|| cachedCanRecord != callInfo.canRecord()
				|| cachedIsHold != callInfo.isLocalHeld()
				|| cachedVideo != callInfo.mediaHasVideo()
				|| cachedZrtpActive != callInfo.getHasZrtp()
				|| cachedZrtpVerified != callInfo.isZrtpSASVerified()) {

			// The take, don't-take and decline items appear only while an incoming call is not yet
			// confirmed.
			boolean isIncoming = callInfo.isBeforeConfirmed() && callInfo.isIncoming();
			MenuItem takeCallButton = btnMenuBuilder.findItem(R.id.takeCallButton);
			takeCallButton.setVisible(isIncoming);

			MenuItem dontTakeCallButton = btnMenuBuilder.findItem(R.id.dontTakeCallButton);
			dontTakeCallButton.setVisible(isIncoming);

			MenuItem declineCallButton = btnMenuBuilder.findItem(R.id.declineCallButton);
			declineCallButton.setVisible(isIncoming);

			// True for a call that is confirmed and not ended; here it only gates the video item.
			boolean hangupVisible = !callInfo.isAfterEnded() && !callInfo.isBeforeConfirmed();

			/* --- DTMF Dialer --- */
			MenuItem dtmfCallButton = btnMenuBuilder.findItem(R.id.dtmfCallButton);
			dtmfCallButton.setVisible(false);

			CustomDistribution.supportCallRecord();

			/* --- Video streams --- */
			boolean canVideoButton = canVideo && hangupVisible && !callInfo.mediaHasVideo();
			MenuItem videoCallButton = btnMenuBuilder.findItem(R.id.videoCallButton);
			videoCallButton.setVisible(canVideoButton);

			/* --- ZRTP Options --- */
			boolean canZrtpButton = callInfo.getHasZrtp() && !callInfo.isAfterEnded();
			MenuItem zrtpButton = btnMenuBuilder.findItem(R.id.zrtpAcceptance);
			zrtpButton.setVisible(canZrtpButton)
					.setTitle(callInfo.isZrtpSASVerified() ? R.string.zrtp_revoke_trusted_remote
							: R.string.zrtp_trust_remote);

			// Plugins
			btnMenuBuilder.removeGroup(R.id.controls);

			for (ExtraPlugins.DynActivityPlugin act : incallPlugins.values()) {
				// Each plugin's metadata can narrow it to a call-state range (default 3 to 5,
				// inclusive) and a direction mask (default 3, both bits). For example, CALL_WAY=2
				// on an incoming call gives 2&1=0, so it is skipped; on an outgoing call it gives
				// 2&2=2, so it is added.
				int minState = act.getMetaDataInt(
						"com.beltelio.sipcall.MIN_STATE",
						3);
				int maxState = act.getMetaDataInt(
						"com.beltelio.sipcall.MAX_STATE",
						5);
				// Bit 1: incoming calls, bit 2: outgoing calls
				int direction = act.getMetaDataInt(
						"com.beltelio.sipcall.CALL_WAY",
						3);

				Log.d(THIS_FILE, "Can add plugin ? " + minState + ", "
						+ maxState + ", " + direction);
				if (callInfo.getCallState() >= minState
						&& callInfo.getCallState() <= maxState) {
					if (callInfo.isIncoming()
							&& (direction & 1) == 0) {
						continue;
					}
					if (!callInfo.isIncoming()
							&& (direction & 2) == 0) {
						continue;
					}

					MenuItem item = btnMenuBuilder.add(R.id.controls, 0, 0,
							act.getName());

					// Each plugin item carries the plugin's intent with a new SipCallSession built
					// from the current call under the "call_info" extra.
					Intent intent = act.getIntent();
					intent.putExtra("call_info",
							new SipCallSession(callInfo));
					item.setIntent(intent);
				}
			}
		} else {
			Log.d(THIS_FILE, "Nothing changed, ignore this update");
		}
	}

	/**
	 * For an incoming call not yet confirmed, or any ended call, the controls and end bar become
	 * INVISIBLE, which keeps their space in the layout; otherwise both are shown.
	 */
	private void updateCallStateBar() {

		if ((callInfo.isBeforeConfirmed() && callInfo.isIncoming())
				|| callInfo.isAfterEnded()) {
			componentView.setVisibility(INVISIBLE);
			endCallBar.setVisibility(INVISIBLE);
		} else {
			componentView.setVisibility(VISIBLE);
			endCallBar.setVisibility(VISIBLE);
		}

	}

	/**
	 * With no call, the chronometer is stopped but left visible. Otherwise its base is set from
	 * the session's connect start on every update. State 5 runs the timer unless the call is
	 * locally held, and a held call hides it with GONE. States 0 and 6 stop it, and 1 through 4
	 * hide it. Any other state leaves the visibility unchanged.
	 */
	private void updateElapsedTimer() {
		if (callInfo == null) {
			elapsedTime.stop();
			elapsedTime.setVisibility(View.VISIBLE);
			return;
		}
		elapsedTime.setBase(callInfo.getConnectStart());

		// A call counts as secured when its media is secure or its transport level is above zero.
		int transportSecureInt = callInfo.getTransportSecureLevel();
		boolean isZrtpSecured = callInfo.isMediaSecure()
				|| transportSecureInt > 0;

		if (isZrtpSecured) {
			List<String> componentLevels = new ArrayList<String>();

			if (transportSecureInt == SipCallSession.TRANSPORT_SECURE_TO_SERVER) {
				componentLevels.add(getContext().getString(
						R.string.transport_secure_to_server));
			} else if (transportSecureInt == SipCallSession.TRANSPORT_SECURE_FULL) {
				componentLevels.add(getContext().getString(
						R.string.transport_secure_full));
			}

			if (callInfo.isMediaSecure()) {
				componentLevels.add(callInfo.getMediaSecureInfo());
			}

			String callSecureLabel = TextUtils.join("\r\n", componentLevels);


		}

		switch (callInfo.getCallState()) {
			case 0:
			case 6:
				elapsedTime.stop();
				elapsedTime.setVisibility(View.VISIBLE);

				break;
			case 1:
			case 2:
			case 3:
			case 4:
				elapsedTime.setVisibility(View.INVISIBLE);

				break;
			case 5:
				com.beltelio.utils.Log.v(THIS_FILE,"we start the timer now ");
				if (callInfo.isLocalHeld()) {
					elapsedTime.stop();
					elapsedTime.setVisibility(View.GONE);
				} else {
					elapsedTime.start();
					elapsedTime.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * Acts only when the remote contact is non-null and differs, ignoring case, from the cached
	 * one. The display text becomes "SIP/<account name> : <user>" for a known account with a name,
	 * just "<user>" when the account exists but the profile or name is missing, and "SIP : <user>"
	 * when the account id is -1. A background thread then looks up caller info.
	 */
	private void updateRemoteName() {
		String aRemoteUri = callInfo.getRemoteContact();
		if (aRemoteUri != null
				&& !aRemoteUri.equalsIgnoreCase(cachedRemoteUri)) {
			cachedRemoteUri = aRemoteUri;

			Log.e("voip aRemoteUri - ", aRemoteUri);

			SipUri.ParsedSipContactInfos uriInfos = SipUri.parseSipContact(cachedRemoteUri);
			Log.e("voip uriInfos - ", uriInfos.toString());

			Log.e("voip uriInfos - ", SipUri.getDisplayedSimpleContact(aRemoteUri));

			StringBuffer finalDisplay = new StringBuffer();

			if (callInfo.getAccId() != -1L) {
				SipProfile acc = SipProfile.getProfileFromDbId(getContext(),
						callInfo.getAccId(),
						new String[]{
								"id",
								"display_name"
						}
				);
				if (acc != null && acc.display_name != null) {
					finalDisplay.append("SIP/" + acc.display_name + " : ");
				}
			} else {
				finalDisplay.append("SIP : ");
			}
			finalDisplay.append(uriInfos.userName);

			// Define real contact on remote
			Thread t = new Thread() {
				public void run() {
					// The thread reads the cachedRemoteUri field when it runs rather than a
					// captured copy. It posts only when a matching contact exists.
					CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(getContext(), cachedRemoteUri);
					if (callerInfo != null && callerInfo.contactExists) {
						LoadCallerInfoMessage pm = new LoadCallerInfoMessage(InCallConference.this,
								callerInfo);
						// The message carries a LoadCallerInfoMessage as its obj, pairing the
						// found CallerInfo with this view, and is handled by the static handler.
						userHandler.sendMessage(userHandler.obtainMessage(
								LOAD_CALLER_INFO,
								pm));
					}
				}
			};
			t.start();


		}

	}

	/**
	 * Works on the views passed in rather than this card's chronometer. A null call hides both
	 * views. States 0 and 6 hide the timer and show "Call Ended". States 1 through 4 hide only the
	 * timer and leave the text as it was. State 5 shows the timer and hides the text whether or
	 * not the call is held.
	 */
	public void updateElapsedTimer(SipCallSession call, LinearLayout elapsedTime, TextView textCallEnded) {
		if (call == null) {
			elapsedTime.setVisibility(View.GONE);
			textCallEnded.setVisibility(View.GONE);
			return;
		}

		int transportSecureInt = call.getTransportSecureLevel();
		boolean isZrtpSecured = call.isMediaSecure()
				|| transportSecureInt > 0;

		if (isZrtpSecured) {
			List<String> componentLevels = new ArrayList<String>();

			if (transportSecureInt == SipCallSession.TRANSPORT_SECURE_TO_SERVER) {
				componentLevels.add(getContext().getString(
						R.string.transport_secure_to_server));
			} else if (transportSecureInt == SipCallSession.TRANSPORT_SECURE_FULL) {
				componentLevels.add(getContext().getString(
						R.string.transport_secure_full));
			}

			if (call.isMediaSecure()) {
				componentLevels.add(call.getMediaSecureInfo());
			}

			String callSecureLabel = TextUtils.join("\r\n", componentLevels);
		}

		switch (call.getCallState()) {
			case 0:
			case 6:
				elapsedTime.setVisibility(View.GONE);
				textCallEnded.setText("Call Ended");
				textCallEnded.setVisibility(View.VISIBLE);

				break;
			case 1:
			case 2:
			case 3:
			case 4:
				elapsedTime.setVisibility(View.GONE);

				break;
			case 5:
				Log.v(THIS_FILE,"we start the timer now ");
				if (call.isLocalHeld()) {
					elapsedTime.setVisibility(View.VISIBLE);
					textCallEnded.setVisibility(View.GONE);
				} else {
					elapsedTime.setVisibility(View.VISIBLE);
					textCallEnded.setVisibility(View.GONE);
				}
				break;
		}

	}

	public void setOnTriggerListener(IOnCallActionTrigger l) {
		onTriggerListener = l;
	}

	/**
	 * Sends the code with whatever callInfo holds at that moment, which is null before the first
	 * setCallState. Without a listener this does nothing.
	 */
	private void dispatchTriggerEvent(int which) {
		if (onTriggerListener != null) {
			onTriggerListener.onTrigger(which, callInfo);
		}
	}

	/**
	 * Same as dispatchTriggerEvent, but for an explicit session, as used for the participant list
	 * and multi-call actions.
	 */
	private void callDispatchTriggerEvent(int which, SipCallSession call) {
		if (onTriggerListener != null) {
			onTriggerListener.onTrigger(which, call);
		}
	}

	/**
	 * Detaches video only if a renderer was created, which requires an earlier setCallState with
	 * video.
	 */
	public void terminate() {
		if (callInfo != null && renderView != null) {
			SipService.setVideoWindow(callInfo.getCallId(), null, false);
		}
	}

	/**
	 * Returns early only for VISIBLE-to-visible and GONE-to-hidden. An INVISIBLE view therefore
	 * animates in both directions, and hiding it ends in GONE. The visibility is set right after
	 * the 1000 ms animation starts.
	 */
	private void setVisibleWithFade(View v, boolean visible) {
		// If nothing to do
		if ((v.getVisibility() == View.VISIBLE) && visible) {
			return;
		}
		if ((v.getVisibility() == View.GONE) && !visible) {
			return;
		}

		// Else animate
		Animation a = AnimationUtils
				.loadAnimation(getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out);
		a.setDuration(1000);
		v.startAnimation(a);
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The speaker and mute flags are kept locally, start false and flip after each dispatch, and
	 * the icon follows the new flag. For example, the first speaker tap sends 9 and sets the flag
	 * true, and the next sends 10.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.viewSpeaker:
				if (speaker) {
					dispatchTriggerEvent(10);
					speaker = false;
					Speaker.setImageResource(R.drawable.btn_call_speaker);
				} else {
					dispatchTriggerEvent(9);
					speaker = true;
					Speaker.setImageResource(R.drawable.speaker_icon_on);
				}
				break;
			case R.id.Mute:
				if (mute) {
					dispatchTriggerEvent(6);
					mute = false;
					Mute.setImageResource(R.drawable.calling_icon_unselect);
				} else {
					dispatchTriggerEvent(5);
					mute = true;
					Mute.setImageResource(R.drawable.btn_call_mute);
				}
				break;
			case R.id.viewMute:
				if (mute) {
					dispatchTriggerEvent(6);
					mute = false;
					Mute.setImageResource(R.drawable.calling_icon_unselect);
				} else {
					dispatchTriggerEvent(5);
					mute = true;
					Mute.setImageResource(R.drawable.btn_call_mute);
				}
				break;
			case R.id.viewContacts:
				showContactsChooser();
				break;
			case R.id.viewAddCall:
				addCall();
				break;
			case R.id.viewDialpad:
				dispatchTriggerEvent(19);
				break;
			// Fetches a fresh call list and sends code 12 for each active session whose media
			// status is 2. updateUI also accepts status 0 when deciding whether to show this tile.
			case R.id.viewMergeCall:
				try {
					if (service != null) {
						SipCallSession[] calls = service.getCalls();
						if (calls == null) {
							break;
						} else {
							for (SipCallSession call : calls) {
								if (call.isActive() && call.getMediaStatus() == 2) {
									callDispatchTriggerEvent(12, call);
								}
							}
						}

					}
				} catch (Exception e) {
					Log.e(THIS_FILE, "", e);
				}
				break;
			// Reads a fresh call list. With more than one call, it looks only at the last session:
			// in state 1, 3 or 4, only that session gets code 1; otherwise every session that
			// hasn't ended gets code 1. For example, with three calls and the last in state 5, all
			// unended calls get 1. With one call or fewer, including a failed fetch or no service,
			// the current callInfo decides between 4 and 1.
			case R.id.endButton:
				final Object object = new Object();
				callLogList.clear();
				SipCallSession[] currentCalls = new SipCallSession[0];
				int count = 0;
				if (service != null) {
					try {
						synchronized (object) {
							currentCalls = service.getCalls();
							count = currentCalls.length;
						}
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Not able to retrieve calls");
					}
				}

				if (count > 1) {
					SipCallSession sipCallSession = currentCalls[currentCalls.length - 1];

					if (sipCallSession.getCallState() == 1 ||
							sipCallSession.getCallState() == 3 ||
							sipCallSession.getCallState() == 4) {
						callDispatchTriggerEvent(1, sipCallSession);
					} else {
						for (int i = 0; i < currentCalls.length; i++) {
							SipCallSession call = currentCalls[i];
							if (call.isAfterEnded()) {
								continue;
							}
							callDispatchTriggerEvent(1, call);

						}
					}


				} else {
					if (callInfo.isBeforeConfirmed() && callInfo.isIncoming()) {
						dispatchTriggerEvent(4);
					} else if (!callInfo.isAfterEnded()) {
						dispatchTriggerEvent(1);
					}
				}


				break;

		}
	}

	public void addCall() {
		dispatchTriggerEvent(14);
	}

	/**
	 * Opens the contacts picker with startActivity, so no picked contact comes back to this view.
	 */
	public void showContactsChooser() {
		Intent openContacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		getContext().startActivity(openContacts);
	}

	/**
	 * Maps the fixed menu ids to trigger codes. The video and ZRTP codes depend on the current
	 * call's state. Unmatched ids, including plugin entries, return false so the menu framework
	 * may fall back to the item's own intent.
	 */
	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.takeCallButton) {
			dispatchTriggerEvent(2);
			return true;
		} else if (id == R.id.dontTakeCallButton) {
			dispatchTriggerEvent(3);
			return true;
		} else if (id == R.id.declineCallButton) {
			dispatchTriggerEvent(4);
			return true;
		} else if (id == R.id.dtmfCallButton) {
			dispatchTriggerEvent(19);
			return true;
		} else if (id == R.id.videoCallButton) {
			dispatchTriggerEvent(
					callInfo.mediaHasVideo() ? 21
							: 20);
			return true;
		} else if (id == R.id.zrtpAcceptance) {
			dispatchTriggerEvent(
					callInfo.isZrtpSASVerified() ? 23
							: 22);
			return true;
		}
		return false;
	}

	// Menu.Callback

	@Override
	public void onMenuModeChange(MenuBuilder arg0) {
	}


	/**
	 * Modifies the CallerInfo in place: when it has a contact content URI, a "hiRes" query
	 * parameter with value 1 is appended.
	 */
	private static class ContactLoadedHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case LOAD_CALLER_INFO:
					LoadCallerInfoMessage pm = (LoadCallerInfoMessage) msg.obj;
					// We have load our caller info
					if (pm.callerInfo != null && pm.callerInfo.contactContentUri != null) {
						// Send hi res
						pm.callerInfo.contactContentUri = pm.callerInfo.contactContentUri.buildUpon().appendQueryParameter(
								"hiRes", "1").build();
					}
					break;
			}
		}
	}

	/**
	 * Pairs the looked-up CallerInfo with the view that asked for it, for passing through the
	 * handler message.
	 */
	private class LoadCallerInfoMessage {

		public CallerInfo callerInfo;
		public InCallConference target;

		LoadCallerInfoMessage(InCallConference t, CallerInfo ci) {
			callerInfo = ci;
			target = t;
		}
	}

	/**
	 * When the media status is 2 or 0, it sends code 12 and sets the normal hold icon; otherwise
	 * it asks the service to hold and sets the clicked icon. If hold throws, the exception skips
	 * the icon change and is logged.
	 */
	public void holdUnholdUser(final SipCallSession call, final ImageView imgCall) {
		try {
			if (service != null) {
				if (call.getMediaStatus() == 2 ||
						call.getMediaStatus() == 0) {
					callDispatchTriggerEvent(12, call);
					imgCall.setImageResource(R.drawable.ic_hold_call_normal);
				} else {
					service.hold(call.getCallId());
					imgCall.setImageResource(R.drawable.ic_hold_call_clicked);
				}
			}

		} catch (Exception e) {
			Log.e(THIS_FILE, "", e);
		}
	}

	/**
	 * The parameter hides the callInfo field. When the media status is 2 or 0, code 12 is sent
	 * first; the hangup then follows 1500 ms later on a Handler bound to the calling thread, which
	 * must have a Looper.
	 */
	public void unholdAndEndCall(final SipCallSession callInfo) {
		try {
			if (service != null) {
				if (callInfo.getMediaStatus() == 2 ||
						callInfo.getMediaStatus() == 0) {
					callDispatchTriggerEvent(12, callInfo);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						endCallOfUser(callInfo);
					}
				}, 1500);

			}

		} catch (Exception e) {
			Log.e(THIS_FILE, "", e);
		}
	}

	/**
	 * An incoming call not yet confirmed gets code 4 and any other unended call gets code 1. An
	 * ended call gets nothing.
	 */
	public void endCallOfUser(SipCallSession callInfo) {
		try {
			if (callInfo.isBeforeConfirmed() && callInfo.isIncoming()) {
				callDispatchTriggerEvent(4, callInfo);
			} else if (!callInfo.isAfterEnded()) {
				callDispatchTriggerEvent(1, callInfo);
			}

		} catch (Exception e) {
			Log.e(THIS_FILE, "", e);
		}
	}
}
