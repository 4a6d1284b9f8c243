package com.telmedor.tdtjs.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmedor.tdtjs.R;

/**
 * Custom Dialog. See the corresponding res/layout/dialog.xml.
 */
public class AlertDialog extends Dialog {

	public AlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public AlertDialog(Context context) {
		super(context);
	}

	/**
	 * Custom Dialog 's Builder
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String PositiveButtonText;
		private String NegativeButtonText;
		OnClickListener PositiveButtonClickListener, NegativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set Dialog Content
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set Dialog Content
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set Dialog's Title
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set Dialog's Title
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * positive button, the listener sets the event listener
		 */
		public Builder setPositiveButton(int PositiveButtonText,
				OnClickListener listener) {
			this.PositiveButtonText = (String) context.getText(PositiveButtonText);
			this.PositiveButtonClickListener = listener;
			return this;
		}

		/**
		 * positive button, the listener sets the event listener
		 */
		public Builder setPositiveButton(String PositiveButtonText,
				OnClickListener listener) {
			this.PositiveButtonText = PositiveButtonText;
			this.PositiveButtonClickListener = listener;
			return this;
		}

		/**
		 * negative button, the listener sets the event listener
		 */
		public Builder setNegativeButton(int NegativeButtonText,
				OnClickListener listener) {
			this.NegativeButtonText = (String) context.getText(NegativeButtonText);
			this.NegativeButtonClickListener = listener;
			return this;
		}

		/**
		 * negative button, the listener sets the event listener
		 */
		public Builder setNegativeButton(String NegativeButtonText,
				OnClickListener listener) {
			this.NegativeButtonText = NegativeButtonText;
			this.NegativeButtonClickListener = listener;
			return this;
		}

		/**
		 * instantiate custom Dialog
		 */
		public AlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//instantiate custom Dialog style
			final AlertDialog dialog = new AlertDialog(context, R.style.dialog);
			// inflate the dialog layout
			View layout = inflater.inflate(R.layout.dialog , null);
			// the content fills the dialog in both directions
			dialog.setContentView(layout , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Set title
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// Set the content, if there is any
			if (message != null) {
				TextView dlgMsg = (TextView) layout.findViewById(R.id.message);
				dlgMsg.setText(message);
			}
			// Set the positive button
			if (PositiveButtonText != null) {
				Button bckButton = ((Button) layout.findViewById(R.id.dialog_post));
				bckButton.setText(PositiveButtonText);
				if (null==NegativeButtonText) {
					// the only button takes the full width of the dialog
					bckButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				};
				if (PositiveButtonClickListener != null) {
					bckButton.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PositiveButtonClickListener.onClick(dialog , DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// hide the button
				layout.findViewById(R.id.dialog_post).setVisibility(View.GONE);
			}
			// Set the negative button
			if (NegativeButtonText != null) {
				Button cfmButton = ((Button) layout.findViewById(R.id.dialog_nega));
				cfmButton.setText(NegativeButtonText);
				if (PositiveButtonText==null) {
					// the only button takes the full width of the dialog
					cfmButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				};
				if (NegativeButtonClickListener != null) {
					cfmButton.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NegativeButtonClickListener.onClick(dialog , DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// hide the button
				layout.findViewById(R.id.dialog_nega).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
