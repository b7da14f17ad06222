package com.dorverex.autobuild;

import android.os.Bundle;

import cz.seltevex.sluzby.smartfilip.activity.EntryActivity;

@SuppressWarnings({"UnusedDeclaration"})
public class MainActivity extends EntryActivity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The entry screen's setup is inherited unchanged; this subclass only gives the build its
		// own launcher class.
		super.onCreate(savedInstanceState);
	}
}
