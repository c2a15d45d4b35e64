/*
 * Shows a centred progress dialog with an optional title and message and either an animated
 * spinner or a validate icon. showDialog builds, configures and shows the dialog in one call. The
 * setters later update those same views, and reset clears them so the dialog can be reused. The
 * spinner animation is started from the window focus handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colordesign.R;

public class ProgressHud extends Dialog {

	public ProgressHud(final Context context, final int theme) {
		super(context, theme);
	}

	/**
	 * @param context      the context
	 * @param title        the title
	 * @param message      the message
	 * @param indeterminate true if the progress is indeterminate, false
	 *                     otherwise
	 * @param cancelable   true if the dialog can be cancelled
	 * @param listener     listener called when the dialog is cancelled
	 */
	public static ProgressHud showDialog(final Context context, final CharSequence title, final CharSequence message, final boolean indeterminate, final boolean cancelable, final DialogInterface.OnCancelListener listener) {
		// The style resource sets the dialog's look. The layout is inflated with a null parent
		// because it becomes the dialog's content root.
		final ProgressHud dialog = new ProgressHud(context, R.style.ProgressHUD);

		dialog.setTitle("");
		final View v = dialog.getLayoutInflater().inflate(
			R.layout.progress_hud, null);
		dialog.setContentView(v);

		// A null or empty title hides the title view with GONE, so it takes no space; the message
		// below follows the same rule.
		if (title == null || title.length() == 0) {
			dialog.findViewById(android.support.v4.R.id.title).setVisibility(View.GONE);
		} else {
			((TextView)dialog.findViewById(android.support.v4.R.id.title)).setText(title);
		}

		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			((TextView)dialog.findViewById(R.id.message)).setText(message);
		}

		final ImageView spinnerImageView = (ImageView) v
			.findViewById(R.id.spinnerImageView);
		final ImageView validateImageView = (ImageView) v
			.findViewById(R.id.validateImageView);
		// Determinate mode shows the validate icon in place of the spinner; indeterminate mode
		// shows only the spinner.
		if (!indeterminate) {
			spinnerImageView.setVisibility(View.GONE);
			validateImageView.setVisibility(View.VISIBLE);
		} else {
			spinnerImageView.setVisibility(View.VISIBLE);
			validateImageView.setVisibility(View.GONE);
		}

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(listener);
		// Window attributes are read, changed and written back: the dialog is centred, with a
		// light 0.2 dim behind it.
		final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();

		return dialog;
	}

	public static ProgressHud show(final Context context) {
		// Shorthand for a spinner only, with no title or message, not cancelable and no cancel
		// listener.
		return showDialog(context, null, null, true, false, null);
	}

	/**
	 * @see android.app.Dialog#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {

		// Runs on every focus change, whether gained or lost, and starts the animation each time.
		// The spinner's background must be an AnimationDrawable or the cast fails.
		final ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

		final AnimationDrawable spinner = (AnimationDrawable) imageView
			.getBackground();

		spinner.start();

	}

	public void setMessage(final CharSequence message) {

		final TextView txt = (TextView) findViewById(R.id.message);
		// The null check means nothing happens when the message view cannot be found.
		if (txt != null) {
			// Unlike showDialog, this can bring a hidden message back by setting it VISIBLE again;
			// invalidate then asks for a redraw.
			if (message == null || message.length() <= 0) {
				txt.setVisibility(View.GONE);
			} else {
				txt.setVisibility(View.VISIBLE);
				txt.setText(message);
				txt.invalidate();
			}
		}
	}

	@Override
	public void setTitle(final CharSequence title) {

		// Overrides Dialog.setTitle to fill the layout's title view rather than the window title;
		// a null or empty title hides that view.
		final TextView txt = (TextView) findViewById(android.support.v4.R.id.title);
		if (txt != null) {
			if (title == null || title.length() <= 0) {
				txt.setVisibility(View.GONE);
			} else {
				txt.setVisibility(View.VISIBLE);
				txt.setText(title);
				txt.invalidate();
			}
		}
	}

	public void setValidateVisibility(final int visibilityConstant) {

		// Callers pass View.VISIBLE, INVISIBLE or GONE.
		final ImageView validateImageView = ((ImageView) findViewById(R.id.validateImageView));

		if (validateImageView != null) {
			validateImageView.setVisibility(visibilityConstant);
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * reset the {@link ProgressHud} instance to its default state
	 *
	 * @return <code>this</code> to make method call chainable
	 */
	public ProgressHud reset() {
		// Example: after reset, the title, message and validate icon are all GONE, while the
		// spinner's visibility is left as it was.
		setMessage(null);
		setTitle(null);
		setValidateVisibility(View.GONE);
		return this;
	}
}
