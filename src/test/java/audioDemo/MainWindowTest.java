/*
 * Drives the window's controls and checks what they show or play, using test files written into
 * the working folder. Controls are found by their exact top-left position on the shell, so moving
 * one in the layout breaks these tests. Tests either call open(), whose event loop runs until the
 * shell closes, or only createContents() and then fire events by hand with notifyListeners. Files
 * a test creates are listed in angelegt and deleted after it.
 */
package audioDemo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The window's jobs, run in the working folder that surefire sets, with the sound stand-in.
 */
class MainWindowTest
{
	/**
	 * JUnit Jupiter makes a new test instance for each method by default, so each test gets a
	 * fresh window.
	 */
	private MainWindow			fenster		= new MainWindow();
	private ArrayList<File>		angelegt	= new ArrayList<File>();

	@AfterEach
	void aufräumen()
	{
		// Guards tests that never build the window, such as exitBeendetDasProgramm.
		if (fenster.shell != null)
		{
			fenster.shell.dispose();
		}
		angelegt.forEach(File::delete);
	}

	@Test
	void startListetNurDieWavDateien() throws Exception
	{
		Files.copy(Path.of(System.getProperty("basedir"), "logo.png"), Path.of("logo.png"),
				StandardCopyOption.REPLACE_EXISTING);
		angelegt.add(wav(new File("a.wav"), 8000, 16, 1, 0));
		angelegt.add(wav(new File("b.wav"), 8000, 16, 1, 0));
		angelegt.add(new File("notiz.txt"));
		Files.writeString(Path.of("notiz.txt"), "keine Audiodatei");
		// A one-element array, because the lambda may only capture effectively final locals.
		String[][] liste = new String[1][];
		// open() returns once its event loop sees the shell closed.
		Display.getDefault().asyncExec(() ->
		{
			// Runs on the UI thread once open()'s event loop takes it up.
			liste[0] = ((List) element(10, 10)).getItems();
			fenster.shell.close();
		});
		fenster.open();
		// Comparing sets ignores order, and Set.of throws on a duplicate name instead of failing
		// the assertion.
		assertEquals(Set.of("a.wav", "b.wav"), Set.of(liste[0]));
	}

	@Test
	void auswahlZeigtRateUndGröße() throws Exception
	{
		angelegt.add(wav(new File("acht.wav"), 8000, 8, 1, 1, 2, 3));
		angelegt.add(new File("kaputt.wav"));
		Files.writeString(Path.of("kaputt.wav"), "keine Audiodatei");
		fenster.createContents();
		wähle("acht.wav");
		assertEquals("8000", ((Label) element(328, 163)).getText());
		assertEquals("8", ((Label) element(353, 216)).getText());
		// A .wav file that holds text must give 0 for both values without disposing the shell.
		wähle("kaputt.wav");
		assertEquals("0", ((Label) element(328, 163)).getText());
		assertEquals("0", ((Label) element(353, 216)).getText());
		assertFalse(fenster.shell.isDisposed());
	}

	@Test
	void parameterfelderUndRegler()
	{
		fenster.createContents();
		Text unterabtastfaktor = (Text) element(10, 197);
		// Text.setText sends a Modify event itself, so unlike the slider no event is fired by hand
		// here.
		unterabtastfaktor.setText("zwei");
		assertEquals(new RGB(255, 0, 0), unterabtastfaktor.getForeground().getRGB());
		unterabtastfaktor.setText("2");
		assertEquals(new RGB(0, 0, 0), unterabtastfaktor.getForeground().getRGB());
		Slider regler = (Slider) element(106, 131);
		// Slider.setSelection sends no Selection event, so the listener is called explicitly
		// below.
		regler.setSelection(1);
		regler.notifyListeners(SWT.Selection, new Event());
		assertEquals("3", ((Label) element(163, 247)).getText());
	}

