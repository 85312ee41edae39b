package koala.virtual;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import koala.KoalaLocation;

/** A class for providing information about the environment */
public class DomainManager
{
	private String robotFile, locFile;
	private Vector<RobotInfo> robots;
	private Vector<LocationInfo> locations;

	private static class RobotInfo
	{
		public final String symbolicName;
		public String hostname, colour;

		public RobotInfo(String sn, String h, String c)
		{
			symbolicName = sn;
			hostname = h;
			colour = c;
		}
	}

	public static class LocationInfo
	{
		public final String symbolicName;
		public KoalaLocation location;
		public int threshold = 300;

		public LocationInfo(String symbolicName, KoalaLocation loc)
		{
			this.symbolicName = symbolicName;
			location = loc;
		}
	}

	/** Make a new DomainManager using supplied robot and location description
	* files */
	public DomainManager(String robotFile, String locFile) throws IOException
	{
		this.robotFile = robotFile;
		this.locFile = locFile;
		robots = new Vector<RobotInfo>();
		locations = new Vector<LocationInfo>();
		BufferedReader reader;
		String line;
		StringTokenizer tokenizer;
		RobotInfo r;
		LocationInfo l;

		// Read robot data
		reader = new BufferedReader(new FileReader(new File(robotFile)));
		while ((line = reader.readLine()) != null)
		{
			tokenizer = new StringTokenizer(line,",");
			r = new RobotInfo(tokenizer.nextToken(),
                              tokenizer.nextToken(),
							  tokenizer.nextToken());
			robots.add(r);
		}
		reader.close();

		// Read location data
		reader = new BufferedReader(new FileReader(new File(locFile)));
		while ((line = reader.readLine()) != null)
		{
		    tokenizer = new StringTokenizer(line,",");
			l = new LocationInfo(tokenizer.nextToken(),
							  new KoalaLocation(
								  Integer.parseInt(
								      tokenizer.nextToken()),
								  Integer.parseInt(
								      tokenizer.nextToken())));
		    if(tokenizer.hasMoreTokens())
                l.threshold = Integer.parseInt(tokenizer.nextToken());
			locations.add(l);
		}
		reader.close();

	}

	/** Get the hostname of the robot with given symbolic name from the
	* robots file */
	public String getRobotHostname(String sName)
	{
		for (RobotInfo r : robots)
			if (r.symbolicName.equals(sName))
				return r.hostname;

		// Symbolic name not found in files
		return null;
	}

	/** Get the colour of the robot with given symbolic name  from the
	* robots file */
	public String getRobotColour(String sName)
	{
		for (RobotInfo r : robots)
			if (r.symbolicName.equals(sName))
				return r.colour;

		// Symbolic name not found in files
		return null;
	}

	/** Get a KoalaLocation from the location description file which matches
	* a given symbolic name */
	public KoalaLocation getLocation(String locName)
	{
		for (LocationInfo l : locations)
			if (l.symbolicName.equals(locName))
				return l.location;

		// Symbolic name not found in files
		return null;
	}

	public int getLocationThreshold(String locName)
	{
		for (LocationInfo l : locations)
			if (l.symbolicName.equals(locName))
				return l.threshold;

		// Symbolic name not found in files
		return -1;
	}

	public void setLocationThreshold(String locName, int t)
	{
		for (LocationInfo l : locations)
			if (l.symbolicName.equals(locName))
				l.threshold = t;
	}

	/** Test if a location matches the named location */
	public boolean isNear(KoalaLocation loc, String name)
	{
		KoalaLocation namedLoc = getLocation(name);
		if(namedLoc != null)
			return namedLoc.getVectorTo(loc).magnitude() <
			       getLocationThreshold(name);
		return false;
	}

	/** Get the first named point whose threshold covers a given location */
	public String findClosestLocation(KoalaLocation loc)
	{
		for (LocationInfo l : locations)
			if (l.location.getVectorTo(loc).magnitude() < l.threshold)
				return l.symbolicName;

		// Symbolic name not found in files
		return null;
	}

	/** Add a location to the domain description */
	public void addLocation(String name, KoalaLocation loc)
	{
		locations.add(new LocationInfo(name, loc));
	}

	public void replaceLocation(String name, KoalaLocation loc)
	{
		for (LocationInfo l : locations)
			if (l.symbolicName.equals(name))
				l.location = loc;
	}

	public Vector<LocationInfo> getLocations()
	{
		return locations;
	}
}
