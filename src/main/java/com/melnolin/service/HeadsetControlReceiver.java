/*
 * Turns headset and Bluetooth media-button broadcasts into playback commands, and pauses playback
 * when audio output becomes noisy. onReceive checks the line-control preference and the call
 * state, then handleKeyEvent times each press of the hook or play/pause key. A hold of 1.5 s, or a
 * release after 500 ms or more, means previous. A release under 500 ms means play/pause, except
 * that taps of 250 ms or less within 500 ms of each other mean next. The dedicated next, previous,
 * play, pause and stop keys are passed straight on. Commands are posted to the static handler 600
 * ms later (a held key acts at once), and a new post replaces a pending one of the same kind.
 */
package com.melnolin.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.melnolin.core.OMService2;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.tool.Tool_PlayCtrl;

public class HeadsetControlReceiver extends BroadcastReceiver {
	static final String TAG = HeadsetControlReceiver.class.getSimpleName();
	
	/**
	 * End time of the last tap of 250 ms or less; a tap more than 500 ms after it starts a new
	 * count.
	 */
	private static long lastClickTime = 0;
    private static boolean singleClickPending = false;
    /**
     * Number of taps in the current run: 1 schedules play/pause, and 2 or more schedule next.
     */
    private static int clickCount = 0;
    /**
     * Set on the first ACTION_DOWN and cleared on release, so repeated downs while the key is held
     * don't restart the timing or post a second timeout.
     */
    private static boolean keyDown = false;
    /**
     * Event time of the press being timed; the release subtracts it to get the press length.
     */
    private static long lastKeyDownTime;
    /**
     * Set by the long-press timeout so that the release that follows is swallowed rather than
     * counted as a press.
     */
    static boolean longPressed = false;
    /**
     * Recomputed on every broadcast; when false, previous, next and the dedicated keys post
     * nothing.
     */
    private static boolean serviceOn;
    
