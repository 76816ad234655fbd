/*
 * Computes the rectangle for a signature image, either at a corner chosen by a SignaturePos code
 * or offset from a given left/top distance. Orientation 0 measures against the page width and top;
 * any other value uses the page height and right edge, treating the page as turned. Margins are 20
 * points, except that turned pages use 10 for some coordinates.
 */
package com.garrara.pdfutils.Sign;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.itextpdf.text.Rectangle;

public class SignatureBox {

	/**
	 * Codes other than the four corners, including NONE and CertText, fall back to LeftTop.
	 */
	public static Rectangle getSignatureBox(int pos, int Orientation, Rectangle page_rect, Rectangle img)
	{
		Rectangle box;
		switch(pos)
		{
			case SignaturePos.LeftTop:
				box = getSignatureBoxLeftTop(Orientation,page_rect,img);
				break;
			case SignaturePos.RightTop:
				box = getSignatureBoxRightTop(Orientation,page_rect,img);
				break;
			case SignaturePos.LeftBottom:
				box = getSignatureBoxLeftBottom(Orientation,page_rect,img);
				break;
			case SignaturePos.RightBottom:
				box = getSignatureBoxRightBottom(Orientation,page_rect,img);
				break;
			default:
				box = getSignatureBoxLeftTop(Orientation,page_rect,img);
		}
		return box;
	}
	/**
	 * Same as the float overload, reading left and top from certinfo. For example, left 50, top
	 * 100, page top 842 and image 100x50 give x 70..170 and y 722 down to 672.
	 */
	public static Rectangle getSignatureBox(ICertInfo certinfo, int Orientation, Rectangle page_rect, Rectangle img)
	{
		float x1,y1,x2,y2;
		Rectangle box;
		if (Orientation == 0) {
			x1 = certinfo.getSignatureLeft()+20;
			y1 = page_rect.getTop()-certinfo.getSignatureTop()-20;
			x2 = x1+img.getWidth();
			// For top-anchored boxes, y1 is the upper edge and y2 lies the image height below it.
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		else {
			x1 = certinfo.getSignatureLeft()+10;
			y1 = page_rect.getRight()-certinfo.getSignatureTop()-10;
			x2 = x1+img.getWidth();
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		return box;
	}

	public static Rectangle getSignatureBox(float Left, float Top,  int Orientation, Rectangle page_rect, Rectangle img)
	{
		float x1,y1,x2,y2;
		Rectangle box;
		if (Orientation == 0) {
			x1 = Left+20;
			y1 = page_rect.getTop()-Top-20;
			x2 = x1+img.getWidth();
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		else {
			x1 = Left+10;
			y1 = page_rect.getRight()-Top-10;
			x2 = x1+img.getWidth();
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		return box;
	}
	
	/**
	 * For example, with orientation 0, page width 595 and a 100x50 image, x runs 475..575 and y
	 * runs 20..70.
	 */
	public static Rectangle getSignatureBoxRightBottom(int Orientation, Rectangle page_rect, Rectangle img)
	{
		float x1,y1,x2,y2;
		Rectangle box;
		if (Orientation == 0) {
			x1 = page_rect.getWidth()-img.getWidth()-20;
			y1 = 20;
			x2 = x1+img.getWidth();
			y2 = y1+img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		else { 
			x1 = page_rect.getHeight()-img.getWidth()-20;
			y1 = 10;
			x2 = x1+img.getWidth();
			y2 = y1+img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		return box;
	}
	
	/**
	 * Both branches give the same box at (20,20), so orientation has no effect here.
	 */
	public static Rectangle getSignatureBoxLeftBottom(int Orientation, Rectangle page_rect, Rectangle img)
	{
		float x1,y1,x2,y2;
		Rectangle box;
				
		x1 = 20;
		y1 = 20;
		if (Orientation == 0) {
			x2 = x1+img.getWidth();
			y2 = y1+img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		else {
			x2 = x1+img.getWidth();
			y2 = y1+img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		return box;
	}
		
	public static Rectangle getSignatureBoxRightTop(int Orientation, Rectangle page_rect, Rectangle img)
	{
		float x1,y1,x2,y2;
		Rectangle box;
		if (Orientation == 0) {
			x1 = page_rect.getWidth()-img.getWidth()-20;
			y1 = page_rect.getTop()-20;
			x2 = x1+img.getWidth();
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		else {
			x1 = page_rect.getHeight()-img.getWidth()-20;
			y1 = page_rect.getRight()-10;
			x2 = x1+img.getWidth();
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		return box;
	}

	
	/**
	 * For example, with orientation 0, page top 842 and a 100x50 image, x runs 20..120 and y runs
	 * from 822 down to 772.
	 */
	public static Rectangle getSignatureBoxLeftTop(int Orientation, Rectangle page_rect, Rectangle img) {
		
		float x1,y1,x2,y2;
		Rectangle box;
		if (Orientation == 0) {
			x1 = 20;
			y1 = page_rect.getTop()-20;
			x2 = x1+img.getWidth();
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		else {
			x1 = 10;
			y1 = page_rect.getRight()-10;
			x2 = x1+img.getWidth();
			y2 = y1 - img.getHeight();
			box = new Rectangle(x1,y1,x2,y2);
		}
		return box;
	}
	
}
