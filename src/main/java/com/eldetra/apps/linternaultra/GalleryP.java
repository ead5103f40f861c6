/*
 * A Gallery whose constructors only pass through to the superclass, and whose fling override skips
 * Gallery's own fling handling, so a fling starts no momentum scroll.
 */
package com.eldetra.apps.linternaultra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryP extends Gallery {

	public GalleryP(Context context, AttributeSet attrs, 
            int defStyle){
		super(context, attrs, defStyle);
	}
	public GalleryP(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
	
	public GalleryP(Context context)
	{
		super(context);
	}
	@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	    {      
			// Returning false without calling super means the fling is ignored.
			return false;
	    }
}
