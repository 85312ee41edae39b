/* Stand-in for the Koala robot and the overhead sky camera, a device and a server that cannot be had.
 * It answers the Koala serial protocol on its standard input and output, so that
 *   socat pty,link=PATH,raw,echo=0 'EXEC:"java -cp target/classes:target/lib/* standin.KoalaRobot READINGS"'
 * gives koala.Koala a serial port at PATH, and it serves the sky camera, "location" in this machine's
 * RMI registry (created when none runs), as a BallLocationServer. Its own messages go to stderr. */
package standin;

import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import koala.KoalaLocation;
import koala.remote.BallLocationServer;
import koala.virtual.DomainManager;

/**
 * The simulated robot. Its motor speeds move its pose (speed 15 is 67.5 mm/s; a turn on the spot
 * is 955 mm of wheel travel). Its readings come from the READINGS file, read again whenever it
 * changes, one key and its values a line, zero where the file says nothing:
 * <pre>
 * proximity L0..L7 R0..R7      ambient L0..L7 R0..R7     (front to back)
 * longrange FRONTLEFT LEFTSIDE FRONTRIGHT RIGHTSIDE
 * battery CHARGE (0..10000)    voltage MV     current MA     leftcurrent MA   rightcurrent MA
 * temperature C                batterytemperature C          version REVISION PROTOCOL
 * analogue CHANNEL VALUE       digital CHANNEL VALUE         motorerror LEFT RIGHT (1 = error)
 * start X Y HEADING            this robot's pose at start (mm, degrees counter-clockwise)
 * other X Y HEADING            where the other robot stands (none without the line)
 * </pre>
 * This robot's colour is -DrobotColour (red by default); the arena and the places come from
 * robots.txt and locations.txt in the working directory.
 */
public class KoalaRobot extends UnicastRemoteObject implements BallLocationServer {
	private static final double MM_PER_S = 67.5 / 15, WHEEL_BASE = 955.044166691297 / Math.PI;

	private final File file;
	private long fileModified = -1;
	private Map<String, String[]> readings = new HashMap<String, String[]>();
	private final Map<String, String> leds = new HashMap<String, String>();
	private final DomainManager domain = new DomainManager("robots.txt", "locations.txt");
	private final Polygon arena = new Polygon();
	private final boolean red = System.getProperty("robotColour", "red").equals("red");

	private int leftSpeed, rightSpeed, leftPosition, rightPosition;
	private double x, y, heading; // mm, mm, radians counter-clockwise from the x axis
	private long time = System.currentTimeMillis();

	public KoalaRobot(File file) throws IOException {
		this.file = file;
		reread();
		x = value("start", 0);
		y = value("start", 1);
		heading = Math.toRadians(value("start", 2));
		for (String corner : new String[] { "topLeft", "topRight", "bottomRight", "bottomLeft" }) {
			arena.addPoint(domain.getLocation(corner).x, domain.getLocation(corner).y);
		}
	}

