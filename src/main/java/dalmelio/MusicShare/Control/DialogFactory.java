/*
 * Builds the app's alert dialogs: a message with OK, a yes/no question, two custom buttons, a pick
 * list, a text field and a check list. Each one reports its result through its own small callback
 * interface. Every builder makes a single click handler, wraps it in Closing, and hands the same
 * handler to both the buttons and Create. Button taps, item taps and the Back key therefore all
 * take one path and differ only in the which value: BACK for the key, otherwise a DialogInterface
 * button constant or a list position. Builder supplies the shared icon and title, and the caller
 * shows and keeps the dialog.
 */
package dalmelio.MusicShare.Control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import dalmelio.MusicShare.R;
import dalmelio.MusicShare.Utility.Locale;

/**
 * Static builders for the app's dialogs. Each returns a dialog not yet shown. A button or the Back
 * key closes the dialog first and then calls the listener (posted to the main looper), so the
 * listener may open the next dialog. A touch outside does nothing. A null listener is allowed.
 */
public class DialogFactory
{
	public interface OnClickOKDialog
	{
		public void OnClickOK(DialogInterface dlg);
		public void OnClickBack(DialogInterface dlg);
	}

	public interface OnClickYesNoDialog
	{
		public void OnClickYes(DialogInterface dlg);
		public void OnClickNo(DialogInterface dlg);
		public void OnClickBack(DialogInterface dlg);
	}

	public interface OnClickTwoButtonDialog
	{
		public void OnClickOne(DialogInterface dlg);
		public void OnClickTwo(DialogInterface dlg);
		public void OnClickBack(DialogInterface dlg);
	}

	/**
	 * which is the index of the tapped item.
	 */
	public interface OnClickListDialog
	{
		public void OnClick(DialogInterface dlg, int which);
		public void OnClickBack(DialogInterface dlg);
	}

	public interface OnClickTextEditDialog
	{
		public void OnClickTextYes(DialogInterface dlg, String text);
		public void OnClickTextNo(DialogInterface dlg);
		public void OnClickTextBack(DialogInterface dlg);
	}

	/**
	 * checkList holds the final state, in the order of the items.
	 */
	public interface OnClickCheckListDialog
	{
		public void OnClickYes(DialogInterface dlg, boolean[] checkList);
		public void OnClickNo(DialogInterface dlg);
		public void OnClickBack(DialogInterface dlg);
	}

	// The "which" handed to a dialog's click listener for the Back key.
	private static final int BACK = -100;

	/**
	 * Starts every dialog with the same icon and the given title. The caller then adds the
	 * message, items or view, and the buttons.
	 */
	private static AlertDialog.Builder Builder(Activity activity, String title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle(title);
		return builder;
	}

