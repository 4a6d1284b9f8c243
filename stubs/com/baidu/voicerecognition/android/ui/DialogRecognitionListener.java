// Stand-in for the speech SDK's dialog callback.
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

/**
 * 识别结果回调,结果在 "results_recognition" (ArrayList<String>) 中。
 */
public interface DialogRecognitionListener {
	void onResults(Bundle results);
}
