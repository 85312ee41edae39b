package koala.planning;

import java.util.Vector;

/**
 * The rules are kept in order, and executeStep fires the first one that matches, so order is
 * priority.
 */
public class Plan extends Vector<PlanRule> {

	// Merges all rules in the plan that move us forward that are the same except
	// for an extra or less condition. In text form they may change
	// (case (and (loc1_lf 81)) (action test_camera)) to
	// (case (and (loc1_lf 81)(loc1_rt 81)) (action test_camera))
	// or even to
	// (case (and ) (action test_camera))
	// Note that these plans are not considered equivalent (the <= test is not sufficient) because
	// one might start in a state like (and (loc1_lf 81)(loc1_rt 81)) with no way to
	// merge the two conditions...and the plan may not work at all there...
	public int minimise()
	{
		int minimised = 0;
		for (int b = 0; b < size(); b++)
		{
			for (int b2 = b + 1; b2 < size(); b2++)
			{
				PlanRule test = elementAt(b);
				PlanRule test2 = elementAt(b2);
				// Two rules merge only when both their action and their gotoTarget match. Two null
				// targets count as equal.
				if (test.action.equals(test2.action) && (test.gotoTarget == null ? test2.gotoTarget == null : test.gotoTarget.equals(test2.gotoTarget)))
				{
					if (test.condition.size() == test2.condition.size())
					{
						// if all propositions in test are negated in test2 or are in test2 then find all common propositions give a new plan that does both
						PlanCondition cond = new PlanCondition();
						boolean allsame = true;
						for (PlanProposition prop : test.condition)
						{
							boolean thissame = false;
							for (PlanProposition prop2 : test2.condition)
							{
								if (prop.equals(prop2))
								{
									cond.add(prop);
									thissame = true;
								}
								else if (prop.isNegation(prop2))
									thissame = true;
							}
							allsame &= thissame;
						}
						if (allsame)
						{
							System.out.println("Merging: " + test);
							System.out.println("         " + test2);
							test.condition = cond;
							remove(test2);
							// This step re-checks the rule that slid into the removed slot.
							b2--;
							minimised++;
						}
					}
					else
					{
						// Equal sizes are handled above, so little here is strictly smaller than
						// big.
						PlanRule little = test.condition.size() < test2.condition.size() ? test : test2;
						PlanRule big = test.condition.size() < test2.condition.size() ? test2 : test;
						// if all conditions in little are also in big then big can be discarded
						boolean allcontained = true;
						for (PlanProposition prop : little.condition)
							allcontained &= big.condition.contains(prop);
						if (allcontained)
						{
							System.out.println("Merging: " + test);
							System.out.println("         " + test2);
							remove(big);
							// with the rule at b gone, the one now at b is compared from the start
							b2 = big == test ? b : b2 - 1;
							minimised++;
						}
					}
				}
			}
		}
		// Rules before b are not compared again after a merge changes one of them, so another call
		// may find more merges.
		return minimised;
	}

	public boolean containsAction(String act)
	{
		// Only the first word of each action is compared. Every rule's action must hold at least
		// one word.
		for (PlanRule pr : this)
			if (pr.action.elementAt(0).equals(act))
				return true;
		return false;
	}
	
	public boolean containsProposition(String propName) {
		for (PlanRule pr : this)
			for (PlanProposition prop: pr.condition)
				if (prop.predicate.elementAt(0).equals(propName))
					return true;
		return false;
	}

	public String toString()
	{
		String str = "";
		for (int b = 0; b < size(); b++)
			str += elementAt(b) + "\r\n";
		return str;
	}
}
