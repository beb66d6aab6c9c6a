/*
 * Horizontal scroll view that cancels fling momentum, turns off overscroll when the platform
 * offers setOverScrollMode, and can pin a scroll position that the next scrollTo applies in place
 * of its own arguments. Each constructor calls stopOverScroll, which looks up setOverScrollMode by
 * reflection and invokes it at most once per instance.
 */
package com.fennetro.nanosaur2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HorizontalScrollView that disables flinging and overscroll
 *
 */
public class NoFlingHorizontalScroll extends HorizontalScrollView{

	/**
	 * Set on the first setOverScrollModeAlt call, even when the method was not found, so the
	 * lookup and the call never repeat.
	 */
	boolean setScrollCalled = false;
	private boolean forceScrollTo;
	public int scrollX;
	public int scrollY;
	
	public NoFlingHorizontalScroll(Context context) {
		super(context);
		this.forceScrollTo = false;
		firstTime = true;
		stopOverScroll(								);
	}
	
	public NoFlingHorizontalScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		forceScrollTo = false;
		firstTime = true;
		stopOverScroll(								);
	}
	
	public NoFlingHorizontalScroll(Context context, AttributeSet attrs) {
		super(context,attrs);
		forceScrollTo = false;
		firstTime = true;
		stopOverScroll(								);
	}
	
	public void stopOverScroll(							) {
		try {	
			setOverScrollModeAlt(	OVER_SCROLL_NEVER		);
		} catch (IOException e) {
			System.err.println(	"dump failed!"				);
		}
	}


	@Override
	public void fling(int velocityX) {
		// Passing zero velocity means a fling gesture ends without carrying momentum.
		super.fling(			0					);
	}
	
	private boolean firstTime 					= true		;
	/**
	 * The first call only stores the position and arms the override, and the next scrollTo, from
	 * any caller, is redirected there. Later calls scroll directly, and calls made while the
	 * override is armed are ignored.
	 */
	public void forceScrollTo(int x, int y) {
		if( !forceScrollTo ) {
			if (firstTime)
			{
				scrollX = x;
				scrollY = y;
				forceScrollTo = true;
				firstTime = false;
			}
			else
			{
				scrollTo(x,y);
			}
			
		}
	}
	
	@Override
	public void scrollTo(int x, int y) {
		// The stored position is used once, then the flag clears so later scrolls take their own
		// arguments.
		if( forceScrollTo ) {
			forceScrollTo = false;
			x = scrollX;
			y = scrollY;
		}
			super.scrollTo(x, y);

	}

	/**
	 * Same value as the platform's View.OVER_SCROLL_NEVER.
	 */
	static final int OVER_SCROLL_NEVER 			= 2			;
	private Method M_setOverScrollMode							;
	
	// look up setOverScrollMode by reflection, it may not exist on this platform
	private void initCompatibility()	{
		try	{
			M_setOverScrollMode 	= getClass().getMethod( "setOverScrollMode", new Class[]	{	int.class	}	);
		}	catch (NoSuchMethodException e)	{ }
	}

	public void setOverScrollModeAlt(int overScrollMode) throws IOException {
		if(!setScrollCalled)
		{
			setScrollCalled = true;
			if (M_setOverScrollMode == null)
			{
				initCompatibility();
				if (M_setOverScrollMode == null)
				{
					return;
				}
			}
			try {
				M_setOverScrollMode.invoke(this, new Object[] {	overScrollMode	}	);
			} catch (InvocationTargetException ite) {
				final Throwable cause = ite.getCause();
				if (cause instanceof IOException)
					throw (IOException) cause;
				else if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				else if (cause instanceof Error)
					throw (Error) cause;
				else
					throw new RuntimeException(ite);
			} catch (IllegalAccessException ie) {
				System.err.println(	"unexpected "	+	ie				);
			}
		}
	}
}
