/*
 * setTarget stores target, map and area, then resets; Sleep pauses the thread, returning early and
 * dropping any interrupt.
 */
package game.bot;

public class SkillTask extends BotTask {

    public final void setTarget(int i, int j, int k)
    {
        target = i;
        targetMap = j;
        targetArea = k;
        reset();
    }

    public static void Sleep(long l)
    {
        try
        {
            Thread.sleep(l);
        }
        catch (InterruptedException _ex) { }
    }
}
