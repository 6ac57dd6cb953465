/*
 * Shows a 78x56 panel on the fishing map whose behaviour depends on the shared
 * FishingMapScreen.viewMode. In mode 0 left and right pick one of two images, kept in the static
 * selectedIndex, and confirming sets viewMode to 1 and forwards an event to the owner. In any
 * other mode the image becomes a map with six spot markers from FishingMapScreen.selectedLake.
 * Arrow keys then move selected through findNeighbor, and confirming opens the load screen toward
 * casting and calls Fishing.setLocation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AimScreen
extends Widget
{
	/**
	 * Static, so the choice made in mode 0 outlives this instance; it indexes images and is passed
	 * to Fishing.setLocation.
	 */
	public static int selectedIndex;

	/**
	 * Index of the highlighted spot; findNeighbor and paintMap index spots with it, so it must
	 * stay within 0 to 5.
	 */
	public int selected;

	public int frame;                        /* Frame number.       0 = 1st frame,      ... 2 = last frame */

	/* Static control images.
	*/
	public Image images[] = ByteReader.loadImages( new long[] { 0x3510000026eL, 0x351L }, "res1" );

	/***	************************	***/
	/***	Constructor				***/
	/***	************************	***/
	
	public AimScreen()
	{
	  setContent( 1, null );

	  setSize( 78, 56 );

	  setPosition( 25, 18 );

	// Highlight the appropriate panel.
	if ( FishingMapScreen.viewMode == 0 )
	{
		// In hard mode the panel stays on the saved level, since left and right are ignored there;
		// otherwise it starts on the first image.
		if ( Fishing.difficulty == 2 )
			selectedIndex = Fishing.savedLevel;
		else
			selectedIndex = 0;
	}
	else
	  selected = Fishing.spotIndex;

	  eventMask = 23871;
	}

	/***	************************	***/
	/***	Routing						***/
	/***	************************	***/
	
	public final boolean handleEvent( final int type, int param, Object data )
	{
	switch ( type )
	{
	case 8193:

		// After this event images is null, so no paint may follow it.
		for ( int index = 0; index < images.length; ++index ) images[ index ] = null;

		images = null;

		return true;

	// Painting breaks out to the final return true, while key events run notifyOwner and return
	// false.
	case 8196:
		paintMap( (Graphics) data );
		
		break;
		
	// move view selector
	case 2048:
		
		switch ( param )
		{
			
			case 2:
			case 256:
			{
				if (FishingMapScreen.viewMode != 0) {

					int dest = findNeighbor( 2 );

					// findNeighbor returns -1 when no spot lies that way, so the selection stays
					// put.
					selected = dest >= 0 ? dest : selected;

				}

				break;
			}
				
			case 8:
			case 1024:
				if (FishingMapScreen.viewMode != 0) {
					int dest = findNeighbor( 8 );

					selected = dest >= 0 ? dest : selected;
				} else {
					// At the first image, or in hard mode, the key does nothing.
					if ( selectedIndex == 0 || Fishing.difficulty == 2 )
						break;

					final int index = selectedIndex;

					// decrease: previous = -1
					selectedIndex = FishingController.clamp( index, -1 /* increment */, 0 /* min */, 1 /* max */ );
				}
				break;
			
			case 16:
			case 4096:
				if (FishingMapScreen.viewMode != 0) {
					int dest = findNeighbor( 16 );

					selected = dest >= 0 ? dest : selected;
				} else {
					if ( selectedIndex == 1 || Fishing.difficulty == 2 )
						break;

					final int index = selectedIndex;

					// increase selected index
					selectedIndex = FishingController.clamp( index, +1 /* increment */, 0 /* min */, 1 /* max */ );
				}
				break;
			
			case 4:
			case 16384:
			{
				if (FishingMapScreen.viewMode != 0) {
					int dest = findNeighbor( 4 );

					selected = dest >= 0 ? dest : selected;										
				}

				break;
			}

			/*
			 * Confirm the selection.
			 */
			case 1:
			case 32:
			case 2048:
			
				if ( FishingMapScreen.viewMode == 0 )
				{
					// hard mode only
					if ( Fishing.difficulty == 2 )
					{
						// In hard mode only the saved level can be confirmed; any other choice
						// leaves the panel open.
						if ( selectedIndex != Fishing.savedLevel )
							break;
					}

					// hard mode only
					if ( Fishing.difficulty == 2 )
					{
						if ( selectedIndex == 0 )
							FishLog.getInstance().startStage( 0 );
						else if ( selectedIndex == 1 )
							FishLog.getInstance().startStage( 1 );
					}

					FishingMapScreen.viewMode = 1;

					forward( 1073741832, 0, null );
				}
				else
				{
					// When a pending load is consumed, picking the current spot returns to casting
					// without moving the clock or calling setLocation or notifyOwner; any other
					// spot advances the clock by 15 first.
					if ( FishingMapScreen.castingActive && FishingMapScreen.loadPending )
					{
						FishingMapScreen.loadPending = false;
						
						/* Same spot as the current one:
						 * switch straight to casting.
						 */
						if ( Fishing.spotIndex == selected )
						{
							Fishing.pendingMenuState = 3;

							GameDisplay.showScreen( "load", "casting" );

							return true;
						}

						GameClock.getInstance().advanceTime( 15 );
					}

					if ( FishingScene.bigFishShown )
					{
						FishingScene.bigFishShown = false;
						
						FishingScene.tutorialMode = true;
					}

					final GameClock clock = GameClock.getInstance();

					// Set only in hard mode when the clock reads day 1, 6:00 exactly.
					if ( Fishing.difficulty == 2 && clock.day == 1 && clock.hour == 6 && clock.minute == 0 )
						FishingScene.nothingCaughtPending = true;
					else
						FishingScene.nothingCaughtPending = false;

					// load
					GameDisplay.showScreen( "load", "casting" );

					// spot, location
					Fishing.setLocation( selectedIndex, selected );
				}

				break;
		}
	
		// signalize key event
		notifyOwner();
		
		return false;
	}

	return true;
	}
	
	public final void animate()
	{
	if ( FishingMapScreen.viewMode != 0 )
		if ( ++frame > 2 ) frame = 0;
	
	// signalize animation step
	notifyOwner();
	}
	
	/***	************************	***/
	/***	Drawing					***/
	/***	************************	***/
	
	public final void paintMap( final Graphics g )
	{
	  final long clip = packClip( g );

	/* Draw the panel frame.
	*/
	  FishingController.drawFrame( g, 0, 0, 78, 56, 12, 12, true, 78, 56 );
  
	/* Draw the selected image in the middle of the panel.
	*/
	  g.drawImage( images[ selectedIndex ], 39, 28, Graphics.VCENTER | Graphics.HCENTER );
	
	/*	Draw the spot markers.				*/
  
	if (FishingMapScreen.viewMode == 1) {
	  // map origin
	  final int x = 39 - ( images[ selectedIndex ].getWidth() >> 1 ), y = 28 - ( ( images[ selectedIndex ].getHeight() >> 1 ) );

	  int index = 0;
	  
	  final FishTable[] spots = FishingMapScreen.selectedLake.spots;

	  // Exactly six markers are drawn, relative to the image's top left: with a 60x40 image the
	  // origin is (9, 8), so a spot at (10, 5) gets a 6 pixel dot centred at (19, 13).
	  for ( ; index < 6; ++index )
	  {
		// current
		if ( index == selected )
		{
			g.setColor( 0x33e032 );
			
			g.fillArc( x + spots[ index ].x - 3, y + spots[ index ].y - 3, 6, 6, 0, 360 );
			// At frame 2 the ring starts 5 pixels before the centre and is 10 wide, so it pulses
			// around the dot.
			g.drawArc( x + spots[ index ].x - 3 - frame, y + spots[ index ].y - 3 - frame, 6 + ( frame << 1 ), 6 + ( frame << 1 ), 0, 360 );
		}
		else
		{
			g.setColor( 0xdd2211 );
			
			g.fillArc( x + spots[ index ].x - 3, y + spots[ index ].y - 3, 6, 6, 0, 360 );
		}
	  }
	}
	
	Widget.unpackClip( g, clip );
	}
	
	/***	************************	***/
	/***	Helpers					***/
	/***	************************	***/
	
	// the position of the neighbor location
	public final int findNeighbor( final int direction )
	{
	// Stays -1 when every spot is excluded.
	int result = -1;

	final FishTable[] spots = FishingMapScreen.selectedLake.spots;

	// true marks a spot as excluded; the current spot starts out excluded.
	final boolean[] excluded = new boolean[ 6 ];

	excluded[ selected ] = true;

	int currentX = spots[ selected ].x, currentY = spots[ selected ].y, i;

	switch ( direction )
	{
		case 2:

			for ( i = 0; i < 6; ++i )
			{
				if ( excluded[ i ] ) continue;

				// Direction 2 keeps spots with smaller y whose vertical gap is at least the
				// horizontal one: from (20, 30), (25, 10) stays since 20 >= 5, while (50, 25) is
				// dropped since 5 < 30.
				if ( spots[ i ].y >= currentY )
				{
					excluded[ i ] = true;

					continue;
				}
				
				// skip spots that are more sideways than above
				if ( Math.abs( spots[ i ].y - currentY ) < Math.abs( spots[ i ].x - currentX ) )
					excluded[ i ] = true;
			}

			break;

		// Direction 4 mirrors this downward; 8 and 16 keep spots left or right whose horizontal
		// gap is at least the vertical one.
		case 4:

			for ( i = 0; i < 6; ++i )
			{
				if ( excluded[ i ] ) continue;

				if ( spots[ i ].y <= currentY )
				{
					excluded[ i ] = true;

					continue;
				}
				
				// skip spots that are more sideways than below
				if ( Math.abs( spots[ i ].y - currentY ) < Math.abs( spots[ i ].x - currentX ) )
					excluded[ i ] = true;
			}

			break;

		case 8:

			for ( i = 0; i < 6; ++i )
			{
				if ( excluded[ i ] ) continue;

				if ( spots[ i ].x >= currentX )
				{
					excluded[ i ] = true;

					continue;
				}

				// skip spots that are more vertical than to the left
				if ( Math.abs( spots[ i ].y - currentY ) > Math.abs( spots[ i ].x - currentX ) )
					excluded[ i ] = true;
			}

			break;

		case 16:

			for ( i = 0; i < 6; ++i )
			{
				if ( excluded[ i ] ) continue;

				if ( spots[ i ].x <= currentX )
				{
					excluded[ i ] = true;

					continue;
				}
				
				// skip spots that are more vertical than to the right
				if ( Math.abs( spots[ i ].y - currentY ) > Math.abs( spots[ i ].x - currentX ) )
					excluded[ i ] = true;
			}

			break;
	}

	// The nearest remaining spot wins; on equal distance the lower index is kept because the test
	// is strict.
	int minDistance = Integer.MAX_VALUE;

	for ( i = 0; i < 6; ++i )
	{
		if ( excluded[ i ] ) continue;

		final int dist = FishingController.distance( currentX, currentY, spots[ i ].x, spots[ i ].y );

		if ( dist < minDistance )
		{
			result = i;

			minDistance = dist;
		}
	}

	return result;
	}
}
