/*
 * Splits text into lines no wider than width pixels in two passes: the first counts rows to size
 * the array, the second repeats the same walk to fill it. A '\r' ends a line and the character
 * after it is skipped.
 */
import javax.microedition.lcdui.Font;

public final class TextWrapper
{
	public static String[] wrapText(String text, int width, Font font)
	{
		int rows = 0;
		int row_index= 0;
		int line_size = 0;
		String[] arr;

		for (int i = 0; i < text.length(); i++)
		{
			if(text.charAt(i) == '\r')
			{
				rows++;
				line_size =0;
				i++;
				continue;
			}

			line_size+= font.charWidth(text.charAt(i));
			// On overflow, i-- makes the overflowing character start the next line.
			if(line_size >width || i == text.length()-1)
			{
				if(line_size > width)
					i--;
				rows ++;
				line_size = 0;
			}
		}

		arr = new String[rows];
		line_size = 0;
		// From here on, rows holds the start index of the current line
		rows = 0;

		for (int i = 0; i < text.length(); i++)
		{
			if(text.charAt(i) == '\r')
			{
				arr[row_index++] = text.substring(rows, i);
				i++;
				rows = i + 1;
				line_size = 0;

				continue;
			}

			line_size += font.charWidth(text.charAt(i));

			if(line_size > width || i == text.length()-1)
			{
				if(line_size > width)
				{
					arr[row_index++] = text.substring(rows, i);
					// The next line starts at the overflowing character, and i-- makes the loop
					// measure it again.
					rows = i--;
				}
				else
					arr[row_index++] = text.substring(rows);

				line_size = 0;
			}
		}

		return arr;
	}
}
