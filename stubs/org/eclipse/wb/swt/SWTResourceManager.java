// Stand-in for WindowBuilder's SWTResourceManager, which no package registry serves: only the one
// method that MainWindow calls.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager
{
	// Each font is made once and kept for the program's life, as several labels share one.
	private static Map<String, Font>	fonts	= new HashMap<String, Font>();

	/**
	 * Returns the font of the given name, height and style on the current display.
	 */
	public static Font getFont(String name, int height, int style)
	{
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null)
		{
			font = new Font(Display.getCurrent(), name, height, style);
			fonts.put(key, font);
		}
		return font;
	}
}
