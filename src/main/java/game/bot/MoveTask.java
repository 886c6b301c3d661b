/*
 * setTarget stores target, map and area from its arguments, then resets.
 */
package game.bot;

public class MoveTask extends BotTask {

    public final void setTarget(int i, int j, int k)
    {
        target = i;
        targetMap = j;
        targetArea = k;
        reset();
    }
}
