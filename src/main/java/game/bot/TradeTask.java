/*
 * setup stores the map id and area byte, then calls reset.
 */
package game.bot;

public class TradeTask extends BotTask {

    public final void setup(int i, byte byte0, boolean flag, boolean flag1)
    {
        targetMap = i;
        targetArea = byte0;
        reset();
    }
}
