/*
 * Holds an operator applied to a predicate of one or more words with a value string, compares
 * propositions field by field, and prints them in prefix form.
 */
package koala.planning;

import java.io.Serializable;
import java.util.Vector;

public class PlanProposition implements Serializable
{
	public final String operator;
	public final Vector<String> predicate;
	public final String value;
	public PlanProposition(String op, String pred, String value)
	{
		operator = op;
		predicate = new Vector<String>();
		predicate.add(pred);
		this.value = value;
	}
	public PlanProposition(String op, Vector<String> pred, String value)
	{
		operator = op;
		predicate = pred;
		this.value = value;
	}
	/**
	 * True only when operator and predicate match and the two values are "0" and "1" in either
	 * order; any other value never counts as a negation.
	 */
	public boolean isNegation(PlanProposition prop)
	{
		if (prop.operator.equals(operator) && prop.predicate.equals(predicate))
			return value.equals("0") && prop.value.equals("1") || value.equals("1") && prop.value.equals("0");
		return false;
	}
	public boolean equals(Object obj)
	{
		if (obj instanceof PlanProposition)
		{
			PlanProposition prop = (PlanProposition)obj;
			return prop.operator.equals(operator) && prop.predicate.equals(predicate) && prop.value.equals(value);			
		}
		return false;
	}
	public String toString()
	{
		String pred = "";
		for (int b = 0; b < predicate.size(); b++)
			pred += predicate.elementAt(b) + (b < predicate.size() - 1 ? " " : "");
		// A multi-word predicate gets its own parentheses: operator op, predicate [a, b], value 1
		// gives (op (a b) 1).
		if (predicate.size() > 1)
			return "(" + operator + " (" + pred + ") " + value + ")";
		else
			return "(" + operator + " " + pred + " " + value + ")";
	}
}