	public static void main(String[] args) throws Exception {
		KoalaRobot robot = new KoalaRobot(new File(args[0]));
		try {
			Naming.rebind("location", robot);
		} catch (ConnectException e) {
			LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
			Naming.rebind("location", robot);
		}
		System.err.println("KoalaRobot: serving location; readings from " + args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() == 0) continue;
			System.out.print(robot.answer(line.trim().split(",")) + "\n");
			System.out.flush();
		}
		System.exit(0);
	}

	/**
	 * Answers one command of the Koala serial protocol.
	 */
	synchronized String answer(String[] command) {
		reread();
		move();
		String c = command[0];
		switch (c) {
		case "B": return "b," + value("version", 0) + "," + value("version", 1);
		case "S": return "s," + value("battery", 0);
		case "M": // voltage / 20, current / 8, temperature * 10, motor currents / 4, battery temperature * 10
			int[] measures = { value("voltage", 0) / 20, value("current", 0) / 8, value("temperature", 0) * 10,
					value("leftcurrent", 0) / 4, value("rightcurrent", 0) / 4, value("batterytemperature", 0) * 10 };
			return "m," + measures[Integer.parseInt(command[1])];
		case "D":
			leftSpeed = Integer.parseInt(command[1]);
			rightSpeed = Integer.parseInt(command[2]);
			return "d";
		case "E": return "e," + leftSpeed + "," + rightSpeed;
		case "C":
			if (command[1].equals("0")) leftPosition = Integer.parseInt(command[2]);
			else rightPosition = Integer.parseInt(command[2]);
			return "c";
		case "H": return "h," + leftPosition + "," + rightPosition;
		case "L":
			if (!command[2].equals(leds.put(command[1], command[2])))
				System.err.println("KoalaRobot: LED " + command[1] + (command[2].equals("0") ? " off" : " on"));
			return "l";
		case "Q":
			System.err.println("KoalaRobot: digital output " + command[1] + " = " + command[2]);
			return "q";
		case "I": return "i," + value("analogue" + command[1], 0);
		case "Y": return "y," + value("digital" + command[1], 0);
		case "N": return "n," + values("proximity", 16);
		case "O": return "o," + values("ambient", 16);
		case "K": return "k,0,0," + value("motorerror", 0) + ",0,0," + value("motorerror", 1);
		case "V": // left side, front left, right side, front right
			return "v," + value("longrange", 1) + "," + value("longrange", 0) + "," + value("longrange", 3) + ","
					+ value("longrange", 2);
		default:
			System.err.println("KoalaRobot: unknown command " + c);
			return c.toLowerCase();
		}
	}

	/**
	 * Reads the readings file again if it changed.
	 */
	private void reread() {
		if (file.lastModified() == fileModified) return;
		fileModified = file.lastModified();
		Map<String, String[]> read = new HashMap<String, String[]>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			while ((line = in.readLine()) != null) {
				String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
				if (words[0].equals("analogue") || words[0].equals("digital")) {
					read.put(words[0] + words[1], new String[] { words[2] });
				} else if (words[0].length() > 0) {
					String[] values = new String[words.length - 1];
					System.arraycopy(words, 1, values, 0, values.length);
					read.put(words[0], values);
				}
			}
			in.close();
		} catch (IOException e) {
			System.err.println("KoalaRobot: cannot read " + file + ": " + e.getMessage());
		}
		readings = read;
	}

	private int value(String key, int index) {
		String[] values = readings.get(key);
		return values == null || index >= values.length ? 0 : Integer.parseInt(values[index]);
	}

	private String values(String key, int count) {
		String result = "" + value(key, 0);
		for (int i = 1; i < count; i++) result += "," + value(key, i);
		return result;
	}

	/**
	 * Moves the robot by its wheel speeds over the time since it last moved.
	 */
	private void move() {
		long now = System.currentTimeMillis();
		double t = (now - time) / 1000.0, v = (leftSpeed + rightSpeed) / 2.0 * MM_PER_S;
		double turn = (rightSpeed - leftSpeed) * MM_PER_S / WHEEL_BASE * t;
		x += v * t * Math.cos(heading + turn / 2);
		y += v * t * Math.sin(heading + turn / 2);
		heading += turn;
		time = now;
	}

	public synchronized KoalaLocation getRobotLocation(boolean red) throws RemoteException {
		reread();
		if (red != this.red) {
			return readings.containsKey("other") ? new KoalaLocation(value("other", 0), value("other", 1), value("other", 2)) : null;
		}
		move();
		int degrees = (int) Math.round(Math.toDegrees(heading)) % 360;
		return new KoalaLocation((int) Math.round(x), (int) Math.round(y), degrees < 0 ? degrees + 360 : degrees);
	}

	public boolean canSee(KoalaLocation loc) throws RemoteException {
		return arena.contains(loc.x, loc.y);
	}

	public KoalaLocation getTopLeft() throws RemoteException { return getLocation("topLeft"); }
	public KoalaLocation getTopRight() throws RemoteException { return getLocation("topRight"); }
	public KoalaLocation getBottomLeft() throws RemoteException { return getLocation("bottomLeft"); }
	public KoalaLocation getBottomRight() throws RemoteException { return getLocation("bottomRight"); }

	public boolean isNear(KoalaLocation loc, String place) throws RemoteException {
		return domain.isNear(loc, place);
	}

	/**
	 * Is the robot, named as in robots.txt or by its colour, near the place?
	 */
	public boolean robotInLocation(String robot, String place) throws RemoteException {
		String colour = domain.getRobotColour(robot);
		KoalaLocation loc = getRobotLocation((colour == null ? robot : colour).equals("red"));
		return loc != null && isNear(loc, place);
	}

	public KoalaLocation getLocation(String place) throws RemoteException {
		return domain.getLocation(place);
	}

	public KoalaLocation getBallLocation() throws RemoteException {
		return getLocation("ball");
	}
}
