/*
 * Gives the center button three tag states, each with its own icon. "0" centers on the last fix
 * and enters follow mode "1" only if a fix exists, and otherwise shows a message. "1" tilts the
 * view to elevation 27.5 and moves to "2", and "2" returns to elevation 90 and goes back to "0".
 * Touching the map drops follow mode before passing the touch on to the map.
 */
package com.telmedor.tdtjs.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telmedor.tdtjs.R;

public class MainActivity extends VoiceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		c.imageButtonCenterAt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (v.getTag().equals("0")) { // 未定位。
					if (centerAt()) {
						v.setTag("1");
						v.setBackgroundResource(R.drawable.u245);
					} else {
						Toast.makeText(MainActivity.this, MainActivity.this.getResources().getText(R.string.loc_msg),
								Toast.LENGTH_SHORT).show();
					}

				} else if (v.getTag().equals("1")) { // 3d
					// Heading and elevation changes between beginAnimations and commitAnimations
					// are applied as one animation.
					mRenderer.beginAnimations();
					mRenderer.setHeading(0);// 旋转角度
					mRenderer.setElevation(27.5f);
					mRenderer.commitAnimations(2000, 0);

					v.setTag("2");
					v.setBackgroundResource(R.drawable.u242);
				} else if (v.getTag().equals("2")) { // 2d
					mRenderer.beginAnimations();
					mRenderer.setHeading(0);// 旋转角度
					mRenderer.setElevation(90);
					mRenderer.commitAnimations(2000, 0);

					v.setTag("0");
					v.setBackgroundResource(R.drawable.u238);
				}

			}
		});
		map.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the map leaves follow mode, so location fixes stop recentering the map;
				// the touch event is still passed on to the map.
				if (c.imageButtonCenterAt.getTag() == "1") {
					c.imageButtonCenterAt.setTag("0");
					c.imageButtonCenterAt.setBackgroundResource(R.drawable.u238);
				}

				return map.onTouch(v, event);
			}
		});
	}
}
