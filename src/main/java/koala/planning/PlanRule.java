/*
 * Pairs a condition with an action word list and an optional jump target, printed as a case form.
 */
package koala.planning;

import java.io.Serializable;
import java.util.Vector;

public class PlanRule implements Serializable
{
	public PlanCondition condition;
	public Vector<String> action;
	public String gotoTarget;
	public PlanRule(PlanCondition cond, Vector<String> act)
	{
		condition = cond;
		action = act;
	}
	public String toString()
	{
		String str = "(case " + condition.toString() + "\r\n  ";
		// A lone "done" action prints as (done) and never shows the goto note; multi-word actions
		// get extra parentheses, e.g. (action (move a b)).
		if (action.size() == 1 && action.elementAt(0).equals("done"))
			str += "(done)";
		else 
		{
			str += "(action ";
			if (action.size() > 1)
				str += "(";
			for (int b = 0; b < action.size(); b++)
				str += action.elementAt(b) + (b < action.size() - 1 ? " " : "");
			if (action.size() > 1)
				str += ")";
			str += ")";
			if (gotoTarget != null)
				str += " //goto:" + gotoTarget;
		}
		return str + ")";
	}
}
