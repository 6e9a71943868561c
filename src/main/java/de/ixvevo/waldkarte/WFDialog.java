/*
 * Builds an alert dialog from strings passed as fragment arguments and reports a positive click to
 * the hosting activity. The activity must implement WFDialogListener, which is checked when the
 * fragment attaches. The arguments bundle must be set before the dialog is created. Only the
 * positive button calls back: it passes this fragment and a new bundle holding the dialog id and
 * the intent string, so the activity can tell which dialog answered.
 */
package de.ixvevo.waldkarte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class WFDialog extends DialogFragment {

	private static final String TAG = WFDialog.class.getSimpleName();
	private int dialogid;
	private String mytitle;
	private String mymessage;
	private String myposbut;
	private String mynegbut;
	private String myneutbut;
	private String myintent;
	private AlertDialog.Builder fsbuilder;
	private String[] dnamen;
	private Bundle dialoginfos;

	WFDialogListener mListener;

	// Override the Fragment.onAttach() method to instantiate the
	// WFDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (WFDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement WFDialogListener");
		}
	}

	// The calling activity puts the id of the dialog,
	// The message and the button text in a bundle in the setArguments method
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// getArguments() must not be null here; a missing DID reads as 0 and missing strings as
		// null.
		dialogid = getArguments().getInt("DID");
		mytitle = getArguments().getString("title");
		mymessage = getArguments().getString("message");
		myposbut = getArguments().getString("posbut");
		mynegbut = getArguments().getString("negbut");
		myneutbut = getArguments().getString("neutbut");
		myintent = getArguments().getString("intent");

		fsbuilder = new AlertDialog.Builder(getActivity());
		fsbuilder.setTitle(mytitle);
		fsbuilder.setCancelable(true);
		fsbuilder.setMessage(mymessage);

		// The callback receives only DID and intent, while title, message and button texts are not
		// passed on.
		dialoginfos = new Bundle();
		dialoginfos.putInt("DID", dialogid);
		dialoginfos.putString("intent", myintent);

		// A null text leaves that button out, so callers choose buttons by which keys they set.
		if (myposbut != null) {
			fsbuilder.setPositiveButton(myposbut,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mListener.onWFDialogPositiveClick(WFDialog.this,
									dialoginfos);
						}
					});
		}

		if (mynegbut != null) {
			// Clicking it only closes the dialog, and the listener is not told.
			fsbuilder.setNegativeButton(mynegbut,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
		}

		if (myneutbut != null) {
			fsbuilder.setNeutralButton(myneutbut, null);
		}

		return fsbuilder.create();
	}

}
