/*
 * Collects purchased gold, cash, XP and diamonds as running totals in game-state properties and
 * later shows them together in one MoneyReceived popup. Each purchase method adds to its stored
 * total and re-arms the check flag. check shows all four totals and sets them back to "0", but
 * only when no window is visible and the flag is set.
 */
package gui;

import common.F;

import engine.SSActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class AddCurrency {
    
    /**
     * check gates check(), and checkAmount counts the calls that got past the gate since the last
     * recheck.
     */
    private static boolean check = true;
    private static int checkAmount = 0;
    
    public static void recheck() {
        check = true;
        checkAmount = 0;
    }

    public static boolean check() {
        if (WindowManager.isAnyWindowVisible() || !check) return false;        
        DataCollectionManager dcm = SSActivity.dcm;       
        int goldAmount = F.toInt(dcm.getGameStateProperty("goldPurchased"), 0);
        int cashAmount = F.toInt(dcm.getGameStateProperty("cashPurchased"), 0);
        int xpAmount = F.toInt(dcm.getGameStateProperty("xpPurchased"), 0);
        int diamondsAmount = F.toInt(dcm.getGameStateProperty("diamondsPurchased"), 0);
        checkAmount++;
        // The flag turns off after the second call: the first call leaves checkAmount at 1 and
        // check true, and the second makes it 2 and check false. Purchases re-arm check without
        // resetting checkAmount, so after that only one more call runs before the flag turns off
        // again.
        check = (checkAmount < 2);
        if (goldAmount > 0 || cashAmount > 0 || xpAmount > 0 || diamondsAmount > 0) {
            MoneyReceived.show("", cashAmount, goldAmount, diamondsAmount, xpAmount);
            dcm.setGameStateProperty("goldPurchased", "0");
            dcm.setGameStateProperty("cashPurchased", "0");
            dcm.setGameStateProperty("xpPurchased", "0");
            dcm.setGameStateProperty("diamondsPurchased", "0");
            return true;
        } else return false; 
    }
    
    public static void diamondsPurchased(long amount) {
        DataCollectionManager dcm = SSActivity.dcm;       
        // The stored total is read with 0 as fallback and the new amount is added to it, so
        // repeated purchases accumulate until check shows and clears them.
        long previousAmount = F.toLong(dcm.getGameStateProperty("diamondsPurchased"), 0);
        dcm.setGameStateProperty("diamondsPurchased", String.valueOf(amount+previousAmount));
        check = true;
    } 
    
    public static void goldPurchased(long amount) {
        DataCollectionManager dcm = SSActivity.dcm;       
        long previousAmount = F.toLong(dcm.getGameStateProperty("goldPurchased"), 0);
        dcm.setGameStateProperty("goldPurchased", String.valueOf(amount+previousAmount));
        check = true;
    }
    
    public static void cashPurchased(long amount) {
        DataCollectionManager dcm = SSActivity.dcm;       
        long previousAmount = F.toLong(dcm.getGameStateProperty("cashPurchased"), 0);
        dcm.setGameStateProperty("cashPurchased", String.valueOf(amount+previousAmount));
        check = true;
    }
    
    public static void xpPurchased(long amount) {
        DataCollectionManager dcm = SSActivity.dcm;       
        long previousAmount = F.toLong(dcm.getGameStateProperty("xpPurchased"), 0);
        dcm.setGameStateProperty("xpPurchased", String.valueOf(amount+previousAmount));
        check = true;
    }
}
