package com.evnemex.dHall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/******************************************************************************
Purpose: 		Transition from splash screen to main menu
*****************************************************************************/

public class SplashScreen extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opening_screen);
		Handler myHandler = new Handler();
		Runnable myRunnable = new Runnable(){ 
			@Override
			public void run(){
				// Back during the delay finishes the splash, and then the hall list is not opened.
				if(isFinishing())
					return;
				Intent menuView = new Intent(SplashScreen.this, DiningHalls.class);
				menuView.putExtra("splash", true);
				startActivity(menuView);
				// Finishing removes the splash from the back stack, so Back does not return to it.
				finish();
			}
		};
		// The splash stays on screen for 1000 ms.
		myHandler.postDelayed(myRunnable, 1000);
	}	
	
	//Ensures degradation of quality doesnt occur with transparent images
    public void onAttachedToWindow() {
            // Any failure of this reflective call is swallowed, so the pixel format below is still
            // set.
            Class superclazz = this.getClass().getSuperclass();
            try{
                    Method superOnAttachedToWindow =  superclazz.getMethod("onAttachedToWindow");
                    superOnAttachedToWindow.invoke(superclazz);

            } catch (InvocationTargetException e) {

            } catch (IllegalAccessException e) {

            } catch (IllegalArgumentException e) {

            } catch (NoSuchMethodException e) {

            }
            // RGBA_8888 gives 8 bits per channel plus alpha, which avoids banding in transparent
            // images.
            getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