	@Test
	void playSpieltDieBearbeitetenProben() throws Exception
	{
		// With factor 2 the filter yields 500, 2000, -1000, 1000, 18500, 30000; holding keeps 500,
		// -1000, 18500; times 3 gives 1500, -3000, 55500; shifting right by 8 gives 5, -12 and
		// 216, and 216 saturates to 127.
		angelegt.add(wav(new File("ton.wav"), 8000, 16, 1, 1000, 3000, -5000, 7000, 30000, 30000));
		fenster.createContents();
		wähle("ton.wav");
		((Text) element(10, 197)).setText("2");
		((Text) element(10, 142)).setText("8");
		klicke(146, 173); // Sättigung
		klicke(146, 202); // Vorfilter
		Slider regler = (Slider) element(106, 131);
		regler.setSelection(1);
		regler.notifyListeners(SWT.Selection, new Event());
		// Removed first, so that gespielt returns null unless this Play writes the file anew.
		Files.deleteIfExists(Path.of("played.raw"));
		element(231, 240).notifyListeners(SWT.Selection, new Event()); // Play
		// Mean of two, held for two, times 3, cut to 8 bits; the loud pair saturates at 127.
		assertArrayEquals(new short[] {1280, 1280, -3072, -3072, 32512, 32512}, gespielt());
	}

	@Test
	void exitBeendetDasProgramm() throws Exception
	{
		Process prozess = new ProcessBuilder(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Beenden.class.getName()).inheritIO().start();
		// Exit code 0 only when pressing Exit ended the child JVM before its own System.exit(1).
		assertEquals(0, prozess.waitFor());
	}

	/**
	 * Presses Exit in a JVM of its own, as Exit ends the whole program.
	 */
	static class Beenden
	{
		public static void main(String[] args)
		{
			MainWindowTest test = new MainWindowTest();
			test.fenster.createContents();
			test.element(339, 240).notifyListeners(SWT.Selection, new Event());
			// Reached only when Exit did not end the program.
			System.exit(1);
		}
	}

	/**
	 * Returns the control that MainWindow placed at x, y.
	 */
	private Control element(int x, int y)
	{
		// Only direct children of the shell are searched, and the first one at that exact position
		// wins.
		for (Control control : fenster.shell.getChildren())
		{
			if (control.getBounds().x == x && control.getBounds().y == y)
			{
				return control;
			}
		}
		throw new AssertionError("no control at " + x + ", " + y);
	}

	private void wähle(String name)
	{
		List liste = (List) element(10, 10);
		// setSelection fires no event, so Selection is sent by hand to reach the window's
		// listener.
		liste.setSelection(liste.indexOf(name));
		liste.notifyListeners(SWT.Selection, new Event());
	}

	private void klicke(int x, int y)
	{
		Button box = (Button) element(x, y);
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Writes a .wav file of the given samples: 8-bit ones are unsigned, as WAVE stores them.
	 */
	static File wav(File datei, int rate, int bits, int kanäle, int... proben) throws Exception
	{
		// 8-bit samples take one byte each; any other bits value is written as 16-bit shorts of
		// two bytes.
		ByteBuffer puffer = ByteBuffer.allocate(proben.length * bits / 8)
				.order(ByteOrder.LITTLE_ENDIAN);
		for (int probe : proben)
		{
			if (bits == 8)
			{
				puffer.put((byte) probe);
			}
			else
			{
				puffer.putShort((short) probe);
			}
		}
		AudioFormat format = new AudioFormat(rate, bits, kanäle, bits > 8, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(puffer.array()), format,
				proben.length / kanäle), AudioFileFormat.Type.WAVE, datei);
		return datei;
	}

	/**
	 * Returns what the sound stand-in wrote, as 16-bit samples, or null when nothing was played.
	 */
	static short[] gespielt() throws Exception
	{
		Path raw = Path.of("played.raw");
		if (!Files.exists(raw))
		{
			return null;
		}
		// Read little-endian, the byte order of the 16-bit format that doPlay plays.
		ByteBuffer puffer = ByteBuffer.wrap(Files.readAllBytes(raw)).order(ByteOrder.LITTLE_ENDIAN);
		short[] proben = new short[puffer.remaining() / 2];
		puffer.asShortBuffer().get(proben);
		return proben;
	}
}
