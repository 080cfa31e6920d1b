/*
 * Shows an error-style OK dialog, built from string resources, on the given activity's support
 * fragment manager under the tag "FRAG". Its close button finds the dialog again by that tag to
 * dismiss it, then finishes the activity if asked.
 */
package org.lanvedor.myhealth;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.fragments.SHCDialogFragment;

/**
 * Utility for showing an OK alert dialog with a message and an optional title.
 * 
 * Passing 0 as the title id uses the default "we are sorry" title, e.g.
 * 
 * SHCDialogConversionUtil.shc_displayOkAlert(messageId, 0, this, true);
 *
 */
public class SHCDialogConversionUtil {
	
	private static final String TAG="SHCDialogConversionUtil";
	
	Context mContext;
	
	public SHCDialogConversionUtil(){
		
	}
	
	public SHCDialogConversionUtil(Context context){
		this.mContext = context;
	}	
	
	public static void shc_displayOkAlert(int aMessageId, int aTitleId, final AppCompatActivity context, boolean shouldFinish) {
		
		FragmentManager fm = context.getSupportFragmentManager();
		
		// getText keeps any styling in the message resource, while the title below is read with
		// getString as plain text.
		CharSequence msg = context.getResources().getText(aMessageId);
		
		String title = null;
		
		// A title id of 0 means no title was given, so the shared shc_we_are_sorry string is used
		// instead.
		if(aTitleId==0){
			title = context.getResources().getString(R.string.shc_we_are_sorry);
		}else{
			title = context.getResources().getString(aTitleId);
		}
		
		SHCDialogFragment dialogFragment = SHCDialogFragment.getInstance(context, SHCDialogFragment.SHCDialogType.ErrorDialog,
				title, msg);
		
		dialogFragment.showCloseButton(true, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The lookup tag must match the one passed to show below. If no fragment is found,
				// the dismiss is skipped but the finish still runs.
				SHCDialogFragment castFrag = ((SHCDialogFragment)context.getSupportFragmentManager().findFragmentByTag("FRAG"));
				
				if(castFrag != null){
					castFrag.dismiss();
				}
				
				if(shouldFinish){
					context.finish();
				}
				
			}			
		});
		
		dialogFragment.show(fm, "FRAG");
	}	

}
