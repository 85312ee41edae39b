/*
 * Adds no members, so it behaves just as GoToTask does.
 */
package koala.task;

public class GoToTask2 extends GoToTask {
}
