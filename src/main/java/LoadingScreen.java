/*
 * Shows a full-screen loading view with a centred 90x18 bar filled to the static progress
 * percentage and sparks rising behind the fill. A 4096 event prepares the screen and stores its
 * data as the target screen name. setProgress repaints through the static instance, and run sends
 * the target event 4101 before showing it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen
{
	public boolean dirty;
	
	public static LoadingScreen instance;
	
	public static Image barImage;
	
	public static int barLeft, barTop;
	
	public String targetScreen;
	
	private static final int SPARKS = 15;
	
	public static int[] sparkX = new int[ SPARKS ], sparkY = new int[ SPARKS ];
	
	public final boolean handleEvent( int type, int param, Object data )
	{
	switch ( type )
	{
		case 2048:
		case 2050:
		case 2051:
		
		return true;
		
		case 4096:
		
		leftLabel = "";
		rightLabel = "";
		
		setSize( GameDisplay.getWidth(), GameDisplay.getHeight() );
		
		setPosition( 0, 0 );
		
		resetSparks();
		
		targetScreen = (String) data;
		
		instance = this;
		
		dirty = false;
		
		break;
		
		case 4104:

		return true;
		
		case 4103:
		
		// The dialog is redrawn only after a 256 event marks it dirty; the bar is drawn on every
		// paint.
		if ( dirty )
		{
			Fishing.drawDialog( (Graphics) data, leftLabel, rightLabel );
			
			dirty = false;
		}
		
		drawBar( (Graphics) data );
		
		break;
		
		case 256:
		
		dirty = true;
		
		break;
		
		case 1024:
		
		return false;
	}
	
	return false;
	}
	
	public static int progress;
	
	public static final void setProgress( final int value )
	{
	progress = value;
	
	// instance is set only by the 4096 event, so that event must come first.
	instance.repaint();
	
	GameDisplay.repaint();
	
	try
	{
		Thread.sleep( 1L );
	}
	catch ( final Exception exception )
	{
	}
	}
	
	public static final void drawBar( final Graphics g )
	{
	g.setColor( 0xf80011 );
	
	// progress is a percentage: 50 fills 45 of 90 pixels.
	final int width = 90, height = 18, fill = width * progress / 100;
		
	g.fillRect( barLeft, barTop, width, height );
	
	g.setColor( 0xb1b100 );
	
	g.drawRect( barLeft, barTop, width, height );
	
	g.setClip( barLeft + 1, barTop + 1, width - 2, height - 2 );
	
	g.setColor( 0xffcccc );
	
	/* Sparks behind the filled part rise upwards.
	 */
	for ( int i = 0; i < SPARKS; ++i )
	{
		final int x = sparkX[ i ];
		
		if ( x < fill )
		{
			int px = x + barLeft, py = sparkY[ i ] + barTop;
			
			g.drawLine( px + 1, py, px + 2, py );
			g.drawLine( px, py+1, px, py+2 );
			g.drawLine( px+1, py+3, px+2, py+3 );
			g.drawLine( px+3, py+1, px+3, py+2 );
			
			// Each paint lifts a drawn spark by 2 pixels, or 4 when its screen x is even.
			if ( ( px & 1 ) == 0 )
				sparkY[ i ] -= 2;
			
			sparkY[ i ] -= 2;
		}
	}
	
	// Anchor 6 is LEFT with VCENTER, so the image's left edge sits at the fill edge on the bar's
	// middle row.
	if ( barImage != null )
		g.drawImage( barImage, fill + barLeft, barTop + 9, 6 );
	}
	
	public static final void resetSparks()
	{
	// The bar position is computed only while no image is loaded, so a failed load retries on the
	// next reset.
	if ( barImage == null )
	{
		try
		{
			barImage = ByteReader.loadImage( 0x55000000104L, "res5" );
		}
		catch ( final Exception exception )
		{
		}
		
		barLeft = ( GameDisplay.getWidth() - 90 ) >> 1;
		
		barTop = ( GameDisplay.getHeight() - 18 ) >> 1;
	}
	
	progress = 1;
	
	final Random r = Fishing.random;
	
	int x = 0;
	
	final int y = 9;
	
	sparkX[ 0 ] = 0;
	
	sparkY[ 0 ] = y;
	
	for ( int i = 1; i < SPARKS; ++i )
	{
		// Gaps are 4 to 7 pixels, so the sparks span 56 to 98 pixels; any past the fill stays
		// hidden.
		sparkX[ i ] = ( x += 4 + ( r.nextInt() & 3 ) );
		
		sparkY[ i ] = y;
	}
	}
	
	public final void run()
	{
	GameDisplay.getScreen( targetScreen ).handleEvent( 4101, 0, null );
	
	GameDisplay.showScreen( targetScreen, null );
	}
}
