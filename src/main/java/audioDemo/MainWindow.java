/*
 * Builds and runs one SWT window for picking a .wav file from the working directory and playing it
 * through StdAudio with parameters the user sets. createContents attaches a listener to each input
 * widget that copies its state into the plain fields (Unterabtastfaktor, Wortbreite, Verstärkung
 * and the three flags). The Play handler passes those fields, plus dir and the chosen file name,
 * to doPlay. open must call createContents before entering the event loop. Every path is built by
 * joining a name onto dir, so dir must end in a separator.
 */
package audioDemo;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainWindow
{

	protected Shell				shell;
	private Text				textUnterabtastfaktor;
	private Text				textWortbreite;
	private List				list;
	private Slider				slider;
	private Button				btnÜberlauf;
	private Button				btnSättigung;
	private Button				btnVorfilter;
	private Label				lblAbtastrateWert;
	private Label				lblAuflösungWert;
	private Label				lblVerstärkungWert;

	/**
	 * Defaults match the widgets' starting states: text "1", text "16", a slider value giving 1,
	 * and unchecked boxes. The listeners keep the fields in step from then on.
	 */
	private int					Unterabtastfaktor	= 1;
	private int					Wortbreite			= 16;
	private int					Verstärkung			= 1;
	private boolean				Überlauf			= false;
	private boolean				Sättigung			= false;
	private boolean				Vorfilter			= false;
	/**
	 * Null until the user picks a list entry, and Play does nothing while it is null.
	 */
	private String				wavFile;
	private String				dir					= "./";
	private Image				image;

	/**
	 * Lists the .wav files in the given directory; exits if it is not a directory.
	 * 
	 * @param fname
	 */
	private static ArrayList<String> dirlist(String fname)
	{
		File dir = new File(fname);
		String[] chld = dir.list();
		ArrayList<String> wavs = new ArrayList<String>();
		// File.list returns null when the path is not a directory or cannot be read. In that case
		// the method prints a message and ends the process with exit status 0, so it never returns
		// null.
		if (chld == null)
		{
			System.out
			.println("Specified directory does not exist or is not a directory.");
			System.exit(0);
		}
		else
		{
			for (int i = 0; i < chld.length; i++)
			{
				String fileName = chld[i];
				// The suffix test is case-sensitive, so "A.WAV" is skipped. The order of entries
				// follows File.list, which guarantees no particular order.
				if (fileName.endsWith(".wav"))
				{
					wavs.add(fileName);
				}
			}
		}
		return wavs;
	}

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Exceptions from open are printed here, after which main returns. One example is the
		// SWTException thrown when logo.png cannot be loaded.
		try
		{
			MainWindow window = new MainWindow();
			window.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open()
	{
		final Display display = Display.getDefault();

		createContents();

		// Loaded after the widgets exist but before the loop starts. The canvas paint listener
		// reads this field, and painting happens only once events are dispatched, so the image is
		// ready by the first paint.
		image = new Image(display, dir + "logo.png");

		shell.open();
		shell.layout();
		// Runs until the shell is closed, sleeping whenever no events are pending.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
		shell = new Shell();
		shell.setSize(450, 300);
		shell.setText("LS12 Audio Demo");

		Button btnPlay = new Button(shell, SWT.NONE);
		btnPlay.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					// Both fields are re-read when Play is pressed. If the first parse succeeds
					// and the second fails, Unterabtastfaktor is updated while Wortbreite keeps
					// the last value its modify listener accepted.
					Unterabtastfaktor = Integer.parseInt(textUnterabtastfaktor.getText());
					Wortbreite = Integer.parseInt(textWortbreite.getText());
				}
				catch (Exception ex)
				{
					System.out.println("could not read new value from text field!");
				}
				// A new StdAudio is made for each press. The values are passed as they are, with
				// no range check, so a factor of "0" or a negative number reaches doPlay
				// unchanged.
				StdAudio audio = new StdAudio();
				if (wavFile != null)
				{
					audio.doPlay(dir + wavFile, Vorfilter, Sättigung, Überlauf,
							Unterabtastfaktor, Wortbreite, Verstärkung);
				}
			}
		});
		btnPlay.setBounds(231, 240, 80, 28);
		btnPlay.setText("Play");

		Button btnExit = new Button(shell, SWT.NONE);
		btnExit.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Ends the JVM at once, so the event loop in open never finishes on its own.
				System.exit(0);
			}
		});
		btnExit.setBounds(339, 240, 94, 28);
		btnExit.setText("Exit");

		btnÜberlauf = new Button(shell, SWT.CHECK);
		btnÜberlauf.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Each checkbox listener copies its state into the flag that Play passes on.
				Überlauf = btnÜberlauf.getSelection();
			}
		});
		btnÜberlauf.setBounds(146, 143, 93, 18);
		btnÜberlauf.setText("Überlauf");

		btnSättigung = new Button(shell, SWT.CHECK);
		btnSättigung.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Sättigung = btnSättigung.getSelection();
			}
		});
		btnSättigung.setBounds(146, 173, 93, 18);
		btnSättigung.setText("Sättigung");

		btnVorfilter = new Button(shell, SWT.CHECK);
		btnVorfilter.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Vorfilter = btnVorfilter.getSelection();
			}
		});
		btnVorfilter.setBounds(146, 202, 93, 18);
		btnVorfilter.setText("Vorfilter");

		slider = new Slider(shell, SWT.VERTICAL);
		slider.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// With minimum 1, maximum 4 and thumb 1, SWT allows selections from 1 to 3
				// (maximum minus thumb). Subtracting from 4 turns this upside down. The top of the
				// vertical slider (selection 1) gives Verstärkung 3 and the bottom (selection 3)
				// gives 1, which matches the labels "3" above the slider and "1" below it.
				Verstärkung = 4 - slider.getSelection();
				// lblVerstärkungWert is created further down, which works because slider events
				// only arrive once the event loop runs.
				lblVerstärkungWert.setText(String.valueOf(Verstärkung));
			}
		});
		slider.setMaximum(4);
		slider.setMinimum(1);
		slider.setSelection(1);
		slider.setPageIncrement(1);
		slider.setThumb(1);
		// 4 is above maximum minus thumb, so SWT clamps it to 3, the bottom position. A selection
		// set in code fires no selection event, so Verstärkung keeps its default of 1, which
		// equals 4 minus 3.
		slider.setSelection(4);
		slider.setBounds(106, 131, 15, 95);

		Label lblMinimum = new Label(shell, SWT.NONE);
		lblMinimum.setBounds(106, 226, 22, 14);
		lblMinimum.setText("1");

		Label lblMaximum = new Label(shell, SWT.NONE);
		lblMaximum.setBounds(106, 111, 22, 14);
		lblMaximum.setText("3");

		textUnterabtastfaktor = new Text(shell, SWT.BORDER);
		textUnterabtastfaktor.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				// The text turns black on every edit and red when it is not an int. After a failed
				// parse the field keeps its last valid value; for example, "12" followed by "12x"
				// leaves 12.
				Device device = Display.getCurrent();
				textUnterabtastfaktor.setForeground(device.getSystemColor(SWT.COLOR_BLACK));
				try
				{
					Unterabtastfaktor = Integer.parseInt(textUnterabtastfaktor.getText());
				}
				catch (Exception e)
				{
					textUnterabtastfaktor.setForeground(device.getSystemColor(SWT.COLOR_RED));
				}
			}
		});
		// setText fires the modify listener, which parses "1" into Unterabtastfaktor.
		textUnterabtastfaktor.setText("1");
		textUnterabtastfaktor.setBounds(10, 197, 64, 19);

		textWortbreite = new Text(shell, SWT.BORDER);
		textWortbreite.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				// Works the same as the listener for Unterabtastfaktor: red on a failed parse, and
				// the last valid Wortbreite is kept.
				Device device = Display.getCurrent();
				textWortbreite.setForeground(device.getSystemColor(SWT.COLOR_BLACK));
				try
				{
					Wortbreite = Integer.parseInt(textWortbreite.getText());
				}
				catch (Exception e)
				{
					textWortbreite.setForeground(device.getSystemColor(SWT.COLOR_RED));
				}
			}
		});
		textWortbreite.setText("16");
		textWortbreite.setBounds(10, 142, 64, 19);

		Label lblWortbreite = new Label(shell, SWT.NONE);
		lblWortbreite.setBounds(10, 166, 80, 25);
		lblWortbreite.setText("Wortbreite");

		Label lblUnterabtast = new Label(shell, SWT.NONE);
		lblUnterabtast.setBounds(10, 226, 80, 14);
		lblUnterabtast.setText("Unterabtast-");

		Label lblFaktor = new Label(shell, SWT.NONE);
		lblFaktor.setBounds(10, 247, 59, 14);
		lblFaktor.setText("Faktor");

		list = new List(shell, SWT.BORDER | SWT.V_SCROLL);
		list.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The list holds names only; lblAbtastrateWert and lblAuflösungWert show the rate
				// and sample size for the file just picked.
				wavFile = list.getSelection()[0];
				// A new StdAudio is used here only to read the chosen file's properties. It is
				// given the same dir-based path that doPlay receives.
				StdAudio audio = new StdAudio();
				if (wavFile != null)
				{
					lblAbtastrateWert.setText(String.valueOf(audio.getSampleRate(dir + wavFile)));
					lblAuflösungWert.setText(String.valueOf(audio.getSampleSize(dir + wavFile)));
				}
			}
		});

		// The list is filled once, at startup, so files added later do not appear. dirlist may end
		// the process at this point if dir is not a directory.
		ArrayList<String> wavs = dirlist(dir);
		for (String s : wavs)
		{
			list.add(s);
		}
		list.setBounds(10, 10, 187, 95);

		Label lblAudioquelle = new Label(shell, SWT.NONE);
		lblAudioquelle.setBounds(10, 111, 80, 14);
		lblAudioquelle.setText("Audioquelle");

		Label lblOriginalabstrate = new Label(shell, SWT.NONE);
		lblOriginalabstrate.setFont(SWTResourceManager.getFont("Lucida Grande", 14,
				SWT.NORMAL));
		lblOriginalabstrate.setBounds(318, 143, 115, 28);
		lblOriginalabstrate.setText("Originalabstrate:");

		Label lblAuflösung = new Label(shell, SWT.NONE);
		lblAuflösung.setFont(SWTResourceManager.getFont("Lucida Grande", 14, SWT.NORMAL));
		lblAuflösung.setBounds(353, 192, 80, 18);
		lblAuflösung.setText("Auflösung:");

		lblAbtastrateWert = new Label(shell, SWT.NONE);
		lblAbtastrateWert.setAlignment(SWT.RIGHT);
		lblAbtastrateWert.setFont(SWTResourceManager.getFont("Lucida Grande", 14, SWT.BOLD));
		lblAbtastrateWert.setBounds(328, 163, 73, 28);
		lblAbtastrateWert.setText("0");

		lblAuflösungWert = new Label(shell, SWT.NONE);
		lblAuflösungWert.setAlignment(SWT.RIGHT);
		lblAuflösungWert.setFont(SWTResourceManager.getFont("Lucida Grande", 14, SWT.BOLD));
		lblAuflösungWert.setBounds(353, 216, 46, 18);
		lblAuflösungWert.setText("0");

		Canvas canvas = new Canvas(shell, SWT.NONE);
		canvas.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent event)
			{
				// The image is drawn at the canvas origin, and anything beyond the 196 by 64
				// canvas bounds is clipped.
				event.gc.drawImage(image, 0, 0);
			}
		});
		canvas.setBounds(233, 10, 196, 64);

		Label lblFakultätFürInformatik = new Label(shell, SWT.NONE);
		lblFakultätFürInformatik.setFont(SWTResourceManager.getFont("Lucida Grande", 14,
				SWT.NORMAL));
		lblFakultätFürInformatik.setBounds(233, 80, 199, 18);
		lblFakultätFürInformatik.setText("Fakultät für Informatik LS12");

		Label lblLsAudioDemonstrator = new Label(shell, SWT.NONE);
		lblLsAudioDemonstrator.setFont(SWTResourceManager.getFont("Lucida Grande", 14,
				SWT.NORMAL));
		lblLsAudioDemonstrator.setBounds(233, 104, 199, 21);
		lblLsAudioDemonstrator.setText("Abtastung / Quantisierung");

		Label lblVerstärkung = new Label(shell, SWT.NONE);
		lblVerstärkung.setBounds(89, 247, 80, 21);
		lblVerstärkung.setText("Verstärkung:");

		Label lblHz = new Label(shell, SWT.NONE);
		lblHz.setBounds(403, 166, 30, 14);
		lblHz.setText("Hz");

		Label lblBit = new Label(shell, SWT.NONE);
		lblBit.setBounds(403, 220, 22, 14);
		lblBit.setText("bit");

		lblVerstärkungWert = new Label(shell, SWT.NONE);
		lblVerstärkungWert.setBounds(163, 247, 59, 14);
		// Starts at "1" to match the default Verstärkung. Only the slider listener changes it
		// after this.
		lblVerstärkungWert.setText("1");

	}
}
