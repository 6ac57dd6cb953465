import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CastingScreen extends Widget
{
	public int count;
	
	public int sequence[];
	
	/* String representation of the
	 * key sequence needed to win
	 * the minigame.
	 */
	public String hint = "";
	
	/* Full length of the gauge.
	 */
	public static int trackLength;
	
	/* Current gauge length,
	 * updated in update().
	 */
	public static int gauge;
	
	/* Keyboard key codes.
	 */
	public static final int[] keyCodes = { 2, 4, 8, 16, 32 };
	
	/* Labels of the key codes.
	 */
	public static final String[] letters = { "A", "B", "C", "D", "E" };
	
	/* Number of 200-unit steps needed
	 * to cover the track.
	 */
	public static int stepCount;

	/* Position of the next expected key
	 * in the sequence.
	 */
	private int index;
	
	/* True while the final countdown runs.
	 */
	private boolean waiting;
	
	/* Set to 1 once the whole
	 * sequence was entered.
	 */
	private int state;
	
	/* If true, input and updates
	 * are ignored.
	 */
	public static boolean paused;
	
	/* Vertical offset of the icon image,
	 * see updateOffset().
	 */
	public int offsetY;
	
	/***	************************	***/
	/***	Drawing					***/
	/***	************************	***/
	
	/* Minigame resources.
	 */
	public static final long[] resourceIds = { 0xfd0000004d9L, 0x14a90000020eL, 0x16b700000232L, 0x196000000111L };
	
	/* Animated arrow frames.
	 */
	public Image frames[];
	
	/* Number of animation frames.
	 */
	public static int cycleLength = 2;
	
	/* Arrows background image.
	 */
	public Image frameImage;
	
	/* Current animation frame,
	 * -1 before the first tick.
	 */
	private int frame;
	
	/* Number of animation ticks.
	 */
	private int ticks;
	
	/* Icon image.
	 */
	public Image iconImage;
	
	public static final int[][] iconOffsets = { { 41 * 2, 34 * 2 }, { 36 * 2, 24 * 2 }, { 32 * 2, 20 * 2 } };
	
	public static final int[][] arrowOffsets = { { 37, 26 }, { 37, 27 }, { 33, 26 } };
	
	public BitmapFont font;
	
	/* Tick accumulators used by update().
	 */
	public long accum250, accum200, accum25;
	
	/* 5 second countdown accumulator.
	 */
	public long countdown;
	
	public boolean failed = false;

	/***	************************	***/
	/***	Constructor				***/
	/***	************************	***/
	
	public CastingScreen()
	{
	/* Length of the gauge.
	 */
	trackLength = 118;
	
	setSize( GameDisplay.getWidth(), GameDisplay.getViewHeight() - 10 );
	
	eventMask = 23870;

	index = 0;

	paused = false;

	frame = -1;
	
	/* Round the step count up.
	 */
	stepCount = trackLength / 200;
	
	// 118 / 200 rounds down to 0, and the remainder check lifts it to 1.
	if ( ( trackLength % 200 ) != 0 )
		++stepCount;
	}

	/***	************************	***/
	/***	Events handler			***/
	/***	************************	***/
	
	public final void onStart( int type )
	{
	pickSequence();

	updateOffset();
	}
	
	public final boolean handleEvent( int type, int param, Object data )
	{
	switch ( type )
	{
	/* Route keypresses
	*/
	case 2048:
	
		// While input is locked or scoring, the key is left unhandled; the failed and paused
		// states swallow it instead.
		if ( FishingScreen.inputLocked || FishingScreen.scoreMode )
			return false;
	
		if ( failed )
			return true;
			
		if ( paused )
			return true;
			
		// Keys pressed after the sequence is complete are swallowed, but they still notify the
		// owner.
		if ( index < sequence.length )
		{
			if ( matchesKey( param, sequence[ index ] ) )
			{
				++index;
				
				// in case it is complete...
				if ( isComplete() )
				{
					hint = "";
					
					// ...mark the round as won and start the final countdown.
					state = 1;
					startCountdown();
				}
			}
			else
			{
				failed = true;
				
				// Restarting accum250 makes the failed state last a full 250 ms from the wrong
				// key. index is kept, so the same key is expected again.
				accum250 = 0;
			}
			
			updateOffset();
		}
		
		// signalize key event
		notifyOwner();
		
		return true;
	
	/* Release resources
	 */
	case 8193:
		frames = null;
		
	// 8193 falls through to here, so it drops the arrow frames as well; 8195 keeps them.
	case 8195:
		// release resources
		iconImage = null;
		frameImage = null;
		font = null;
		
		setContent( 0, null );
		
		return true;
	
	case 8194:

		// Any failure is swallowed, which leaves the images not yet assigned and the font null.
		try
		{
			// Reset struct variables first
			accum250 = 0;
			accum200 = accum25 = countdown = 0;
			
			iconImage = null;
			frameImage = null;
		
			int idx = 0x00;
			
			// The image order follows resourceIds: background, the two arrow frames, then the
			// icon.
			final Image[] images = ByteReader.loadImages( resourceIds, "res5" );
			
			frameImage = images[ idx++ ];
			
			frames = new Image[ cycleLength ];
			
			for ( int i = 0; i < frames.length; ) frames[ i++ ] = images[ idx++ ];
			
			iconImage = images[ idx ];

			font = BitmapFont.load( "arrowsfont" );

			BitmapFont.load( "defaultfont" );

			setContent( 3, SpotView.createSceneImage() );
		}
		catch ( Exception exception )
		{
		}

		return true;
	
	case 8196:
		paintSequence( (Graphics) data );
		
		return true;
		
	default:
		return false;
	}
	}
	
	/***	************************	***/
	/***	Input						***/
	/***	************************	***/
	
	/* This method is used to combine
	 * arrow keys or HW input and D-Pad
	 * touch areas.
	 */
	public final boolean matchesKey( int param, int key )
	{
	boolean ret = false;
	
	// Each key code also accepts one alternative param value. A key outside the five codes never
	// matches.
	switch ( key )
	{
		case 2:   ret = param == key || param == 256; break;
		case 4:   ret = param == key || param == 16384; break;
		case 8:   ret = param == key || param == 1024; break;
			
		case 16:  ret = param == key || param == 4096; break;
		case 32:  ret = param == key || param == 2048; break;
	}
	
	return ret;
	}
	
	/***	************************	***/
	/***	Drawing					***/
	/***	************************	***/
	
	public final void paintSequence( Graphics g )
	{
	/* Store graphics clip to restore
	 * it at the end.
	 */
	long clip = packClip( g );
	
	// Every return path below restores the saved clip.
	g.setClip( 0, 0, width, height );
	
	/* Use the first frame until
	 * the animation has started.
	 */
	final int anim = ( frame == -1 ) ? 0 : frame;
	
	/* Draw the icon.
	 */
	g.drawImage( iconImage, width - iconOffsets[ 0 ][ 0 ], offsetY + iconOffsets[ 0 ][ 1 ], Graphics.RIGHT | Graphics.TOP );
	
	/* Draw the arrows background.
	 */
	g.drawImage( frameImage, width, height, Graphics.RIGHT | Graphics.BOTTOM );
	
	g.drawImage( frames[ anim ], width - arrowOffsets[ 0 ][ 0 ], height - arrowOffsets[ 0 ][ 1 ], Graphics.RIGHT | Graphics.BOTTOM );
	
	/***	****************	***/
	
	/* Don't keep the glyphs visible if
	 * the hint string is empty.
	 */
	if ( hint.equals( "" ) )
	{
		Widget.unpackClip( g, clip );
		
		return;
	}

	/* Don't indicate any key
	 * while waiting or locked.
	 */
	if ( waiting || FishingScreen.inputLocked )
	{
		Widget.unpackClip( g, clip );
		
		return;
	}

	/* Nothing to show before
	 * the first animation frame.
	 */
	if ( frame == -1 )
	{
		Widget.unpackClip( g, clip );

		return;
	}
	
	/***	****************	***/
	/***	Sequence string		***/
	/***	****************	***/
	
	final int len = count;
	
	final char text[] = buildLabels( len );

	{
		int frameHeight = height;

		// level indicator
		int light = (int) ( 2 * ( 5000 - countdown ) ) / 240;

		Image img = FishingController.barImage;
		
		int imgSize = img.getHeight() - 6;
		
		int imgWidth = img.getWidth();
		final int y = frameHeight - light - imgSize * 2;

		{
			int x = 1;
			final long inner = packClip( g );
			
			g.setClip( x, y, imgWidth, imgSize );			

			g.drawImage( img, x, y, 20 );
		
			// This shows whole seconds left plus one: countdown 0 shows ":06", and 4500 shows
			// ":01".
			String timeStr = ":0" + ( ( 5000 - countdown + 1000 ) / 1000 );

			Fishing.defaultFont.drawString( g, x + (imgWidth >> 1), y + 3, timeStr, 1, 1 );
			
			Widget.unpackClip( g, inner );

			int j = y + imgSize;

			g.setColor( 0x699eb2 );
			
			g.fillRect( x, j, imgWidth, light );

			g.setColor( 0x9fcfcd );

			// borders
			g.drawLine( x, j, x, j+light-1 );
			g.drawLine( x+imgWidth-1, j, x+imgWidth-1, j+light-1 );
			
			g.setColor( 0x73bab1 );

			if ( light > 2 )
				g.drawLine( x+2, j+1, x+2, j+1+light-3 );
				
			for ( int jj = j + light - 1; jj > j + 1; jj -= 7  )
			{
				g.setColor( 0x9fcfcd );
				
				g.drawLine( x+1, jj, x+1+3, jj );
				
				g.setColor( 0xffffff );

				// middle dash
				g.drawLine( x+2, jj, x+2, jj );
			}
			
			{
				int top = y + imgSize + light;

				g.setClip( x, top, imgWidth, imgSize );
				
				g.drawImage( img, x, top - 6, 20 );
				
				Widget.unpackClip( g, inner );
				
				// This gives one 14-pixel slot per key after the current one; for example, count 5
				// and index 1 give 42.
				int cc = 14 * ( count - index - 1 );
				
				final int textX = x + imgWidth, textY = top + ( ( imgSize - 5 ) >> 1 );

				g.setColor( 0x24aae2 );
				
				g.fillRect( textX, textY, cc, 5 );
				
				g.setColor( 0x72fdfe );
				
				g.drawLine( textX, textY, textX + cc - 1, textY );
				
				g.drawLine( textX, textY + 5 - 1, textX + cc - 1, textY + 5 - 1 );
				
				g.setColor( 0x5cffee );
				
				g.drawLine( textX, textY + 1, textX + cc - 1, textY + 1 );
				
				g.setColor( 0x28b9f7 );
				
				g.drawLine( textX, textY + 3, textX + cc - 1, textY + 3 );

				StringBuffer buf = new StringBuffer( "P" );
				
				int rx = textX + 6 + 1, ry = textY + 5 + 2;
				
				// The current key is drawn centred over the image, and the remaining keys follow
				// at 14-pixel steps starting from rx.
				buf.setCharAt( 0, text[ index ] );
				
				drawLabel( g, index, buf.toString(), x + ( imgWidth >> 1 ), textY + 3 );
				
				for ( int i = index + 1; i < len; ++i )
				{
					buf.setCharAt( 0, text[ i ] );
					
					drawLabel( g, i, buf.toString(), rx, ry );
					
					rx += 14;
				}
			}
		}
	}
	
	Widget.unpackClip( g, clip );
	}

	private void drawLabel( Graphics g, int index, String label, int x, int y )
	{
	if ( index < this.index )
		return;
	
	font.drawString( g, x, y, label, 1, 4 );
	}

	public final char[] buildLabels( int len )
	{
	char[] text = new char[ len ];

	for ( int i = 0; i < len; ++i )
	{
		text[ i ] = 'K';
		
		// Code 2, and any code not listed, keeps the default 'K'.
		switch ( sequence[ i ] )
		{
			case 4:
				text[ i ] = 'L';
				break;
				
			case 8:
				text[ i ] = 'M';
				break;
			
			case 16:
				text[ i ] = 'N';
				break;
			
			case 32:
				text[ i ] = 'O';
				break;
		}
		
		// The current key gets a glyph five codes lower ('K'..'O' become 'F'..'J'), or 'P' after a
		// wrong key.
		if ( i == index )
		{
			if ( failed )
				text[ i ] = 'P';
			else
				text[ i ] -= 5;
		}
	}

	return text;
	}

	/***	************************	***/
	/***	Helpers					***/
	/***	************************	***/
	
	public final void resetRound()
	{
	paused = waiting = false;
	
	state = 0;

	failed = false;
	}
	
	public final void resetAll()
	{
	hint = "";
	
	gauge = trackLength;
	
	// state, failed, waiting and paused are cleared by resetRound, not here.
	accum25 = countdown = ticks = index = 0;

	frame = -1;
	}
	
	private boolean isComplete()
	{
	if ( index == sequence.length )
		return true;
	
	return false;
	}		
	
	private void pickSequence()
	{
	/* Heavier fish need longer
	 * key sequences.
	 */
	if ( BiteModel.fishWeight <= 32 )
		count = 3;
	else if ( BiteModel.fishWeight <= 64 )
		count = 4;
	else if ( BiteModel.fishWeight <= 96 )
		count = 5;
	else if ( BiteModel.fishWeight <= 128 )
		count = 6;
	else if ( BiteModel.fishWeight <= 192 )
		count = 7;
	else
		count = 8;
	
	final int len = count;
	
	sequence = new int[ len ];
	
	for ( int i = 0; i < len; ++i )
	{
		int n = Fishing.randomInt( 4 );
		
		sequence[ i ] = keyCodes[ n ];
		
		// hint is only appended to, so it must be cleared beforehand, as resetAll and completion
		// do. For example, three keys give "A C B ".
		hint += letters[ n ] + " ";
	}
	}
	
	private void startCountdown()
	{
	/* Start the final 5 second wait.
	 */
	waiting = true;
	
	countdown = 0;
	}
	
	private void updateOffset()
	{
	// The division runs first: count 3 gives 50 / 3 = 16, so offsetY steps through 48, 32, 16, 0
	// as keys are entered.
	if (count > 0)
	offsetY = 50 / count * (count - index);
	else	
	offsetY = 50;
	}
	
	private final boolean accumulate250( final long delta )
	{
	boolean ret = false;
	
	accum250 += delta;
	
	// The remainder is kept so no time is lost. Several periods in one delta still return true
	// only once; for example, 230 + 70 leaves 50.
	while ( accum250 >= 250 )
	{
		accum250 -= 250;
		
		ret = true;
	}
	
	return ret;
	}
	
	private final boolean accumulate200( final long delta )
	{
	boolean ret = false;
	
	accum200 += delta;
	
	while ( accum200 >= 200 )
	{
		accum200 -= 200;
		
		ret = true;
	}
	
	return ret;
	}
	
	private final boolean accumulate25( final long delta )
	{
	boolean ret = false;
	
	accum25 += delta;
	
	while ( accum25 >= 25 )
	{
		accum25 -= 25;
		
		ret = true;
	}
	
	return ret;
	}
	
	private final boolean accumulate5000( final long delta )
	{
	boolean ret = false;
	
	// countdown doubles as this accumulator, so it climbs through 0..4999 while the round runs.
	// The gauge, the light bar and the timer all read it.
	countdown += delta;
	
	while ( countdown >= 5000 )
	{
		countdown -= 5000;
		
		ret = true;
	}
	
	return ret;
	}
	
	/***	************************	***/
	/***	Backend					***/
	/***	************************	***/
	
	public final void update( final long delta )
	{
	/* Do not check the input
	 * when a minigame is not active.
	 */
	if ( FishingScreen.scoreMode || paused )
		return;

	if ( failed )
	{
		if ( accumulate250( delta ) )
			failed = false;
	}

	/*	Every 200ms				*/
	
	if ( !waiting )
	{
		if ( accumulate200( delta ) )
		{
			/* Advance the animation frame.
			 */
			++frame;
			
			++ticks;
			
			updateOffset();
				
			// The frame wraps at cycleLength, which indexes the two loaded arrow frames.
			if ( frame == CastingScreen.cycleLength )
				frame = 0;

			notifyOwner();
		}
	}

	/*	Every 25ms				*/

	if ( accumulate25( delta ) && !waiting )
	{
		// There are two truncating steps: countdown 2500 gives 50 percent, then 118 * 50 / 100 =
		// 59.
		gauge = (int) ( ( 100 * ( 5000 - countdown ) ) / 5000 );
		
		gauge = ( trackLength * gauge ) / 100;
		
		notifyOwner();
	}
	
	/*	Every 5 sec				*/
	
	if ( accumulate5000( delta ) )
	{
		if ( waiting )
		{
			// Reset all initial settings
			resetAll();
			
			// 1 = the sequence was completed
			int successfullyCaught = state == 1 ? 1 : 0;
			
			if ( state == 1 )
			{
				deactivate();
				
				paused = true;
				
				forward( 1073741830, successfullyCaught, null );
			}
		}
		else
		{
			// time's up
			gauge = 0;
			
			// paused blocks input and update() from here on, and only resetRound clears it.
			paused = true;
			
			notifyOwner();
			
			startCountdown();
			
			forward( 1073741829, 0, null );
		}	
	}
	}

}
