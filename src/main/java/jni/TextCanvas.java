package jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.daldavel.homerunbattle2.MainActivity;

public class TextCanvas
{
	public static Bitmap s_kBitmapCach = null;
	
	public Canvas mCanvas = null;
	
	public void Create(int iWidth, int iHeight)
	{
		// Repeat calls on the same instance do nothing, even with a different size.
		if (mCanvas == null)
		{
			// The bitmap is shared by every canvas and sized by screen width, not by the arguments
			if( s_kBitmapCach == null )
			{
				Bitmap.Config kConfig = Bitmap.Config.ARGB_8888;
				if( MainActivity.mainactivity.m_iScreenWidth > 1024 )
				{
					s_kBitmapCach = Bitmap.createBitmap(2048, 128, kConfig);
				}
				else
				{
					s_kBitmapCach = Bitmap.createBitmap(1024, 128, kConfig);
				}
			}
			// Every Create call on a fresh canvas wipes the shared bitmap, so text drawn through
			// another TextCanvas is cleared too.
			s_kBitmapCach.eraseColor(Color.TRANSPARENT);
			mCanvas = new Canvas(s_kBitmapCach);
		}
	}
}
