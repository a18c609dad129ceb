/*
 * Plays small wav files written into a temporary folder through StdAudio.doPlay and compares each
 * played sample with hand-worked values for holding, filtering, quantising, saturation and
 * overflow.
 */
package audioDemo;

import static audioDemo.MainWindowTest.gespielt;
import static audioDemo.MainWindowTest.wav;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * doPlay's rules, read back from what the sound stand-in wrote.
 */
class StdAudioTest
{
	@TempDir
	File	ordner;

	private short[] spiele(File datei, boolean vorfilter, boolean sättigung, boolean überlauf,
			int unterabtastfaktor, int wortbreite, int verstärkung) throws Exception
	{
		// Deleting played.raw first makes a null result mean that this call played nothing.
		Files.deleteIfExists(Path.of("played.raw"));
		new StdAudio().doPlay(datei.getPath(), vorfilter, sättigung, überlauf, unterabtastfaktor,
				wortbreite, verstärkung);
		return gespielt();
	}

	@Test
	void haltenJeKanalMitUndOhneVorfilter() throws Exception
	{
		// Four frames, left 300, 600, 900, 1200 and right -3, -6, -9, -12; with factor 3 frames 0
		// to 2 play frame 0 and frame 3 plays itself, and filtered frame 3 is (600+900+1200)/3 =
		// 900.
		File stereo = wav(new File(ordner, "stereo.wav"), 8000, 16, 2, 300, -3, 600, -6, 900, -9,
				1200, -12);
		assertArrayEquals(new short[] {300, -3, 300, -3, 300, -3, 1200, -12},
				spiele(stereo, false, false, false, 3, 16, 1));
		// The first frames average over zeros before the start.
		assertArrayEquals(new short[] {100, -1, 100, -1, 100, -1, 900, -9},
				spiele(stereo, true, false, false, 3, 16, 1));
	}

	@Test
	void quantisierung() throws Exception
	{
		File ton = wav(new File(ordner, "ton.wav"), 8000, 16, 1, 4095, 4096, -1, -4097);
		// Shifting right rounds down, so small negative values fall to the next lower step.
		assertArrayEquals(new short[] {0, 4096, -4096, -8192}, spiele(ton, false, false, false, 1, 4, 1));
		// A Wortbreite of 20 is capped at 16, so the shift is 0 and the samples pass unchanged.
		assertArrayEquals(new short[] {4095, 4096, -1, -4097},
				spiele(ton, false, false, false, 1, 20, 1));
	}

	@Test
	void sättigungGegenÜberlauf() throws Exception
	{
		File laut = wav(new File(ordner, "laut.wav"), 8000, 16, 1, 20000, -20000);
		// 20000 times 3 is 60000, above 32767, so saturation clips it to 32767; with overflow
		// alone 60000 wraps to 60000 - 65536 = -5536.
		assertArrayEquals(new short[] {32767, -32768}, spiele(laut, false, true, false, 1, 16, 3));
		assertArrayEquals(new short[] {-5536, 5536}, spiele(laut, false, false, true, 1, 16, 3));
		assertArrayEquals(new short[] {32767, -32768}, spiele(laut, false, true, true, 1, 16, 3));
		assertArrayEquals(new short[] {32767, -32768}, spiele(laut, false, false, false, 1, 16, 3));
	}

	@Test
	void fehlerSpielenNichts() throws Exception
	{
		File ton = wav(new File(ordner, "ton.wav"), 8000, 16, 1, 1, 2);
		// A zero Unterabtastfaktor or Wortbreite is refused before the file is read, and a missing
		// file is refused when reading fails.
		assertNull(spiele(ton, false, false, false, 0, 16, 1));
		assertNull(spiele(ton, false, false, false, 1, 0, 1));
		assertNull(spiele(new File(ordner, "fehlt.wav"), false, false, false, 1, 16, 1));
	}
}
