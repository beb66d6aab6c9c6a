/*
 * Builds and keeps the game's AlertDialogs: credits, pause menu, load and save slot lists,
 * edit-controls notice, restore prompt, overwrite confirmation, and notices about a missing
 * connection, memory, a mobile-data download and a failed save. setNanosaur2 must run before any
 * init method, because each one reads nano2 and Res. Handlers close dialogs through
 * nano2.dismissDialog with a fixed integer per dialog, pass choices to nano2.N2View.n2Lib, or post
 * messages on nano2.handler. Many handlers act only while the shared dialogOut flag is set and
 * clear it afterwards, so each shown dialog answers one press.
 */
package com.fennetro.nanosaur2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * One instance serves every dialog, so currButtonDown, dialogOut and overwriteSavePos are shared
 * by all of them rather than kept per dialog.
 */
public class Nanosaur2Dialogs {
	/**
	 * Base dialog width in dip. Each init converts it with (int)(dip * nano2.getScale() + 0.5f),
	 * which rounds to the nearest pixel. For example, scale 0.75 gives 187.5 + 0.5 = 188.
	 */
	private static final int dipDialogWidth = 250;
	
	/**
	 * Activity that supplies the Context for every view and builder, plus the scale, the handler,
	 * dismissDialog and the game library; it is set only through setNanosaur2.
	 */
	private Nanosaur2 nano2;
	
	private AlertDialog creditsDialog;
	private AlertDialog pauseDialog;
	private AlertDialog loadDialog;
	private AlertDialog saveDialog;
	
	private AlertDialog editButtonsDialog;
	private AlertDialog restoreSavedGameDialog;
	private AlertDialog confirmOverWriteSaveDialog;
	
	private AlertDialog noInternetConnectionDialog;
	private AlertDialog notEnoughMemoryDialog;
	private AlertDialog internetConnection3GDialog;
	private AlertDialog saveFailedDialog;
	
	/**
	 * Resources cached by setNanosaur2, used to fetch the button drawables on every change of
	 * touch state.
	 */
	private Resources Res;
	
	/**
	 * Pressed state for the custom-drawn buttons, one flag shared by all of them. ACTION_DOWN sets
	 * it, leaving the button's bounds clears it, coming back inside sets it again, and ACTION_UP
	 * fires the button's action only if it is still set.
	 */
	private boolean currButtonDown = false;
	
	/**
	 * Gate for the dialog handlers. Nothing in this class sets it to true; callers do that through
	 * setDialogOut. While it is false, the gated handlers skip their action and leave it false, so
	 * a second tap or a cancel after a press does nothing more.
	 */
	private boolean dialogOut = false;
	
	public byte currSaveLevels[] = new byte[5];
	/**
	 * Five load-slot labels, each starting as the "Empty" placeholder. The load list's adapter is
	 * built over this array, so its length fixes the row count, and a row's position is the slot
	 * index passed to loadGame.
	 */
	public String myLoads[] = {"Empty", "Empty", "Empty", "Empty", "Empty"};
	/**
	 * Five save-slot labels for the save list. A row holding the "Empty" placeholder is saved at
	 * once, while any other row first goes through the overwrite confirmation.
	 */
	public String mySaves[] = {"Empty", "Empty", "Empty", "Empty", "Empty"};
	
	/**
	 * Save slot waiting for overwrite confirmation, with -1 meaning none. The save list's item
	 * handler writes it and the confirm dialog's Yes button reads it.
	 */
	int overwriteSavePos = -1;
	
	/**
	 * Builds the credits dialog: a scrollable text block above a full-width OK button, under a
	 * centered CREDITS title. OK and cancel both call closeCredits. OK also dismisses dialog 0,
	 * but only while dialogOut is set, whereas cancel calls closeCredits without checking the
	 * flag.
	 */
	public void initCreditsDialog()																		//Credits!
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout creditsLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	
    	creditsLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	creditsLayout.setOrientation(LinearLayout.VERTICAL);
    	creditsLayout.setGravity(Gravity.CENTER); 
		    	
    	Button okButtons;
        
    	okButtons = new Button(nano2);
        okButtons.setTextColor(Color.rgb(255, 255, 255));
    	okButtons.setTextSize(20);
    	okButtons.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
    	// Custom touch handling replaces an OnClickListener. It swaps the white and blue drawables
    	// to show the press and calls onClick itself on release. Returning false leaves the event
    	// unconsumed, so the Button's own touch processing still runs.
    	okButtons.setOnTouchListener(new View.OnTouchListener() 
    	{
    		public boolean onTouch(View v, MotionEvent event) 
    		{
    			// On release the idle drawable is restored first. The action then runs only if the
    			// finger was still inside when it lifted, because dragging out has already cleared
    			// currButtonDown.
    			if(event.getAction() == MotionEvent.ACTION_UP)
    			{
    				v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
    				if(currButtonDown)
    				{
            			onClick();
    				}
    				currButtonDown = false;
    			}
    			else if(event.getAction() == MotionEvent.ACTION_DOWN)
    			{
            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
    				currButtonDown = true;
    			}
    			else
    			{
    				// Every action other than down and up, such as moves and cancels, lands here.
    				// This branch only updates the pressed look and the flag; nothing fires from
    				// it.
    				int y = (int)event.getY();
    				int x = (int)event.getX();
    				// Touch coordinates are local to the view and are compared against
    				// 0..getWidth() and 0..getHeight(). Moving back inside re-arms the press.
    				if(y >= 0 && y <= v.getHeight() &&
    				   x >= 0 && x <= v.getWidth())
    				{
    					if(!currButtonDown)
    					{
    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
    						currButtonDown = true;
    					}
    				}
    				else
    				{
    					if(currButtonDown)
    					{
    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
    						currButtonDown = false;
    					}    					
    				}
    			}
             
            	return false;
        	}
    		// Closes the credits in the game library before dismissing dialog 0, then clears
    		// dialogOut whether or not it acted.
    		public void onClick()
    		{
    			if(dialogOut)
                {
                	nano2.N2View.n2Lib.closeCredits();
                	nano2.dismissDialog(0);
                }
    			dialogOut = false;
    	    }    		
    	});
    	okButtons.setClickable(true);
    	okButtons.setText("OK");
    	
