/*
 * Holds one purchasable bundle with prices and amounts per currency. currencyName, getAmount,
 * toName and toDescription all pick the currency by the same precedence: diamonds if positive,
 * else gold if positive, else cash. In the display strings, amounts of 10000 or more go through
 * F.numberFormat and smaller ones print as plain integers.
 */
package engine;

import common.F;

/**
 * Represents a price point that users can pay
 *   in order to receive some gold, cash, or diamonds
 */
public class PricePoint {
	public static String PRICEPOINT_SALE_SUFFIX = ".sale";
	
	public boolean isSale = false;
	
	public String name;
	public String dollarPrice;
	public String euroPrice;
	
	public int goldAmount;
	public int cashAmount;
	public int diamondsAmount;
	public int discountRate;
	
	public String currencyName() {
		// All amounts zero or negative give an empty name, e.g. gold 0, cash 0 yields "".
		return (diamondsAmount > 0 ? "diamonds" : (goldAmount > 0 ? "gold" : (cashAmount > 0 ? "cash" : "")));
	}
	
	public int getAmount() {
		// Diamonds 0, gold 500, cash 200 returns 500; with no positive diamonds or gold, cash is
		// returned as is, even 0.
		return (diamondsAmount > 0 ? diamondsAmount : (goldAmount > 0 ? goldAmount : cashAmount));
	}
	
	public String toName() {		
		// Either flag triggers the suffix, e.g. a name "pack.sale" gives "500 GOLD (SALE)" with
		// isSale false.
		String suffix = (isSale || (name != null && name.endsWith(PRICEPOINT_SALE_SUFFIX))) ? " (SALE)" : "";
		 
		return (
			diamondsAmount > 0 ? (
				(diamondsAmount < 10000 ? diamondsAmount : F.numberFormat(diamondsAmount, false)) + " DIAMONDS" + suffix ) : (
					goldAmount > 0 ? (
							(goldAmount < 10000 ? goldAmount : F.numberFormat(goldAmount, false)) + " GOLD"  + suffix ) : (
								(cashAmount < 10000 ? cashAmount : F.numberFormat(cashAmount, false)) + " CASH"  + suffix )
				)
		);
	}
	
	public String toDescription() {
		return (
			diamondsAmount > 0 ? (
				"Add " + (diamondsAmount < 10000 ? diamondsAmount : F.numberFormat(diamondsAmount, false)) + " diamonds" ) : (
					goldAmount > 0 ? (
						"Add " + (goldAmount < 10000 ? goldAmount : F.numberFormat(goldAmount, false)) + " gold" ) : (
							"Add " + (cashAmount < 10000 ? cashAmount : F.numberFormat(cashAmount, false)) + " cash" )
				)
		);
	}
	
	@Override
	public String toString() {
		// isSale is not included in this text.
		return "{" +
		"name:" + name + "," +
		"dollarPrice:" + dollarPrice + "," +
		"euroPrice:" + euroPrice + "," +
		"goldAmount:" + goldAmount + "," +
		"cashAmount:" + cashAmount + "," +
		"diamondsAmount:" + diamondsAmount + "," +
		"discountRate:" + discountRate +
		"}";
	}

}
