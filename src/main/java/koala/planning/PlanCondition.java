/*
 * Ordered list of propositions that prints as one prefix conjunction, e.g. (and p q), or (and )
 * when empty.
 */
package koala.planning;

import java.util.Vector;

public class PlanCondition extends Vector<PlanProposition>
{
	public String toString()
	{
		String str = "(and ";
		for (int b = 0; b < size(); b++)
			str += elementAt(b).toString() + (b < size() - 1 ? " " : "");
		return str + ")";
	}
}
