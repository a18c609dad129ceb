package audioDemo;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Reads a .wav file's format and plays it after sampling and quantisation.
 * 
 * doPlay works on each channel's samples as 16-bit signed values:
 * 1. Vorfilter: each sample becomes the mean of itself and the Unterabtastfaktor-1 samples before
 * it (those before the start count as 0), a moving-average low-pass against aliasing.
 * 2. Unterabtastung: sample n plays as sample n - (n mod Unterabtastfaktor), so the file keeps its
 * rate and length.
 * 3. Verstärkung: the sample is multiplied by the gain.
 * 4. Quantisierung: the word is that value shifted right by 16 - Wortbreite (at most 16).
 * 5. A word outside its range is clipped with Sättigung, else wraps around with Überlauf, else is
 * clipped, as the line takes no more than 16 bits.
 * 6. The word shifted back left is played as 16-bit PCM at the file's own rate.
 */
public class StdAudio
{

	/**
	 * Returns the file's sample rate in Hz, or 0 when it can't be read as audio.
	 */
	public int getSampleRate(String path)
	{
		AudioFormat format = format(path);
		return format == null ? 0 : (int) format.getSampleRate();
	}

	/**
	 * Returns the file's bits per sample, or 0 when it can't be read as audio.
	 */
	public int getSampleSize(String path)
	{
		AudioFormat format = format(path);
		return format == null ? 0 : format.getSampleSizeInBits();
	}

	private static AudioFormat format(String path)
	{
		try
		{
			return AudioSystem.getAudioFileFormat(new File(path)).getFormat();
		}
		catch (Exception e)
		{
			System.out.println("could not read audio file " + path + "!");
			return null;
		}
	}

	/**
	 * Plays the file through the sound device after the steps above; returns when it has been
	 * played.
	 */
	public void doPlay(String path, boolean vorfilter, boolean sättigung, boolean überlauf,
			int unterabtastfaktor, int wortbreite, int verstärkung)
	{
		if (unterabtastfaktor < 1 || wortbreite < 1)
		{
			System.out.println("could not play with Unterabtastfaktor " + unterabtastfaktor
					+ " and Wortbreite " + wortbreite + "!");
			return;
		}
		AudioFormat format;
		byte[] daten;
		try (AudioInputStream quelle = AudioSystem.getAudioInputStream(new File(path)))
		{
			// Other PCM sizes are converted, so the steps below see 16-bit little-endian samples.
			format = new AudioFormat(quelle.getFormat().getSampleRate(), 16,
					quelle.getFormat().getChannels(), true, false);
			daten = AudioSystem.getAudioInputStream(format, quelle).readAllBytes();
		}
		catch (Exception e)
		{
			System.out.println("could not read audio file " + path + "!");
			return;
		}
		int kanäle = format.getChannels();
		int anzahl = daten.length / 2;

		// Samples of one channel lie kanäle apart, so each step counts frames, not samples.
		int[] gefiltert = new int[anzahl];
		long[] summe = new long[kanäle];
		for (int i = 0; i < anzahl; i++)
		{
			summe[i % kanäle] += probe(daten, i);
			if (i / kanäle >= unterabtastfaktor)
			{
				summe[i % kanäle] -= probe(daten, i - unterabtastfaktor * kanäle);
			}
			gefiltert[i] = vorfilter ? (int) (summe[i % kanäle] / unterabtastfaktor)
					: probe(daten, i);
		}

		int schiebung = 16 - Math.min(wortbreite, 16);
		int grenze = 1 << (15 - schiebung);
		for (int i = 0; i < anzahl; i++)
		{
			int gehalten = gefiltert[i - (i / kanäle) % unterabtastfaktor * kanäle];
			int wort = (gehalten * verstärkung) >> schiebung;
			if (wort < -grenze || wort >= grenze)
			{
				if (überlauf && !sättigung)
				{
					// Shifting the word's bits to the top and back keeps its two's complement.
					wort = (wort << (16 + schiebung)) >> (16 + schiebung);
				}
				else
				{
					wort = Math.max(-grenze, Math.min(grenze - 1, wort));
				}
			}
			int ausgabe = wort << schiebung;
			daten[2 * i] = (byte) ausgabe;
			daten[2 * i + 1] = (byte) (ausgabe >> 8);
		}

		try (SourceDataLine line = AudioSystem.getSourceDataLine(format))
		{
			line.open(format);
			line.start();
			line.write(daten, 0, daten.length);
			line.drain();
		}
		catch (Exception e)
		{
			System.out.println("could not play audio file " + path + "!");
		}
	}

	/**
	 * Returns sample i of 16-bit signed little-endian data.
	 */
	private static int probe(byte[] daten, int i)
	{
		return (daten[2 * i] & 0xff) | (daten[2 * i + 1] << 8);
	}
}
