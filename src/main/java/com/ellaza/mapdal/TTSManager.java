/*
 * Static facade that connects a native speech engine to Java playback. init starts TTSPlayer,
 * creates a Handler on the calling thread and registers mInternalEventHandler with the native
 * layer. The native layer then calls back to speak text, play sound files or force a stop, and
 * calls the private static methods to post to that Handler or wake the audio thread. Most public
 * operations are ignored or return defaults before init and after cleanup; volume, pause, resume
 * and playing-state calls go straight to TTSPlayer. Speech goes to a caller-supplied
 * TTSPlayerListener when one is set, otherwise to TTSPlayer.
 */
package com.ellaza.mapdal;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

/**
 * 语音播放管理。<br>
 */
public final class TTSManager {
	private static final String TAG = "[TTSManger]";

	private static final int TTS_SUCCESS = 0;

	/**
	 * When non-null, it receives speech text instead of TTSPlayer and suppresses
	 * notifyAudioThread.
	 */
	private static TTSPlayerListener mPlayerListener = null;

	/**
	 * 暂存的监听器，主线程收到消息时替换当前播报监听器。
	 */

	private static TTSPlayerListener mAttemptPlayerListener = null;

	private static TTSRoleDescription mTtsRoleDescription = null;

	/**
	 * Guards init against running twice and gates most public calls; cleanup resets it so init can
	 * run again.
	 */
	private static boolean mInited = false;

	private static Handler mHandler = null;

	/**
	 * Milliseconds slept on the callback thread before speaking; a value of zero or less skips the
	 * sleep.
	 */
	private static long mDelayedDurationBeforePlayTTS = 0;

	private static long mDelayedDurationAfterPlayTTS = 0;

	private static TTSTextChangeListener mTextChangeListener = null;

	private static InternalEventHandler mInternalEventHandler = new InternalEventHandler() {

		@Override
		public void onPlayTTSText(String text) {
			// Runs on whatever thread the native layer calls from. The delays block that thread,
			// and an interrupt only ends the sleep early.
			if (mDelayedDurationBeforePlayTTS > 0) {
				try {
					Thread.sleep(mDelayedDurationBeforePlayTTS);
				} catch (InterruptedException e) {
				}
			}

			// 如果ForceStop,直接返回.
			if (isForceStop()) {
				return;
			}

			if (mTextChangeListener != null) {
				mTextChangeListener.onTTSTextChange(text);
			}

			if (mPlayerListener != null) {
				mPlayerListener.onPlayTTSText(text);
			} else {
				TTSPlayer.playTTSText(text);
			}
			if (mDelayedDurationAfterPlayTTS > 0) {
				try {
					Thread.sleep(mDelayedDurationAfterPlayTTS);
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void onPlaySound(String fullPath) {
			if (isForceStop()) {
				return;
			}

			TTSPlayer.playSound(fullPath);
		}

		@Override
		public int onPlaySoundInBackground(String fullPath) {
			// Returns 0 when stopping, otherwise whatever TTSPlayer reports for the background
			// sound.
			if (isForceStop()) {
				return 0;
			}

			return TTSPlayer.playSoundInBackground(fullPath);
		}

		@Override
		public void onForceStop() {
			TTSPlayer.forceStop();
		}
	};

	public static void setVolume(int value) {
		TTSPlayer.setStreamVolume(value);
	}

	public static int getVolume() {
		return TTSPlayer.getStreamVolume();
	}

	public static void setStreamVolume(int value) {
		TTSPlayer.setStreamVolume(value);
	}

	public static int getStreamVolume() {
		return TTSPlayer.getStreamVolume();
	}

	/**
	 * 设置播报器左右声道音量
	 * <p>
	 * 音量设置范围为0-1。
	 * @param left 左声道音量
	 * @param right 右声道音量
	 */
	public static void setPlayerVolume(float left, float right) {
		TTSPlayer.setPlayerVolume(left, right);
	}

	/**
	 * 获取播报器各声道音量
	 * <p>
	 * 方法中{@code volume}数组用于接收左右声道音量值。volume[0]代表左声道音量，volume[1]代表右声道音量。音量范围0-1。
	 * @param volume 音量存储数组
	 */
	public static void getPlayerVolume(float volume[]) {
		TTSPlayer.getPlayerVolume(volume);
	}

	/**
	 * 初始化。
	 */
	protected static void init(AudioManager audioManager, int audioStreamType) {
		if (!mInited) {
			TTSPlayer.init(audioManager, audioStreamType);
			// The no-argument Handler binds to the Looper of the thread that calls init, so that
			// thread must have one; messages from sendMessageToMainThread are handled there.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Applies a listener that setListener deferred, before handing control back to
					// the native layer.
					if (mAttemptPlayerListener != null) {
						mPlayerListener = mAttemptPlayerListener;
						mAttemptPlayerListener = null;
					}
					nativeCallback();
				}
			};

			// The default role has a null file name, matching what resetRole sends to the native
			// layer.
			mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);

			nativeInit(mInternalEventHandler);

			mInited = true;
		}
	}

	/**
	 * 设置播报监听器.
	 */
	public static void setListener(TTSPlayerListener listener) {
		NativeEnv.enforceMainThread();

		// The listener is set immediately while playback is not reported complete; otherwise it is
		// parked in mAttemptPlayerListener until the next message from the native layer reaches
		// the Handler.
		if (!TTSPlayer.isTTSPlayingCompeleted()) {

			mPlayerListener = listener;
		} else {
			mAttemptPlayerListener = listener;
		}
	}

	/**
	 * 设置TTS文本改变的监听器(仅在初始化后生效).
	 * 
	 * @param listener
	 */
	public static void setTTSTextChangeListener(TTSTextChangeListener listener) {
		// Calls made before init are dropped, not stored.
		if (mInited) {
			mTextChangeListener = listener;
		}
	}