    	// At most five lines show at once. ScrollingMovementMethod lets longer credits text scroll
    	// inside the view instead of growing the dialog.
    	TextView text = new TextView(nano2);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(20);
	    text.setBackgroundDrawable(Res.getDrawable(R.drawable.roundedrect));
    	text.setTextColor(Color.rgb(0, 0, 0));
	    text.setMaxLines(5);
    	text.setText(R.string.credits, TextView.BufferType.NORMAL);
    	text.setMovementMethod(new ScrollingMovementMethod());
    	
    	creditsLayout.setPadding(20, 0, 20, 0);
    	creditsLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    	creditsLayout.addView(okButtons, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	    	
    	LinearLayout title = new LinearLayout(nano2);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.CENTER);     	
    	TextView titleText = new TextView(nano2);
    	titleText.setText("CREDITS");
    	titleText.setTextSize(26);
    	titleText.setGravity(Gravity.CENTER);
    	title.addView(titleText, new ViewGroup.LayoutParams(
    			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	// The title is a separate centered layout passed as the custom title, so it stays above
    	// the scrolling body.
    	builder.setCustomTitle(title);
    	builder.setView(creditsLayout);
    	
    	creditsDialog = builder.create();
    	// A cancel, for example from the back key, closes the credits in the game library without
    	// checking dialogOut, unlike the OK path.
    	creditsDialog.setCancelable(true);
    	creditsDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
                dialogOut = false;
            	nano2.N2View.n2Lib.closeCredits();
            }
        });    	
    	
	}

	/**
	 * Builds the pause menu, with Resume in the title area and Settings, Edit Button Placement and
	 * End Game in the body. Each button's view id carries the code passed to closePause, and a
	 * back-key cancel resumes through closePause(1).
	 */
	public void initPauseDialog()																		//Pause!
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout pauseLayout = new LinearLayout(nano2);		
    	
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	
    	pauseLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	pauseLayout.setOrientation(LinearLayout.VERTICAL);
    	pauseLayout.setGravity(Gravity.CENTER);    	
    	
    	// The four buttons are built in one loop so they share styling and the touch handler; only
    	// the id and the label differ.
    	Button[] pauseButtons = new Button[4];    	
        
        // Array slots 0 to 2 get ids 1 to 3 and slot 3 gets id 0. The id therefore matches the
        // closePause code listed beside onClick, not the array index.
        for(int iter = 0; iter < 4; iter++)
        {
        	pauseButtons[iter] = new Button(nano2);
        	if(iter != 3)
        	{
        		pauseButtons[iter].setId(iter+1);
        	}
        	else
        	{
        		pauseButtons[iter].setId(0);
        	}
        	pauseButtons[iter].setTextColor(Color.rgb(255, 255, 255));
        	pauseButtons[iter].setTextSize(20);
        	pauseButtons[iter].setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
        	pauseButtons[iter].setOnTouchListener(new View.OnTouchListener() 
        	{
        		public boolean onTouch(View v, MotionEvent event) 
        		{
        			if(event.getAction() == MotionEvent.ACTION_UP)
        			{
        				v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
        				if(currButtonDown)
        				{
	            			onClick(v.getId()); //1 Resume, 2 Settings, 3 Edit Button Placement, 0 End Game
        				}
        				currButtonDown = false;
        			}
        			else if(event.getAction() == MotionEvent.ACTION_DOWN)
        			{
	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
    					currButtonDown = true;
        			}
        			else
        			{
        				int y = (int)event.getY();
        				int x = (int)event.getX();
        				if(y >= 0 && y <= v.getHeight() &&
        				   x >= 0 && x <= v.getWidth())
        				{
        					if(!currButtonDown)
        					{
    	            			v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
        						currButtonDown = true;
        					}
        				}
        				else
        				{
        					if(currButtonDown)
        					{
    	            			v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
        						currButtonDown = false;
        					}    					
        				}
        			}
                 
                	return false;
            	}
        		// Reports the choice to the game library, and choice 3 also posts message 4 to the
        		// activity's handler. dismissDialog(1) runs only if dialogOut is still set after
        		// those calls, and the flag is cleared in every case.
        		public void onClick(int i)
        		{
        			if(dialogOut)
                    {
                    	nano2.N2View.n2Lib.closePause(i);
                    	if(i == 3)
                    	{
                        	nano2.handler.sendEmptyMessage(4);
                    	}
                    	if(dialogOut)
                    	{
                        	nano2.dismissDialog(1);             		
                    	}
                    }
        			dialogOut = false;
        	    }
        	});
        	pauseButtons[iter].setClickable(true);
        }
    	// The labels are assigned by array index, so this order must match the ids given in the
    	// loop: index 0 Resume, then Settings, Edit Button Placement and End Game.
    	pauseButtons[0].setText("Resume Game");
    	pauseButtons[1].setText("Settings");
    	pauseButtons[2].setText("Edit Button Placement");
    	pauseButtons[3].setText("End Game");

        // The loop starts at 1 because button 0 (Resume) goes into the title layout below, which
        // puts it above the body buttons.
        for(int iter = 1; iter < 4; iter++)
        {
            pauseLayout.addView(pauseButtons[iter], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
    	      	
    	LinearLayout title = new LinearLayout(nano2);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.BOTTOM);     	
    	title.setVisibility(LinearLayout.VISIBLE);
    	title.addView(pauseButtons[0], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	
    	builder.setCustomTitle(title);
    	builder.setView(pauseLayout);
    	
    	pauseDialog = builder.create();
    	// Returns true, consuming the key, for every key except back. For back it returns false,
    	// so the dialog's default handling cancels it and the cancel listener resumes the game.
    	pauseDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface DI, int keyCode, KeyEvent event)
            {
                return keyCode != KeyEvent.KEYCODE_BACK;
            }
        });
    	pauseDialog.setCancelable(true);
    	// Cancel passes 1, the same code as the Resume button, and clears dialogOut without
    	// checking it.
    	pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
                dialogOut = false;
            	nano2.N2View.n2Lib.closePause(1);
            }
        });
	}

	/**
	 * Builds the load dialog (index 0 of each two-element array) and the save dialog (index 1) in
	 * one pass, each with a red button above a five-row slot list. It is called again after an
	 * overwrite, and each call replaces the dialogs held in loadDialog and saveDialog.
	 */
	public void initSaveLoadDialog()																	//Save Load!
	{
		// Runs before the adapters wrap myLoads and mySaves, so the lists start from whatever this
		// call leaves in those arrays.
		nano2.loadCurrSaveLevelNums();
		
		AlertDialog.Builder[] builder = new AlertDialog.Builder[2];
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	// The cancel buttons are 25 dip narrower than the dialog. At scale 2 that is 225 * 2 + 0.5
    	// = 450.5, truncated to 450 pixels.
    	int dipToPixButtonWidth = (int)((dipDialogWidth - 25) * nano2.getScale() + 0.5f);
		
		LinearLayout[] saveLoadLayouts = new LinearLayout[2];
		for(int iterNew = 0; iterNew < 2; iterNew++)
		{
			builder[iterNew] = new AlertDialog.Builder(nano2);
	
	    	saveLoadLayouts[iterNew] = new LinearLayout(nano2);
	    	
	    	saveLoadLayouts[iterNew].setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
	        
	    	saveLoadLayouts[iterNew].setOrientation(LinearLayout.VERTICAL);
	    	saveLoadLayouts[iterNew].setGravity(Gravity.CENTER);    	
		}    	
		
    	Button[] cancelButtons = new Button[2];    	
        
		for(int iterNew = 0; iterNew < 2; iterNew++)
		{
			cancelButtons[iterNew] = new Button(nano2);
        	// Id 0 is the load dialog's Cancel and id 1 is the save dialog's Don't Save Game;
        	// onClick maps them to dialog ids 4 and 3.
        	cancelButtons[iterNew].setId(iterNew);
        	cancelButtons[iterNew].setTextColor(Color.rgb(255, 255, 255));
        	cancelButtons[iterNew].setTextSize(20);
        	cancelButtons[iterNew].setBackgroundDrawable(Res.getDrawable(R.drawable.redbutton));
        	// Same press tracking as the other custom buttons, but using the red and red-pressed
        	// drawables.
        	cancelButtons[iterNew].setOnTouchListener(new View.OnTouchListener() 
        	{
        		public boolean onTouch(View v, MotionEvent event) 
        		{
        			if(event.getAction() == MotionEvent.ACTION_UP)
        			{
        				v.setBackgroundDrawable(Res.getDrawable(R.drawable.redbutton));
        				if(currButtonDown)
        				{
	    	            	onClick(v.getId());
        				}
        				currButtonDown = false;
        			}
        			else if(event.getAction() == MotionEvent.ACTION_DOWN)
        			{
	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.redbuttonpressed));
    					currButtonDown = true;
        			}
        			else
        			{
        				int y = (int)event.getY();
        				int x = (int)event.getX();
        				if(y >= 0 && y <= v.getHeight() &&
        				   x >= 0 && x <= v.getWidth())
        				{
        					if(!currButtonDown)
        					{
    	            			v.setBackgroundDrawable(Res.getDrawable(R.drawable.redbuttonpressed));
        						currButtonDown = true;
        					}
        				}
        				else
        				{
        					if(currButtonDown)
        					{
    	            			v.setBackgroundDrawable(Res.getDrawable(R.drawable.redbutton));
        						currButtonDown = false;
        					}    					
        				}
        			}

                	return false;
            	}
        		// Closes the load dialog (4) for id 0 and the save dialog (3) for id 1 without
        		// calling the game library. Any other id closes nothing.
        		public void onClick(int i)
        		{
        			if(dialogOut)
                    {
        				if(i == 0)
        				{
        					nano2.dismissDialog(4);
        				}
        				else if(i == 1)
                    	{
                        	nano2.dismissDialog(3);             		
                    	}
                    }
        			dialogOut = false;
        	    }
        	});
        	cancelButtons[iterNew].setClickable(true);
        	if(iterNew == 0)
        	{
        		cancelButtons[iterNew].setText("Cancel");
        	}
        	else
        	{
        		cancelButtons[iterNew].setText("Don't Save Game");
        	}
        }          	
    	
    	ListView loads = new ListView(nano2);
    	// The adapter is built over the array, so each row shows one slot label and the row
    	// position is the slot index.
    	ArrayAdapter<String> newAdapterLoad = new ArrayAdapter<String>(nano2, android.R.layout.simple_list_item_1, myLoads);
    	newAdapterLoad.notifyDataSetChanged();
    	loads.setAdapter(newAdapterLoad);
    	loads.setPadding(20, 0, 20, 0);
    	loads.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		// Loads the tapped slot, closes the load dialog and then reruns loadCurrSaveLevelNums,
    		// all only while dialogOut is set.
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			if(dialogOut)
                {
                	nano2.loadGame(position);
                	nano2.dismissDialog(4);
                	nano2.loadCurrSaveLevelNums();
                }
    			dialogOut = false;
    		}
    	});
    	loads.setId(20);
    	
    	// Mirrors the load list, but over mySaves and with id 21 instead of 20.
    	ListView saves = new ListView(nano2);
    	ArrayAdapter<String> newAdapterSave = new ArrayAdapter<String>(nano2, android.R.layout.simple_list_item_1, mySaves);
    	newAdapterSave.notifyDataSetChanged();
    	saves.setAdapter(newAdapterSave);
    	saves.setPadding(20, 0, 20, 0);
    	saves.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		// A row other than the "Empty" placeholder is not written here. Its position is parked
    		// in overwriteSavePos and message 6 is posted, which leaves the write to the confirm
    		// dialog's Yes. An "Empty" row is saved at once through saveSelected. The save dialog
    		// is dismissed in both cases.
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			if(dialogOut)
    			{
            		if(mySaves[position] != "Empty")
            		{
            			overwriteSavePos = position;
            			nano2.handler.sendEmptyMessage(6);
            		}
            		else
            		{
            			nano2.N2View.n2Lib.saveSelected(position);
            		}
                	nano2.dismissDialog(3);
                	nano2.loadCurrSaveLevelNums();            		
    			}
    			dialogOut = false;
    		}
    	});
    	saves.setId(21);
    	
		// Index 0 pairs the Cancel button with the load list, and index 1 pairs Don't Save Game
		// with the save list. The button is added first, so it sits above its list.
		for(int iterNew = 0; iterNew < 2; iterNew++)
		{
	    	saveLoadLayouts[iterNew].setPadding(20, 0, 20, 0);
	    	
	    	saveLoadLayouts[iterNew].addView(cancelButtons[iterNew], new ViewGroup.LayoutParams(dipToPixButtonWidth, LayoutParams.WRAP_CONTENT));
	    	if(iterNew == 0)
	    	{
	    		saveLoadLayouts[iterNew].addView(loads, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    	}
	    	else
	    	{
	    		saveLoadLayouts[iterNew].addView(saves, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    	}	    	
		}
		
		LinearLayout[] title = new LinearLayout[2];
		TextView[] titleText = new TextView[2];
		for(int iterNew = 0; iterNew < 2; iterNew++)
		{
			title[iterNew] = new LinearLayout(nano2);
			title[iterNew].setOrientation(LinearLayout.VERTICAL);
			title[iterNew].setGravity(Gravity.CENTER);     	
			titleText[iterNew] = new TextView(nano2);
			if(iterNew == 0)
			{
				titleText[iterNew].setText("Select A Saved Game:");
			}
			else
			{
				titleText[iterNew].setText("Save Game As:");
			}
			titleText[iterNew].setTextSize(26);
			titleText[iterNew].setGravity(Gravity.CENTER);
			title[iterNew].addView(titleText[iterNew], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			// Builder setters return the same builder, so reassigning the array element changes
			// nothing. create() then builds from everything set so far.
			builder[iterNew] = builder[iterNew].setCustomTitle(title[iterNew]);
			builder[iterNew] = builder[iterNew].setView(saveLoadLayouts[iterNew]);
			if(iterNew == 0)
			{		    	
		    	loadDialog = builder[iterNew].create();
		    	loadDialog.setCancelable(true);
		    	// Cancel dismisses the load dialog explicitly only while dialogOut is set; either
		    	// way the flag ends false.
		    	loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		        {
		            public void onCancel(DialogInterface arg0)
		            {
		            	if(dialogOut)
            			{
		            		nano2.dismissDialog(4);
            			}
		            	dialogOut = false;
		            }
		        });    
			}
			else
			{
		    	saveDialog = builder[iterNew].create();
		    	saveDialog.setCancelable(true);
		    	saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		        {
		            public void onCancel(DialogInterface arg0)
		            {
		            	if(dialogOut)
            			{
		            		nano2.dismissDialog(3);
            			}
		            	dialogOut = false;
		            }
		        });
			}
		}    	
	}
	
	/**
	 * Builds a notice with centered white text from R.string.editButtons and an OK button that
	 * only dismisses dialog 2, without reporting anything to the game library.
	 */
	public void initEditButtonsDialog()																	//Edit Buttons!
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout editButtonsLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	
    	editButtonsLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	editButtonsLayout.setOrientation(LinearLayout.VERTICAL);
    	editButtonsLayout.setGravity(Gravity.CENTER); 
		    	
    	Button okButtons;
        
    	okButtons = new Button(nano2);
        okButtons.setTextColor(Color.rgb(255, 255, 255));
    	okButtons.setTextSize(20);
    	okButtons.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
    	okButtons.setOnTouchListener(new View.OnTouchListener() 
    	{
    		public boolean onTouch(View v, MotionEvent event) 
    		{
    			if(event.getAction() == MotionEvent.ACTION_UP)
    			{
    				v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
    				if(currButtonDown)
    				{
            			onClick();
    				}
    				currButtonDown = false;
    			}
    			else if(event.getAction() == MotionEvent.ACTION_DOWN)
    			{
            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
    				currButtonDown = true;
    			}
    			else
    			{
    				int y = (int)event.getY();
    				int x = (int)event.getX();
    				if(y >= 0 && y <= v.getHeight() &&
    				   x >= 0 && x <= v.getWidth())
    				{
    					if(!currButtonDown)
    					{
    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
    						currButtonDown = true;
    					}
    				}                    
    				else
    				{
    					if(currButtonDown)
    					{
    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
    						currButtonDown = false;
    					}    					
    				}
    			}
		            	
            	return false;
        	}
    		public void onClick()
    		{
    			if(dialogOut)
                {
                	nano2.dismissDialog(2);
                }
    			dialogOut = false;
    	    }    		
    	});
    	okButtons.setClickable(true);
    	okButtons.setText("OK");
    	
    	TextView text = new TextView(nano2);
    	text.setGravity(Gravity.CENTER);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(16);
    	text.setTextColor(Color.rgb(255, 255, 255));
	    text.setMaxLines(5);
    	// At most five lines of this text show, and with no movement method set they do not
    	// scroll.
    	text.setText(R.string.editButtons, TextView.BufferType.NORMAL);
    	
    	editButtonsLayout.setPadding(20, 0, 20, 0);
    	editButtonsLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	editButtonsLayout.addView(okButtons, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    		    	
    	LinearLayout title = new LinearLayout(nano2);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.CENTER);     	
    	TextView titleText = new TextView(nano2);
    	titleText.setText("EDIT CONTROLS");
    	titleText.setTextSize(26);
    	titleText.setGravity(Gravity.CENTER);
    	title.addView(titleText, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	builder.setCustomTitle(title);
    	builder.setView(editButtonsLayout);
    	
    	editButtonsDialog = builder.create();
    	editButtonsDialog.setCancelable(true);
    	// Cancel only clears dialogOut.
    	editButtonsDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
                dialogOut = false;
            }
        });   
	}
	
	/**
	 * Builds the restore prompt: centered text above Yes (id 0) and No (id 1) side by side, with
	 * no custom title. Either answer, and a cancel while dialogOut is set, reaches
	 * askRestoreClosed and posts message 12.
	 */
	public void initRestoreSavedGameDialog()
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout restoreLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	// Yes and No are each 100 dip wide and 50 dip high. At scale 1.5 that is 150.5 and 75.5,
    	// truncated to 150 by 75 pixels, so both fit in the 250 dip row.
    	int dipToPixButtonWidth = (int)((dipDialogWidth-150) * nano2.getScale() + 0.5f);
    	int dipToPixButtonHeight = (int)(50 * nano2.getScale() + 0.5f);
    	
    	restoreLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	restoreLayout.setOrientation(LinearLayout.VERTICAL);
    	restoreLayout.setGravity(Gravity.CENTER); 
		    	
    	Button[] buttons;
    	buttons = new Button[2];
		for(int iterNew = 0; iterNew < 2; iterNew++)
		{
	    	buttons[iterNew] = new Button(nano2);
	    	buttons[iterNew].setTextColor(Color.rgb(255, 255, 255));
	    	buttons[iterNew].setTextSize(18);
	    	buttons[iterNew].setId(iterNew);
	    	buttons[iterNew].setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
	    	buttons[iterNew].setOnTouchListener(new View.OnTouchListener() 
	    	{
	    		public boolean onTouch(View v, MotionEvent event) 
	    		{
	    			if(event.getAction() == MotionEvent.ACTION_UP)
	    			{
	    				v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
	    				if(currButtonDown)
	    				{
	            			onClick(v.getId());
	    				}
	    				currButtonDown = false;
	    			}
	    			else if(event.getAction() == MotionEvent.ACTION_DOWN)
	    			{
	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
	    				currButtonDown = true;
	    			}
	    			else
	    			{
	    				int y = (int)event.getY();
	    				int x = (int)event.getX();
	    				if(y >= 0 && y <= v.getHeight() &&
	    				   x >= 0 && x <= v.getWidth())
	    				{
	    					if(!currButtonDown)
	    					{
	    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
	    						currButtonDown = true;
	    					}
	    				}
	    				else
	    				{
	    					if(currButtonDown)
	    					{
	    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
	    						currButtonDown = false;
	    					}    					
	    				}
	    			}
	             
	            	return false;
	        	}
	    		// Passes the button id straight through, so 0 means Yes and 1 means No, then
	    		// dismisses dialog 5 and posts message 12.
	    		public void onClick(int i)
	    		{
	    			if(dialogOut)
	                {
	    				nano2.N2View.n2Lib.askRestoreClosed(i);
	    				nano2.dismissDialog(5);
	    				nano2.handler.sendEmptyMessage(12);
	                }
	    			dialogOut = false;
	    	    }    		
	    	});
	    	buttons[iterNew].setClickable(true);
	    	if(iterNew == 0)
	    	{
	    		buttons[iterNew].setText("Yes");
	    	}
	    	else
	    	{
	    		buttons[iterNew].setText("No");
	    	}
		}    	
    	
    	TextView text = new TextView(nano2);
    	text.setGravity(Gravity.CENTER);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(24);
    	text.setTextColor(Color.rgb(255, 255, 255));
	    text.setMaxLines(5);
    	text.setText(R.string.restoreSavedGame, TextView.BufferType.NORMAL);
    	
    	restoreLayout.setPadding(20, 0, 20, 0);
    	restoreLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
    	LinearLayout horizontalLayout = new LinearLayout(nano2);
    	horizontalLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
    	horizontalLayout.setGravity(Gravity.CENTER);
    	horizontalLayout.setPadding(20, 0, 20, 0);
    	
    	horizontalLayout.addView(buttons[0], new ViewGroup.LayoutParams(dipToPixButtonWidth, dipToPixButtonHeight));
    	horizontalLayout.addView(buttons[1], new ViewGroup.LayoutParams(dipToPixButtonWidth, dipToPixButtonHeight));
    	
    	restoreLayout.addView(horizontalLayout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

    	builder.setView(restoreLayout);
    	
    	restoreSavedGameDialog = builder.create();
    	restoreSavedGameDialog.setCancelable(true);
    	// A cancel is reported as No (1) and posts message 12 like a button press. It skips
    	// dismissDialog because cancelling already closes the dialog.
    	restoreSavedGameDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
            	if(dialogOut)
            	{
            		nano2.N2View.n2Lib.askRestoreClosed(1);
            		nano2.handler.sendEmptyMessage(12);
            	}
            	dialogOut = false;
            }
        });
    	
	}
	
	/**
	 * Builds the Yes/No confirmation used before writing over a save slot that is in use. It acts
	 * on overwriteSavePos, which the save list's item handler fills in.
	 */
	public void initConfirmOverWriteSaveDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout confirmOverWriteLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	int dipToPixButtonWidth = (int)((dipDialogWidth-150) * nano2.getScale() + 0.5f);
    	int dipToPixButtonHeight = (int)(50 * nano2.getScale() + 0.5f);
    	
    	confirmOverWriteLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	confirmOverWriteLayout.setOrientation(LinearLayout.VERTICAL);
    	confirmOverWriteLayout.setGravity(Gravity.CENTER); 
		    	
    	Button[] buttons;
    	buttons = new Button[2];
		for(int iterNew = 0; iterNew < 2; iterNew++)
		{
	    	buttons[iterNew] = new Button(nano2);
	    	buttons[iterNew].setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
	    	buttons[iterNew].setTextColor(Color.rgb(255, 255, 255));
	    	buttons[iterNew].setTextSize(14);
	    	buttons[iterNew].setId(iterNew);
	    	buttons[iterNew].setOnTouchListener(new View.OnTouchListener() 
	    	{
	    		public boolean onTouch(View v, MotionEvent event) 
	    		{
	    			if(event.getAction() == MotionEvent.ACTION_UP)
	    			{
	    				v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
	    				if(currButtonDown)
	    				{
	            			onClick(v.getId());
	    				}
	    				currButtonDown = false;
	    			}
	    			else if(event.getAction() == MotionEvent.ACTION_DOWN)
	    			{
	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
	    				currButtonDown = true;
	    			}
	    			else
	    			{
	    				int y = (int)event.getY();
	    				int x = (int)event.getX();
	    				if(y >= 0 && y <= v.getHeight() &&
	    				   x >= 0 && x <= v.getWidth())
	    				{
	    					if(!currButtonDown)
	    					{
	    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.bluebutton));
	    						currButtonDown = true;
	    					}
	    				}
	    				else
	    				{
	    					if(currButtonDown)
	    					{
	    	            		v.setBackgroundDrawable(Res.getDrawable(R.drawable.whitebutton));
	    						currButtonDown = false;
	    					}    					
	    				}
	    			}
	             
	            	return false;
	        	}
	    		// Yes and No both end by dismissing dialog 6 and clearing dialogOut; only the Yes
	    		// path touches the save.
	    		public void onClick(int i)
	    		{
	    			if(dialogOut)
	                {
	    				// Only "Yes" (id 0) writes, and only when the save list has parked a slot;
	    				// -1 means no slot. The native save runs while holding the renderer's
	    				// monitor. The save and load dialogs are then rebuilt, so their
	    				// lists are created afresh.
	    				if(i == 0 && overwriteSavePos != -1)
		    			{		    				
		    				synchronized(nano2.N2View.renderer)
		    				{
		    					nano2.N2View.n2Lib.saveSelected(overwriteSavePos);
		    				}
		    				initSaveLoadDialog();
		    			}
	    				nano2.dismissDialog(6);
	                }
	    			dialogOut = false;
	    	    }    		
	    	});
	    	buttons[iterNew].setClickable(true);
	    	if(iterNew == 0)
	    	{
	    		buttons[iterNew].setText("Yes");
	    	}
	    	else
	    	{
	    		buttons[iterNew].setText("No");
	    	}
		}    	
    	
    	TextView text = new TextView(nano2);
    	text.setGravity(Gravity.CENTER);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(16);
    	text.setTextColor(Color.rgb(255, 255, 255));
	    text.setMaxLines(5);
    	text.setText(R.string.confirmOverWriteSave, TextView.BufferType.NORMAL);
    	
    	confirmOverWriteLayout.setPadding(20, 0, 20, 0);
    	confirmOverWriteLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
    	LinearLayout horizontalLayout = new LinearLayout(nano2);
    	horizontalLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
    	horizontalLayout.setGravity(Gravity.CENTER);
    	horizontalLayout.setPadding(20, 0, 20, 0);
    	
    	horizontalLayout.addView(buttons[0], new ViewGroup.LayoutParams(dipToPixButtonWidth, dipToPixButtonHeight));
    	horizontalLayout.addView(buttons[1], new ViewGroup.LayoutParams(dipToPixButtonWidth, dipToPixButtonHeight));
    	
    	// The row height is the scaled button height plus 50 raw pixels, not 50 dip. At scale 2
    	// that is 100 + 50 = 150 pixels.
    	confirmOverWriteLayout.addView(horizontalLayout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, dipToPixButtonHeight + 50));

    	builder.setView(confirmOverWriteLayout);
    	
    	confirmOverWriteSaveDialog = builder.create();
    	confirmOverWriteSaveDialog.setCancelable(true);
    	// Cancel writes nothing and leaves overwriteSavePos as it was.
    	confirmOverWriteSaveDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
            	dialogOut = false;
            }
        });
	}
	
	/**
	 * Builds the no-connection notice. Unlike the custom buttons above, its OK uses the default
	 * Button look and a plain OnClickListener. It acts without checking dialogOut: it clears
	 * nano2.attemptLevelDownload and dismisses dialog 9.
	 */
	public void initInternetConnectionDialog() 
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout internetConnectionLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	
    	internetConnectionLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	internetConnectionLayout.setOrientation(LinearLayout.VERTICAL);
    	internetConnectionLayout.setGravity(Gravity.CENTER); 
		    	
    	Button okButton;
        
    	okButton = new Button(nano2);
    	okButton.setTextSize(20);
    	okButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View arg0)
    		{
    			nano2.attemptLevelDownload = false;
    			nano2.dismissDialog(9);
    		}
        });
    	
    	okButton.setClickable(true);
    	okButton.setText("OK");
    	
    	TextView text = new TextView(nano2);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(20);
    	text.setText(R.string.internetConnectionNeeded, TextView.BufferType.NORMAL);
    	text.setMovementMethod(new ScrollingMovementMethod());
    	
    	internetConnectionLayout.setPadding(20, 0, 20, 0);
    	internetConnectionLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    	internetConnectionLayout.addView(okButton, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	    	
    	LinearLayout title = new LinearLayout(nano2);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.CENTER); 
    	TextView titleText = new TextView(nano2);
    	titleText.setText("Internet connection");
    	titleText.setTextSize(26);
    	titleText.setGravity(Gravity.CENTER);
    	title.addView(titleText, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	builder.setCustomTitle(title);
    	builder.setView(internetConnectionLayout);
    	
    	noInternetConnectionDialog = builder.create();
    	noInternetConnectionDialog.setCancelable(true);
    	// Cancel clears both dialogOut and attemptLevelDownload.
    	noInternetConnectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
                dialogOut = false;
            	nano2.attemptLevelDownload = false;
            }
        });    	
    	
	}
	
	/**
	 * Same layout as the no-connection notice but with the notEnoughMemory text. OK clears
	 * attemptLevelDownload and dismisses dialog 10, and cancel also clears dialogOut.
	 */
	public void initMemoryRequirementsDialog() 
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout notEnoughMemoryLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	
    	notEnoughMemoryLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	notEnoughMemoryLayout.setOrientation(LinearLayout.VERTICAL);
    	notEnoughMemoryLayout.setGravity(Gravity.CENTER); 
		    	
    	Button okButton;
        
    	okButton = new Button(nano2);
    	okButton.setTextSize(20);
    	okButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View arg0)
    		{
    			nano2.attemptLevelDownload = false;
    			nano2.dismissDialog(10);
    		}
        });    	
    	okButton.setClickable(true);
    	okButton.setText("OK");
    	
    	TextView text = new TextView(nano2);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(20);
    	text.setText(R.string.notEnoughMemory, TextView.BufferType.NORMAL);
    	text.setMovementMethod(new ScrollingMovementMethod());
    	
    	notEnoughMemoryLayout.setPadding(20, 0, 20, 0);
    	notEnoughMemoryLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    	notEnoughMemoryLayout.addView(okButton, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	    	
    	LinearLayout title = new LinearLayout(nano2);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.CENTER); 
    	TextView titleText = new TextView(nano2);
    	titleText.setText("Memory Requirements");
    	titleText.setTextSize(26);
    	titleText.setGravity(Gravity.CENTER);
    	title.addView(titleText, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	builder.setCustomTitle(title);
    	builder.setView(notEnoughMemoryLayout);
    	
    	notEnoughMemoryDialog = builder.create();
    	notEnoughMemoryDialog.setCancelable(true);
    	notEnoughMemoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
            	nano2.attemptLevelDownload = false;
                dialogOut = false;
            }
        });    	
    	
	}
	
	/**
	 * Asks whether to download over mobile data, with OK and Cancel side by side in a horizontal
	 * row as wide as the dialog.
	 */
	public void initInternetConnection3GDialog() 
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout internetConnect3GLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	
    	internetConnect3GLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	internetConnect3GLayout.setOrientation(LinearLayout.VERTICAL);
    	internetConnect3GLayout.setGravity(Gravity.CENTER);
    	
    	LinearLayout buttonsLayout = new LinearLayout(nano2);
    	
    	buttonsLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
    	
    	buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
    	buttonsLayout.setGravity(Gravity.CENTER);
		    	
    	Button okButton;
        
    	okButton = new Button(nano2);
    	okButton.setTextSize(20);
    	okButton.setOnClickListener(new View.OnClickListener()
    	{
    		// OK starts downloadTerrainFiles and leaves attemptLevelDownload unchanged, then
    		// clears dialogOut and dismisses dialog 11.
    		public void onClick(View arg0)
    		{
    			nano2.Nano2Downloader.downloadTerrainFiles();
    			dialogOut = false;
    			nano2.dismissDialog(11);
    		}
        });    	
    	okButton.setClickable(true);
    	okButton.setText("OK");
    	
    	Button cancelButton;
    	cancelButton = new Button(nano2);
    	cancelButton.setTextSize(20);
    	cancelButton.setOnClickListener(new View.OnClickListener()
    	{
    		// Cancel declines the download by clearing attemptLevelDownload before closing dialog
    		// 11, the same effect as cancelling the dialog itself.
    		public void onClick(View arg0)
    		{
    			nano2.attemptLevelDownload = false;
    			dialogOut = false;
    			nano2.dismissDialog(11);
    		}
        });    	
    	cancelButton.setClickable(true);
    	cancelButton.setText("Cancel");
    	
    	// Both buttons keep their natural width, so the row's centered gravity groups them in the
    	// middle.
    	buttonsLayout.addView(okButton, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	buttonsLayout.addView(cancelButton, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
    	TextView text = new TextView(nano2);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(20);
    	text.setText(R.string.downloadOn3G, TextView.BufferType.NORMAL);
    	text.setMovementMethod(new ScrollingMovementMethod());
    	
    	internetConnect3GLayout.setPadding(20, 0, 20, 0);
    	internetConnect3GLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	internetConnect3GLayout.addView(buttonsLayout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	    	
    	LinearLayout title = new LinearLayout(nano2);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.CENTER); 
    	TextView titleText = new TextView(nano2);
    	titleText.setText("3G Download Okay?");
    	titleText.setTextSize(26);
    	titleText.setGravity(Gravity.CENTER);
    	title.addView(titleText, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	builder.setCustomTitle(title);
    	builder.setView(internetConnect3GLayout);
    	
    	internetConnection3GDialog = builder.create();
    	internetConnection3GDialog.setCancelable(true);
    	internetConnection3GDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
            	nano2.attemptLevelDownload = false;
                dialogOut = false;
            }
        });    	
    	
	}
	
	/**
	 * Builds the save-failure notice. Its OK and its cancel both clear attemptLevelDownload and
	 * dialogOut, and OK also dismisses dialog 12.
	 */
	public void initSaveFailedDialog() 
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(nano2);
		
		LinearLayout saveFailedLayout = new LinearLayout(nano2);
		
    	int dipToPixWidth = (int)(dipDialogWidth * nano2.getScale() + 0.5f);
    	
    	saveFailedLayout.setLayoutParams(new ViewGroup.LayoutParams(dipToPixWidth, LayoutParams.WRAP_CONTENT));
        
    	saveFailedLayout.setOrientation(LinearLayout.VERTICAL);
    	saveFailedLayout.setGravity(Gravity.CENTER); 
		    	
    	Button okButton;
        
    	okButton = new Button(nano2);
    	okButton.setTextSize(20);
    	okButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View arg0)
    		{
    			nano2.attemptLevelDownload = false;
    			dialogOut = false;
    			nano2.dismissDialog(12);
    		}
        });    	
    	okButton.setClickable(true);
    	okButton.setText("OK");
    	
    	TextView text = new TextView(nano2);
    	text.setPadding(20, 0, 20, 0);
	    text.setTextSize(20);
    	text.setText(R.string.saveFailed, TextView.BufferType.NORMAL);
    	text.setMovementMethod(new ScrollingMovementMethod());
    	
    	saveFailedLayout.setPadding(20, 0, 20, 0);
    	saveFailedLayout.addView(text, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    	saveFailedLayout.addView(okButton, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	    	
    	LinearLayout title = new LinearLayout(nano2);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.CENTER); 
    	TextView titleText = new TextView(nano2);
    	titleText.setText("Save failed!");
    	titleText.setTextSize(26);
    	titleText.setGravity(Gravity.CENTER);
    	title.addView(titleText, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	builder.setCustomTitle(title);
    	builder.setView(saveFailedLayout);
    	
    	saveFailedDialog = builder.create();
    	saveFailedDialog.setCancelable(true);
    	saveFailedDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
            	nano2.attemptLevelDownload = false;
                dialogOut = false;
            }
        }); 
	}
	
	/**
	 * Must run before any init method. It stores the activity and caches its Resources, and the
	 * builders and touch handlers read both.
	 */
	public void setNanosaur2(Nanosaur2 _n)
	{
		nano2 = _n;
		Res = nano2.getResources();
	}

	/**
	 * Reports the shared gate, which stays true from setDialogOut(true) until a handler or
	 * setDialogOut(false) clears it.
	 */
	public boolean isDialogOut() 
	{
		return dialogOut;
	}

	public void setDialogOut(boolean _out) 
	{
		dialogOut = _out;
	}
	
	/**
	 * Each getter returns the dialog built by the last call to its init method, or null if that
	 * init has not run. initSaveLoadDialog replaces both the load and the save dialog on every
	 * call.
	 */
	public AlertDialog getCreditsDialog() 
	{
		return creditsDialog;
	}
	
	public AlertDialog getPauseDialog() 
	{
		return pauseDialog;
	}
	public AlertDialog getSaveDialog() 
	{
		return saveDialog;
	}
	public AlertDialog getLoadDialog() 
	{
		return loadDialog;
	}

	public AlertDialog getEditButtonsDialog() 
	{
		return editButtonsDialog;
	}
	
	public AlertDialog getRestoreSavedGameDialog() 
	{
		return restoreSavedGameDialog;
	}
	
	public AlertDialog getConfirmOverWriteSaveDialog() 
	{
		return confirmOverWriteSaveDialog;
	}

	public AlertDialog getNoInternetConnectionDialog() 
	{
		return noInternetConnectionDialog;
	}
	
	public AlertDialog getNotEnoughMemoryDialog() 
	{
		return notEnoughMemoryDialog;
	}
	
	public AlertDialog getInternetConnection3GDialog() 
	{
		return internetConnection3GDialog;
	}
	
	public AlertDialog getSaveFailedDialog() 
	{
		return saveFailedDialog;
	}
}
