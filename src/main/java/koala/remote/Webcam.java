/*
 * Captures webcam frames through JMF and serves them as RGB pixel arrays and as coloured-spot
 * positions. The constructor picks a capture device by platform and chooses a video format. It
 * then starts the player, opens a window, and starts a thread that redraws a fresh frame there
 * about once a second. getImage and getSpotPosition each grab a new frame from the shared
 * frameGrabber, and videoSize, fixed during format selection, sets the dimensions of every image
 * built.
 */
package koala.remote;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;

import koala.KoalaCamera;
import koala.KoalaImage;

/** KoalaCamera implementation for a standard webcam (USB), captured through JMF.
 * 
 */

public class Webcam implements KoalaCamera {

	/**
	 * threshold is the range allowed either side of each RGB channel of the target colour;
	 * sizeThreshold is passed to getLargestBlob.
	 */
	private final int threshold = 60, sizeThreshold = 200; // values for colour recognition.
	
	private FrameGrabbingControl frameGrabber;
	private Dimension videoSize;
	private Frame window;
	private GUIThread windowThread;
	private Color lastColour = Color.red;
	
	public Webcam () {
		String osName = System.getProperty("os.name");
		String hostname = System.getProperty("java.rmi.server.hostname");
		CaptureDeviceInfo cdi = null;
		// A device is chosen only for a Windows OS or one specific RMI hostname; any other
		// platform exits the process.
		if (osName.contains("Windows")) {
			cdi = CaptureDeviceManager.getDevice("vfw:Microsoft WDM Image Capture (Win32):0");
		} else if (hostname != null && hostname.equals("webcam-host.example")) {
			cdi = CaptureDeviceManager.getDevice("v4l:UVC Camera (eb1a:2761):0");
		} else {
			System.err.println("Webcam: PLATFORM "+osName+" NOT SUPPORTED.");
			System.exit(-1);
		}
		if (cdi == null) {
			System.err.println("Webcam: Unable to connect to capture device.");
			System.exit(-1);
		}
		try {
			Player player = Manager.createRealizedPlayer(cdi.getLocator());
			FormatControl fc = (FormatControl)player.getControl("javax.media.control.FormatControl");
			VideoFormat vf = null;
			videoSize = null;
			// Any rgb format at least 640 wide replaces the current choice, so the last such
			// format wins. Otherwise the first format at least 320 wide is kept. Example: [yuv
			// 320, rgb 640] ends on rgb 640; [yuv 320, yuv 640] keeps yuv 320.
			for ( Format format : fc.getSupportedFormats() ) {
			   VideoFormat vfo = (VideoFormat)format;
			   Dimension currentVideoSize =vfo.getSize();
			   if ( vfo.getEncoding().equals("rgb") &&
			        currentVideoSize.width >= 640) {
			      vf = vfo;
			      videoSize = currentVideoSize;
			   } else if (vf == null && currentVideoSize.width >= 320) {
					vf = vfo;
				    videoSize = currentVideoSize;
			   }
			}
			if (vf == null) {
				System.err.println("Webcam: No useful video format found.");
				System.exit(-1);
			}
			fc.setFormat(vf);
			fc.setEnabled(true);
			frameGrabber = (FrameGrabbingControl)player.getControl("javax.media.control.FrameGrabbingControl");
			player.start();
			// Display the captured images in a new window.
			window = new Frame( "Webcam" );
			// The extra 20 by 40 pixels leave room for the 10,30 offset at which GUIThread draws
			// each frame.
			window.setBounds( 0, 0, videoSize.width + 20, videoSize.height + 40);
			window.setResizable(false);
			window.setVisible(true);
			windowThread = new GUIThread ();
			windowThread.start();
		} catch (Exception e) {
			System.err.println("Webcam image capture problem: ");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void finalize () throws Throwable {
		windowThread.halt();
	}
	
	/** The returned int array is the RGB values for each pixel.
	 *  Therefore the size of the 1D array is w x h, and each element
	 *  will be 0x00rrggbb.
	 */
	@Override
	public int[] getImage () {
		// TODO: THIS WILL NOT WORK UNDER LINUX
		if (!System.getProperty("os.name").contains("Windows")) {
			System.err.println("Webcam class currently requires Video For Windows, and must be run under Windows.");
			return null;
		}
		Buffer buf = frameGrabber.grabFrame();
		
		// Convert it to an image
		Image img = (new BufferToImage((VideoFormat)buf.getFormat()).createImage(buf));
		
		// cheat: use a BufferedImage to access the pixel data.
		BufferedImage bi = new BufferedImage(videoSize.width, videoSize.height, BufferedImage.TYPE_INT_RGB);
    	// Drawing into a TYPE_INT_RGB image lets getRGB read the pixels whatever format the frame
    	// arrived in.
    	bi.createGraphics().drawImage(img, null, null);
    	
    	// then use BufferedImage to get the pixel data into a 1D array
    	int w = videoSize.width, h = videoSize.height;
    	int imageData[] = new int[w*h];    	
    	// The copy is row-major, so pixel (x, y) lands at index y*w + x; a 640x480 frame fills
    	// 307200 ints.
    	bi.getRGB(0, 0, w, h, imageData, 0, w);

    	return imageData;
	}
	
	public Point getSpotPosition (Color c) {
		// The order is red min/max, green min/max, blue min/max. Example: (255,0,0) gives [195,
		// 315, -60, 60, -60, 60].
		int[] thresholds = new int[] { c.getRed()-threshold, c.getRed()+threshold, c.getGreen()-threshold,
				c.getGreen()+threshold, c.getBlue()-threshold, c.getBlue()+threshold };
		return getSpotPosition(c, thresholds);
	}
	
	public Point getSpotPosition (Color spotColour, int[] thresholds) {
		// gets the location of the colour spotColour, using thresholds given.
		
		this.lastColour = spotColour;
		Buffer buf = frameGrabber.grabFrame();
		
		// Convert it to an image
		Image img = (new BufferToImage((VideoFormat)buf.getFormat()).createImage(buf));
		// Null is returned when the buffer cannot be turned into an image, so callers get no
		// position in that case.
		if (img == null) {
			System.out.println("No image... camera not ready?");
			return null;
		}
		KoalaImage ki = new KoalaImage(img);
		ki.applyThreshold(spotColour, thresholds);
		return ki.getLargestBlob(spotColour, sizeThreshold);
	}
	
	/**
	 * Repeats grab-and-draw until halt clears running; any exception prints its stack trace and
	 * ends the loop.
	 */
	private class GUIThread extends Thread {
		
		public volatile boolean running;
		
		public void run () {
			try {
				running = true;
				while (running) {
					int data[] = getImage();
					
					BufferedImage bi = new BufferedImage(videoSize.width, videoSize.height, BufferedImage.TYPE_INT_RGB);
					bi.setRGB(0, 0, videoSize.width, videoSize.height, data, 0, videoSize.width);
					Graphics graphics = window.getGraphics();
					graphics.drawImage(bi, 10, 30, videoSize.width, videoSize.height, null);
					graphics.dispose();

					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void halt () {
			running = false;
		}
	}
}