    /**
     * Registers or unregisters this receiver for media buttons and sets Bluetooth A2DP and SCO
     * routing to match, all through reflection. Any failure, such as a missing method, is caught
     * and ignored, and the remaining calls in that branch are then skipped.
     */
    public static void setMediaControlEnabled(Context context, boolean enabled) {
		try {
			AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
			ComponentName compName = new ComponentName(context, HeadsetControlReceiver.class);
			if (enabled) {
				AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class).invoke(am, compName);
				
				AudioManager.class.getMethod ("setBluetoothA2dpOn", boolean.class ).invoke(am, true);
				AudioManager.class.getMethod ("setBluetoothScoOn", boolean.class ).invoke(am, true);
			}
			else {
				AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class).invoke(am, compName);

				AudioManager.class.getMethod ("setBluetoothA2dpOn", boolean.class ).invoke(am, false);
				AudioManager.class.getMethod ("setBluetoothScoOn", boolean.class ).invoke(am, false);
			}
		} catch (Throwable t) {}
	}
    
	/**
	 * Runs commands on the looper of the thread that first loads this class. Each post first
	 * removes pending messages with the same what code, so at most one command of each kind waits.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Message_Headset_Play_Pause:
				LogUtil.debug(TAG, "play or pause message");
				// Does nothing without a current item. It pauses when isPlaying reports true and
				// plays otherwise.
				if (Tool_PlayCtrl.getInstance().getCurrentSong() != null) {
					if (OMService2.getInstance().isPlaying()) {
						Tool_PlayCtrl.getInstance().pause();
					}else
						Tool_PlayCtrl.getInstance().resume();
				}
				break;
			case Message_Headset_Stop:
				LogUtil.debug(TAG, "stop message");
				break;
			case Message_Headset_Play:
				LogUtil.debug(TAG, "play");
				Tool_PlayCtrl.getInstance().resume();
				break;
			case Message_Headset_Pause:
				LogUtil.debug(TAG, "pause");
				Tool_PlayCtrl.getInstance().pause();
				break;
			case Message_Headset_Previous:
				LogUtil.debug(TAG, "previous message");
				Tool_PlayCtrl.getInstance().playPrevious();
				break;
			case Message_Headset_Next:
				LogUtil.debug(TAG, "next message");
				Tool_PlayCtrl.getInstance().playNext();
				break;
			case Message_Headset_LongestDown_TimeOut:
				LogUtil.debug(TAG, "long down time out");
				// obj is the receiver instance that posted this timeout at key down.
				HeadsetControlReceiver self = (HeadsetControlReceiver) msg.obj;
				// Marks the hold so the coming release returns early; previous goes out at once
				// rather than after 600 ms.
				longPressed = true;
				self.sendPrevious(false);
				break;
			case Message_Headset_Start_Activity:
				LogUtil.debug(TAG, "start activity message");
				break;
			default:
				break;
			}

		}
	};

	private TelephonyManager telephonyManager = null;

	private Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.info(TAG, "onReceive HeadsetControl");
		String intentAction = intent.getAction();
		// Kept so that later message posts can carry it as obj.
		this.context = context;
		serviceOn = OMService2.getInstance().isConnected() && Tool_PlayCtrl.getInstance().isServiceBound();
		LogUtil.info(TAG, "action: " + intentAction + ", is_service_on: " + serviceOn);
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
			if (serviceOn) {
				LogUtil.info(TAG, "pause!");
				Tool_PlayCtrl.getInstance().pause();
				// Resets the tap run, so a tap after unplugging starts a fresh count.
				singleClickPending = false;
				lastKeyDownTime = System.currentTimeMillis();
				clickCount = 0;
			}

		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) { // 蓝牙/线控事件
			// Buttons are ignored unless this preference is on, and it defaults to on.
			boolean lineControlEnable = PrefsStore.getInstance().getBooleanOr("setting_linecontrol",true);
			if (lineControlEnable) {
				this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// During a call the event is neither consumed nor handled, which leaves it to
				// other receivers.
				if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					LogUtil.info(TAG, "calling");
				} else {
					// Stops lower-priority receivers of this ordered broadcast from also acting on
					// the button.
					abortBroadcast();
					KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if (keyEvent == null) {
						LogUtil.info(TAG, "null event");
					} else {
						handleKeyEvent(keyEvent);
					}
				}
			}
		}

	}

	private synchronized void handleKeyEvent(KeyEvent keyEvent) {
		int keyCode = keyEvent.getKeyCode();
		int action = keyEvent.getAction();
		LogUtil.info(TAG, "onKey: " + keyCode + ", action: " + (action == 0 ? "Down" : "Up"));
		long eventTime = keyEvent.getEventTime();
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (action == KeyEvent.ACTION_DOWN) {
				if (!keyDown) {
					lastKeyDownTime = eventTime;
					keyDown = true;
					// Fires after 1.5 s unless a release removes it first. Each release path below
					// that does not return early removes it.
					Message msg = handler.obtainMessage(Message_Headset_LongestDown_TimeOut, this);
					handler.sendMessageDelayed(msg, 1500);
				}
			} else {
				keyDown = false;
				if (longPressed) {
					longPressed = false;
					clickCount = 0;
					singleClickPending = false;
					return;
				}
				// Press length decides: long -> previous, short -> click counting, otherwise play/pause
				long elapsed = eventTime - lastKeyDownTime;
				LogUtil.info(TAG, "elpased: " + elapsed);
				// Example: a 700 ms press gives previous 600 ms after the release.
				if (elapsed >= 500L) {
					clickCount = 0;
					singleClickPending = false;
					sendPrevious(true);
					return;
				}
				// Example: two 100 ms taps released at t=1000 and t=1300. The first makes the
				// count 1 and posts play/pause for t=1600. The second comes within 500 ms, so the
				// count becomes 2 and sendNext drops that play/pause and posts next for t=1900. A
				// third tap would repost next, still giving one skip.
				if (elapsed <= 250L) {
					if (eventTime - lastClickTime > 500) {
						clickCount = 0;
					}
					clickCount++;
					singleClickPending = true;
					lastClickTime = eventTime;
					handleClickCount();
				} else {
					// A press of 251 to 499 ms ends any tap run and goes straight to play/pause.
					clickCount = 0;
					singleClickPending = false;
					lastClickTime = eventTime;
					schedulePlayPause();
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			// Each dedicated key acts only on release, and removing before re-posting turns rapid
			// repeats into one command, 600 ms after the last release.
			if (action == KeyEvent.ACTION_UP && serviceOn) {
				synchronized (handler) {
					handler.removeMessages(Message_Headset_Stop);
					Message msg = handler.obtainMessage(Message_Headset_Stop, this.context);
					handler.sendMessageDelayed(msg, 600);
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (action == KeyEvent.ACTION_UP && serviceOn) {
				synchronized (handler) {
					handler.removeMessages(Message_Headset_Previous);
					Message msg = handler.obtainMessage(Message_Headset_Previous, this.context);
					handler.sendMessageDelayed(msg, 600);
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (action == KeyEvent.ACTION_UP && serviceOn) {
				synchronized (handler) {
					handler.removeMessages(Message_Headset_Next);
					Message msg = handler.obtainMessage(Message_Headset_Next, this.context);
					handler.sendMessageDelayed(msg, 600);
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (action == KeyEvent.ACTION_UP && serviceOn) {
				synchronized (handler) {
					handler.removeMessages(Message_Headset_Play);
					Message msg = handler.obtainMessage(Message_Headset_Play, this.context);
					handler.sendMessageDelayed(msg, 600);
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (action == KeyEvent.ACTION_UP && serviceOn) {
				synchronized (handler) {
					handler.removeMessages(Message_Headset_Pause);
					Message msg = handler.obtainMessage(Message_Headset_Pause, this.context);
					handler.sendMessageDelayed(msg, 600);
				}
			}
			break;
		}
	}

	/**
	 * Posts one play/pause with arg1 set to 1 when the service is off. Unlike next and previous,
	 * it is posted even then.
	 */
	private void schedulePlayPause() {
		int notConnected = serviceOn ? 0 : 1;
		synchronized (handler) {
			handler.removeMessages(Message_Headset_LongestDown_TimeOut);
			handler.removeMessages(Message_Headset_Play_Pause);
			Message msg = handler.obtainMessage(Message_Headset_Play_Pause, notConnected, 0, this.context);
			handler.sendMessageDelayed(msg, 600);
		}
	}

	/**
	 * When schedule is true (a long release), the post waits 600 ms. When it is false (from the
	 * long-press timeout), it goes out at once. The timeout is removed in both cases, even when
	 * nothing is posted.
	 */
	final void sendPrevious(boolean schedule) {
		synchronized (handler) {
			handler.removeMessages(Message_Headset_LongestDown_TimeOut);
		}
		if (serviceOn) {
			synchronized (handler) {
				handler.removeMessages(Message_Headset_Previous);

				Message msg = handler.obtainMessage(Message_Headset_Previous, this.context);

				if (schedule) {
					handler.sendMessageDelayed(msg, 600);
				} else {
					handler.sendMessage(msg);
				}
			}
		}
	}

	private void handleClickCount() {
		if (clickCount == 1) {
			schedulePlayPauseAfterClick();
			return;
		}
		if (clickCount >= 2) {
			sendNext();
		}
	}

	/**
	 * Posts the same play/pause as schedulePlayPause, but for the first tap of a run, so that a
	 * second tap within 600 ms can cancel it.
	 */
	private void schedulePlayPauseAfterClick() {
		int notConnected = serviceOn ? 0 : 1;
		synchronized (handler) {
			handler.removeMessages(Message_Headset_LongestDown_TimeOut);
			handler.removeMessages(Message_Headset_Play_Pause);
			Message msg = handler.obtainMessage(Message_Headset_Play_Pause, notConnected, 0, this.context);
			handler.sendMessageDelayed(msg, 600);
		}
	}

	/**
	 * Drops the play/pause pending from the first tap and replaces any pending next, so a run of
	 * taps gives one skip.
	 */
	private void sendNext() {
		synchronized (handler) {
			handler.removeMessages(Message_Headset_LongestDown_TimeOut);
		}
		if (serviceOn) {
			synchronized (handler) {
				handler.removeMessages(Message_Headset_Play_Pause);
				handler.removeMessages(Message_Headset_Next);

				Message msg = handler.obtainMessage(Message_Headset_Next, this.context);
				handler.sendMessageDelayed(msg, 600);
			}
		}
	}

	/**
	 * Handler what codes; they only need to be distinct from each other.
	 */
	private static final int Message_Headset_Start_Activity = 0x1000000;
	private static final int Message_Headset_Play_Pause = 0x1000001;
	private static final int Message_Headset_Stop = 0x1000004;
	private static final int Message_Headset_Previous = 0x1000006;
	private static final int Message_Headset_Next = 0x1000005;
	private static final int Message_Headset_Play = 0x1000002;
	private static final int Message_Headset_Pause = 0x1000003;
	private static final int Message_Headset_LongestDown_TimeOut = 0x1000007;
}
