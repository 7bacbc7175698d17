package com.evnemex.dHall;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/******************************************************************************
Purpose: 		Carries DatabaseUpdate's result back to whoever started it
*****************************************************************************/
public class MyResultReceiver extends ResultReceiver{

	private Receiver mReceiver;
	
	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}
	
	public MyResultReceiver(Handler handler) {
		super(handler);
	}
	
	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}
	
	// Each result is handed on to the receiver set with setReceiver.
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		mReceiver.onReceiveResult(resultCode, resultData);
	}
}