	// 由Native层调用,通知主线程
	private static void sendMessageToMainThread() {
		// Posts an empty message; the Handler treats every message the same way and does not
		// inspect its what value.
		if (mInited && mHandler != null) {
			mHandler.sendEmptyMessage(0);
		}
	}

	// 由Native层调用,未设置播报监听器时通知播放线程
	private static void notifyAudioThread(boolean notify) {
		if (mInited && mPlayerListener == null) {
			TTSPlayer.notifyAudioThread(notify);
		}
	}

	/**
	 * mInited is cleared before native cleanup and TTSPlayer.cleanup, so callbacks that arrive
	 * meanwhile see the manager as uninitialized.
	 */
	protected static void cleanup() {
		if (mInited) {
			mInited = false;
			nativeCleanup();
			TTSPlayer.cleanup();
		}
	}

	/**
	 * 枚举已安装的语音风格。
	 */
	public static TTSRoleDescription[] enumTTSRoles() {
		// Before init an empty array is returned rather than null.
		return mInited ? nativeEnumTTSRoles() : new TTSRoleDescription[] {};
	}

	/**
	 * 获取当前语音风格。
	 */
	public static TTSRoleDescription getRole() {
		return mInited ? mTtsRoleDescription : null;
	}

	/**
	 * 设置当前语音风格。
	 * 
	 * @param ttsRoleDescription 语音风格。
	 */
	public static void setRole(TTSRoleDescription ttsRoleDescription) {
		if (mInited) {
			// The class lock keeps the native role and the cached description updated together
			// when setRole and resetRole run concurrently.
			synchronized (TTSManager.class) {
				nativeSetTTSRoleByFileName(ttsRoleDescription.getFileName());
				mTtsRoleDescription = ttsRoleDescription;
			}
		}
	}

	/**
	 * 重置为默认语音风格。
	 */
	public static void resetRole() {
		if (mInited) {
			synchronized (TTSManager.class) {
				nativeSetTTSRoleByFileName(null);
				mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);
			}

		}
	}

	/**
	 * <c>TTSManager</c>是否正在强制停止.
	 */
	public static boolean isForceStop() {
		// False before init; after that the native layer is asked on each call.
		return mInited ? nativeIsForceStop() : false;
	}

	/**
	 * 设置语音播报的前延迟时间.
	 * 
	 * @param duration 毫秒为单位.
	 * @see TTSManager#setDelayedDurationAfterPlayTTS(long) 后延迟时间.
	 */
	public static void setDelayedDurationBeforePlayTTS(long duration) {
		mDelayedDurationBeforePlayTTS = duration;
	}

	/**
	 * 设置语音播报的后延迟时间.
	 * 
	 * @param duration 毫秒为单位.
	 * @see TTSManager#setDelayedDurationBeforePlayTTS(long) 前延迟时间.
	 */
	public static void setDelayedDurationAfterPlayTTS(long duration) {
		mDelayedDurationAfterPlayTTS = duration;
	}

	/**
	 * 是否支持在播放语音时，通知/请求获取Audio Focus.
	 * 
	 * @param enable true 支持; false 不支持.
	 */
	public static void enableRequestAudioFocus(boolean enable) {
		if (mInited) {
			TTSPlayer.enableRequestAudioFocus(enable);
		}
	}

	/**
	 * 设置Audio Focus的监听器.
	 * 
	 * @param listener
	 */
	public static void setOnAudioFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
		if (mInited) {
			TTSPlayer.setOnAudioFocusListener(listener);
		}

	}

	/**
	 * TTS是否正在播报.
	 * 
	 * @return true 正在播报; false 停止.
	 */
	public static boolean isMediaPlaying() {
		return TTSPlayer.isMediaPlaying();
	}

	/**
	 * 暂停播报.
	 */
	public static void pausePlay() {
		TTSPlayer.pausePlay();
	}

	/**
	 * 恢复播报.
	 */
	public static void resumePlay() {
		TTSPlayer.resumePlay();
	}

	public static void setDurationHint(int hint) {
		if (mInited) {
			TTSPlayer.setDurationHint(hint);
		}
	}

	

	/**
	 * <b>Java侧</b>用于定义播放语音时的回调接口.
	 */
	public interface TTSPlayerListener {
		void onPlayTTSText(String text);
	}

	/**
	 * TTS文本信息获取的监听器.
	 */
	public interface TTSTextChangeListener {
		/**
		 * TTS文本改变的回调.
		 * 
		 * @param text 文本内容.
		 */
		public void onTTSTextChange(String text);
	}

	/**
	 * Native到Java侧之间的传递接口的Handler.
	 */
	private interface InternalEventHandler {
		void onPlayTTSText(String text);

		void onPlaySound(String fullPath);

		int onPlaySoundInBackground(String fullPath);

		void onForceStop();
	}

	public class ErrorType {
		/** 无错误 */
		public static final int none = 0;
		/** 文件错误 */
		public static final int fileError = 1;
		/** 正在播放 */
		public static final int isPlaying = 2;
		/** 初始化失败 */
		public static final int initError = 3;
		/** 其他错误 */
		public static final int otherError = 4;
	}

	private static native void nativeInit(InternalEventHandler handler);

	private static native void nativeCleanup();

	private static native void nativePlayTTSText(String text);

	private static native boolean nativeIsForceStop();

	private static native void nativeSetTTSRoleByFileName(String fileName);

	private static native TTSRoleDescription[] nativeEnumTTSRoles();

	private static native void nativeSetInternalListener(InternalEventHandler handler);

	private static native void nativeCallback();

}
