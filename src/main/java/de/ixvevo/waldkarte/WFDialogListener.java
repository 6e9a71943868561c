/*
 * Callback an activity implements to learn which dialog got a positive click.
 */
package de.ixvevo.waldkarte;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public interface WFDialogListener {
	public void onWFDialogPositiveClick(DialogFragment dialog,
			Bundle infos);
}
