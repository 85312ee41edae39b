/*
 * Checks how Plan.minimise merges a five-rule plan, and what the plan reports it contains
 * afterwards.
 */
package koala.planning;

import static koala.planning.Plans.plan;
import static koala.planning.Plans.rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plans as a planner builds them.
 */
public class PlanTest {

	@Test
	public void minimiseMergesRulesThatDifferOnlyByANegatedOrAnExtraCondition() {
		Plan plan = plan(rule("find_depot", "found_depot=0", "searching=0"), rule("find_depot", "found_depot=0", "searching=1"),
				rule("done", "found_depot=1"), rule("done", "found_depot=1", "at_loc1=1"), rule("unload", "found_depot=1", "at_loc1=0"));
		// Two rules go. The find_depot pair differs only in searching and becomes one rule without
		// it. The second done rule adds only at_loc1 to the first, so it is absorbed.
		assertEquals(2, plan.minimise());
		// Each rule prints as a case with its condition and its action, with CRLF line ends.
		assertEquals("(case (and (= found_depot 0))\r\n  (action find_depot))\r\n"
				+ "(case (and (= found_depot 1))\r\n  (done))\r\n"
				+ "(case (and (= found_depot 1) (= at_loc1 0))\r\n  (action unload))\r\n", plan.toString());
		assertTrue(plan.containsAction("unload") && !plan.containsAction("start_koala1_goto_loc1"));
		assertTrue(plan.containsProposition("at_loc1"));
		// Minimising dropped searching from every remaining rule.
		assertFalse(plan.containsProposition("searching"));
	}
}
