/*
 * Holds the settings screen's values (music and sound-effect switches and volumes, control
 * sensitivity, vibration) and wires touch listeners that turn the screen's scroll views into
 * switches and sliders. Each listener updates a field here and passes the new value to the native
 * library, and the volume sliders also pass it to the audio object. setSettingsSettings goes the
 * other way, scrolling each control to match the stored fields. setNanosaur2 must be called before
 * the other methods, since all of them look up views through nano2.
 */
package com.fennetro.nanosaur2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

public class Nanosaur2Settings
{
	private Nanosaur2	nano2;

	/**
	 * True while a finger is down inside the done button; it decides whether a release counts as a
	 * press.
	 */
	private boolean currButtonDown = false;

	boolean musicOff = false;
	float musicVol = 0.6f;

	boolean sfxOff = false;
	float sfxVol = 0.9f;

	/**
	 * Sensitivity ranges from 0.75 to 2.5 through the slider mapping below.
	 */
	float sensitivityLevel = 1.2f;

	float qualityLevel = 1.0f;

	boolean vibrationOn = true;

	public void initDoneButton()
	{
		ImageView infoDoneButton;

		infoDoneButton = ((ImageView)nano2.findViewById(R.id.settingsdonebutton));
		infoDoneButton.setClickable(true);
		// onTouch returns false, but the view is clickable, so its own onTouchEvent still takes
		// the gesture and later move and up events keep arriving here.
		infoDoneButton.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == android.view.MotionEvent.ACTION_UP)
				{
					((ImageView)v).setImageResource(R.drawable.donebutton);
					// The release acts only if the finger is still over the button, and only when
					// currView is 9. Then message 7 is posted and the native side is told settings
					// closed.
					if (currButtonDown)
					{
						if (nano2.currView == 9)
						{
							nano2.handler.sendEmptyMessage(7);
							nano2.N2View.n2Lib.closeSettings();
						}
						else
							Log.i("Nanosaur2", "SETTINGS VIEW EXITING BUT CURRENT VIEW IS NOT SETTINGS VIEW");
					}
					currButtonDown = false;
				}
				else if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setImageResource(R.drawable.donebuttonpressed);
					currButtonDown = true;
				}
				else
				{
					int y = (int) event.getY();
					int x = (int) event.getX();
					// Moving outside the view's bounds un-presses the button, and moving back in
					// presses it again, so dragging off cancels the tap.
					if (y < 0 || y > v.getHeight() || x < 0 || x > v.getWidth())
					{
						if (currButtonDown)
						{
							((ImageView)v).setImageResource(R.drawable.donebutton);
							currButtonDown = false;
						}
					}
					else
					{
						if (!currButtonDown)
						{
							((ImageView)v).setImageResource(R.drawable.donebuttonpressed);
							currButtonDown = true;
						}
					}
				}
				return false;
			}
		});
	}

	public void initSettingsSwitches()
	{
		// Switch travel is 33 and slider travel 163, both times the scale and rounded. At scale 2
		// that gives 66 and 326 px.
		final int MAX_SCROLL_PX = (int) (33 * nano2.getScale() + 0.5f),
				MAX_SCROLL_SLIDERS_PX = (int) (163 * nano2.getScale() + 0.5f);

		NoFlingHorizontalScroll music = (NoFlingHorizontalScroll)nano2.findViewById(R.id.musicswitchscroller);
		music.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == android.view.MotionEvent.ACTION_UP)
				{
					// On release the switch snaps to whichever end is nearer. At scale 2, a scroll
					// past 33 px snaps to 66 and means off; anything else snaps to 0 and means on.
					if(v.getScrollX()>MAX_SCROLL_PX/2)
					{
						musicOff = true;
						nano2.N2View.n2Lib.musicSwitchAction(false);
						v.scrollTo(MAX_SCROLL_PX,0);
					}
					else
					{
						musicOff = false;
						nano2.N2View.n2Lib.musicSwitchAction(true);
						v.scrollTo(0,0);
					}
				}
				return false;
			}
		});

		NoFlingHorizontalScroll musicSlider = (NoFlingHorizontalScroll)nano2.findViewById(R.id.musicvolumeslider);
		musicSlider.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Runs on every touch event, not only on release. Scroll 0 gives volume 1.0 and
				// full travel gives 0.0; at scale 2, a scroll of 163 of 326 gives 0.5.
				float newVal = (float) (MAX_SCROLL_SLIDERS_PX - v.getScrollX()) / MAX_SCROLL_SLIDERS_PX;
				musicVol = newVal;
				nano2.N2View.n2Lib.musicSliderMoved(musicVol);
				nano2.N2Audio.adjustVolume(musicVol);
				return false;
			}
		});

		NoFlingHorizontalScroll sfx = (NoFlingHorizontalScroll)nano2.findViewById(R.id.soundeffectsswitchscroller);
		sfx.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == android.view.MotionEvent.ACTION_UP)
				{
					if(v.getScrollX()>MAX_SCROLL_PX/2)
					{
						sfxOff = true;
						nano2.N2View.n2Lib.sfxSwitchAction(false);
						v.scrollTo(MAX_SCROLL_PX,0);
					}
					else
					{
						sfxOff = false;
						nano2.N2View.n2Lib.sfxSwitchAction(true);
						v.scrollTo(0,0);
					}
				}
				return false;
			}
		});

		NoFlingHorizontalScroll sfxSlider = (NoFlingHorizontalScroll)nano2.findViewById(R.id.soundeffectsvolumeslider);
		sfxSlider.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float newVal = (float) (MAX_SCROLL_SLIDERS_PX - v.getScrollX()) / MAX_SCROLL_SLIDERS_PX;
				sfxVol = newVal;
				nano2.N2View.n2Lib.sfxSliderAction(sfxVol);
				nano2.N2Audio.adjustSFXVolume(sfxVol);
				return false;
			}
		});

		NoFlingHorizontalScroll sensitivitySlider = (NoFlingHorizontalScroll)nano2.findViewById(R.id.sensitivityslider);
		sensitivitySlider.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Maps the slider onto 0.75 to 2.5. At scale 2, scroll 0 gives 2.5 and scroll 326
				// gives 0.75.
				float newVal = (float) 0.75 + ((float) (MAX_SCROLL_SLIDERS_PX - v.getScrollX()) / MAX_SCROLL_SLIDERS_PX * (float) 1.75);
				sensitivityLevel = newVal;
				nano2.N2View.n2Lib.controlSensitivitySliderAction(sensitivityLevel);
				return false;
			}
		});

		NoFlingHorizontalScroll vibrationSwitch = (NoFlingHorizontalScroll)nano2.findViewById(R.id.vibrationswitchscroller);
		vibrationSwitch.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == android.view.MotionEvent.ACTION_UP)
				{
					// Same left-on, right-off layout as the music switch, but the stored flag is
					// vibrationOn, so scrolled right sets it false.
					if(v.getScrollX()>MAX_SCROLL_PX/2)
					{
						vibrationOn = false;
						nano2.N2View.n2Lib.toggleVibrationAction(false);
						v.scrollTo(MAX_SCROLL_PX,0);
					}
					else
					{
						vibrationOn = true;
						nano2.N2View.n2Lib.toggleVibrationAction(true);
						v.scrollTo(0,0);
					}
				}
				return false;
			}
		});
	}

	public void setSettingsSettings()
	{
		final int MAX_SCROLL_PX = (int) (33 * nano2.getScale() + 0.5f),
				MAX_SCROLL_SLIDERS_PX = (int) (163 * nano2.getScale() + 0.5f);

		NoFlingHorizontalScroll music = (NoFlingHorizontalScroll)nano2.findViewById(R.id.musicswitchscroller);
		if(musicOff)
			music.forceScrollTo(MAX_SCROLL_PX,0);
		else
			music.forceScrollTo(0,0);

		NoFlingHorizontalScroll musicSlider = (NoFlingHorizontalScroll)nano2.findViewById(R.id.musicvolumeslider);
		// Inverse of the slider mapping: volume 0.6 at scale 2 scrolls to (1 - 0.6) * 326 = 130 px
		// after truncation.
		musicSlider.forceScrollTo((int) ((1.0f - musicVol) * MAX_SCROLL_SLIDERS_PX), 0);

		NoFlingHorizontalScroll sfx = (NoFlingHorizontalScroll)nano2.findViewById(R.id.soundeffectsswitchscroller);
		if(sfxOff)
			sfx.forceScrollTo(MAX_SCROLL_PX,0);
		else
			sfx.forceScrollTo(0,0);

		NoFlingHorizontalScroll sfxSlider = (NoFlingHorizontalScroll)nano2.findViewById(R.id.soundeffectsvolumeslider);
		sfxSlider.forceScrollTo((int) ((1.0f - sfxVol) * MAX_SCROLL_SLIDERS_PX), 0);

		NoFlingHorizontalScroll sensitivity = (NoFlingHorizontalScroll)nano2.findViewById(R.id.sensitivityslider);
		// Inverse of the sensitivity mapping: the default 1.2 gives fraction 0.257, so at scale 2
		// it scrolls to (1 - 0.257) * 326 = 242 px.
		sensitivity.forceScrollTo((int) ((1.0f - ((sensitivityLevel - 0.75f) / 1.75f)) * MAX_SCROLL_SLIDERS_PX), 0);

		NoFlingHorizontalScroll vibration = (NoFlingHorizontalScroll)nano2.findViewById(R.id.vibrationswitchscroller);
		if(!vibrationOn)
			vibration.forceScrollTo(MAX_SCROLL_PX,0);
		else
			vibration.forceScrollTo(0,0);
	}

	public void setNanosaur2(Nanosaur2 _n)
	{
		nano2 = _n;
	}
}
