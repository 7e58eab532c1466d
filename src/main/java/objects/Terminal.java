/*
 * Airport terminal building whose upgrades are driven by a per-level table giving the cost factor
 * (hours of cash profit), build time, required happiness and required traffic tower level.
 * Choosing to upgrade opens a confirmation dialog. Confirming either shows the unmet dependency or
 * charges cash through Buy, whose runnable starts the upgrade. The constructor stores the newest
 * instance in a static field. get() falls back to scanning the game units, and the static
 * availability check uses that field.
 */
package objects;

import android.view.View;

import com.soldarix.cia2basis.R;

import common.F;

import definitions.Variables;

import game.Game;
import game.GameState;

import gui.Buy;
import gui.ConstructionOption;
import gui.Dependency;
import gui.Dialog;
import gui.ShopMenu;

import interfaces.Buildable;

import managers.WindowManager;

public class Terminal extends GridObject {
    public static final String KEY = "terminal";
    /**
     * Rows are indexed by the current upgrade level, from 0 to 13. Row 0 is all zeros.
     */
    private static final int[][] CONFIG = new int[][]{new int[4],
            {1 /*h of cash profit*/, 2 /*h*/, 50 /*happiness*/, 2 /*traffic tower level 2 */},
            {1 /*h of cash profit*/, 4 /*h*/, 300 /*happiness*/, 3 /*traffic tower level 3 */},
            {2 /*h of cash profit*/, 6 /*h*/, 650 /*happiness*/, 4 /*traffic tower level 4 */},
            {2 /*h of cash profit*/, 12 /*h*/, 1350 /*happiness*/, 5 /*traffic tower level 5 */},
            {3 /*h of cash profit*/, 18 /*h*/, 1650 /*happiness*/, 5 /*traffic tower level 5 */},
            {3 /*h of cash profit*/, 24 /*h*/, 2000 /*happiness*/, 6 /*traffic tower level 6 */},
            {4 /*h of cash profit*/, 30 /*h*/, 2550 /*happiness*/, 6 /*traffic tower level 6 */},
            {4 /*h of cash profit*/, 36 /*h*/, 2800 /*happiness*/, 7 /*traffic tower level 7 */},
            {5 /*h of cash profit*/, 48 /*h*/, 3450 /*happiness*/, 7 /*traffic tower level 7 */},
            {6 /*h of cash profit*/, 60 /*h*/, 3900 /*happiness*/, 8 /*traffic tower level 8 */},
            {7 /*h of cash profit*/, 72 /*h*/, 4400 /*happiness*/, 8 /*traffic tower level 8 */},
            {8 /*h of cash profit*/, 84 /*h*/, 5250 /*happiness*/, 9 /*traffic tower level 9 */},
            {9 /*h of cash profit*/, 96 /*h*/, 6100 /*happiness*/, 9 /*traffic tower level 9 */}
    };
    private static Terminal instance;

    /**
     * Requires state 3, a level below the maximum, strictly more cash than the cost, and cleared
     * dependencies.
     */
    public static boolean isUpgradeAvailableAndDependenciesClearedAndHasEnoughCash() {
        return instance != null && instance.getState() == 3 &&
                instance.getCurrentUpgradeLevel() < instance.getUpgradeMaxLevel() &&
                instance.getUpgradeCostCash() < GameState.getAmountCash() &&
                instance.areUpgradeDependenciesCleared();
    }

    public Terminal(Integer worldMapObjectIndex, String mapIdentifier, int state) {
        super(worldMapObjectIndex, mapIdentifier, state);
        instance = this;
    }

    @Override
    public int getUpgradeMaxLevel() {
        return 14;
    }

