package koala.planning;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Builds plans as a planner does, and watches what the plan interpreters print.
 */
public class Plans extends OutputStream {
	/**
	 * Taken before the constructor replaces System.out, so output still reaches the console.
	 */
	private final PrintStream out = System.out;
	/**
	 * StringBuffer, since the interpreters print from other threads.
	 */
	private final StringBuffer printed = new StringBuffer();
	private int seen = 0;

	/**
	 * A rule doing the action when each "proposition=value" holds.
	 */
	public static PlanRule rule(String action, String... conditions) {
		PlanCondition condition = new PlanCondition();
		// Each condition must carry a value after its '='; "p=" alone throws
		// ArrayIndexOutOfBoundsException.
		for (String c : conditions) condition.add(new PlanProposition("=", c.split("=")[0], c.split("=")[1]));
		Vector<String> act = new Vector<String>();
		act.add(action);
		return new PlanRule(condition, act);
	}

	public static Plan plan(PlanRule... rules) {
		Plan plan = new Plan();
		for (PlanRule r : rules) plan.add(r);
		return plan;
	}

	/**
	 * Watches System.out from now on.
	 */
	public Plans() {
		// Autoflush passes each println on at once.
		System.setOut(new PrintStream(this, true));
	}

	public void write(int b) {
		out.write(b);
		// Each byte becomes one char, which reads ASCII output correctly.
		printed.append((char) b);
	}

	/**
	 * Waits for the next line that starts with DONE or FAILED, and returns it.
	 */
	public String outcome(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			// The -1 keeps the trailing piece; the last element is an unfinished line, left for
			// the next poll.
			String[] lines = printed.substring(seen).split("\n", -1);
			for (int n = 0; n < lines.length - 1; n++) {
				// Advances past the line and its newline, so each line is returned at most once.
				seen += lines[n].length() + 1;
				if (lines[n].startsWith("DONE") || lines[n].startsWith("FAILED")) return lines[n];
			}
			Thread.sleep(100);
		}
		// Null when no outcome is printed within the given seconds.
		return null;
	}
}
