// Score board: the day's end. Shows FishingLog (the day's catches and total, or the tournament
// ranking at difficulty 2) and moves the game on: the main menu after a free day; in a tournament
// its next day, its next stage or its end.
public final class ScoreBoardScene extends BaseScreen {
    public FishingLog board;

    public final boolean handleEvent(int eventType, int key, Object context) {
        switch (eventType) {
            case 2048:  // the arrows turn the ranking pages
                if (key == 2 || key == 4 || key == 8 || key == 16) {
                    board.page = FishingController.clamp(board.page, key == 2 || key == 8 ? -1 : 1, 1, board.pageCount);
                    repaint();
                }
                return true;
            case 2051:
                moveOn();
                return true;
            case 4096: // build the screen
                setSize(GameDisplay.getWidth(), GameDisplay.getHeight() - 10);
                createBuffer();
                Fishing.drawPanel(buffer.getGraphics(), width, height);
                // In a tournament the rivals land their catch of the day before the ranking.
                if (Fishing.difficulty == 2) {
                    FishLog.getInstance().closeDay(GameClock.getInstance().day);
                }
                board = new FishingLog();
                addWidget(board, "log", true);
                return true;
            case 4097:
                leftLabel = null;
                rightLabel = GameDisplay.getString(170);
                return true;
            case 4100:
                board = null;
                return true;
        }
        return false;
    }

    // Keeps the best day total (+4 free day, +1 tournament day) and the best rank (+2) of the lake.
    private void moveOn() {
        GameClock clock = GameClock.getInstance();
        FishLog log = FishLog.getInstance();
        int idx = Fishing.locationIndex * 5;
        if (Fishing.difficulty != 2) {
            if (Fishing.difficulty == 1 && clock.totalScore() > Fishing.bestScores[idx + 4]) {
                Fishing.bestScores[idx + 4] = clock.totalScore();
                Fishing.saveGame(false, true, false);
            }
            GameDisplay.showScreen("mainMenu", null);
            return;
        }
        if (clock.totalScore() > Fishing.bestScores[idx + 1]) {
            Fishing.bestScores[idx + 1] = clock.totalScore();
        }
        if (clock.day < FishLog.DAYS) {
            // the stage's next day, at the same spot with fish of its own; casting saves it
            clock.startDay(clock.day + 1);
            Fishing.setLocation(Fishing.locationIndex, Fishing.spotIndex);
            Fishing.saveGame(false, true, false);
            GameDisplay.showScreen("load", "casting");
            return;
        }
        if (FishLog.playerRank < Fishing.bestScores[idx + 2]) {
            Fishing.bestScores[idx + 2] = FishLog.playerRank;
        }
        if (log.stage == 0 && FishLog.playerRank <= FishLog.FINALISTS) {
            // The board numbered the heats' anglers by rank: the best sixteen fish the final.
            log.field = 0;
            for (int i = 0; i < log.entries.length; i++) {
                if (log.entries[i].number <= FishLog.FINALISTS) {
                    log.field |= 1 << i;
                }
            }
            Fishing.savedLevel = 1;
            Fishing.saveGame(true, true, false);
            FishingMapScreen.viewMode = 0;
            GameDisplay.putScreen("lakeSelection", new FishingMapScreen());
            FishingScene.remainingCasts = 3;
            GameDisplay.showScreen("lakeSelection", new Boolean(true));
            return;
        }
        // The tournament is over.
        Fishing.tournamentSaved = false;
        Fishing.savedLevel = 0;
        Fishing.saveGame(true, true, false);
        GameDisplay.showScreen("mainMenu", null);
    }
}
