/*
 * Counts down a millisecond budget: InitTimer sets the remaining amount and the start time, and
 * each SubTime subtracts the wall-clock time elapsed since the previous call.
 */
package galvedor.common.Tools;

public class Timer {
    public int atimer;
    private long nowTime;

    public  Timer() {
        InitTimer(0);
    }

    public  Timer(int val) {
        InitTimer(val);
    }

    public void InitTimer(int val) {
        atimer = val;
        nowTime = System.currentTimeMillis();
    }

    public int SubTime(){
        int elapsed = (int)(System.currentTimeMillis() - nowTime);
        // atimer can go negative once the budget is used up.
        atimer = atimer - elapsed;
        nowTime = System.currentTimeMillis();
        return atimer;
    }
}
