package koala;

import com.hopstepjump.backbone.Backbone;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.NotBoundException;

import koala.remote.RemoteArchitect;

/**
 * Starts the robot stand-in, standin.KoalaRobot, on a pty made by socat, as the README does,
 * and opens the Koala on it. The stand-in's messages go to the file log.
 */
public class RobotStandIn {
	public final String port;
	public final File log;
	private final File readings;
	private final Process socat;

	/**
	 * @param readings The stand-in's readings file, see standin.KoalaRobot.
	 */
	public RobotStandIn(String readings) throws Exception {
		File dir = Files.createTempDirectory("koala").toFile();
		this.readings = new File(dir, "readings.txt");
		setReadings(readings);
		log = new File(dir, "standin.log");
		// The process id keeps the name distinct between test JVMs running at the same time.
		port = dir + "/ttyK" + ProcessHandle.current().pid(); // RXTX locks a port by its name
		socat = new ProcessBuilder("socat", "pty,link=" + port + ",raw,echo=0", "EXEC:\"java -DrobotColour=red -cp "
				+ System.getProperty("java.class.path") + " standin.KoalaRobot " + this.readings + "\"").inheritIO().redirectError(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				socat.destroy();
			}
		});
		// Waits up to 5 s (50 x 100 ms) for socat's link; a late link shows up as a failure to
		// open the port.
		for (int i = 0; i < 50 && !new File(port).exists(); i++) Thread.sleep(100);
		// RXTX lists only the named ports, so this is set before the Koala opens it.
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		Koala.getInstance(port).getSoftwareVersion(); // answered once the stand-in runs
	}

	/**
	 * Replaces the readings; the stand-in reads them again at its next command.
	 */
	public void setReadings(String text) throws IOException {
		// The new time is at least 1 s after the previous one, so two writes within one second
		// still look changed.
		long before = readings.lastModified();
		FileWriter out = new FileWriter(readings);
		out.write(text);
		out.close();
		readings.setLastModified(Math.max(System.currentTimeMillis(), before + 1000));
	}

	/**
	 * Starts the robot's base stratum in the Backbone runtime, as the README does, and returns its
	 * architect once it is bound as control.
	 */
	public RemoteArchitect startBaseStratum() throws Exception {
		Backbone.main(new String[] { "base.Robot.run" });
		while (true) {
			try {
				// Retries only while control is unbound; any other failure propagates, and the
				// caller's test timeout bounds the loop.
				return (RemoteArchitect) Naming.lookup("rmi://koala-host.example/control");
			} catch (NotBoundException e) {
				Thread.sleep(200);
			}
		}
	}
}
