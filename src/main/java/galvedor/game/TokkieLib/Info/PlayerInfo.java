/*
 * Holds only a logging flag, static and so shared by every instance, toggled by setDebug.
 */
package galvedor.game.TokkieLib.Info;

public class PlayerInfo
{
    protected static final String DEBUG_TAG = "*** PlayerInfo ***";
    protected static boolean m_bFlagLog = false;

    public void setDebug(boolean flag) { this.m_bFlagLog = flag; }
}
