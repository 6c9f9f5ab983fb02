/*
 * Shows one of two help layouts, chosen by an integer "startFrom" intent extra, and closes itself
 * when the back button is pressed.
 */
package com.evrotia.screenguru.finger.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evrotia.screenguru.finger.R;

public class Help extends Activity {

	public static int startfrom_set = 1;
	public static int startfrom_finger = 2;
	public static String startFrom = "startFrom";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// A missing "startFrom" extra defaults to startfrom_set, so a plain launch shows the help_set
		// layout.
		int start=intent.getIntExtra(startFrom, startfrom_set);
		if(start==startfrom_set){
		setContentView(R.layout.help_set);
		}else if(start==startfrom_finger){
			// The translucent theme is applied before setContentView so that the help_finger
			// layout is inflated with that theme.
			setTheme(R.style.Theme_Translucent);
			setContentView(R.layout.help_finger);
		}
		// Both help layouts need a view with id back, because the listener is attached to whatever
		// layout was set.
		Button back=findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Help.this.finish();
			}
		});
	}

}