    /**
     * A base cost (CONFIG hours × hourly cash profit, rounded) is stored per level in the game
     * state and reused, so later changes in profit do not change it. A stored value of zero or
     * less is recomputed and stored again. The price is the larger of 75000 per level and two
     * thirds of the base: ignoring rounding, a base of 300000 at level 2 gives max(150000, 200000)
     * = 200000. The price is 0 at the maximum level.
     */
    @Override
    public long getUpgradeCostCash() {
        long cost = 0;
        if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
            String key = "terminalUpgradeUpgradeCostCash_" + getCurrentUpgradeLevel();
            cost = F.toLong(Game.dcm.getGameStateProperty(key), 0);
            if (cost <= 0) {
                cost = Variables.roundNice(CONFIG[getCurrentUpgradeLevel()][0] * GameState.getHourlyCashProfit());
                Game.dcm.setGameStateProperty(key, cost);
            }
            cost = Variables.roundNice(Math.max(75000 * getCurrentUpgradeLevel(), (2 * cost / 3)));
        }
        return cost;
    }

    @Override
    public long getUpgradeTime() {
        // Converts hours to seconds: at level 3, 6 hours gives 21600.
        return (long) (CONFIG[getCurrentUpgradeLevel()][1] * 60 * 60); //in seconds
    }

    public long getHappinessNeededForUpgrading() {
        // Both requirement getters return 0 at the maximum level, so there is nothing to satisfy.
        return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : CONFIG[getCurrentUpgradeLevel()][2];
    }

    public int getTrafficTowerLevelNeededForUpgrade() {
        return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : CONFIG[getCurrentUpgradeLevel()][3];
    }

    @Override
    public boolean mayDemolish() {
        return false;
    }

    @Override
    public boolean mayUpgrade() {
        return getState() == 3 && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
    }

    @Override
    public void upgradeOptionPressed() {
        // Captured once, so the amount shown, charged and tracked is the same even if the price
        // changes while the dialog is open.
        final long cash = getUpgradeCostCash();
        Dialog.setTitle(Game.string(R.string.terminal_upgrade_question, getCurrentUpgradeLevel() + 1, F.numberFormat(cash, false)));
        Dialog.setOkListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored unless the dialog is the focused window.
                if (WindowManager.hasFocus(Dialog.class.getName())) {
                    if (!areUpgradeDependenciesCleared()) {
                        showUpgradeDependencies();
                    } else {
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                startUpgrade();
                                Game.trackCashEvent("Upgrade", cash);
                                WindowManager.closeAll();
                            }
                        };
                        Buy.exec(Variables.Currency.CASH, cash, runnable);
                    }
                }
            }
        });
        Dialog.open();
    }

    public static String getConstructionDetails() {
        return null;
    }

    /**
     * Below the maximum, shows the required and current happiness, plus a note when happiness
     * falls short.
     */
    @Override
    public String getDescription() {
        if (getCurrentUpgradeLevel() >= getUpgradeMaxLevel()) {
            return Game.string(R.string.building_current_upgrade_level, getCurrentUpgradeLevel(), getUpgradeMaxLevel());
        } else {
            long hp = getHappinessNeededForUpgrading();
            long currentHp = GameState.getHappiness();
            String descr = Game.string(R.string.terminal_explanation, hp, currentHp);
            if (currentHp < hp) {
                descr += "\n" + Game.string(R.string.terminal_explanation_upgrade_not_available);
            }
            return descr;
        }
    }

    @Override
    public String[] getPropertyNames() {
        return null;
    }

    @Override
    public String[] getPropertyBonusValues() {
        return null;
    }

    @Override
    public String[] getPropertyValues() {
        return null;
    }

    @Override
    public Integer[] getPropertyIcons() {
        return null;
    }

    @Override
    public void mirror() {
        //nothing, not mirrorable
    }

    /**
     * A missing traffic tower always blocks the upgrade.
     */
    @Override
    public boolean areUpgradeDependenciesCleared() {
        TrafficTower tower = TrafficTower.get();
        return tower != null && tower.getCurrentUpgradeLevel() >= getTrafficTowerLevelNeededForUpgrade() &&
                GameState.getHappiness() >= getHappinessNeededForUpgrading();
    }

    @Override
    public void showUpgradeDependencies() {
        final TrafficTower tower = TrafficTower.get();
        Dependency.setTitle(Game.string(R.string.steps_to_complete_to_be_able_to_upgrade_this_building));
        // Only one dependency is shown, and the tower level is checked before happiness.
        if (tower == null || tower.getCurrentUpgradeLevel() < getTrafficTowerLevelNeededForUpgrade()) {
            Dependency.setDependency(Game.string(R.string.required_traffic_tower_level, getTrafficTowerLevelNeededForUpgrade()),
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            WindowManager.closeAll();
                            // Focuses the existing tower, or opens its construction option when
                            // none is built.
                            if (tower != null) {
                                tower.focus(true);
                                Game.focused = tower;
                            } else {
                                ConstructionOption.open("traffictower");
                            }
                        }
                    });
        } else {
            Dependency.setDependency(Game.string(R.string.required_happiness, F.numberFormat(getHappinessNeededForUpgrading(), false),
                            F.numberFormat(GameState.getHappiness(), false)),
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            WindowManager.closeAll();
                            ShopMenu.showType(ShopMenu.Type.CITY);
                        }
                    });
        }

        Dependency.open();
    }

    /**
     * When no instance is stored, scans all units. The last Terminal found wins, and null is
     * returned if there is none.
     */
    public static Terminal get() {
        if (instance == null) {
            for (Buildable object : GameState.getUnits()) {
                if (object instanceof Terminal) {
                    instance = (Terminal) object;
                }
            }
            return instance;
        } else {
            return instance;
        }
    }
}
