/*
 * Holds a score with its position and an active flag, plus static helpers that compute a hit's
 * score and step a value pair.
 */
package unnamed;

import frame.MainMenu;

public final class ScorePopup
{
    int score;
    boolean active;
    int x;
    int y;
    int rise;

    public ScorePopup(int baseScore, int x, int y)
    {
        score = baseScore;
        this.x = x;
        this.y = y;
        active = true;
    }

    public static int scoreFor(int type)
    {
        // Score is (idx + 1) * actionStage * 100, e.g. type 2 at stage 3 gives 900. A bonus type
        // is shifted down by 10 and uses its prize tier, and it scores 0 when it is not a prize.
        int idx = -1;
        if (Checks.isBonusScore(type))
        {
            type -= 10;
            if (Checks.isPrizeScore(type))
            {
                idx = Checks.getPrizeTier(type);
            }
        }
        else
        {
            idx = type;
        }
        return (idx + 1) * MiniGame.instance.actionStage * 100;
    }

    public static void clearPair(int[] pair, int unused)
    {
        // The second argument is ignored.
        pair[0] = 0;
        pair[1] = 0;
    }

    public static void stepPair(int[] pair)
    {
        // Moves pair[1] toward pair[0] by at most 55.
        pair[1] = stepTowards(pair[1], pair[0], 55);
    }

    public static int stepTowards(int a, int b, int cap)
    {
        // Moves a toward b by at most cap and lands exactly on b.
        return MainMenu.stepTowards(a, b, cap);
    }
}