	// Closes the dialog, then runs l. l is posted so that it runs after the dismiss listener set
	// by ShowDialog, which then does not clear the flag of a dialog that l shows.
	private static DialogInterface.OnClickListener Closing(final DialogInterface.OnClickListener l)
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dlg, final int which)
			{
				// The dismiss happens at once on the clicking thread, so by the time the posted
				// callback runs the dialog is already gone.
				dlg.dismiss();
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						l.onClick(dlg, which);
					}
				});
			}
		};
	}

	// ShowDialog replaces the cancel and dismiss listeners, so Back is caught as a key.
	private static Dialog Create(AlertDialog.Builder builder, final DialogInterface.OnClickListener l)
	{
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Only the Back key is consumed here. Every other key returns false, so the dialog handles
		// it as usual.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK)
					return false;
				// Both the press and the release of Back return true, but l is called only on
				// ACTION_UP, so one press reports exactly once.
				if (event.getAction() == KeyEvent.ACTION_UP)
					l.onClick(dlg, BACK);
				return true;
			}
		});
		return dialog;
	}

	public static Dialog CreateOKDialog(Activity activity, String title, String msg, final OnClickOKDialog l)
	{
		// With only a positive button, any which other than BACK counts as OK.
		DialogInterface.OnClickListener on = Closing(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				if (l == null)
					return;
				if (which == BACK)
					l.OnClickBack(dlg);
				else
					l.OnClickOK(dlg);
			}
		});

		AlertDialog.Builder builder = Builder(activity, title);
		builder.setMessage(msg);
		builder.setPositiveButton(Locale.TEXT_OK[Locale.LOCALE_ID], on);
		return Create(builder, on);
	}

	public static Dialog CreateYesNoDialog(Activity activity, String title, String msg, final OnClickYesNoDialog l)
	{
		DialogInterface.OnClickListener on = Closing(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				if (l == null)
					return;
				// Any which that is neither BACK nor BUTTON_POSITIVE, in practice the negative
				// button, is reported as No.
				if (which == BACK)
					l.OnClickBack(dlg);
				else if (which == DialogInterface.BUTTON_POSITIVE)
					l.OnClickYes(dlg);
				else
					l.OnClickNo(dlg);
			}
		});

		AlertDialog.Builder builder = Builder(activity, title);
		builder.setMessage(msg);
		builder.setPositiveButton(Locale.TEXT_OK[Locale.LOCALE_ID], on);
		builder.setNegativeButton(Locale.TEXT_CANCEL[Locale.LOCALE_ID], on);
		return Create(builder, on);
	}

	public static Dialog CreateTwoButtonDialog(Activity activity, String title, String msg, String buttonOne, String buttonTwo, final OnClickTwoButtonDialog l)
	{
		// buttonOne is placed as the positive button and buttonTwo as the negative one, so
		// OnClickOne and OnClickTwo follow that order.
		DialogInterface.OnClickListener on = Closing(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				if (l == null)
					return;
				if (which == BACK)
					l.OnClickBack(dlg);
				else if (which == DialogInterface.BUTTON_POSITIVE)
					l.OnClickOne(dlg);
				else
					l.OnClickTwo(dlg);
			}
		});

		AlertDialog.Builder builder = Builder(activity, title);
		builder.setMessage(msg);
		builder.setPositiveButton(buttonOne, on);
		builder.setNegativeButton(buttonTwo, on);
		return Create(builder, on);
	}

	public static Dialog CreateListDialog(Activity activity, String title, String[] items, final OnClickListDialog l)
	{
		// Here which is the tapped item's position, for example 2 for the third item. Positions
		// are never negative, so they cannot collide with BACK. A pick also goes through Closing,
		// so the list closes on any choice.
		DialogInterface.OnClickListener on = Closing(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				if (l == null)
					return;
				if (which == BACK)
					l.OnClickBack(dlg);
				else
					l.OnClick(dlg, which);
			}
		});

		AlertDialog.Builder builder = Builder(activity, title);
		builder.setItems(items, on);
		return Create(builder, on);
	}

	public static Dialog CreateTextEditDialog(Activity activity, String title, String initialText, final OnClickTextEditDialog l)
	{
		// The custom_dialog layout must contain popup_edittext, or findViewById returns null and
		// setText throws.
		View body = activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
		final EditText edit = (EditText)body.findViewById(R.id.popup_edittext);
		edit.setText(initialText);

		DialogInterface.OnClickListener on = Closing(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				if (l == null)
					return;
				if (which == BACK)
					l.OnClickTextBack(dlg);
				else if (which == DialogInterface.BUTTON_POSITIVE)
					l.OnClickTextYes(dlg, edit.getText().toString());
				else
					l.OnClickTextNo(dlg);
			}
		});

		AlertDialog.Builder builder = Builder(activity, title);
		builder.setView(body);
		builder.setPositiveButton(Locale.TEXT_OK[Locale.LOCALE_ID], on);
		builder.setNegativeButton(Locale.TEXT_CANCEL[Locale.LOCALE_ID], on);
		return Create(builder, on);
	}

	public static Dialog CreateCheckListDialog(Activity activity, String title, String[] items, boolean[] checked, final OnClickCheckListDialog l)
	{
		// The clone keeps the caller's array unchanged while items are toggled; checked itself
		// must not be null. Example: with {true, false}, ticking the second item and pressing OK
		// delivers {true, true}, while the caller's array stays {true, false}. No and Back hand
		// over nothing.
		final boolean[] checkList = checked.clone();

		DialogInterface.OnClickListener on = Closing(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				if (l == null)
					return;
				if (which == BACK)
					l.OnClickBack(dlg);
				else if (which == DialogInterface.BUTTON_POSITIVE)
					l.OnClickYes(dlg, checkList);
				else
					l.OnClickNo(dlg);
			}
		});

		AlertDialog.Builder builder = Builder(activity, title);
		// The same array gives the initial ticks and is updated on every toggle, so it always
		// holds the dialog's current state.
		builder.setMultiChoiceItems(items, checkList, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which, boolean isChecked)
			{
				checkList[which] = isChecked;
			}
		});
		builder.setPositiveButton(Locale.TEXT_OK[Locale.LOCALE_ID], on);
		builder.setNegativeButton(Locale.TEXT_CANCEL[Locale.LOCALE_ID], on);
		return Create(builder, on);
	}
}
