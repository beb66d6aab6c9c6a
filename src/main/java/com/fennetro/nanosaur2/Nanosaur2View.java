/*
 * Runs the game inside an OpenGL surface. Touch events arriving on the UI thread are copied into a
 * fixed pool of ten slots. Each frame on the render thread replays them in order to n2Lib, applies
 * any pending load request, calls HeartBeatTimerCallback and posts message 8 to the activity's
 * audio handler. The touch buffer, tap state and startUp flag are shared by the two threads under
 * the lock of the renderer object. Nanosaur2ViewInit must run before touches or frames arrive,
 * since it creates the renderer and the slot objects, and setNanosaur2Activity must run before the
 * surface is sized.
 */
package com.fennetro.nanosaur2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Nanosaur2View extends GLSurfaceView {
	
	/*
	 * Nanosaur 2 View
	 */
	
	public Nanosaur2Lib n2Lib = new Nanosaur2Lib( 				);
	Renderer 			renderer;				// my renderer
	public 		float 				xSens			= 0.0f 			,	// sensitivity adjust
										ySens			= 0.0f			,
										zSens			= 0.0f;	
	
	/**
	 * Capacity of the touch pool; events past this count within one frame are dropped, except for
	 * the ACTION_UP case handled in onTouchEvent.
	 */
	int maxTouchEvents		= 10;
	/**
	 * Number of slots filled since the last frame; the render thread resets it to zero after
	 * replaying them.
	 */
	int currentTouchEvents	= 0;
	myMotionCaptureEvent[] storedTouchEvents = new myMotionCaptureEvent[maxTouchEvents];
	
	/**
	 * A down within this window of the first down adds to the tap count; e.g. downs at 0 and 300
	 * ms give tapCount 2, which the first frame after 450 ms passes to setTaps.
	 */
	private final int tapLength			= 450;			// number of milliseconds to double tap
	private long tapStartTime			= 0;			// starting time
	private boolean tapping				= false;		// currently tapping
	private int tapCount				= 0;			// number of taps so far
	/**
	 * While true, frames skip all game work until three seconds after the activity's start time;
	 * onSurfaceChanged sets it again.
	 */
	private boolean startUp				= true;
	
	/**
	 * True only while HeartBeatTimerCallback runs on the render thread.
	 */
	boolean inJNI				= false;
	
	AssetManager 		assetManager; 			// asset manager
	Nanosaur2 			n2Activity;
	
	public Nanosaur2View(Context _context) {
		super(_context);				// init base class
		
	}
	
	public Nanosaur2View(Context _context, AttributeSet attrs) {
		super(_context,attrs);				// init base class
		
	}

	public Nanosaur2View(Context _context, AttributeSet attrs, int defStyle) {
		super(_context,attrs);
		
	}
	
	public void Nanosaur2ViewInit() {
		
		n2Lib.setNanosaur2View(this);

		createSurfaceView(											) ;
		
	}
	

	private void createSurfaceView(								){

		renderer = new Renderer();
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil; the translucent holder format matches the alpha channel.
		setEGLConfigChooser(8,8,8,8,16,0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setRenderer			( renderer					);				// use as OpenGL renderer
		
		// Slots are allocated once here and reused, so onTouchEvent and onDrawFrame only overwrite
		// their fields.
		for (int iter = 0; iter < maxTouchEvents; iter++)
		{	storedTouchEvents[iter] = new myMotionCaptureEvent();	}
	}
	
	public void loadGame(int slot, byte[] data)
	{
		renderer.setLoadGame(slot, data);
	}
	
	public void setAM( 					AssetManager _am		){
		
		assetManager		= _am;		
	}
	
	public void setNanosaur2Activity( 	Nanosaur2 _Activity		){
		
		n2Activity = _Activity;					
	}
	
	public void Nanosaur2Shutdown( 								) {
		
		synchronized (renderer) {													// blocks to make sure not in rendering
			
			// Runs inside the lock, so the library is shut down between frames rather than during
			// a heartbeat.
			if ( n2Lib != null )
				n2Lib.Nanosaur2Shutdown( );
			
			if ( ( renderer != null ) ) {
				
				renderer.setRun(false);													// set it false so block will never resume
			}
		}
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The same lock as a frame, so a frame never replays or empties the buffer while it is
		// being written.
		synchronized (renderer) {
			if( event.getAction() == MotionEvent.ACTION_DOWN ) {			// determine if a tap
				if( !tapping ) {
					tapStartTime = System.currentTimeMillis( );
					tapCount	= 1;
					tapping		= true;
				}
				else
					if( System.currentTimeMillis( ) < tapStartTime + tapLength ) {
						// A down after the window has closed but before a frame has reported the
						// count is not counted and does not start a new tap sequence.
						tapCount++;
					}
			}
			// Events are stored as raw action values with coordinates truncated to int; only the
			// next frame empties the pool.
			if (currentTouchEvents < maxTouchEvents)
	        {
				storedTouchEvents[currentTouchEvents].downTime		= event.getDownTime();
				storedTouchEvents[currentTouchEvents].motion			= event.getAction();
				storedTouchEvents[currentTouchEvents].currX			= (int)event.getX();
				storedTouchEvents[currentTouchEvents].currY			= (int)event.getY();
				currentTouchEvents++;			
	        }
	        else
	        {
	        	// When the pool is full only an ACTION_UP is kept: it overwrites the newest slot
	        	// holding a MOVE or DOWN, scanning from index 9 downward, so the end of a touch
	        	// still reaches the library; other events are dropped.
	        	if (event.getAction()==MotionEvent.ACTION_UP)
	        	{
	        		for (int iter = maxTouchEvents-1; iter >= 0; iter--)
	        		{
	        			if ((storedTouchEvents[iter].motion == MotionEvent.ACTION_MOVE) ||
	        					storedTouchEvents[iter].motion == MotionEvent.ACTION_DOWN)
	        			{
	        				storedTouchEvents[iter].downTime		= event.getDownTime();
	        				storedTouchEvents[iter].motion			= event.getAction();
	        				storedTouchEvents[iter].currX			= (int)event.getX();			
	        				storedTouchEvents[iter].currY			= (int)event.getY();
	        				break;
	        			}	
	        		}
	        	}
	        }
			// Returns true on every path, so the view keeps receiving the rest of the gesture.
			return true;
		}
		
	}
	
	/**
	 * Render-thread side; each frame's work runs under the same lock that onTouchEvent and
	 * Nanosaur2Shutdown take.
	 */
	class Renderer implements GLSurfaceView.Renderer  {
		
		private int _width, _height;
		private byte[] data;
		private boolean mRun = false;
		private boolean loadGame = false;
		private int loadSlot = 0;

		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (renderer) {
				if( mRun ) {
					if (!startUp)
					{
						// Reports the tap count once per sequence, on the first frame after the
						// 450 ms window ends.
						if( tapping && ( tapStartTime + tapLength ) < System.currentTimeMillis( ) ) {
							tapping = false;
							n2Lib.setTaps( tapCount );
						}
						// Replays the buffered events in arrival order; actions other than MOVE,
						// UP and DOWN are stored but skipped here.
						for (int iter = 0; iter < currentTouchEvents; iter++)
						{
							if (storedTouchEvents[iter].motion==MotionEvent.ACTION_MOVE)
							{
								//	moved
								n2Lib.touchesMoved				(	storedTouchEvents[iter].downTime,
																	storedTouchEvents[iter].currX, storedTouchEvents[iter].currY	);
							}
							else if (storedTouchEvents[iter].motion==MotionEvent.ACTION_UP)
							{
								//	ended
								n2Lib.touchesEnded				(	storedTouchEvents[iter].downTime,
																	storedTouchEvents[iter].currX, storedTouchEvents[iter].currY	);
							}
							else if (storedTouchEvents[iter].motion==MotionEvent.ACTION_DOWN)
							{
								//	began
								n2Lib.touchesBegan				(	storedTouchEvents[iter].downTime,
																	storedTouchEvents[iter].currX, storedTouchEvents[iter].currY	);
							}
						}
						
						currentTouchEvents = 0;
						
						// A pending load is applied after this frame's touches and before the
						// heartbeat.
						if (loadGame)
						{
							n2Lib.loadSelected(loadSlot, data);
							loadGame = false;
						}
						
						inJNI = true;
						n2Lib.HeartBeatTimerCallback		(											);
						inJNI = false;
						
						n2Activity.audioHandler.sendEmptyMessage(8);
						
					}
					else
					{
						// Touches collected during the first 3000 ms after the activity's start
						// time are discarded when the start-up phase ends.
						if ((System.currentTimeMillis()-n2Activity.getStartTime()) > 3000)
						{
							startUp = false;
							currentTouchEvents = 0;
							n2Activity.handler.sendEmptyMessage(13);
						}
						
					}
				} 
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			
			_width			= width												;	// keep up with width
			_height			= height											;	// keep up with height				
			mRun			= true												;	// running now
			// The saved level defaults to -1 and the intro flag to false when no state was stored;
			// a level of -2 also posts message 12 before the library is initialized.
			SharedPreferences settings = n2Activity.getSharedPreferences("SavedStateLevel", 0);
			int levelNum = settings.getInt("levelNum", -1);
			boolean inLevelIntro = settings.getBoolean("inLevelIntro", false);
			if (levelNum == -2) n2Activity.handler.sendEmptyMessage(12);
			n2Lib.Nano2Initialize( _width, _height, levelNum, inLevelIntro);
			// Each size change restarts the three-second start-up phase.
			startUp = true;
			
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig _config) {
			
		}
		
		/**
		 * Only the first request is kept until a frame consumes it; later calls before then are
		 * ignored.
		 */
		public void setLoadGame(int slot, byte[] _data){
			
			if (!loadGame)
			{
				loadSlot = slot;
				data = _data;
				loadGame = true;
			}
		}
		
		public void setRun( boolean _run ) {					// change run mode
			
			mRun = _run;
		}
		
	}
	
	
	/* **** ***************************
	 * local class with motion info.
	 */
	private class myMotionCaptureEvent {
		
		public int motion				= -1			;
		public int currX				= -1			;
		public int currY				= -1			;
		public long downTime			= -1			;
		
	}

}
