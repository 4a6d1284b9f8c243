// Stand-in for the map engine's TTS audio player: stream volume goes through AudioManager; there
// is no speech engine here, so playback itself is plain state and ends at once.
package com.ellaza.mapdal;

import android.media.AudioManager;

import java.io.File;

/**
 * TTSManager使用的播放器。
 */
final class TTSPlayer {

	private static AudioManager mAudioManager = null;
	private static int mStreamType = AudioManager.STREAM_MUSIC;
	/** 未初始化(没有AudioManager)时保存的音量 */
	private static int mStreamVolume = 0;
	private static float mLeftVolume = 1.f;
	private static float mRightVolume = 1.f;
	private static boolean mPaused = false;
	private static boolean mRequestAudioFocus = false;
	private static AudioManager.OnAudioFocusChangeListener mAudioFocusListener = null;
	private static int mDurationHint = 0;

	static void init(AudioManager audioManager, int audioStreamType) {
		mAudioManager = audioManager;
		mStreamType = audioStreamType;
	}

	static void cleanup() {
		forceStop();
		mAudioManager = null;
		mAudioFocusListener = null;
	}

	static void setStreamVolume(int value) {
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(mStreamType, value, 0);
		} else {
			mStreamVolume = value;
		}
	}

	static int getStreamVolume() {
		return mAudioManager != null ? mAudioManager.getStreamVolume(mStreamType) : mStreamVolume;
	}

	static void setPlayerVolume(float left, float right) {
		mLeftVolume = left;
		mRightVolume = right;
	}

	static void getPlayerVolume(float volume[]) {
		volume[0] = mLeftVolume;
		volume[1] = mRightVolume;
	}

	/** 没有语音引擎,播报立即结束 */
	static void playTTSText(String text) {
	}

	static void playSound(String fullPath) {
	}

	/** 返回TTSManager.ErrorType: 文件不存在为fileError */
	static int playSoundInBackground(String fullPath) {
		return new File(fullPath).isFile() ? TTSManager.ErrorType.none : TTSManager.ErrorType.fileError;
	}

	static void forceStop() {
		mPaused = false;
	}

	/** 播报总是立即结束 */
	static boolean isTTSPlayingCompeleted() {
		return true;
	}

	/** 播放线程的唤醒;这里没有播放线程 */
	static void notifyAudioThread(boolean notify) {
	}

	static void enableRequestAudioFocus(boolean enable) {
		mRequestAudioFocus = enable;
	}

	static void setOnAudioFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
		mAudioFocusListener = listener;
	}

	static boolean isMediaPlaying() {
		return false;
	}

	static void pausePlay() {
		mPaused = true;
	}

	static void resumePlay() {
		mPaused = false;
	}

	static void setDurationHint(int hint) {
		mDurationHint = hint;
	}
}
