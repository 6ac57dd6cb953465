/*
 * Builds and paints a fish log screen in one of two layouts chosen by Fishing.difficulty. The
 * constructor gathers all data up front: ranked FishEntry records for difficulty 2, or per-slot
 * label and value strings plus a summed total from GameClock otherwise, along with fonts, row
 * images and column positions. handleEvent then routes paint events to paintEntries or paintList
 * using that prepared state. Every weight shown here is packed, with the size in the low four bits
 * and the quantity in the bits above.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingLog extends Widget
{
	/**
	 * Row background drawn at both row ends, whose height sets rowHeight; highlightImage takes its
	 * place on the player's own ranked row.
	 */
	public Image rowImage;
	public Image highlightImage;

	public BitmapFont defaultFont;
	public BitmapFont blackFont;
	
	public int listLeft;
	public int barWidth;
	public int rowHeight;
	public int valueX;
	public int titleX;

	/**
	 * Current page, 1-based; paintEntries shows entries 8 * (page - 1) up to eight more.
	 */
	public int page;
	public int pageCount;
	public String[] labels;
	/**
	 * Parallel to labels by slot index; a slot stays null when its clock weight is 0xffffffff.
	 */
	public String[] values;
	public int entryCount;

	public String totalText;

	public FishEntry[] entries;

	public FishingLog()
	{
		entries = FishLog.rank(FishLog.getInstance().records);
		
		setPosition(0, 0);
		setSize(GameDisplay.getWidth(), GameDisplay.getHeight() - 10);
		setContent(1, null);

		// Only difficulty 2 sets pageCount from the log stage: stage 0 gives 4 pages and stage 1
		// gives 2.
		if(Fishing.difficulty == 2)
		{
			switch(FishLog.getInstance().stage)
			{
				case 0:
					pageCount = 4;
					break;

				case 1:
					pageCount = 2;
					break;

				default:
					break;
			}
		}
		else pageCount = 1;

		defaultFont = BitmapFont.load("defaultfont");
		blackFont = BitmapFont.load("blackfont");

		try
		{
			rowImage = Image.createImage("/pop3.png");
			highlightImage = Image.createImage("/pop5.png");
		}
		catch(IOException ignored) { }

		rowHeight = rowImage.getHeight();
		
		// Example: with listLeft 70, valueX is 71 and barWidth is width - 73, so the value bar
		// ends two pixels short of the right edge.
		listLeft = 70;
		valueX = listLeft + 1;
		barWidth = width - (2 + valueX);

		titleX = FishingController.pointerImage.getWidth() - 6;

		StringBuffer info;
		GameClock clock;
		
		// Calculate values
		entryCount = 0;
		labels = new String[5];
		values = new String[5];

		clock = GameClock.getInstance();
		
		int total = 0;
		
		for(int i = 0; i < 5; i++)
		{
			// 0xffffffff is int -1 and marks a slot with no record, so neither the label nor the
			// value is filled for it.
			if(clock.perFishHigh[i] != 0xffffffff)
				labels[i] = clock.perFishHigh[i] == 0x1000 ? GameDisplay.getString(62) : GameDisplay.getString(83);

			info = new StringBuffer("");
			
			if(clock.bestWeights[i] != 0xffffffff)
			{
				entryCount++;
				// Packed values are added as plain ints, so size nibbles carry into the quantity:
				// 0x19 + 0x18 = 0x31, which shows quantity 3 and size 1.
				total += clock.bestWeights[i];
				
				// Unpacking example: 0x25 gives size 5 and quantity 2.
				int size = clock.bestWeights[i] & 0xf;
				int quantity = clock.bestWeights[i] >> 4;
				
				info.append(quantity);
				info.append(' ');
				// A quantity of exactly 1 takes string 188 and any other count takes string 84.
				if(quantity == 1)
					info.append(GameDisplay.getString(188));
				else info.append(GameDisplay.getString(84));
				info.append(' ');
				info.append(size);
				info.append(' ');
				info.append(GameDisplay.getString(85));
				
				values[i] = info.toString();
			}
		}

		info = new StringBuffer("");

		int size = total & 0xf;
		int quantity = total >> 4;
		
		info.append(quantity);
		info.append(' ');
		if(quantity == 1)
			info.append(GameDisplay.getString(188));
		else info.append(GameDisplay.getString(84));
		info.append(' ');
		info.append(size);
		info.append(' ');
		info.append(GameDisplay.getString(85));

		totalText = info.toString();
		
		if(Fishing.difficulty == 2)
		{
			// playerRank is 1-based (paintEntries highlights playerRank - 1), with eight
			// entries per page, e.g. index 10 gives page 2 and index 8 page 1, capped at pageCount.
			page = ((FishLog.playerRank - 1) / 8) + 1;
			page = page >= pageCount ? pageCount : page;
		}
		else page = 1;
	}

	public final boolean handleEvent(int eventType, int eventNumber, Object eventData)
	{
		switch(eventType)
		{
			case 8193:
				// Event 8193 drops both image references, so no later paint may run after it.
				rowImage = null;
				highlightImage = null;
				break;

			case 8196:

				if(Fishing.difficulty == 2)
					paintEntries((Graphics)eventData);
				else paintList((Graphics)eventData);
				
				return true;
		}

		return false;
	}
	
	private void paintEntries(Graphics g)
	{
		String temp;
		
		// Start and end indices of the fish records on this page.
		int start = 8 * (page - 1);
		// Caps the page at eight entries, e.g. 11 entries on page 2 gives start 8 and end 11.
		int end = start + (entries.length - start < 8 ? entries.length - start : 8);
		
		Fishing.drawDialog(g, GameDisplay.getString(86), GameDisplay.getString(87));
		
		int y = 0;
		y = y + (FishingController.pointerImage.getHeight() + 4);

		for(int i = start; i < end; i++)
		{
			if(i == (FishLog.playerRank - 1))
			{
				// Anchor 20 is TOP|LEFT and 24 further on is TOP|RIGHT, so the image caps the left
				// edge here and the right edge at width - 2.
				g.drawImage(highlightImage, 0, y, 20);

				g.setColor(0xffffff);
				g.fillRect(10, y, 60, rowHeight);

				temp = " " + entries[i].number + " ";
				temp += GameDisplay.getString(entries[i].nameId);

				blackFont.drawString(g, 8, y + 1, temp);

				g.drawImage(highlightImage, width - 2, y, 24);

				g.fillRect(listLeft + 1, y, barWidth - 4, rowHeight);

				// value % 16 matches the & 0xf unpacking as long as value is non-negative.
				temp = "" + (entries[i].value >> 4) + " " +
				GameDisplay.getString(84) + " " + (entries[i].value % 16) + " " +
				GameDisplay.getString(85);

				blackFont.drawString(g, listLeft + 5, y + 1, temp);			
			}
			else
			{
				g.drawImage(rowImage, 0, y, 20);

				g.setColor(0x000000);
				g.fillRect(10, y, 60, rowHeight);

				temp = " " + entries[i].number + " ";
				temp += GameDisplay.getString(entries[i].nameId);

				defaultFont.drawString(g, 8, y + 1, temp);

				g.drawImage(rowImage, width - 2, y, 24);

				g.fillRect(listLeft + 1, y, barWidth - 4, rowHeight);

				temp = "" + (entries[i].value >> 4) + " " +
				GameDisplay.getString(84) + " " + (entries[i].value % 16) + " " +
				GameDisplay.getString(85);

				defaultFont.drawString(g, listLeft + 5, y + 1, temp);
			}
			
			y = y + rowHeight + 2;
		}
	}

	public final void paintList(Graphics g)
	{
		int y = 0;

		g.drawImage(FishingController.pointerImage, 0, y, 20);
		defaultFont.drawString(g, titleX, 6, GameDisplay.getString(86), 2, 1);

		y = y + (FishingController.pointerImage.getHeight() + 2);

		for(int i = 0; i < entryCount; i++)
		{
			g.drawImage(rowImage, 0, y, 20);

			g.setColor(0x000000);
			g.fillRect(10, y, 60, rowHeight);

			defaultFont.drawString(g, 8, y + 1, labels[i]);

			g.drawImage(rowImage, width - 2, y, 24);

			g.fillRect(listLeft + 1, y, barWidth - 4, rowHeight);

			defaultFont.drawString(g, valueX + 5, y + 1, values[i]);
			
			y = y + rowHeight + 2;
		}
		
		// Leaves one blank row-height gap between the listed slots and the total row.
		y = y + (rowHeight + 2);

		g.drawImage(rowImage, 0, y, 20);

		g.setColor(0x000000);
		g.fillRect(10, y, 60, rowHeight);

		defaultFont.drawString(g, 8, y + 1, GameDisplay.getString(88));

		g.drawImage(rowImage, width - 2, y, 24);

		g.fillRect(listLeft + 1, y, barWidth - 4, rowHeight);

		defaultFont.drawString(g, valueX + 5, y + 1, totalText);
	}
}
