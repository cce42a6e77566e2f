/*
 * Game activity that, after the base cocojava onCreate, creates a GooglePlayServices helper bound
 * to itself and keeps it in the public gPlay field.
 */
package com.velsavio.nativeJNI;

import android.os.Bundle;

public class GooglePlayServicesActivity extends cocojava {

	 public GooglePlayServices gPlay;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 
	  super.onCreate(savedInstanceState);
	  
	  gPlay = new GooglePlayServices(this);
	  
	 }

	}
